/*
 * Thin wrappers over android.util.Log: debug messages under the caller's tag, and exceptions as
 * errors with their stack trace under a fixed tag.
 */
package com.velvatra.dir.android.util;

import android.util.Log;

/**
 * Logging of the file manager.
 */
public class DebugLog {

    private static final String TAG = "FileManager";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
