// Stand-in for Party Track's Track: records the app it was started for, each payment and each event.
package it.partytrack.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Track {

    /** App id and key given to the last start; 0 and null before any start. */
    public static int appId;
    public static String appKey;
    /** Each payment as "item price currency xquantity". */
    public static final List<String> payments = new CopyOnWriteArrayList<>();
    /** Each custom event id, in order. */
    public static final List<Integer> events = new CopyOnWriteArrayList<>();

    public static void start(Context context, int id, String key) {
        appId = id;
        appKey = key;
    }

    public static void payment(String itemName, float price, String currency, int quantity) {
        payments.add(itemName + " " + price + " " + currency + " x" + quantity);
    }

    public static void event(int eventId) {
        events.add(eventId);
    }
}
