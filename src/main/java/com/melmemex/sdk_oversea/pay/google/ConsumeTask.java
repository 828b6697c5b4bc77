/*
 * Reports a Google Play purchase to the server and consumes it through IabHelper only after the
 * server accepts it. doInBackground retries reportPurchase while the server code is 1.
 * onPostExecute consumes on code 0 and otherwise goes straight to dispose. Both paths end in
 * dispose, which releases the helper and then notifies the optional ConsumeListener.
 */
package com.melmemex.sdk_oversea.pay.google;

import android.content.Context;
import android.os.AsyncTask;

import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.billing.iab.IabHelper;
import com.melmemex.sdk_oversea.pay.billing.iab.IabResult;
import com.melmemex.sdk_oversea.pay.billing.iab.Purchase;
import com.melmemex.sdk_oversea.pay.client.PayClient;
import com.melmemex.sdk_oversea.util.Logger;

public final class ConsumeTask extends AsyncTask {

    private Context context;
    private Purchase purchase;
    private IabHelper helper;
    private ConsumeListener callback;

    public ConsumeTask(Context context, Purchase purchase, IabHelper helper, ConsumeListener callback) {
        Logger.debug("ConsumeTask", "ConsumeTask");
        this.context = context;
        this.purchase = purchase;
        this.helper = helper;
        this.callback = callback;
    }

    /**
     * The helper is released before the listener is told the flow finished. callback may be null,
     * as GooglePayHelper passes.
     */
    private void dispose() {
        Logger.debug("ConsumeTask", "disposeHelper");
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Logger.debug("ConsumeTask", "consume purchase:" + purchase);
        PayClient client = new PayClient(context);
        BaseResult<Object> result = null;
        int attempts = 0;
        // server code 1 means retry, at most 4 attempts
        do {
            result = client.reportPurchase(purchase, GooglePayManager.getInstance().getAppKey());
            attempts ++;
        } while ((result.getCode() == 1) && (attempts < 4));
        return result;
    }

    @Override
    protected final void onPostExecute(Object response) {
        BaseResult result = (BaseResult) response;
        super.onPostExecute(result);
        Logger.debug("ConsumeTask", "onPostExecute code:" + result.getCode());
        // Only code 0 consumes. Any other code, including a 1 left after the retries, leaves the
        // purchase unconsumed in Google Play.
        if (result.getCode() == 0) {
            helper.consumeAsync(purchase, listener);
        } else {
            dispose();
        }
    }

    /**
     * Success and failure of consumption are only logged; both finish the flow through dispose.
     */
    IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.debug("ConsumeTask", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                Logger.debug("ConsumeTask", "Consumption successful. Provisioning.");
            } else {
                Logger.error("ConsumeTask", "Error while consuming: " + result);
            }
            dispose();
            Logger.debug("ConsumeTask", "End consumption flow.");
        }
    };

    public static interface ConsumeListener {
        void onFinished();
    }
}
