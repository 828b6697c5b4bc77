/*
 * Gson bean read through its getter only; orderId stays 0 when the reply lacks it.
 */
package com.melmemex.sdk_oversea.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The result of a created Google order: the server's order id, which goes to the purchase flow as
 * its developer payload.
 */
public class OrderResult {
    @Expose
    @SerializedName("orderId")
    private long orderId;

    public long getOrderId() {
        return orderId;
    }
}
