package com.neusoft.ssp.assistant.core;

import android.graphics.drawable.Drawable;

/**
 * An installed app as read from the package manager.
 */
public class AppInfoSystem {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable appIcon;
}
