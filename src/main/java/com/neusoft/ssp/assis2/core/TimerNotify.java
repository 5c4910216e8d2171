package com.neusoft.ssp.assis2.core;

import android.os.Message;

/**
 * Callback of TimerNotification.
 */
interface TimerNotify {
	void time(Message msg);
}
