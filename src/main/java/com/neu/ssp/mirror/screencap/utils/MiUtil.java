package com.neu.ssp.mirror.screencap.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shared state of the mirror manager and its in-app broadcasts.
 */
public class MiUtil {

    /** The Activity that owns the mirror manager. */
    public static Context mContext;

    public static boolean bHasRequestStartMirror = false;

    /** Sends within this app only; does nothing before a manager has set mContext. */
    public static void sendBroadCast(Intent intent) {
        if (mContext == null) {
            MiLogUtil.d("MiUtil", "sendBroadCast without context: " + intent.getAction());
            return;
        }
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
