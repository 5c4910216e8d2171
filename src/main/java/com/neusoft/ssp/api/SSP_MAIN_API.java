/*
 * Answers link requests for the SSPMAIN app ID. It reports this device's own Bluetooth address,
 * checks that an address sent by the car matches a device connected over A2DP, and forwards
 * platform and link-state notices to a registered listener. onRecvRequest dispatches on funcID and
 * decodes payloads from datas[0]; replies are built with DataParser.createData and sent through
 * the inherited replay. The address check polls the adapter's A2DP connection state and the A2DP
 * proxy kept by the profile listener, retrying on a background thread every 250 ms. btCompareLock
 * serializes every check, and btCompareGeneration lets a newer request cancel the pending retries
 * of an older one.
 */
package com.neusoft.ssp.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

import net.vidageek.mirror.dsl.Mirror;

@SuppressLint("NewApi")
public class SSP_MAIN_API extends SSP_API {
	private static final String TAG = "SSP_MAIN_API_x64";
	BluetoothAdapter mAdapter;
	BluetoothA2dp a2dp;

	/**
	 * App ID passed to super at construction and used as the appID of every reply built in this
	 * class.
	 */
	private static final String MAIN_APP_ID = "SSPMAIN";
	private static final String BTADDRESS = "BTADDRESS";//やり取りにおける固定値「BTADDRESS」
	/**
	 * The funcID constants below are matched against incoming requests ignoring case; the two
	 * COMPARE_RES_* values are sent out instead of being matched.
	 */
	private static final String COMPAREBTADRESS = "CARBTADDRESS";
	
	/**
	 * Sent as the third createData argument, the slot other replies fill with funcID, with flowID
	 * 0 and no payload.
	 */
	private static final String COMPARE_RES_OK = "COMPARE_OK";
	private static final String COMPARE_RES_ERROR = "COMPARE_ERROR";

	private static final String PLATFORM = "PLATFORM";
	private static final String LINK_SUCCESS = "LINK_SUCCESS";
	private static final String LINK_ERROR = "LINK_ERROR";
	private static final String LINK_WAIT = "LINK_WAIT";
	
	/**
	 * Must be set before any PLATFORM, LINK_SUCCESS, LINK_WAIT or LINK_ERROR request arrives,
	 * because onRecvRequest calls it directly.
	 */
	private MAIN_RequestListener main_listener;

	public void setListener(MAIN_RequestListener main_listener) {
		this.main_listener = main_listener;
	}
	
	/**
	 * Holder idiom: the single instance is created when getInstance first touches this nested
	 * class and the class loader initializes it.
	 */
	private static class APIHandler{
      private  static SSP_MAIN_API api = new SSP_MAIN_API(MAIN_APP_ID);
	}
	
	/**
	 * Every call replaces the context and asks for another A2DP profile proxy. The listener below
	 * can therefore fire more than once, closes the previous proxy, and a2dp always holds the
	 * latest proxy delivered.
	 */
	public static SSP_MAIN_API getInstance(Context context){
		SSP_MAIN_API api = APIHandler.api;
		// setBTListener reads the context field, so setContext has to run first.
		api.setContext(context);
		api.setBTListener();
		return api;
	}
	/**
	 * Private, so the holder is the only source of instances. The default adapter is null on
	 * hardware without Bluetooth; setBTListener and compareBTAddress check for that case.
	 */
	private SSP_MAIN_API(String appId) {
		super(appId);
		mAdapter=BluetoothAdapter.getDefaultAdapter();
	}
	
	private void setBTListener(){
		// The request is asynchronous: the proxy arrives later in onServiceConnected, so a2dp
		// stays null until then.
		if (mAdapter != null) {
			mAdapter.getProfileProxy(context.getApplicationContext(), profile, BluetoothProfile.A2DP);
		}
	}
	
