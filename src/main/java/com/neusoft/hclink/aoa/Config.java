/*
 * Mutable static fields shared across the process: a Handler, the accessory input and output
 * streams, a connection state starting at 0, a charge flag and four delay values.
 */
package com.neusoft.hclink.aoa;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Config {

	public static Handler usbHandler;
	public static FileInputStream mAccessoryInput;
	public static FileOutputStream mAccessoryOutput;
	public static int connectState = 0;
	
	public static boolean usbChargeFlag = false;

	public static int timeDelay_10 = 10;
	public static int timeDelay_20 = 20;
	public static int timeDelay_50 = 50;
	public static int timeDelay_1000 = 1000;
}
