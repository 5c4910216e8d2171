// Stand-in for the data-collection library (an analytics service), which no registry serves:
// keeps the records it is given in memory and sends nothing; "binds" at once after start, with a
// new session id in Param.sessionId.
package com.ssplink.datacollect.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ssplink.datacollect.netty.bean.AppOff;
import com.ssplink.datacollect.netty.bean.AppOn;
import com.ssplink.datacollect.netty.bean.LinkOff;
import com.ssplink.datacollect.netty.bean.LinkOn;
import com.ssplink.datacollect.netty.bean.SubAppUse;
import com.ssplink.datacollect.take.Param;

import java.util.ArrayList;
import java.util.List;

public class DataCollectExecutor {
	public interface OnDataCollectListener {
		void onServiceBinded();

		void onServiceDisconnected();

		void onRequestError(String error);

		void onRequestCount(int count);
	}

	private static final DataCollectExecutor INSTANCE = new DataCollectExecutor();
	public final List<Object> records = new ArrayList<Object>();
	public boolean started;
	public boolean gps;
	private OnDataCollectListener listener;

	public static DataCollectExecutor instance() {
		return INSTANCE;
	}

	public void setKeepGetRequestCount(boolean keep) {
	}

	public void start(Context context) {
		started = true;
		Param.sessionId = "" + System.currentTimeMillis();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onServiceBinded();
				}
			}
		});
	}

	public void stop(Context context) {
		started = false;
		if (listener != null) {
			listener.onServiceDisconnected();
		}
	}

	public void setOnDataCollectListener(OnDataCollectListener listener) {
		this.listener = listener;
	}

	public void startGps(Context context) {
		gps = true;
	}

	public void stopGps(Context context) {
		gps = false;
	}

	public synchronized void appOn(Context context, ArrayList<AppOn> list) {
		records.addAll(list);
	}

	public synchronized void appOff(Context context, ArrayList<AppOff> list) {
		records.addAll(list);
	}

	public synchronized void linkOn(Context context, LinkOn record) {
		records.add(record);
	}

	public synchronized void linkOff(Context context, LinkOff record) {
		records.add(record);
	}

	public synchronized void subAppUse(Context context, SubAppUse record) {
		records.add(record);
	}
}
