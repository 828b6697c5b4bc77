package com.evdavan.pay;

/**
 * The order as CorePlatform holds it between the age check and the pay manager.
 */
public interface PayCallback extends PayInfo {
}
