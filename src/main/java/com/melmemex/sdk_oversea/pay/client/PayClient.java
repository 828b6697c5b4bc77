/*
 * Both requests go through post, which adds a timestamp, signs every param, form-encodes them as a
 * POST and parses the reply with JsonParser into the TypeToken's result type. Callers build their
 * maps through put, which drops nulls. A missing, empty or unparsable reply comes back as an empty
 * BaseResult rather than null.
 */
package com.melmemex.sdk_oversea.pay.client;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.net.HttpExecutor;
import com.melmemex.sdk_oversea.net.HttpRequest;
import com.melmemex.sdk_oversea.net.JsonParser;
import com.melmemex.sdk_oversea.pay.bean.OrderResult;
import com.melmemex.sdk_oversea.pay.billing.iab.Purchase;
import com.melmemex.sdk_oversea.pay.google.GoogleOrder;
import com.melmemex.sdk_oversea.pay.google.GooglePayManager;
import com.melmemex.sdk_oversea.util.FileNameUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pay requests to the platform server: creating the server order for a Google purchase and
 * reporting the finished purchase. Signed like ApiClient's requests: the values in key order, then
 * the app key, digested.
 */
public final class PayClient {
    private static final String CREATE_ORDER_URL = "https://sdk-api.example/pay/google/createOrder.json";
    private static final String REPORT_PURCHASE_URL = "https://sdk-api.example/pay/google/reportPurchase.json";

    private final Context context;
    /**
     * One executor per client; HttpExecutor keeps no fields, so requests can share it.
     */
    private final HttpExecutor executor = new HttpExecutor();

    public PayClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the server order for the game's order as priced by Google; hasDetails tells the
     * server whether price and currency came from Google or are placeholders. Code 10004 is a
     * stale token, 10013 an invalid game order number.
     */
    public BaseResult<OrderResult> createGoogleOrder(GooglePayManager manager, GoogleOrder order, boolean hasDetails) {
        Map<String, String> params = new HashMap<String, String>();
        // Session values come from the manager; the app key is never sent as a param and only
        // enters the signature.
        put(params, "appId", Integer.toString(manager.getAppId()));
        put(params, "userId", Long.toString(manager.getUserId()));
        put(params, "token", manager.getUserToken());
        put(params, "appOrder", order.getOrderNo());
        put(params, "sku", order.getSku());
        put(params, "price", Long.toString(order.getPrice()));
        put(params, "currency", order.getCurrency());
        put(params, "priceStr", order.getPriceStr());
        put(params, "description", order.getDescription());
        put(params, "ext", order.getExt());
        put(params, "hasDetails", Boolean.toString(hasDetails));
        return post(CREATE_ORDER_URL, params, manager.getAppKey(), new TypeToken<BaseResult<OrderResult>>() {
        });
    }

    /**
     * Reports a purchase Google finished (the server order id is its developer payload), so the
     * server marks the order paid. Code 1 asks for a retry. Never null: a failed request gives an
     * empty result with the network-failure code.
     */
    public BaseResult<Object> reportPurchase(Purchase purchase, String appKey) {
        Map<String, String> params = new HashMap<String, String>();
        // appId comes from the GooglePayManager singleton here, while the key is passed in.
        put(params, "appId", Integer.toString(GooglePayManager.getInstance().getAppId()));
        put(params, "orderId", purchase.getDeveloperPayload());
        put(params, "googleOrderId", purchase.getOrderId());
        put(params, "sku", purchase.getSku());
        put(params, "purchaseToken", purchase.getToken());
        put(params, "purchaseData", purchase.getOriginalJson());
        put(params, "signature", purchase.getSignature());
        return post(REPORT_PURCHASE_URL, params, appKey, new TypeToken<BaseResult<Object>>() {
        });
    }

    /**
     * Null values are left out, so the signed values are exactly the ones sent.
     */
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private <T> BaseResult<T> post(String url, Map<String, String> params, String appKey,
                                   TypeToken<BaseResult<T>> typeToken) {
        // Seconds since the epoch, added before signing so the timestamp is signed too; this
        // changes the caller's map.
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        // The signature is computed before it is added, so it never signs itself.
        params.put("sign", sign(params, appKey));
        HttpRequest request = new HttpRequest(context, url, HttpRequest.METHOD_POST, params);
        request.setParamsEncoder(new HttpRequest.ParamsEncoder() {
            @Override
            public String encode(Map<String, String> values) {
                StringBuilder form = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : values.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // Keys go out as they are and only values are URL-encoded, e.g. a space as
                        // +; the field order is the map's iteration order, not the sorted signing
                        // order.
                        form.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by the JVM, so this is not expected to throw.
                    throw new IllegalStateException(e);
                }
                return form.toString();
            }
        });
        // Null on any network or HTTP failure.
        String response = executor.execute(request);
        if (response != null && response.length() > 0) {
            try {
                // A JsonSyntaxException for non-JSON text, or any other runtime error while
                // parsing, falls through to the empty result.
                return JsonParser.parse(response, typeToken);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Code -1, the network-failure default.
        return new BaseResult<T>();
    }

    private static String sign(Map<String, String> params, String appKey) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys are sorted, but only values are joined: e.g. appId=5, sku=gem, t=100 gives 5gem100
        // followed by the app key, and that string is digested.
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(params.get(key));
        }
        return FileNameUtils.digest(text.append(appKey).toString());
    }
}
