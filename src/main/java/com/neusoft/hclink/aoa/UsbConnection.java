/*
 * Opens a USB accessory through UsbManager and wraps its one file descriptor in an input stream
 * and an output stream. It also publishes both streams in the static Config fields. streamStatus
 * is set to 1 only on the path where both streams were created and is 0 otherwise, so callers can
 * check it after construction. A receiver registered on success watches for this accessory's
 * detach and starts an activity. close unregisters the receiver and closes and clears the streams,
 * the Config fields and the descriptor.
 */
package com.neusoft.hclink.aoa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class UsbConnection extends Connection  {

	private static final String ACTION_USB_PERMISSION = " com.neusoft.hclink.action.USB_PERMISSION";
	ParcelFileDescriptor mFileDescriptor;
	UsbAccessory mAccessory;
	FileInputStream mInputStream;
	FileOutputStream mOutputStream;
	Context context;
	public AtomicInteger streamStatus = new AtomicInteger(0);
	public UsbConnection(Context mContext, UsbManager manager, UsbAccessory accessory) {
		HCLinkLog.v("UsbConnection", "UsbConnection");
		context = mContext;
		// If openAccessory returns null, the constructor returns early. The streams and mAccessory
		// stay null and no receiver is registered.
		mFileDescriptor = manager.openAccessory(accessory); 
		if ( mFileDescriptor == null) {
			HCLinkLog.v("UsbConnection", "UsbConnection 2");
			streamStatus.set(0);
			return ;
		}
		HCLinkLog.v("UsbConnection", "UsbConnection 1");
		mAccessory = accessory;
		// Both streams share one descriptor, so reads and writes go over the same accessory
		// channel.
		FileDescriptor fd = mFileDescriptor.getFileDescriptor();
		mInputStream = new FileInputStream(fd);
		mOutputStream = new FileOutputStream(fd);
		Config.mAccessoryInput = mInputStream;
		Config.mAccessoryOutput = mOutputStream;
		// Registered only on the success path. close unregisters only when mAccessory is set,
		// which keeps registration and unregistration paired.
		context.registerReceiver(mUsbReceiver, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
		if (mInputStream == null || mOutputStream == null) { 
			HCLinkLog.v("UsbConnection", "UsbConnection 1.0");
			streamStatus.set(0);
		} else {
			HCLinkLog.v("UsbConnection", "UsbConnection 1.1");
			streamStatus.set(1);
		}
	}
	@Override
	public InputStream getInputStream() {
		return mInputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	/**
	 * Each resource is set to null after closing, so a second call skips it. The Config fields are
	 * closed as they stand at the time; after the constructor they hold the same stream objects as
	 * this connection.
	 */
	@Override
	public void close() throws IOException {
		if (mAccessory != null) {
			context.unregisterReceiver(mUsbReceiver);
			mAccessory = null;
		}
		if (mInputStream != null) {
			mInputStream.close();
			mInputStream = null;
			HCLinkLog.v("exit===2", "mInputStream.close()");
		}
		if (mOutputStream != null) {
			mOutputStream.close();
			mOutputStream = null;
			HCLinkLog.v("exit===2", "mOutputStream.close()");
		}

		if (Config.mAccessoryInput != null) {
			Config.mAccessoryInput.close();
			Config.mAccessoryInput = null;
			HCLinkLog.v("exit===2", "Config.mAccessoryInput.close()");
		}
		if (Config.mAccessoryOutput != null) {
			Config.mAccessoryOutput.close();
			Config.mAccessoryOutput = null;
			HCLinkLog.v("exit===2", "Config.mAccessoryOutput.close()");
		}
		if (mFileDescriptor != null) {
			mFileDescriptor.close();
			mFileDescriptor = null;
			HCLinkLog.v("exit===2", "mFileDescriptor.close()");
		}
	}

	/**
	 * Acts only on the detach of the accessory this connection opened. It starts an activity by
	 * action with NEW_TASK, which starting from a receiver context requires, and does not close
	 * the connection itself.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			

			if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
				UsbAccessory accessory = intent
						.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
				if (accessory != null && accessory.equals(mAccessory)) {
					HCLinkLog.i("ADK.TAG", "closing accessory");
					HCLinkLog.v("usb===", "closing accessory");
					Intent usbintent = new Intent(
							"com.neusoft.hclink.USB_ACCESSORY_DETACHED");
					usbintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(usbintent);
				}
			}
		}
	};

}
