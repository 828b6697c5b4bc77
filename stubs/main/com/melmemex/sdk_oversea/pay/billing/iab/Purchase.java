// Stands in for Google Play in-app billing's record of one purchase: store order id, sku, the
// developer payload the app passed to the purchase flow, purchase token, the purchase as JSON and
// its signature.
package com.melmemex.sdk_oversea.pay.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One purchase the billing stand-in made. The signature stands in for Google's: a Base64 SHA-256
 * digest of the JSON, so a receiver can check the JSON came through unchanged.
 */
public final class Purchase {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;

    Purchase(String sku, String developerPayload) {
        // Counts from 1 per process; Google Play's order ids are GPA. followed by digit groups.
        this.orderId = "GPA.STANDIN-" + SEQUENCE.incrementAndGet();
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.token = UUID.randomUUID().toString();
        try {
            // Only these six fields, with purchaseState always 0 (purchased); Google Play's
            // purchase JSON also carries packageName.
            this.originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + sku + "):" + originalJson;
    }
}
