package com.dravedex.guias.alpelupe.download;

import android.content.Context;

import com.dravedex.guias.atuccas.R;

public class DownloadUrls {

    /**
     * Base of the place URL built in ContentSyncManager.start when an explicit place id is given.
     * The system property "admin.url", when set, points it at another server.
     */
    public static String getAdminUrl() {
        return System.getProperty("admin.url", "https://admin.travelguide.example/web");
    }

    public static String getShareText(Context context) {
        return context.getResources().getString(R.string.url_share);
    }

}
