/*
 * Reads the device brand and model, package info, and an identifier string. The identifier prefers
 * ANDROID_ID, falls back to the prefixed build serial, and ends with a fixed string of zeros, so
 * it is never null or empty.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageManager pkgManager = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // A missing package gives null instead of throwing. GET_ACTIVITIES also fills in the
            // package's activities.
            pkgInfo = pkgManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pkgInfo;
    }

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A run of zeros counts as a missing id. Example: ANDROID_ID null and serial "ABC123"
        // gives "BS_SSABC123".
        if (androidId == null || androidId.equals("000000000000000")) {
            if (!Build.SERIAL.equals(Build.UNKNOWN)) {
                androidId = "BS_SS" + Build.SERIAL;
            }
        }

        if (TextUtils.isEmpty(androidId)) {
            androidId = "000000000000000";
        }

        return androidId;
    }
}
