/*
 * Eagerly created singleton around one parameter map; clearParams holds the instance lock while it
 * empties the map.
 */
package com.evdavan.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of the parameters of the payment in hand. BasePayManager.logout clears
 * them, so nothing of one account's payment carries over to the next account.
 */
public final class PayProxy {

	private static final PayProxy INSTANCE = new PayProxy();

	private final Map<String, Object> params = new HashMap<String, Object>();

	private PayProxy() {
	}

	public static PayProxy getInstance() {
		return INSTANCE;
	}

	public final synchronized void clearParams() {
		this.params.clear();
	}
}
