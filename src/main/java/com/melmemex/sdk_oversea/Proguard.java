/*
 * Declares no members; EvdavanPlatform and ResponseCode implement it as a marker.
 */
package com.melmemex.sdk_oversea;

public interface Proguard {

}
