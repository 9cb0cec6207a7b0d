package com.dravedex.guias.alpelupe.util;

import android.app.Activity;

public class PlayServicesChecker {

    // Returns 1 when available, 0 when a resolution dialog was shown, -1 otherwise
    public static int checkPlayServices(Activity activity) {
        c.b.a.a.b.d_2 googleAPI = c.b.a.a.b.d_2.a();
        int result = googleAPI.a(activity);
        if (result != 0) {
            if (googleAPI.b(result)) {
                googleAPI.a(activity, result, 4);
                return 0;
            }
            return -1;
        }

        return 1;
    }
}
