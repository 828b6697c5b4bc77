// Stand-in for ART's ArtLtvManager: records each LTV action id sent through an ArtAdManager.
package jp.ART.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArtLtvManager {

    /** LTV action ids sent, in order. */
    public static final List<Integer> ltvConversions = new CopyOnWriteArrayList<>();

    private final ArtAdManager adManager;

    /** An LTV conversion goes through an ad manager, so one must exist first. */
    public ArtLtvManager(ArtAdManager adManager) {
        if (adManager == null) throw new NullPointerException("ArtAdManager");
        this.adManager = adManager;
    }

    public void sendLtvConversion(int actionId) {
        ltvConversions.add(actionId);
    }
}
