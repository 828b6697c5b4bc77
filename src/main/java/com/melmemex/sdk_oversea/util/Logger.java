package com.melmemex.sdk_oversea.util;

import android.util.Log;

/**
 * SDK log. Debug and info lines are written only while debug is on (EvdavanPlatform.setDebugMode);
 * errors are always written.
 */
public final class Logger {
    /** Tag of the one-argument debug. */
    private static final String DEFAULT_TAG = "sdk_oversea";

    private static volatile boolean debug = false;

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
