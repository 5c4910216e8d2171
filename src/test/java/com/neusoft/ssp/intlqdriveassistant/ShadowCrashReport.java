package com.neusoft.ssp.intlqdriveassistant;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric (tests and the start) Bugly is not started: its init reads /proc, takes over
 * the uncaught-exception handler and schedules uploads to its servers. The call is kept instead;
 * robolectric.properties names this shadow. postCatchedException runs as is (it ignores reports
 * before init).
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {
	/** The app id MApplication initialised Bugly with, or null. */
	public static String appId;

	@Implementation
	protected static void initCrashReport(Context context, String appId, boolean isDebug) {
		ShadowCrashReport.appId = appId;
	}
}
