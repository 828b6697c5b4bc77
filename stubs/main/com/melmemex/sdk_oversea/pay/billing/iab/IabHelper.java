// Stands in for Google Play in-app billing's helper (the app's connection to the Play Store billing
// service). Set-up always succeeds. The store knows only the products a test registers; a purchase
// answers "user cancelled" (unpaid) unless a test's own call set the next purchase paid; a paid
// purchase stays owned, so later inventory queries find it, until it is consumed; consumes are
// recorded for tests to read.
package com.melmemex.sdk_oversea.pay.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers on the main thread as the billing service does. The store (products, owned and consumed
 * purchases) is one per process; a disposed helper delivers no more answers.
 */
public final class IabHelper {

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ERROR = 6;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> PRODUCTS = new HashMap<String, SkuDetails>();
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();
    private static final List<Purchase> CONSUMED = new ArrayList<Purchase>();
    private static boolean nextPurchasePaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean disposed;

    public IabHelper(Context context) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        post(() -> listener.onSetupFinished(new IabResult(OK, "Setup successful.")));
    }

    /**
     * Blocking: puts the details of sku (when the store knows it) and the owned purchases into
     * inv. Returns 0, or 6 once the helper is disposed.
     */
    public int queryInventory(String itemType, Inventory inv, String sku) throws RemoteException, JSONException {
        if (disposed) {
            return ERROR;
        }
        // itemType is never read, so owned purchases of every type are added, whereas Google Play
        // answers only purchases of the type asked for.
        synchronized (IabHelper.class) {
            if (PRODUCTS.containsKey(sku)) {
                inv.addSkuDetails(sku, PRODUCTS.get(sku));
            }
            for (Purchase purchase : OWNED.values()) {
                inv.addPurchase(purchase);
            }
        }
        return OK;
    }

    public void queryInventoryAsync(final OnInventoryListener listener) {
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (Map.Entry<String, SkuDetails> product : PRODUCTS.entrySet()) {
                inv.addSkuDetails(product.getKey(), product.getValue());
            }
            for (Purchase purchase : OWNED.values()) {
                inv.addPurchase(purchase);
            }
        }
        post(() -> listener.onInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inv));
    }

    /**
     * The player's answer comes at once: an unknown sku is unavailable (4), an owned one already
     * owned (7); otherwise the player cancels (1) unless a test set this purchase paid, which makes
     * it owned with payload as its developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, final OnPurchaseFinishedListener listener, String payload) {
        final IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (!PRODUCTS.containsKey(sku)) {
                result = new IabResult(ITEM_UNAVAILABLE, "Item unavailable: " + sku);
            } else if (OWNED.containsKey(sku)) {
                result = new IabResult(ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else if (!nextPurchasePaid) {
                result = new IabResult(USER_CANCELED, "User canceled.");
            } else {
                nextPurchasePaid = false;
                purchase = new Purchase(sku, payload);
                OWNED.put(sku, purchase);
                result = new IabResult(OK, "Success");
            }
        }
        final Purchase bought = purchase;
        post(() -> listener.onPurchaseFinished(result, bought));
    }

    /**
     * The stand-in answers the purchase flow without a store screen, so no activity result is
     * billing's: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Removes the purchase from the owned ones and records it as consumed; 8 if it is not owned. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        synchronized (IabHelper.class) {
            Purchase owned = OWNED.get(purchase.getSku());
            if (owned != null && owned.getToken().equals(purchase.getToken())) {
                OWNED.remove(purchase.getSku());
                CONSUMED.add(purchase);
                result = new IabResult(OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            }
        }
        post(() -> listener.onConsumeFinished(purchase, result));
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable answer) {
        handler.post(() -> {
            if (!disposed) {
                answer.run();
            }
        });
    }

    // ------------------------------------------------------------------
    // Test hooks: what the store knows and what the player does.
    // ------------------------------------------------------------------

    /** The store knows sku; a null or empty currency leaves it without price details. */
    public static synchronized void registerProduct(String sku, long price, String currency, String description) {
        PRODUCTS.put(sku, new SkuDetails(description, price, currency));
    }

    /** The player pays the next purchase instead of cancelling it. */
    public static synchronized void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** The player already owns a purchase of sku, made with payload (the server order id). */
    public static synchronized Purchase addOwnedPurchase(String sku, String payload) {
        Purchase purchase = new Purchase(sku, payload);
        OWNED.put(sku, purchase);
        return purchase;
    }

    /** The purchases consumed so far, oldest first. */
    public static synchronized List<Purchase> getConsumed() {
        return new ArrayList<Purchase>(CONSUMED);
    }

    /** Forgets products, owned and consumed purchases and a pending paid purchase. */
    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        CONSUMED.clear();
        nextPurchasePaid = false;
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnInventoryListener {
        void onInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
