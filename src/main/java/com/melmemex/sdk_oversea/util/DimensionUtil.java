package com.melmemex.sdk_oversea.util;

import android.content.Context;

/**
 * Unit conversion for sizes set from code.
 */
public final class DimensionUtil {
    private DimensionUtil() {
    }

    /** dp to whole pixels, rounded to nearest. */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
