/*
 * Wraps android.util.Log so all output can be switched off by SSPLibContant.logFlag, which is read
 * again on every call. Each method returns 1 when the message was passed to Android and -1 when it
 * was suppressed. This differs from android.util.Log, whose methods return a byte count. Callers
 * that test for a positive result can therefore tell whether logging is enabled.
 */
package com.neusoft.utils;

public class Log {
	public static int e(String tag, String msg) {
		if (SSPLibContant.logFlag) {
			android.util.Log.e(tag, msg);
			return 1;
		}
		return -1;
	}

	public static int e(String tag, String msg, Throwable tr) {
		if (SSPLibContant.logFlag) {
			android.util.Log.e(tag, msg, tr);
			return 1;
		}
		return -1;
	}

	public static int i(String tag, String msg) {
		if (SSPLibContant.logFlag) {
			android.util.Log.i(tag, msg);
			return 1;
		}
		return -1;
	}

	public static int i(String tag, String msg, Throwable tr) {
		if (SSPLibContant.logFlag) {
			android.util.Log.i(tag, msg, tr);
			return 1;
		}
		return -1;
	}

	public static int d(String tag, String msg) {
		if (SSPLibContant.logFlag) {
			android.util.Log.d(tag, msg);
			return 1;
		}
		return -1;
	}

	public static int d(String tag, String msg, Throwable tr) {
		if (SSPLibContant.logFlag) {
			android.util.Log.d(tag, msg, tr);
			return 1;
		}
		return -1;
	}

	public static int v(String tag, String msg) {
		if (SSPLibContant.logFlag) {
			android.util.Log.v(tag, msg);
			return 1;
		}
		return -1;
	}

	public static int v(String tag, String msg, Throwable tr) {
		if (SSPLibContant.logFlag) {
			android.util.Log.v(tag, msg, tr);
			return 1;
		}
		return -1;
	}

	public static int w(String tag, String msg) {
		if (SSPLibContant.logFlag) {
			android.util.Log.w(tag, msg);
			return 1;
		}
		return -1;
	}

	public static int w(String tag, String msg, Throwable tr) {
		if (SSPLibContant.logFlag) {
			android.util.Log.w(tag, msg, tr);
			return 1;
		}
		return -1;
	}
}
