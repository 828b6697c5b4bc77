/*
 * Four read-only accessors over one order, with no price among them.
 */
package com.evdavan.pay;

/**
 * What a pay manager reads from the game's order.
 */
public interface PayInfo {

	String getOrderNo();

	String getSku();

	String getGameDescription();

	String getExt();
}
