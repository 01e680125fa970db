/*
 * Thin wrapper that forwards an error message and tag to android.util.Log.e.
 */
package com.mirevio.koudt.utils;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
