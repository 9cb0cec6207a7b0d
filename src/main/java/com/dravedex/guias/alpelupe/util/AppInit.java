package com.dravedex.guias.alpelupe.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class AppInit {
    /**
     * First step of every full screen: the app is laid out for portrait only. Translucent dialog
     * activities must not call this, since they may not request an orientation.
     */
    public static void init(Activity activity) {
        // Applies only to the activity passed in, so each full screen has to call it.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
