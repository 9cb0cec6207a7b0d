/*
 * Wraps the default SharedPreferences with raw and encrypted string accessors, storing longs and
 * booleans as encrypted text. Encrypted access goes through CryptoUtil, whose key must already be
 * set by CryptoUtil.init. Cipher failures in either direction are printed and become null rather
 * than being thrown.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravedex.guias.alpelupe.model.MyApplication;

public class PrefsHelper {
    /**
     * Returns defaultValue for a missing key, a value that fails to decrypt, or an empty result.
     * Example: nothing stored means decrypt(null) gives null, so the default comes back.
     */
    public static String getDecryptedString(String key, String defaultValue) {
        String value;
        try {
            value = CryptoUtil.decrypt(getPrefs().getString(key, null));
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

    static SharedPreferences getPrefs() {
        // Reads through AppUtils' stored context, so AppUtils.setAppContext must have run first.
        return PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext());
    }

    public static String getRawString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        // The default goes through the same text path. Example: nothing stored with default 5
        // gives "5", parsed back to 5. Decrypted text that is not a number throws
        // NumberFormatException.
        return Long.parseLong(getDecryptedString(key, String.valueOf(defaultValue)));
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // parseBoolean gives true only for "true" in any case, so any other decrypted text reads
        // as false rather than as the default.
        return Boolean.parseBoolean(getDecryptedString(key, String.valueOf(defaultValue)));
    }

    public static void putRawString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // apply writes in the background and reports no failure.
        editor.apply();
    }

    public static void putSecureString(String key, String value) {
        String encrypted;
        try {
            // When encryption fails, null is written, which removes the key, so the getters later
            // return their default.
            encrypted = CryptoUtil.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = null;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, encrypted);
        editor.apply();
    }

    /**
     * Same as putSecureString, except that it reaches the preferences through MyApplication's
     * context.
     */
    public static void putEncryptedString(String key, String value) {
        String encrypted;
        Context context = MyApplication.appContext;
        try {
            encrypted = CryptoUtil.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = null;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, encrypted);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        putEncryptedString(key, String.valueOf(value));
    }

    public static void putBoolean(String key, boolean value) {
        putEncryptedString(key, String.valueOf(value));
    }

    public static void clearAll() {
        Context c = MyApplication.appContext;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every entry, including CryptoUtil's key.base64 and key.seed, so the next
        // CryptoUtil.init creates a new key.
        editor.clear();
        editor.apply();
    }
}
