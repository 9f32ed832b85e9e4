/*
 * Writes errors to the Android log under the single tag Installer.
 */
package com.elnolin.eatery.installer.util;

import android.util.Log;

public class ErrorLogger {

    private static final String TAG = "Installer";

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void log(Throwable throwable) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
