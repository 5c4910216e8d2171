/*
 * Obtains a device location from GPS or network, reporting the last known fix and then a set
 * number of live fixes to a callback, with a timer that can end the request early. A public
 * getLocation stores the callback and posts a message to a main-looper handler, which runs the
 * private getLocation: it either reports that settings are needed or picks a provider, requests
 * updates and starts a TimingTask. The listener stops after neesTimes fixes; otherwise the task
 * triggers a timeout stop, and both paths end in stopLocationGet.
 */
package com.neusoft.hclink.vlink;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.neusoft.hclink.aoa.HCLinkLog;

public class LocationUtils {
	private static final String TAG = "LocationUtils";
	private static final int MSG_GET_LOCATION = 0x0a02;
	private static final int MSG_STOP_LOCATION = 0x0a04;
	private static final int SIGNAL_TIMES = 3;
	private static final int TIMEOUT = 3 * 60 * 1000; // 3min

	/**
	 * Passed as the fix count for a last known location, so it can be told apart from live fixes,
	 * which start at 1.
	 */
	public static final int COOR_SIGN_LAST = 0;

	Context appContext;
	private int counts;
	private int neesTimes;
	private String useProvider;
	/**
	 * Provider the caller requires: empty or null accepts either GPS or network, while any value
	 * other than those two provider names skips the availability check.
	 */
	private String needProvider;
	private boolean autoSettings;

	private LocationManager locationManager;
	private LocationListener locationListener;
	private LocationCallback locationCallback;
	@SuppressLint("HandlerLeak")
	private Handler locationHandler;
	TimingTask timeoutTask;/* Task for auto stop location get */
	int timeout;

	public LocationUtils(Context context) {
		init(context);
		needProvider = "";
		autoSettings = true;
	}

	public LocationUtils(Context context, boolean isAuto) {
		init(context);
		needProvider = "";
		autoSettings = isAuto;
	}

	public LocationUtils(Context context, String needProvider, boolean isAuto) {
		autoSettings = isAuto;
		init(context);
		this.needProvider = needProvider;
	}

	public LocationUtils(Context context, String needProvider) {
		autoSettings = true;
		init(context);
		this.needProvider = needProvider;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	private void init(Context context) {
		this.appContext = context;
		locationManager = (LocationManager) appContext
				.getSystemService(Context.LOCATION_SERVICE);
		neesTimes = SIGNAL_TIMES;
		timeout = TIMEOUT;
		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				counts++;
				if (locationCallback != null) {
					locationCallback.onGetLocation(location.getLongitude(),
							location.getLatitude(), counts);
				}
				// With the default of 3, fixes 1, 2 and 3 are reported, and the third stops
				// updates and cancels the timer without a timeout callback.
				if (counts == neesTimes) {
					stopLocationGet(useProvider, false);
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				HCLinkLog.i(TAG, "Provider : " + provider + " disabled");
			}

			@Override
			public void onProviderEnabled(String provider) {
				HCLinkLog.i(TAG, "Provider : " + provider + " enabled");
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		// Bound to the main looper, so the request, the listener's callbacks and the stop all run
		// on one thread, whichever thread called the public getLocation.
		locationHandler = new Handler(appContext.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == MSG_GET_LOCATION) {
					getLocation();
				} else if (msg.what == MSG_STOP_LOCATION) {
					stopLocationGet(useProvider, true);
				}
			}

		};
	}

	/**
	 * Starts obtaining location until the needed number of fixes is received
	 * or the timeout is reached.
	 * 
	 * @param locationCallback
	 *            Callback.
	 *            {@link com.neusoft.hclink.vlink.LocationUtils.LocationCallback}
	 * @param times
	 *            Needed number of fixes, used only when greater than 3.
	 */
	public void getLocation(LocationCallback locationCallback, int times) {
		// A value set here stays for later calls; a later times of 3 or less keeps it, so 5
		// followed by 2 leaves 5.
		neesTimes = times > 3 ? times : neesTimes;
		getLocation(locationCallback);
		return;
	}

	/**
	 * Starts obtaining location until the needed number of fixes is received
	 * or the timeout is reached.
	 * 
	 * @param locationCallback
	 *            Callback.
	 *            {@link com.neusoft.hclink.vlink.LocationUtils.LocationCallback}
	 */
	public void getLocation(LocationCallback locationCallback) {

		if (locationCallback != null) {
			this.locationCallback = locationCallback;
		}

		locationHandler.sendEmptyMessage(MSG_GET_LOCATION);
	}

