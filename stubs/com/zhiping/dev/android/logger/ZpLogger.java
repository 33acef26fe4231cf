/*
 * Stand-in for the ZpLogger logging library, which no registry serves: each call is handed on to
 * android.util.Log with the same tag and message.
 */
package com.zhiping.dev.android.logger;

import android.util.Log;

public class ZpLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
