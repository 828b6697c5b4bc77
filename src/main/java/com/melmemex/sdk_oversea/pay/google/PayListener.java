/*
 * BaseResultListener subclass for this package, adding no members.
 */
package com.melmemex.sdk_oversea.pay.google;

import com.evdavan.pay.BaseResultListener;

public final class PayListener extends BaseResultListener {
}
