/*
 * Checks Google Play services through GoogleApiAvailability and reports the outcome as a three-way
 * int.
 */
package com.dravedex.guias.alpelupe.util;

import android.app.Activity;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {

    // Returns 1 when available, 0 when a resolution dialog was shown, -1 otherwise
    public static int checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // 0 is ConnectionResult.SUCCESS.
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                // 4 is the request code the activity receives back when the dialog's resolution
                // finishes.
                googleAPI.showErrorDialogFragment(activity, result, 4);
                return 0;
            }
            return -1;
        }

        return 1;
    }
}
