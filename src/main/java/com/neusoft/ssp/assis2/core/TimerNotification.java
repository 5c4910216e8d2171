/*
 * Delivers periodic callbacks. One Timer runs one TimerTask after delay and then every period
 * milliseconds. Each run gives a freshly obtained Message, tagged with the given what, to the
 * current TimerNotify, or does nothing if none is set.
 */
package com.neusoft.ssp.assis2.core;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

class TimerNotification {

	/**Timer信息获取对象  */
	private Timer timer = null;

	/**时间回调接口  */
	private TimerNotify timerNotify = null;

	/**Timer处理类，负责Timer信息回调  */
	private TimerTask task = null;

	/**回调的消息对象  */
	private Message timeMsg;
	
	/**回调消息的ID  */
	private int msgWhat = 0;
	
	/**第一次回调延迟时间  */
	private long delay = 0;

	/**回调间隔时间  */
	private long period = 0;
	
	public TimerNotification(int what, long delay, long period) {
		msgWhat = what;
		this.delay = delay;
		this.period = period;
		task =  new TimerTask() {			
			public void run() {
				if (timerNotify != null) {
					timeMsg = Message.obtain();
					timeMsg.what = msgWhat;
					timerNotify.time(timeMsg);
				}			
			}
		};
		timer = new Timer();
	}
	
	/**
	 * Passing true for b keeps any earlier callback instead of replacing it, and a null callback
	 * is never stored. Timer throws IllegalStateException when the same task is scheduled twice,
	 * so start works once per instance, and it must not follow cancel, which nulls timer.
	 */
	public void start(TimerNotify timerNotify, boolean b) {
		if (timerNotify != null && !b) {
			this.timerNotify = timerNotify;
		}
		timer.schedule(task, delay, period);
	}
	
	public void start(TimerNotify timerNotify) {
		start(timerNotify, false);
	}
	
	/**
	 * Clearing the callback first turns any run that begins afterwards into a no-op.
	 */
	public void cancel() {
		if (timerNotify != null) {
			timerNotify = null;
		}
		if (timer != null) {
			timer.cancel();
			this.timer = null;
		}
	}
}
