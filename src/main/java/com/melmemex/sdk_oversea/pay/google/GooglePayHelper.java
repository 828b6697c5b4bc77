/*
 * Singleton that opens the purchase screen for a SKU and, on connect, sets up in-app billing to
 * find a purchase still in the inventory. connect builds a new IabHelper; successful setup leads
 * to an inventory query. Setup failure, query failure or an empty inventory dispose the helper and
 * null the field. When a purchase is found, the helper goes to ConsumeTask, which disposes it when
 * its flow ends.
 */
package com.melmemex.sdk_oversea.pay.google;

import android.content.Context;
import android.content.Intent;

import com.melmemex.sdk_oversea.pay.billing.iab.IabHelper;
import com.melmemex.sdk_oversea.pay.billing.iab.IabResult;
import com.melmemex.sdk_oversea.pay.billing.iab.Inventory;
import com.melmemex.sdk_oversea.pay.ui.GooglePurchaseActivity;
import com.melmemex.sdk_oversea.util.Logger;

public final class GooglePayHelper {

    private Context context;
    IabHelper billingHelper;

    private static final GooglePayHelper instance = new GooglePayHelper();

    public static GooglePayHelper getInstance() {
        return instance;
    }

    private GooglePayHelper() {

    }

    /**
     * Static, so it needs no billing setup; the SKU travels to GooglePurchaseActivity under the
     * extra key "sku".
     */
    public static void launchPurchase(final Context context, String productSKU) {
        Logger.debug("GooglePayHelper", "doPay productSKU:" + productSKU);
        Intent intent = new Intent(context, GooglePurchaseActivity.class);
        intent.putExtra("sku", productSKU);
        context.startActivity(intent);
    }

    public final void connect(Context context) {
        Logger.debug("GooglePayHelper", "doConsume");
        // Stored so inventoryListener can build ConsumeTask with it once the asynchronous query
        // returns.
        this.context = context;


        // The listeners below act on whatever billingHelper holds when they fire, not on this
        // local construction.
        billingHelper = new IabHelper(context);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                Logger.debug("GooglePayHelper", "Setup onIabSetupFinished.");
                if (!result.isSuccess()) {
                    Logger.error("GooglePayHelper", "Problem setting up in-app billing:" + result);
                    Logger.debug("GooglePayHelper", "disposeHelper");
                    if (billingHelper != null) {
                        billingHelper.dispose();
                        billingHelper = null;
                    }
                } else  if (billingHelper != null) {
                    Logger.debug("GooglePayHelper", "Setup successful. Querying inventory.");
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            }
        });
    }

    IabHelper.OnInventoryListener inventoryListener = new IabHelper.OnInventoryListener() {
        @Override
        public void onInventoryFinished(IabResult result, Inventory inventory) {
            Logger.debug("GooglePayHelper", "Query inventory finished.");

            // If the field was cleared before the query returned, the result is ignored.
            if (billingHelper != null) {
                if (result.isFailure()) {
                    Logger.error("GooglePayHelper", "Failed to query inventory: " + result);
                    Logger.debug("GooglePayHelper", "disposeHelper");
                    if (billingHelper != null) {
                        billingHelper.dispose();
                        billingHelper = null;
                    }
                } else {
                    Logger.debug("GooglePayHelper", "Query inventory was successful.");
                    // Example: with two leftover purchases only index 0 goes to ConsumeTask; the
                    // other waits for a later connect.
                    if (inventory.getAllPurchases() != null && !inventory.getAllPurchases().isEmpty()) {
                        // The field is not cleared here; ConsumeTask holds its own reference and
                        // disposes it. A null listener means nothing is notified when that
                        // happens.
                        new ConsumeTask(context, inventory.getAllPurchases().get(0), billingHelper, null).execute();
                    } else {
                        Logger.debug("GooglePayHelper", "disposeHelper");
                        if (billingHelper != null) {
                            billingHelper.dispose();
                            billingHelper = null;
                        }
                    }
                }
            }

        }
    };
}
