/*
 * Holds one app's name, package name and icon, set once in the constructor and read through
 * getters; with no setters, an entry never changes after it is made.
 */
package com.neusoft.ssp.intlqdriveassistant.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed launcher app: name, package and icon.
 */
public class APPEntity {
    private String appName;
    private String packageName;
    private Drawable drawable;

    public APPEntity(String appName, String packageName, Drawable drawable) {
        this.appName = appName;
        this.packageName = packageName;
        this.drawable = drawable;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
