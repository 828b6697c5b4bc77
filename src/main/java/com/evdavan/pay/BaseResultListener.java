package com.evdavan.pay;

/**
 * Base of the pay side's result listeners; it declares nothing itself.
 */
public class BaseResultListener {
}
