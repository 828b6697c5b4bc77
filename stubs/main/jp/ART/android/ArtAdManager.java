// Stand-in for ART's ArtAdManager: counts the install conversions sent.
package jp.ART.android;

import android.content.Context;

public class ArtAdManager {

    /** Conversions sent by all managers. */
    public static int conversions;

    public ArtAdManager(Context context) {
    }

    public void sendConversion() {
        conversions++;
    }
}
