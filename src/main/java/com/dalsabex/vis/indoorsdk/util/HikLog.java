/*
 * Sends SDK messages to Android logging. AudioEngineProcessTest looks for the playback-stop
 * message under the IndoorSdk tag, so changing TAG changes what that test matches.
 */
package com.dalsabex.vis.indoorsdk.util;

import android.util.Log;

/**
 * log onto android.util.Log; the one-argument forms use one fixed tag
 */
public class HikLog {

    private static final String TAG = "IndoorSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
