// Stands in for Google Play in-app billing's product details: what the store knows of a sku
// (description, price and currency) as a test registered it with IabHelper.registerProduct.
package com.melmemex.sdk_oversea.pay.billing.iab;

/**
 * Details of one product. Without a currency the price is not known, and hasDetails says so.
 */
public final class SkuDetails {

    private final String description;
    private final long price;
    private final String currency;

    SkuDetails(String description, long price, String currency) {
        this.description = description;
        this.price = price;
        this.currency = currency;
    }

    public boolean hasDetails() {
        return currency != null && currency.length() > 0;
    }

    public String getDescription() {
        return description;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /** The price as the store shows it to the player, e.g. "120 JPY". */
    public String getPriceStr() {
        return hasDetails() ? price + " " + currency : "";
    }
}
