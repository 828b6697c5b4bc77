// Stand-in for Google Play services' GooglePlayServicesUtil: Play services count as present
// unless a test sets another result in "available".
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** What isGooglePlayServicesAvailable answers. */
    public static int available = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        // context is ignored, unlike Google's, which checks the installed Play services.
        return available;
    }

    /** Any failure is taken as one the user can mend (install or update Play services). */
    public static boolean isUserRecoverableError(int code) {
        return code != ConnectionResult.SUCCESS;
    }
}
