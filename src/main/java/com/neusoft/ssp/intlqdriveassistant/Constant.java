package com.neusoft.ssp.intlqdriveassistant;

/**
 * Values shared across the app: the server in use, the car the head unit reported and the app id
 * of its package on the server.
 */
public class Constant {
    /** Server base URL, chosen by MUrls.skipServiceAddress. */
    public static String URL_INUSE = "";
    /** App id of the car's package on the server (DBInfo linkappid or linkappidtest). */
    public static String APPID = "";
    /** Car factory and car type reported by the head unit. */
    public static String VEHICLEFACTORYNAME = "";
    public static String VEHICLETYPE = "";
    /** Broadcast sent when the server allows the app again ("piratedaction" disables it). */
    public static final String NotPiratedACTION = "notpiratedaction";
    /** Set once the adb copy reply went to the car. */
    public static boolean copyend = false;
}
