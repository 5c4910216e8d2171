package com.neusoft.ssp.assistant.core;

import android.graphics.drawable.Drawable;

/**
 * An installed launchable app, as read from the package manager for the car's app list.
 */
public class AppInfoSystem {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable appIcon;
}
