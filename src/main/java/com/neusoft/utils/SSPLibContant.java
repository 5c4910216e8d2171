/*
 * Holds the global log switch used by Log and a fixed version string.
 */
package com.neusoft.utils;

public class SSPLibContant {
	public static boolean logFlag = true;

	public static String getSSPLibVersion() {
		return "1.0.0";
	}
}
