package com.rendara.utils;

import android.util.Log;

/**
 * Log helper of the session layer: debug lines only while debug mode is on, errors always.
 */
public class MLog {
    public static boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug)
            Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
