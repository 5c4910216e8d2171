/*
 * Collects phone facts for the UI: the IMEI, whether a network is connected, the status bar
 * height, dp-to-pixel conversion and the version name. Each method reads only the Context passed
 * in. The one piece of state is the lazily created shared instance. Values that can't be read come
 * back as "", false or 0.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Phone facts: IMEI, network, status bar height, dp to px, the app's version name.
 */
public class MPhoneUtil {
    private static MPhoneUtil instance;

    /**
     * Synchronized so that two threads calling it for the first time can't each create an
     * instance.
     */
    public static synchronized MPhoneUtil getInstance() {
        if (instance == null) {
            instance = new MPhoneUtil();
        }
        return instance;
    }

    /** "" when the IMEI can't be read (no permission, API 29+). */
    public String getIMEI(Context context) {
        String imei = "";
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        // getDeviceId can also return null, which becomes "", so callers never get null.
        return imei == null ? "" : imei;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, which gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
