/*
 * Wraps android.util.Log at five levels, all gated by logSwitch. Each call reads a fresh stack
 * trace, tags the message with the calling class's simple name and prefixes it with the calling
 * method's name.
 */
package com.neusoft.ssp.qdrive.util;

import android.util.Log;

import java.util.Locale;

public class QD_LogUtil {
    public static boolean isConnected = false;
    /**
     * Setting this to false makes every level a no-op.
     */
    public static boolean logSwitch = true;

    public static void v(String message) {
        if (logSwitch)
            Log.v(getTag(), buildMessage(message));
    }

    public static void d(String message) {
        if (logSwitch)
            Log.d(getTag(), buildMessage(message));
    }

    public static void i(String message) {
        if (logSwitch)
            Log.i(getTag(), buildMessage(message));
    }

    public static void w(String message) {
        if (logSwitch)
            Log.w(getTag(), buildMessage(message));
    }

    public static void e(String message) {
        if (logSwitch)
            Log.e(getTag(), buildMessage(message));
    }

    /**
     * Frame 0 is getTag and frame 1 is the level method, such as i, so the loop takes frame 2, the
     * code that logged. The package is cut off, so com.neusoft.ssp.qdrive.util.QD_DBUtil becomes
     * QD_DBUtil.
     */
    private static String getTag() {
        StackTraceElement[] trace = (new Throwable()).fillInStackTrace().getStackTrace();
        String tag = "";
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();
            if (!clazz.equals(QD_LogUtil.class)) {
                tag = trace[i].getClassName();
                tag = tag.substring(tag.lastIndexOf('.') + 1);
                break;
            }
        }

        return tag;
    }

    /**
     * Returns "caller: msg", with caller taken from the method name at the same frame 2, e.g.
     * "getConfig: ver==…"; Locale.US keeps the formatting independent of the device language.
     */
    private static String buildMessage(String msg) {
        StackTraceElement[] trace = (new Throwable()).fillInStackTrace().getStackTrace();
        String caller = "";
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();
            if (!clazz.equals(QD_LogUtil.class)) {
                caller = trace[i].getMethodName();
                break;
            }
        }
        return String.format(Locale.US, "%s: %s", new Object[]{caller, msg});
    }
}
