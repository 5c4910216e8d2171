package com.neu.ssp.mirror.screencap.utils;

import android.util.Log;

/**
 * Log wrapper of the mirror package.
 */
public class MiLogUtil {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
