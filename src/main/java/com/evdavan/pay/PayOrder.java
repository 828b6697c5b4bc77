/*
 * Mutable order bean: each field has a final setter and, except price, a final getter, so
 * subclasses cannot change the accessors.
 */
package com.evdavan.pay;

/**
 * The game's order: its order number, the sku asked of the store, a description, extra data and
 * the price in hundredths.
 */
public class PayOrder implements PayCallback {

	private String orderNo;
	private String sku;
	private String gameDescription;
	private String ext;
	private int price;

	public final String getOrderNo() {
		return this.orderNo;
	}

	public final void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public final String getSku() {
		return this.sku;
	}

	public final void setSku(String sku) {
		this.sku = sku;
	}

	public final String getGameDescription() {
		return this.gameDescription;
	}

	public final void setGameDescription(String gameDescription) {
		this.gameDescription = gameDescription;
	}

	public final String getExt() {
		return this.ext;
	}

	public final void setExt(String ext) {
		this.ext = ext;
	}

	/**
	 * Price has no getter, so within this class only toString reads it.
	 */
	public final void setPrice(int price) {
		this.price = price;
	}

	@Override
	public String toString() {
		// Prints every field, with unset strings as null and an unset price as 0.
		return "PayOrder{orderNo='" + orderNo + "', sku='" + sku + "', gameDescription='" + gameDescription
				+ "', ext='" + ext + "', price=" + price + '}';
	}
}
