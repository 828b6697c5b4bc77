// Stand-in for Metaps' Analytics: records the session start/stop and each tracked purchase.
package com.metaps.analytics;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analytics {

    /** Application id given to the last start; null before any start. */
    public static String applicationId;
    /** True between start and stop. */
    public static boolean running;
    /** Each purchase as "productId price currency". */
    public static final List<String> purchases = new CopyOnWriteArrayList<>();

    public static void start(Activity activity, String appId) {
        applicationId = appId;
        running = true;
    }

    public static void stop(Activity activity) {
        running = false;
    }

    public static void trackPurchase(String productId, double price, String currency) {
        purchases.add(productId + " " + price + " " + currency);
    }
}
