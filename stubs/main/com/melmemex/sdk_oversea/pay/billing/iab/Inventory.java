// Stands in for Google Play in-app billing's inventory: the details of the products asked for and
// the purchases the player owns (bought, not yet consumed).
package com.melmemex.sdk_oversea.pay.billing.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filled by IabHelper.queryInventory / queryInventoryAsync.
 */
public final class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public Inventory() {
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }

    /** The details of sku, or null when the store does not know it. */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    void addSkuDetails(String sku, SkuDetails item) {
        details.put(sku, item);
    }

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }
}
