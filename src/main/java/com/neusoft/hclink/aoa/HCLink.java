package com.neusoft.hclink.aoa;

/**
 * Link settings shared by the accessory link, the mirror path and the screens.
 */
public class HCLink {

	/** 3 = H.264 mirroring, 1 = image capture; set from the car's capture request. */
	public static int capType = 3;

	/** 1 = ooomserver, 2 = HID. */
	public static int integratorServer = 2;

	/** Lowest Android version on which the phone captures the screen itself. */
	public static int controlAndroidVersion = 28;

	/** Version from which image capture needs no integrator server. */
	public static int controlCapVersion = 29;

	/** true when the server reports this copy as not allowed: car play requests are ignored. */
	public static boolean serverControl = false;

	public static final String CHANNEL_ONE_ID = "com.neusoft.hclink.link";
	public static final String CHANNEL_ONE_NAME = "HCLink";
	public static final int notificationId = 0x4c4b;

	private static final String VERSION = "1.0.0";

	public static String getVersion() {
		return VERSION;
	}
}
