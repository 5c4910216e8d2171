package com.neusoft.ssp.intlqdriveassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store that outlives the process (the hidden HCLink settings of FragAbout).
 */
public class ACache {
    private final SharedPreferences sp;

    private ACache(Context context) {
        sp = context.getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static ACache get(Context context) {
        return new ACache(context);
    }

    /** null when the key was never put. */
    public String getAsString(String key) {
        return sp.getString(key, null);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }
}
