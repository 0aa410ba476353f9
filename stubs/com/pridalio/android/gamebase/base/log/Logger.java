/*
 * Stand-in for the Gamebase SDK's logger: writes to logcat.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
