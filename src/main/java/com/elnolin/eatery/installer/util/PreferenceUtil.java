/*
 * Thin wrappers over SharedPreferences for reading and writing the app's settings.
 */
package com.elnolin.eatery.installer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in the "SP" file.
 */
public class PreferenceUtil {

    public static SharedPreferences getPreferences(Context context) {
        // Private mode keeps the file readable only by this app.
        return context.getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences preferences, String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read right after sees it.
        preferences.edit().putString(key, value).apply();
    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void remove(SharedPreferences preferences, String key) {
        preferences.edit().remove(key).apply();
    }
}