	private void getLocation() {
		Location location = null;
		boolean needSignal = true;
		boolean gpsEnable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnable = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// needSignal stays true only when the required provider is GPS or network and that
		// provider is off, or when none is required and both are off.
		if (needProvider != null && needProvider.compareTo("") != 0) {
			if (needProvider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
				if (gpsEnable) {
					needSignal = false;
				}
			} else if (needProvider.compareTo(LocationManager.NETWORK_PROVIDER) == 0) {
				if (networkEnable) {
					needSignal = false;
				}
			} else {
				needSignal = false;
			}
		} else {
			if (gpsEnable || networkEnable) {
				needSignal = false;
			}
		}

		if (needSignal) {
			if (locationCallback != null) {
				locationCallback.onLocationNeedSetting(needProvider);
			}

			if (autoSettings) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Needed to start an activity from a context that may not be an Activity. If the
				// location settings screen is missing, the general settings screen is tried, and a
				// second failure is ignored.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					appContext.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					intent.setAction(Settings.ACTION_SETTINGS);
					try {
						appContext.startActivity(intent);
					} catch (Exception e) {

					}
				}
			}
		} else {
			if (gpsEnable && !networkEnable) {
				useProvider = LocationManager.GPS_PROVIDER;
				location = locationManager.getLastKnownLocation(useProvider);
			} else if (!gpsEnable && networkEnable) {
				useProvider = LocationManager.NETWORK_PROVIDER;
				location = locationManager.getLastKnownLocation(useProvider);
			} else if (gpsEnable && networkEnable) {
				// With both providers on, GPS is preferred; if GPS has no last known fix, network
				// becomes the provider for the live updates too.
				useProvider = LocationManager.GPS_PROVIDER;
				location = locationManager.getLastKnownLocation(useProvider);
				if (location == null) {
					useProvider = LocationManager.NETWORK_PROVIDER;
					location = locationManager.getLastKnownLocation(useProvider);
				}
			}

			// If neither provider is on, which happens only when needProvider names some other
			// provider, useProvider isn't set here and keeps its earlier value, which is null on
			// the first call.
			if (useProvider != null && useProvider.compareTo("") != 0) {
				counts = 0;
				startTiming();
				locationManager.requestLocationUpdates(useProvider, 1000, 0,
						locationListener);
			}

			// Sent after the request is registered, but live fixes arrive later through this same
			// looper, so this count-0 report comes first.
			if (location != null && locationCallback != null) {
				locationCallback.onGetLocation(location.getLongitude(),
						location.getLatitude(), COOR_SIGN_LAST);
			}
		}
	}

	/**
	 * 启动定时器
	 */
	private void startTiming() {
		// Only one timer runs at a time, so an older timer can't post a stop into a newer request.
		if (timeoutTask != null) {
			if (timeoutTask.getStatus() == AsyncTask.Status.RUNNING) {
				timeoutTask.cancel(true);
			}
			timeoutTask = null;
		}
		timeoutTask = new TimingTask(timeout);
		timeoutTask.execute();
	}

	/**
	 * isTimeout is true only on the timer path. When the fix count is reached, cancel(true)
	 * interrupts the sleeping task, which then breaks out and, being cancelled, skips
	 * onPostExecute and posts no stop.
	 */
	private void stopLocationGet(String provider, boolean isTimeout) {
		locationManager.removeUpdates(locationListener);

		if (locationCallback != null && isTimeout) {
			locationCallback.onLocationTimeout(provider);
		}

		if (timeoutTask != null) {
			if (timeoutTask.getStatus() == AsyncTask.Status.RUNNING) {
				timeoutTask.cancel(true);
			}
			timeoutTask = null;
		}
	}

	public interface LocationCallback {
		/**
		 * LocationManager couldn't get infomations because GPS was not opening,
		 * please open GPS in settings
		 * 
		 * @param provider
		 *            A String to indicate what needed provider is, if isn't
		 *            empty or null. onLocationNeedSetting will be called. Else,
		 *            only need one of GPS or Network, not need which. So needed
		 *            provider including LocationManager.GPS_PROVIDER,
		 *            LocationManager.NETWORK_PROVIDER , null or just empty
		 */
		public void onLocationNeedSetting(String provider);

		/**
		 * Obtain location using provider
		 * 
		 * @param longitude
		 *            Longitude of the location.
		 * @param latitude
		 *            Latitude of the location.
		 * @param gpsTimes
		 *            Number of the fix, 0 for the last known location.
		 */
		public void onGetLocation(double longitude, double latitude,
				int gpsTimes);

		/**
		 * Called when location get timed out.
		 * 
		 * @param provider
		 *            Provider used for the location get.
		 */
		public void onLocationTimeout(String provider);
	}

	/**
	 * 定时任务, 相当于定时器
	 * 
	 */
	private class TimingTask extends AsyncTask<Void, Integer, Void> {
		int sleeptime = 1000;
		int sleeptimes = 1;
		boolean isCancelled = false;

		public TimingTask(int timeoutMs) {
			if (timeoutMs > sleeptime) {
				// Uses the timeout field, which equals timeoutMs when called from startTiming.
				// Integer division truncates, so 2500 ms gives 2 sleeps, and 1000 ms or less keeps
				// 1.
				this.sleeptimes = timeout / sleeptime;
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			int count = 0;
			while (true) {
				count++;
				try {
					Thread.sleep(sleeptime);
					// Checked after the sleep, so the task lasts about sleeptimes seconds, for
					// example 180 seconds with the default timeout.
					if (count >= sleeptimes) {
						break;
					}
					if (isCancelled) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					HCLinkLog.w(TAG, "TimingTask interrupted");
					break;
				}
			}
			return null;
		}

		/**
		 * 更新实时定时时间，doInBackground未方法执行过程中，publishProgress()执行之后触发此函数
		 * 
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			HCLinkLog.i(TAG, "Location Timing: " + progress[0]);
		}

		/**
		 * 定时结束才触发该方法
		 * 
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread only when the task ends without being cancelled, and it
			// turns into a timeout stop through the handler.
			locationHandler.sendEmptyMessage(MSG_STOP_LOCATION);
		}
	}

}
