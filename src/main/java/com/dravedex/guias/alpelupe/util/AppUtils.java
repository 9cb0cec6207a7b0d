/*
 * Static helpers for app-wide values: a Context stored by setAppContext, the configured app id as
 * text, the fixed list of permissions to request, and the installed version name.
 */
package com.dravedex.guias.alpelupe.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dravedex.guias.alpelupe.AppConstants;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.atuccas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {
    /**
     * Null until setAppContext runs. PrefsHelper gets its preferences through this context, so it
     * must be set before any preference access.
     */
    private static Context appContext;
    /**
     * The app id is taken from AppConstants.APP_ID and is exposed as a string.
     */
    private static final Integer appId = AppConstants.APP_ID;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static String getAppIdString() {
        return appId.toString();
    }

    /**
     * Returns a single item, built fresh on each call into a new ArrayList that callers may change
     * without affecting later calls.
     */
    public static List<PermissionItem> getRequiredPermissions() {
        PermissionItem[] array = new PermissionItem[1];
        array[0] = new PermissionItem(104,Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_read_external_storage_title,R.string.permission_read_external_storage_txt,  R.string.permission_read_external_never_popup, true);
        return new ArrayList<>(Arrays.asList(array));
    }

    public static String getVersionName() {
        try {
            // Uses MyApplication's context rather than the one stored here, and returns "-1.0" as
            // a marker when the package lookup fails.
            return MyApplication.appContext.getPackageManager().getPackageInfo(MyApplication.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "-1.0";
        }
    }
}
