/*
 * Singleton BasePayManager for Google Play. setConfig expects a PayContextHolder and connects
 * GooglePayHelper with its context, which handles any purchase left in the inventory. onInit wraps
 * the PayInfo in a new GoogleOrder, saves the user info and result listener, then opens the
 * purchase screen for the order's SKU. The order and listener stay readable through the getters
 * until the next onInit replaces them.
 */
package com.melmemex.sdk_oversea.pay.google;

import android.content.Context;

import com.evdavan.pay.BasePayManager;
import com.evdavan.pay.PayConfig;
import com.evdavan.pay.PayInfo;
import com.evdavan.pay.PayOrder;
import com.melmemex.sdk_oversea.util.Logger;

public final class GooglePayManager extends BasePayManager {

    private static final GooglePayManager instance = new GooglePayManager();

    private GoogleOrder googleOrder;
    private PayResultListener callback;

    private GooglePayManager() {
    }

    public static GooglePayManager getInstance() {
        return instance;
    }

    @Override
    public final void onInit(Context context, PayInfo payInfo, long uid, String token, OnLogoutListener logoutListener, PayResultListener payResultListener) {
        // payInfo must be a PayOrder, or this cast throws ClassCastException.
        PayOrder gameOrder = (PayOrder) payInfo;
        googleOrder = new GoogleOrder();
        googleOrder.setGameOrder(gameOrder);
        saveUserInfo(uid, token, logoutListener);
        this.callback = payResultListener;

        GooglePayHelper.launchPurchase(context, gameOrder.getSku());
    }

    @Override
    public final void setConfig(PayConfig config) {
        super.setConfig(config);
        // config must be a PayContextHolder; the context is taken from its weak reference at this
        // moment.
        Context context = ((PayContextHolder) config).contextRef.get();
        GooglePayHelper.getInstance().connect(context);
    }

    @Override
    public final void setDebugLog(boolean isDebugLog) {
        super.setDebugLog(isDebugLog);
        Logger.setDebug(isDebugLog);
    }

    public final GoogleOrder getGoogleOrder() {
        return googleOrder;
    }

    public final PayResultListener getCallback() {
        return callback;
    }
}
