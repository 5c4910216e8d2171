/*
 * Shows the device's Wi-Fi IPv4 address and starts a device connection through AssisApi when the
 * connect button is tapped. The LinkListener callbacks change the button text to show success,
 * failure or disconnect. A battery broadcast receiver logs the plug state and shows it in a toast.
 */
package com.neusoft.ssp.assis2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.ssp.assis2.core.AssisLog;
import com.neusoft.ssp.assis2.core.LinkListener;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	AssisApi assApi = null;
	Button btnConnect = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String localIp = getLocalIpAddress();
		TextView ipValue = (TextView) findViewById(R.id.ipValue);
		ipValue.setText(localIp);
		
		// Kept as a field so the click handler can start a connection with this instance.
		assApi = AssisApi.getInstance(this, "");
		
		btnConnect = (Button) findViewById(R.id.connect);
		btnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				assApi.connectDevice(new LinkListener() {

					@Override
					public void refreshList(List<HashMap<String, Object>> recvDevList) {
						AssisLog.v("xy", "refreshList");
					}

					@Override
					public void connectFailed() {
						AssisLog.v("xy", "connectFailed");
						// The listener may be called off the main thread, and views may only be
						// changed on the UI thread, so each text change is posted with
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								btnConnect.setText("连接失败");
							}
						});
					}

					@Override
					public void connectSuccess() {
						AssisLog.v("xy", "connectSuccess");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								btnConnect.setText("连接成功");
							}
						});
					}

					@Override
					public void disConnect() {
						AssisLog.v("xy", "disConnect");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								btnConnect.setText("断开连接");
							}
						});
					}
					
				}, 1);
			}
			
		});
		
		Button usbSetting = (Button) findViewById(R.id.usbSetting);
		usbSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	public String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipInt = wifiInfo.getIpAddress();
		// Returns null when Wi-Fi has no IPv4 address, which is reported as 0.
		if (ipInt == 0) {
			return null;
		} else {
			return ((ipInt & 0xff) + "." + (ipInt >> 8 & 0xff) + "."
					+ (ipInt >> 16 & 0xff) + "." + (ipInt >> 24 & 0xff));
		}
	}
	
	public BroadcastReceiver BtStatusReceiver = new BroadcastReceiver() {

		  @Override
		  public void onReceive(Context context, Intent intent) {
		  if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
		  // The "plugged" extra is 0 when unplugged. Any value not listed here, such as wireless
		  // charging, leaves statusString empty and shows an empty toast.
		  int status = intent.getIntExtra("plugged", 0);
		  String statusString = "";
		  switch (status) {
		  case 0:
		  statusString = "断开";
		  break;
		  case BatteryManager.BATTERY_PLUGGED_AC:
		  statusString = "连上充电";
		  break;
		  case BatteryManager.BATTERY_PLUGGED_USB:
		  statusString = "连上usb";
		  break;
		  }
		  AssisLog.v("xy", "usb:"+statusString);
		  Toast.makeText(MainActivity.this, statusString+"", Toast.LENGTH_LONG).show();
		  }
		 
		  }
	};

}
