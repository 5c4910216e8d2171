/*
 * Logs every broadcast it receives; only for the boot-completed action does it also show a long
 * "boot" toast and log a second line.
 */
package com.neusoft.hclink.aoa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BootBroadcastReceiver extends BroadcastReceiver {
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	static final String ACTION1 = "android.intent.action.BATTERY_CHANGED";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		HCLinkLog.v("reboot==onReceive", "shutdown");

		if (intent.getAction().equals(ACTION)) {
			Toast.makeText(context, "boot", Toast.LENGTH_LONG).show();
			HCLinkLog.v("reboot==", "djl");
		}

	}
}
