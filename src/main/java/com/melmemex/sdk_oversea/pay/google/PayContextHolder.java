/*
 * PayConfig that carries, through a weak reference, the context GooglePayManager.setConfig
 * connects billing with.
 */
package com.melmemex.sdk_oversea.pay.google;

import android.content.Context;

import com.evdavan.pay.PayConfig;

import java.lang.ref.WeakReference;

public final class PayContextHolder extends PayConfig {
	public WeakReference<Context> contextRef;
}
