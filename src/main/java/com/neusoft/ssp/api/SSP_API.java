package com.neusoft.ssp.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.neusoft.ssp.aidl.MyAIDL;
import com.neusoft.ssp.aidl.MyAIDLCallback;
import com.neusoft.utils.Log;

/**
 * Base of the SSP APIs, one per app id. startWork binds the app's own AIDL service (action
 * "com.neusoft.ssp.aidl.service" unless setAllServiceName says otherwise) and registers the API
 * there under its app id; the service then hands each frame from the car for that id to
 * onRecvRequest, and replay sends the API's frames to the car.
 */
public abstract class SSP_API {

	private static final String TAG = "SSP_API";

	private final String appID;

	protected Context context;

	private String serviceName;

	private String allServiceName = "com.neusoft.ssp.aidl.service";

	private OnAidlServiceConnect onAidlServiceConnect;

	private RegistServiceListener registListener;

	private boolean bound = false;

	volatile MyAIDL myAIDL;

	volatile IBinder assisService;

	private final MyAIDLCallback.Stub callback = new MyAIDLCallback.Stub() {
		@Override
		public void onRecv(String appID, String funcID, int flowID, String[] datas) {
			try {
				onRecvRequest(appID, funcID, flowID, datas == null ? new String[0] : datas);
			} catch (Exception e) {
				Log.e(TAG, "onRecvRequest " + funcID + " failed: " + e);
			}
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			assisService = service;
			myAIDL = MyAIDL.Stub.asInterface(service);
			try {
				myAIDL.regist(registId(), callback);
				if (registListener != null) {
					registListener.onRegist();
				}
			} catch (RemoteException e) {
				Log.e(TAG, "regist " + registId() + " failed: " + e);
			}
			if (onAidlServiceConnect != null) {
				onAidlServiceConnect.onAidlServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myAIDL = null;
			assisService = null;
			if (onAidlServiceConnect != null) {
				onAidlServiceConnect.onAidlServiceDisconnected();
			}
		}
	};

	/**
	 * Runs before any context exists, so it binds nothing.
	 */
	protected SSP_API(String appID) {
		this.appID = appID;
	}

	/**
	 * The id the API registers under with the service.
	 */
	String registId() {
		return appID;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The package of the AIDL service; the context's own package when not set.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setAllServiceName(String allServiceName) {
		this.allServiceName = allServiceName;
	}

	public void setOnAidlServiceConnect(OnAidlServiceConnect onAidlServiceConnect) {
		this.onAidlServiceConnect = onAidlServiceConnect;
	}

	public void setRegistListener(RegistServiceListener registListener) {
		this.registListener = registListener;
	}

	/**
	 * Binds the AIDL service; the API is registered once it is connected. Returns whether the
	 * service could be bound.
	 */
	public boolean startWork() {
		if (bound) {
			return true;
		}
		if (context == null) {
			Log.e(TAG, "startWork " + appID + " without a context");
			return false;
		}
		String pkg = serviceName != null ? serviceName : context.getPackageName();
		bound = context.bindService(new Intent(allServiceName).setPackage(pkg), connection, Context.BIND_AUTO_CREATE);
		return bound;
	}

	/**
	 * Removes the registration and unbinds the service.
	 */
	public void stopWork() {
		MyAIDL aidl = myAIDL;
		if (aidl != null) {
			try {
				aidl.regist(registId(), null);
			} catch (RemoteException e) {
				Log.e(TAG, "unregist " + registId() + " failed: " + e);
			}
		}
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
		myAIDL = null;
		assisService = null;
	}

	/**
	 * Sends one frame built by DataParser.createData; false if the service is not bound or the
	 * send fails.
	 */
	protected boolean replay(String frame) {
		MyAIDL aidl = myAIDL;
		if (aidl == null || frame == null) {
			Log.e(TAG, "replay " + appID + ": no service");
			return false;
		}
		try {
			aidl.send(frame);
			return true;
		} catch (RemoteException e) {
			Log.e(TAG, "replay " + appID + " failed: " + e);
			return false;
		}
	}

	/**
	 * One request from the car for this API's app id. datas is never null.
	 */
	protected abstract void onRecvRequest(String appID, String funcID, int flowID, String[] datas);

	/**
	 * Compares dotted version numbers part by part, a missing part counting as 0: 0 when equal,
	 * above 0 when a is newer, below 0 when b is.
	 *
	 * @throws NumberFormatException if a part is not a number
	 */
	protected static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
}