	/**
	 * Keeps a2dp in step with the A2DP service: it is cleared on disconnect and replaced on
	 * connect.
	 */
	BluetoothProfile.ServiceListener profile = new BluetoothProfile.ServiceListener() {
		
		@Override
		public void onServiceDisconnected(int profile) {
			Log.e("CARBTADDRESS","disconnected");
			a2dp = null;
		}
		
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.e("CARBTADDRESS","connected");
			// Closes the proxy from an earlier getProfileProxy call before it is replaced. The
			// identity check keeps the method from closing the proxy it has just received.
			if (a2dp != null && a2dp != proxy) {
				mAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
			}
			a2dp = (BluetoothA2dp) proxy;
		}
	};

	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID,
			String[] datas) {
		Log.v("xy","ccccc->datas:"+datas.length);
		for(int i=0;i<datas.length;i++){
		Log.v("xy","ccccc->datas:"+i+":"+datas[i]);
			
		}
		Log.v("xy","ccccc->appID:"+appID);
		Log.v("xy","ccccc->funcID:"+funcID);
		Log.v("xy","ccccc->flowID:"+flowID);
		if (appID != null && funcID != null) {
			Log.v("xy","if..................");
			Hashtable<String, Object> playInfo = new Hashtable<String, Object>();

			playInfo.put("funcID", funcID);
			playInfo.put("flowID", flowID);

			if( funcID.equalsIgnoreCase(COMPAREBTADRESS)) {//bt address compare
				
				Log.v("xy","sspLib COMPAREBTADRESS........start");
				/* datas[0]データの抽出　*/
				if (datas != null) {
					String encodeDatas = datas[0];
					SSPProtocol instance = SSPProtocol.getInstance();
					String format = "s";
					Object[] objs = instance.sspDataGetBaseType_x64(encodeDatas, format);
					if (objs != null) {
						Log.v("xy","objs.len:"+objs.length);
						Object obj = objs[0];
						if(obj instanceof String) {
							String btAddressstr = ((String) obj);
							// Bumping the generation under the lock makes retry threads scheduled
							// for an earlier request do nothing. Resetting the counter gives this
							// request its own full run of retries.
							synchronized (btCompareLock) {
								btCompareGeneration++;
								btConnectingTimes = 0;
								compareBTAddress(btAddressstr);
							}
						}
					}
				}
				Log.v("xy","sspLib COMPAREBTADRESS........end");
			} else if (funcID.equalsIgnoreCase(BTADDRESS)) {
				Log.e("homejo","sspLib bt address........start");
				replyCarBTAddress(flowID);
				Log.e("homejo","sspLib bt addresst........end");
			}else if (funcID.equalsIgnoreCase(LINK_SUCCESS)) {
				
				Log.v("xy","sspLib LINK_SUCCESS........start");
				// A payload that decodes to a string is reported and the method returns. A missing
				// payload, a non-string value or a decode exception falls through to the
				// no-argument notifyLinkSuccess below.
				if(datas!=null&&datas.length>0){
					String encodeDatas = datas[0];
					SSPProtocol instance = SSPProtocol.getInstance();
					String format = "s";//传递过来的payload的格式
					try{
						Object[] objs = instance.sspDataGetBaseType_x64(encodeDatas, format);
						if (objs != null) {
							Log.v("xy","objs.len:"+objs.length);
							Object obj = objs[0];
							if(obj instanceof String) {
								String linkSucceesstr = ((String) obj);
								main_listener.notifyLinkSuccess(linkSucceesstr);
								return;
							}
						}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				main_listener.notifyLinkSuccess();
				Log.v("xy","sspLib LINK_SUCCESS........end");
			} else if(funcID.equalsIgnoreCase(PLATFORM)){// notify platform
				Log.v("xy","sspLib PLATFORM........start");
				// datasデータの抽出
				if (datas != null) {
					String encodeDatas = datas[0];
					SSPProtocol instance = SSPProtocol.getInstance();
					String format = "s";
					Object[] objs = instance.sspDataGetBaseType_x64(encodeDatas, format);
					if (objs != null) {
						Log.v("xy","objs.len:"+objs.length);
						Object obj = objs[0];
						if(obj instanceof String) {
							String trackid = ((String) obj);
						    main_listener.notifyPlatform(trackid);
						}
					}
				}
				Log.v("xy","sspLib PLATFORM........end");
			}else if(funcID.equalsIgnoreCase(LINK_WAIT)){
				
				Log.v("xy","sspLib LINK_WAIT........end");
				main_listener.notifyLinkWait();
				Log.v("xy","sspLib LINK_WAIT........end");
			}else if(funcID.equalsIgnoreCase(LINK_ERROR)){
				Log.v("xy","sspLib LINK_ERROR........end");
				main_listener.notifyLinkError();
				Log.v("xy","sspLib LINK_ERROR........end");
			}
		}
	}

	
	/**
	 * Counts consecutive retries. It is reset to 0 once a final OK or ERROR has been sent, and by
	 * a new compare request, which also ends the retries of an earlier one.
	 */
	private int btConnectingTimes = 0;
	private int btCompareGeneration = 0;
	private final Object btCompareLock = new Object();
	/**
	 * Callers must hold btCompareLock, as both callers do. The result is COMPARE_OK when a
	 * connected A2DP device's address equals the requested one ignoring case; a retry 250 ms later
	 * while the profile or its device list is not ready; otherwise COMPARE_ERROR. Example: if the
	 * profile stays connecting, calls 1 to 12 each schedule a retry and raise the counter to 12.
	 * The 13th call finds 12 and replies COMPARE_ERROR.
	 */
	private void compareBTAddress(String btAddressstr) {
		
		//retry times check
		if(btConnectingTimes >= 12){
			btConnectingTimes = 0;
			Log.e("CARBTADDRESS", "error:connecting timeout");
			this.replyCompareError();
			return;
		}
		// With no adapter the state check is skipped. a2dp is then still null, because
		// setBTListener never asked for a proxy, so the method replies COMPARE_ERROR.
		BluetoothAdapter btAdapter = mAdapter;
		if(btAdapter != null){
			//check the state of connecting
			int state = btAdapter.getProfileConnectionState(BluetoothProfile.A2DP); 
			Log.e("CARBTADDRESS", "bt STATE_CONNECTING:"+state);
			// Of the four standard profile states, only STATE_CONNECTED goes on to the device
			// comparison; the other three schedule a retry.
			if(state == BluetoothProfile.STATE_DISCONNECTED || state == BluetoothProfile.STATE_CONNECTING || state == BluetoothProfile.STATE_DISCONNECTING){
				//retry 
				btConnectingTimes++;
				 new Thread(new compareBTThread(btAddressstr)).start();
				return;
			}
		}
		
		// compare connected devices 
		BluetoothA2dp a2dp_trans = this.a2dp;
		if(a2dp_trans==null ){
			Log.e("CARBTADDRESS", "error:disconnect");
			this.replyCompareError();
		}else{
			
			List<BluetoothDevice> devices =  a2dp_trans.getConnectedDevices();
			int size = devices.size();
			Log.e("CARBTADDRESS", "bt devices length:"+size);
			// The profile reports connected but the proxy lists no device yet. This counts as a
			// retry, not a mismatch.
			if(size==0){
				//recheck
				btConnectingTimes++;
				new Thread(new compareBTThread(btAddressstr)).start();
				Log.e("CARBTADDRESS", "waiting bt devices");
				return;
			}
			// Both sides are upper-cased, so hex digits written in either case compare equal. A
			// null device address or null requested address never matches.
			for(BluetoothDevice pairDevice : devices){
				if(pairDevice != null){
					String address = pairDevice.getAddress();
					if(address != null){
						address = address.toUpperCase();
						Log.e("CARBTADDRESS", "connected car Address:"+address);
					}
					if(btAddressstr != null){
						btAddressstr = btAddressstr.toUpperCase();
						Log.e("CARBTADDRESS", "from car Address:"+btAddressstr);
					}
					if(address != null && address.equals(btAddressstr)){
						Log.e("CARBTADDRESS", "ok");
						this.replyCompareOK();
						btConnectingTimes = 0;
						return;
					}
					
				}else{
					Log.e("CARBTADDRESS", "error: no device");
				}
			}
		Log.e("CARBTADDRESS", "error: not same");
		this.replyCompareError();
		}
		// Reached after a COMPARE_ERROR from the null-proxy or mismatch paths, so the next check
		// starts from zero. The retry paths return earlier and keep their count.
		btConnectingTimes = 0;
	}
	
	
	/**
	 * Replies with this device's own adapter address, echoing the request's flowID and putting the
	 * address in the slot other replies use for funcID. Below API 23 it tries getAddress, then
	 * reflection. From API 23 it tries reflection, then the bluetooth_address secure setting, and
	 * reads nothing when context is null. A null result is replaced by the all-zero address
	 * literal.
	 */
	public void replyCarBTAddress(int flowID) {
		
		String C_BtAddress = "";
		if (getAndroidSDKVersion() < 23) {
			C_BtAddress = mAdapter.getAddress();
			if(C_BtAddress==null) {
				C_BtAddress = getBtAddressViaReflection();
			}
			Log.e("SSP_MAIN_API", "BT ADDRESS get not at Android6.0");
		}else {
				if (context != null) {
					C_BtAddress = getBtAddressViaReflection();
					if(C_BtAddress==null) {
						C_BtAddress = android.provider.Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
					}
					Log.e("SSP_MAIN_API", "BT ADDRESS get at Android6.0");
				}
			}
		Log.e("SSP_MAIN_API", "BT ADDRESS:"+C_BtAddress);
		
		String btAd = null;
		if(C_BtAddress == null){
			btAd = "00:00:00:00:00:00";
		}else{
			btAd = C_BtAddress;
		}
		
		// replay btAddress
		String	replyMsg = DataParser.createData(flowID, MAIN_APP_ID, btAd, new String[]{});
		this.replay(replyMsg);
	}
	
	/**
	 * Sent with flowID 0, not the flowID of the COMPAREBTADRESS request, because compareBTAddress
	 * does not receive that flowID.
	 */
	public void replyCompareOK() {
		Log.e("SSP_MAIN_API", "Car BT ADDRESS: OK");
		String 	replyMsg = DataParser.createData(0, MAIN_APP_ID, COMPARE_RES_OK, new String[]{});
		this.replay(replyMsg);
	}
	
	public void replyCompareError() {
		Log.e("SSP_MAIN_API", "Car BT ADDRESS: Error");
		String replyMsg = DataParser.createData(0, MAIN_APP_ID, COMPARE_RES_ERROR, new String[]{});
		this.replay(replyMsg);
	}


	public static int getAndroidSDKVersion() {  
        return Build.VERSION.SDK_INT;  
    } 
	
	/**
	 * Uses the Mirror reflection library to read the adapter's private mService field and call its
	 * getAddress. Returns null when the field is null, when the result is not a String, or when
	 * any reflective step throws.
	 */
	public String getBtAddressViaReflection() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// mService
		try {
		Object bluetoothManagerService = new Mirror().on(bluetoothAdapter).get().field("mService");
		if (bluetoothManagerService == null) {
			Log.w(TAG, "couldn't find bluetoothManagerService");
			return null;
		}

			Object address = new Mirror().on(bluetoothManagerService).invoke().method("getAddress").withoutArgs();
			if (address != null && address instanceof String) {
				Log.w(TAG, "using reflection to get the BT MAC address: " + address);
				return (String) address;
			} else {
				Log.w(TAG, "using reflection to get the BT MAC address: == null ");
			}
		} catch (Exception e) {
			Log.e(TAG, "SSP_MAIN_API getBtAddressViaReflection exception:"+e.toString());
			return null;
		}
		return null;
	}
	/**
	 * Delayed retry: it waits 250 ms off the calling thread, then runs the comparison again under
	 * btCompareLock. generation is captured when the object is built, which happens inside the
	 * lock. A newer request that bumps btCompareGeneration therefore turns this retry into a
	 * no-op.
	 */
	class compareBTThread implements Runnable {
		String btAdd = "";
		int generation = btCompareGeneration;
		public compareBTThread(String btadd_str) {
			btAdd = btadd_str;
		}
    	public void run() {
				try {
					// An interrupt only shortens the wait; the generation check below still runs.
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (btCompareLock) {
					if (generation == btCompareGeneration) {
						compareBTAddress(btAdd);
					}
				}
    	}
    }
}
