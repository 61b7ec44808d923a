/*
 * Thin pass-throughs to Android's Log at info and warning levels.
 */
package com.ssd.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
