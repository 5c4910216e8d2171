/*
 * Finds a USB accessory, opens a UsbConnection to it and reports the outcome through
 * USBConnectLisenter callbacks, while several sources watch for the link going away. initAccessory
 * polls for an accessory and registers receivers. Once the connection's stream status is 1, it
 * starts two watcher threads and calls onConnected. A detach of the current accessory, power being
 * removed, the adb_enabled setting reading 0, or Config.usbChargeFlag turning true each lead to
 * onDisconnected; all but the last also broadcast HCLink.action.disconnected.
 * disconnectFromAccessory stops the watchers, unregisters receivers, closes the connection and
 * resets state so a later initAccessory can start over.
 */
package com.neusoft.hclink.aoa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HCLinkInit {

	private UsbManager mUSBManager;
	private UsbConnection mConnection = null;
	private UsbAccessory accessory = null;
	private Context context;
	private String TAG = "HCLinkInit";
	/**
	 * Added to mUsbReceiver's filter next to detach, but the receiver reacts only to the detach
	 * action.
	 */
	private static final String ACTION_USB_PERMISSION = "com.neusoft.hclink.action.USB_PERMISSION";
	private UsbBroadcastReceiver usbReceiver;

	/**
	 * Attempt count for the polling loop in connectToAccessory; it is 0 when idle and goes back to
	 * 0 after each run.
	 */
	int counter = 0;
	private USBConnectLisenter usbConnectLisenter;

	/**
	 * A detach for any other accessory is ignored. A match clears usbFlag, which ends the adb
	 * watcher loop, and reports onDisconnected.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			HCLinkLog.e("usbstatus======action", action);
			if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
				UsbAccessory accessory2 = intent
						.getParcelableExtra("accessory");
				if (accessory2 != null && accessory2.equals(accessory)) {
					Intent intent2 = new Intent();
					intent2.setAction("HCLink.action.disconnected");
					context.sendBroadcast(intent2);
					HCLinkLog.v("res==com.sogou.map.android.sogounav", "sendDisconnected");
					HCLinkLog.v("usbstatus===========","ACTION_USB_ACCESSORY_DETACHED");
					usbFlag = false;
					usbConnectLisenter.onDisconnected();
				}
			}
		}
	};


	volatile boolean usbFlag = true;//监听USB的标志

	/**
	 * 检测usb连接状态的线程
	 */
	private final Runnable usbLisenerTask = new Runnable() {
		@Override
		public void run() {
			// Checks every 100 ms. The first time adbis() is false, it broadcasts the disconnect,
			// calls onDisconnected once and leaves the loop.
			while (usbFlag && !Thread.currentThread().isInterrupted()) {
				if(!adbis()){
					HCLinkLog.e("zhang","adb disconnect=================");
					Intent intent2 = new Intent();
					intent2.setAction("HCLink.action.disconnected");
					context.sendBroadcast(intent2);
					HCLinkLog.v("res==com.sogou.map.android.sogounav", "sendDisconnected");
					HCLinkLog.v("usbclose===","usbclose");
					usbConnectLisenter.onDisconnected();
					break;
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * openAccessory starts it only while it is still NEW; closeAccessory sets it to null so the
	 * next open builds a fresh one.
	 */
	Thread usbLisenerThread = new Thread(usbLisenerTask);

	volatile boolean usbChargeFlag = true;//监听USB充电模式的标志
	private final Runnable usbChargeLisenerTask = new Runnable() {
		@Override
		public void run() {
			HCLinkLog.v("charge only=============","start");
			// Polls once a second. When Config.usbChargeFlag is set, it clears its own flag so
			// this pass is the last, reports onDisconnected and resets the Config flag so the
			// event fires once.
			while (usbChargeFlag && !Thread.currentThread().isInterrupted()) {
				if (Config.usbChargeFlag) {
					HCLinkLog.v("charge only=============","start 1");
					usbChargeFlag = false;
					usbConnectLisenter.onDisconnected();
					Config.usbChargeFlag = false;
					HCLinkLog.v("charge only=============","exit");
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			HCLinkLog.v("charge only=============","start end");
		}
	};
	Thread usbChargeLisenerThread = new Thread(usbChargeLisenerTask);

	public HCLinkInit(Context context) {
		mUSBManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.context = context;
		// Clears a flag left from an earlier connection, so the charge watcher does not report a
		// disconnect as soon as it starts.
		Config.usbChargeFlag = false;
	}

	/**
	 * Returned by initAccessory. It is -1 until openAccessory sees stream status 1, then 0, and
	 * closeAccessory sets it back to -1; an early return in connectToAccessory leaves the previous
	 * value.
	 */
	private int usbon = -1;

	/**
	 * 通过accessories服务初始化usb
	 * 
	 * @param usbConnectLisenter 接口回调
	 * @return -1代表初始化失败，0代表AOA模式下连接的usb
	 */
	public int initAccessory(USBConnectLisenter usbConnectLisenter) {
		this.usbConnectLisenter = usbConnectLisenter;
		connectToAccessory();
		return usbon;
	}

	private void connectToAccessory() { 
		HCLinkLog.v("HCLinkInit==================",  Thread.currentThread().getName() + " connectToAccessory");
		// counter is between 1 and 4 only while polling is under way. A call made meanwhile
		// returns here without polling again.
		if (null != mConnection && mConnection.streamStatus.get() == 1) {
			HCLinkLog.v(TAG, "connectToAccessory 1");
			return;
		} else if (counter > 0 && counter < 5) {
			HCLinkLog.v(TAG, "connectToAccessory 2");
			return;
		}

		HCLinkLog.v(TAG, "connectToAccessory 2.1");
		counter = 0;
		// Up to five tries about 50 ms apart. Example: no accessory on any try takes counter from
		// 1 to 5, the loop ends and onfail fires below; an accessory found on the third try leaves
		// counter at 2, so only the branch inside the loop reports.
		for (int i = 0; counter < 5; i++) {
			HCLinkLog.d(TAG, "connectToAccessory count:" + i);
			UsbAccessory[] accessories = mUSBManager.getAccessoryList();
			accessory = (accessories == null ? null : accessories[0]);
			if (accessory == null) {
				counter++;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				HCLinkLog.d(TAG, "mAccessory is null");
				continue;
			}
			// Without permission this reports onfail and stops; no permission request is made
			// here.
			if (mUSBManager.hasPermission(accessory)) {
				IntentFilter permissionFilter = new IntentFilter(
						ACTION_USB_PERMISSION);
				permissionFilter
						.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);

				context.registerReceiver(mUsbReceiver, permissionFilter);
				// usbReceiver is registered once and kept until closeAccessory clears it, while
				// mUsbReceiver is registered again on each pass that reaches here.
				if (null == usbReceiver) {
					usbReceiver = new UsbBroadcastReceiver();
					IntentFilter usbFilter = new IntentFilter();
					usbFilter
							.addAction("android.intent.action.ACTION_POWER_CONNECTED");
					usbFilter
							.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
					context.registerReceiver(usbReceiver, usbFilter);
				}
				openAccessory(accessory);
				HCLinkLog.i("HCLinkInit", "connectToAccessory" + accessory.toString());
			} else {
				HCLinkLog.d(TAG, "mUSBManager.hasPermission() return not true");
				usbConnectLisenter.onfail();
			}
			break;
		}
		// Reached only when every try found no accessory.
		if(counter >= 5) {
			usbConnectLisenter.onfail();
			HCLinkLog.v(TAG, "fail:mAccessory is null");
		}
		// Reset so the guard at the top does not block the next call.
		counter = 0;
	}

	public void disconnectFromAccessory() {
		HCLinkLog.v(TAG, "disconnectFromAccessory");
		closeAccessory();
	}

	private void DisplayToast(String str) {
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}

	private void openAccessory(UsbAccessory accessory) {
		mConnection = new UsbConnection(getContext(), mUSBManager, accessory);
		HCLinkLog.v("HCLinkInit", " openAccessory status:" + mConnection.streamStatus);
		// Only stream status 1 counts as connected; otherwise there is no callback and usbon keeps
		// its value.
		if (null != mConnection && mConnection.streamStatus.get() == 1) {
			usbon = 0;
			if (usbChargeLisenerThread == null) {
				usbChargeFlag = true;
				usbChargeLisenerThread = new Thread(usbChargeLisenerTask);
			}
			// Runs the charge task inside a new wrapper thread on every open, so
			// usbChargeLisenerThread itself is never started.
			new Thread(usbChargeLisenerThread).start();
			if (usbLisenerThread == null) {
				usbFlag = true;
				usbLisenerThread = new Thread(usbLisenerTask);
			}
			// A watcher that has already ended is not started again until closeAccessory clears
			// the field.
			if (usbLisenerThread != null && usbLisenerThread.getState() == Thread.State.NEW) usbLisenerThread.start();
			usbConnectLisenter.onConnected();
			HCLinkLog.v(TAG, "onConnected");
		}
	}

	private void closeAccessory() {
		HCLinkLog.v("closeAccessory", "closeAccessory()");
		// ends both watcher loops; interrupting the field threads alone does not reach them
		usbFlag = false;
		usbChargeFlag = false;
		if (null != usbLisenerThread) {
			usbLisenerThread.interrupt();
			usbLisenerThread = null;
			HCLinkLog.v(TAG, "interrupt======usbLisenerThread.interrupt()");
		}
		if (null != usbChargeLisenerThread) {
			usbChargeLisenerThread.interrupt();
			usbChargeLisenerThread = null;
			HCLinkLog.v(TAG, "interrupt======usbChargeLisenerThread.interrupt()");
		}
		// onExitOk is reached only if the usbReceiver unregister and the close succeed; an
		// unregistered mUsbReceiver is skipped. The finally block clears state either way.
		try { 
			if(mUsbReceiver != null){
				try {
					context.unregisterReceiver(mUsbReceiver);
				} catch (IllegalArgumentException e) {
					HCLinkLog.e("mUsbReceiver is throw IllegalArgumentException:",""+e.toString());
				}
			}
			if(usbReceiver != null){
				context.unregisterReceiver(usbReceiver);
			}
			if (mConnection != null){
				mConnection.close();
			}
			Config.usbChargeFlag = false;
			HCLinkLog.v("exit===1","closing accessory");
			usbConnectLisenter.onExitOk();
		} catch (IllegalArgumentException e) {
			HCLinkLog.e("usbReceiver is throw IllegalArgumentException:",""+e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Clearing these lets the next connectToAccessory poll again and register usbReceiver
			// anew, and makes initAccessory return -1 until a connection opens.
			mConnection = null;
			accessory = null;
			usbon = -1;
			usbReceiver = null;
			System.gc();
		}
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private Context getContext() {
		return context;
	}



	public interface USBConnectLisenter {

		void onConnected();

		void onfail();

		void onDisconnected();

		void onExitOk();
	}

	private class UsbBroadcastReceiver extends BroadcastReceiver {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			HCLinkLog.v("usbstatus===========", "action:" + action);
			// Power connect is only logged.
			if (Intent.ACTION_POWER_CONNECTED.equals(action)) { // 充电连接状态
				HCLinkLog.v("usbstatus===========", "ACTION_POWER_CONNECTED");
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) { // 充电断开状态
				// Losing power counts as a disconnect: it broadcasts, clears both watcher flags
				// and Config.usbChargeFlag, then calls onDisconnected.
				HCLinkLog.v("usbstatus===========", "ACTION_POWER_DISCONNECTED");
				Intent intent2 = new Intent();
				intent2.setAction("HCLink.action.disconnected");
				context.sendBroadcast(intent2);
				HCLinkLog.v("res==com.sogou.map.android.sogounav", "sendDisconnected");
				Config.usbChargeFlag = false;
				usbChargeFlag = false;
				usbFlag = false;
				usbConnectLisenter.onDisconnected();
			}
		}
	}

	/**
	 * Null before a connection opens and after closeAccessory.
	 */
	public InputStream getInputStream() {
		if (mConnection != null) {
			return mConnection.getInputStream();
		}
		return null;
	}

	public OutputStream getOutputStream() {
		if (mConnection != null) {
			return mConnection.getOutputStream();
		}
		return null;
	}


	private Boolean adbis(){
		if(context != null) {
			// The setting is read with default 0, so a missing setting, like a null context,
			// counts as disconnected for the watcher.
			return Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0) > 0;
		}
		return false;
	}
}
