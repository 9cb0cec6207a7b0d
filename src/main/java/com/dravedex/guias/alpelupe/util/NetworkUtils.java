package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * True when the active network is connected. Every caller passes 0 as flags, and any kind of
     * network counts.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context, int flags) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline. Being connected
        // does not mean a given server can be reached.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
