/*
 * Wraps android.util.Log behind the DEBUG switch. Each tag is built from the fixed prefix, the
 * wall-clock time, a bar, epoch milliseconds with a colon, and then the caller's tag. For example,
 * caller tag Net logged at 9:05:07 gives the tag Assis2.0==09:05:07|, then the millis, then ":
 * Net". The d and v methods write at info level, the same as i.
 */
package com.neusoft.ssp.assis2.core;

import android.util.Log;

import java.util.Calendar;

public class AssisLog {
    
    // 是否输出 LOG
    public static boolean DEBUG = true;

    private static Calendar cal = null;
    
    private static String TAG = "Assis2.0==";
    
    public static void i(String TAG_INNER, String msg) {
        if (DEBUG) {
            Log.i(TAG + getCurTime() + "|" + logTime() + TAG_INNER, msg);
        }
    }

    public static void e(String TAG_INNER, String msg) {
        if (DEBUG) {
            Log.e(TAG + getCurTime() + "|" + logTime() + TAG_INNER, msg);
        }
    }

    public static void e(String TAG_INNER, String msg, Throwable e) {
        if (DEBUG) {
            Log.e(TAG + getCurTime() + "|" + logTime() + TAG_INNER, msg, e);
        }
    }

    public static void d(String TAG_INNER, String msg) {
        if (DEBUG) {
            Log.i(TAG + getCurTime() + "|" + logTime() + TAG_INNER, msg);
        }
    }

    public static void v(String TAG_INNER, String msg) {
        if (DEBUG) {
            Log.i(TAG + getCurTime() + "|" + logTime() + TAG_INNER, msg);
        }
    }

    public static void w(String TAG_INNER, String msg) {
        if (DEBUG) {
            Log.w(TAG + getCurTime() + "|" + logTime() + TAG_INNER, msg);
        }
    }
    
    /**
     * Adds epoch milliseconds, which order entries that share the same second in the clock string.
     */
    private static String logTime() {
        return System.currentTimeMillis() + ": ";
    }

    /**
     * Pads each field to two digits, so hour 9, minute 5 and second 7 become 09:05:07. It
     * reassigns the shared static cal on each call.
     */
    private static String getCurTime() {
        cal = Calendar.getInstance();
        StringBuffer curTime = new StringBuffer();
        if (null != cal) {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (hour < 10) {
                curTime.append("0");
            }
            curTime.append(hour + ":");
            int minute = cal.get(Calendar.MINUTE);
            if (minute < 10) {
                curTime.append("0");
            }
            curTime.append(minute + ":");
            int second = cal.get(Calendar.SECOND);
            if (second < 10) {
                curTime.append("0");
            }
            curTime.append(second);
        }
        return curTime.toString();
    }
}
