/*
 * Checks whether certain installed radio apps declare a boolean flag in their manifest meta-data.
 * The package names and intent actions are public static fields, and the meta-data key names are
 * instance fields. A shared instance comes from getInstance, which uses double-checked locking on
 * a volatile field. The constructor is public, so separate instances can also be created. Each
 * getter looks up the package with GET_META_DATA and returns true only when its key holds true.
 */
package com.zenlara.subapputil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SubAppUtil {

    /**
     * Non-final statics, so other code may reassign them; the getters re-check for null or empty
     * package names for that reason.
     */
    public static String KAOLA_PACKAGENAME = "com.itings.myradio.auto";
    public static String KAOLA_CLIENT_PACKAGENAME = "com.itings.myradio.neu";
    public static String KAOLA_ACTION = "com.vehicle.action.playerneu.kaola";
    public static String KAOLA_CLIENT_ACTION = "com.vehicle.action.playerneu.client";
    private String KAOLA_METADATA = "neukaola";
    private String KAOLA_CLIENT_METADATA = "neuclient";

    /* *** qingting FM ******/
    public static String QT_PACKAGENAME = "fm.qingting.qtradio";
    public String QT_METADATA = "neuqingting";
    
    Context context = null;

    private static volatile SubAppUtil instance;

    public static SubAppUtil getInstance(Context context) {
        // The unsynchronized first check skips locking once the instance exists; the second check
        // inside the lock stops two threads from both creating one.
        if (instance == null) {
        	synchronized (SubAppUtil.class) {
                if (instance == null) {
                	instance = new SubAppUtil(context);
                }
            }
        }
        return instance;
    }

    public SubAppUtil(Context context) {
    	// The Context is kept for the life of the instance; later getInstance calls ignore their
    	// argument.
    	this.context =context;
    }


    public boolean getKaolaMetaData() {
        /*** Kaola ****/
        String packageName = KAOLA_PACKAGENAME;
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null || packageName == null) {
            return false;
        }
        if (packageName.equals("")) {
            return false;
        }
        try {
            // If the package is not installed, NameNotFoundException is caught below and the
            // method returns false.
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return false;
            }
            // getBoolean returns false when the key is missing or holds a non-boolean value, so
            // only an explicit true flag passes.
            Boolean test = info.metaData.getBoolean(
                    KAOLA_METADATA);
            if (test) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean getKaolaClientMetaData() {
        /*** Kaola ****/
        String packageName = KAOLA_CLIENT_PACKAGENAME;
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null || packageName == null) {
            return false;
        }
        if (packageName.equals("")) {
            return false;
        }
        try {
            // Same lookup as getKaolaMetaData, but for the client package and the neuclient key.
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return false;
            }
            Boolean test = info.metaData.getBoolean(
                    KAOLA_CLIENT_METADATA);
            if (test) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    

    public boolean getQTMetaData() {
        /*** QTFM ****/
        String packageName = QT_PACKAGENAME;
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null || packageName == null) {
            return false;
        }
        if (packageName.equals("")) {
            return false;
        }
        try {
            // Same lookup for the QingTing package, using QT_METADATA, which is a public instance
            // field that callers can change.
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return false;
            }
            Boolean test = info.metaData.getBoolean(
            		QT_METADATA);
            if (test) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    
}
