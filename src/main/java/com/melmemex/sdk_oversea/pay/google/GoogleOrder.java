/*
 * Wraps the game's PayOrder with Google Play details: price, currency, formatted price text and an
 * optional description. SKU, order number and ext are read straight from the wrapped order, so
 * setGameOrder must be called before those getters or they throw a NullPointerException.
 */
package com.melmemex.sdk_oversea.pay.google;

import com.evdavan.pay.PayOrder;
import com.melmemex.sdk_oversea.util.Logger;

public final class GoogleOrder {

    private PayOrder gameOrder;
    private long price;
    private String description;
    private String currency;
    private String priceStr;

    public final long getPrice() {
        return price;
    }

    public final void setPrice(long price) {
        this.price = price;
    }

    public final void setGameOrder(PayOrder gameOrder) {
        this.gameOrder = gameOrder;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        // A locally set description wins. When it is null the game order's description is used,
        // which also needs gameOrder set.
        return this.description == null ? this.gameOrder.getGameDescription() : this.description;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getSku() {
        return gameOrder.getSku();
    }

    public final void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
        Logger.debug("google", "prictStr=" + priceStr);
    }

    public final String getOrderNo() {
        return gameOrder.getOrderNo();
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getExt() {
        return gameOrder.getExt();
    }

    public final String getPriceStr() {
        return priceStr;
    }

    @Override
    public final String toString() {
        return "GoogleOrder [gameOrder=" + gameOrder + ", price=" + price + ", description=" + description + ", currency=" + currency + ", priceStr=" + priceStr + "]";
    }
}
