package com.neusoft.ssp.mobil.lib;

/**
 * An app of the head unit's app store list (an element of AppInfoListGson.apps).
 */
public class AppInfo {
}
