/*
 * Runs one phone-side link to a car head unit from inside an Android Service. It connects either
 * over USB through AssisApi and ScmanagerServer, or through connectDevice when the AIDL service
 * binds, and it hands head-unit requests to the QD_LinkManagerInterface listener, which decides
 * what to show or answer. Replies go back through the SSP API objects: app lists, icons, files,
 * upgrade chunks, auth, version and lock or foreground state. The call order is getInstance, then
 * init (initLink), then startLink or preparePort, and stopLink tears everything down and clears
 * the singleton. Shared mutable state includes linkstate (0 after USB success, 1 after
 * connectDevice success, -1 before either), the list-type flags and the upgrade file paths that
 * later car requests read.
 */
package com.neusoft.ssp.qdrive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.hclink.aoa.message.AdbCopy;
import com.neusoft.hclink.aoa.message.PhoneClickMirrOff;
import com.neusoft.ssp.api.ASSISTANT_QDRIVE_RequestListener;
import com.neusoft.ssp.api.AppInfoItem;
import com.neusoft.ssp.api.LIBUPGRADE_RequestListener;
import com.neusoft.ssp.api.MAIN_RequestListener;
import com.neusoft.ssp.api.OnAidlServiceConnect;
import com.neusoft.ssp.api.RegistServiceListener;
import com.neusoft.ssp.api.SSP_ASSISTANT_QDRIVE_API;
import com.neusoft.ssp.api.SSP_LIBUPGRADE_API;
import com.neusoft.ssp.api.SSP_MAIN_API;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.LinkListener;
import com.neusoft.ssp.assis2.core.ProgressUtil;
import com.neusoft.ssp.assis2.core.UsbLinkListener;
import com.neusoft.ssp.assistant.core.AssistantCoreApi;
import com.neusoft.ssp.downloadfile.DownLoadApi;
import com.neusoft.ssp.downloadfile.RefListener;
import com.neusoft.ssp.downloadfile.bean.WhetherActivationTemp;
import com.neusoft.ssp.qdrive.interfaces.QD_LinkManagerInterface;
import com.neusoft.ssp.qdrive.service.QD_H264Service;
import com.neusoft.ssp.qdrive.util.QD_DBUtil;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;
import com.neusoft.ssp.qdrive.util.QD_ServerControlUtil;
import com.neusoft.ssp.qdrive.util.QD_XmlUtil;
import com.neusoft.utils.SSPLibContant;
import com.zenlara.qdriver.netty.MyNettyClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnAidlServiceConnect because initLink registers this object with assisApi. Its
 * connect callback and preparePort both can start the network accept, and hasConnectAccept keeps
 * that to one start per bind.
 */
public class QD_LinkManager implements OnAidlServiceConnect {

	private static final String TAG = "QD_LinkManager";
	
	/**
	 * Reported as "managerVersion" in the JSON built by the static getVersion().
	 */
	private static final String VERSION = "1804.1901";
	
	/**
	 * Passed to assApi.setServiceAction and assisApi.setAllServiceName inside initLink and
	 * preparePort. setServerActionName only has an effect if it is called before those methods
	 * run.
	 */
	private String ServerActionName = "com.neusoft.ssp.aidl.service";
	
	/**
	 * Bare type codes that arrive with no separate factory name. notifyPlayform (empty carType)
	 * and onCarVersionAndType (a type with no ':') map any of them to the factory "CAQC" before
	 * the database lookup.
	 */
	private static final String[] CHERYCARTYPE = {"M1A","T21","T15","T17","T15T",
		"T17T","T18T_DR","M1D_DR","M1D_DS","T18_TB","M1ABRZ_DS"}; 

	/**
	 * The link major version that isBigDifferent compares with the head unit's reported major
	 * version.
	 */
	private static int LINKVERSION = 1;
	/**
	 * Chooses the accept path. 0 calls connectAcceptUdp and 1 calls connectAccept. Any other value
	 * starts neither, yet hasConnectAccept is still set to true.
	 */
	public static int isUdp = 0;
	/**
	 * Singleton instance. stopLink sets it back to null at its end, so the next getInstance builds
	 * a fresh manager with new arguments.
	 */
	public static QD_LinkManager qdlm = null;

	public static final String ACTION_SURPPORT_MAINRECEIVED = "ACTION_SURPPORT_MAINRECEIVED";
	public static final String ACTION_SURPPORT_START_USBA = "ACTION_SURPPORT_START_USBA";
	public static final String ACTION_UPGRADERET_START_MAINA = "ACTION_UPGRADERET_START_MAINA";
	
	/**
	 * Holds the list last sent by replyAppList, so deleteChangeApp can find the item the car
	 * already knows. notifList empties it whenever the car asks for a new list.
	 */
	private static List<AppInfoItem> toCarList = new ArrayList<>();//车机请求list
	/**
	 * The three list flags below are set so that exactly one is true after a list request. They
	 * pick which assisApi reply method the list and change messages use, and while all three are
	 * false replyAppList, addChangeApp and deleteChangeApp send nothing.
	 */
	private static boolean isAppList = false;
	private static boolean isNewAppList = false;
	private static boolean isCarInfoAppList = false;
	/**
	 * Stays true until notifyHUINFO runs. notifyPlayform only acts while it is true, so head-unit
	 * info, once received, takes precedence over platform info.
	 */
	private static boolean nohuinfo = true;

	/**
	 * Filled by notifyHUINFO, notifyPlayform or onCarVersionAndType. notifyAuth reads both values
	 * to build its DownLoadApi.
	 */
	public static String VEHICLEFACTORYNAME = "";
	public static String VEHICLETYPE = "";
	/**
	 * Third ':'-separated part of the type string in onCarVersionAndType. The value "210M"
	 * switches on the standardVersion check.
	 */
	public static String type210M = "";
	/**
	 * Lower bound for "210M" head units, compared as text with String.compareTo. Example:
	 * "1810.2401" compares to 0 and proceeds to the upgrade check, while "1609.1303" is smaller
	 * and is refused.
	 */
	public static String standardVersion = "1810.2401";

	/**
	 * Set to true once either init overload finishes, and set back to false by stopLink.
	 */
	public static boolean initok = false;//初始化成功
	
	/**
	 * Read once, at construction, from the "QDLM" preference file. It is true when the stored
	 * isSleep value is "0" or missing. onCarVersionAndType stores a new value, which only takes
	 * effect the next time a manager is built.
	 */
	public static boolean isSleep2SendState = true;
	public static boolean isonResume = false;

	/**
	 * Last exit object reported by the ScmanagerServer callback in hclinkConnect. It is kept
	 * static so that code outside this instance can read it.
	 */
	public static PhoneClickMirrOff phoneClickMirrOff = null;

	private QD_LinkManagerInterface lmif;
	
	private Service context;
	private QD_H264Service h264Service;
	private Class<?> cls;
	private AssistantCoreApi assisToolApi;
	private SSP_MAIN_API mainApi;
	private SSP_LIBUPGRADE_API upgradeApi;
	private AssisApi assApi = null;
	private ScmanagerServer scmanagerServer = null;
	public SSP_ASSISTANT_QDRIVE_API assisApi = SSP_ASSISTANT_QDRIVE_API.getInstance();

	/**
	 * Request object from the most recent notifyAppOpen. mirrorDelayRunnable needs it later to
	 * answer that same request.
	 */
	private Object carToPhoneObject = null;

	private int linkstate = -1;
	private QD_DBUtil dbu;
	private SQLiteDatabase database;
	private QD_XmlUtil xmlsp = null;
	private final String ISSLEEPKEY = "isSleep";

	private boolean isGeely = false;
	private boolean isBJEV = false;
	private boolean isBAICYX = false;

	/**
	 * True unless onCarVersionAndType reports a non-zero isOldSSPVER. replyLinkUpgrade uses it to
	 * choose between the older package-check path and the SSP upgrade path.
	 */
	private boolean isOldSSPVERhclink = true;

	/**
	 * Reflective handle to UsageStats.mLastEvent, looked up once by getTopApp and reused on later
	 * polls.
	 */
	public Field mLastEventField;
	
	
    /**
     * Not synchronized. The arguments only matter on the first call, or the first call after
     * stopLink. Later calls return the existing manager and ignore them.
     */
    public static QD_LinkManager getInstance(Service context,Class<?> cls,QD_DBUtil dbu){
		if (qdlm == null){
			qdlm = new QD_LinkManager(context,cls,dbu);
		}
		return qdlm;
	}
	/**
	 * Field initializers run before this body, so pac starts at its default and is then replaced
	 * by the hosting service's package name before the API singletons are fetched.
	 */
	private QD_LinkManager(Service context,Class<?> cls,QD_DBUtil dbu){
		this.context = context;
		this.cls = cls;
		this.dbu = dbu;
		pac = getPac();
		doSomething();
	}

	private void doSomething(){
		assisToolApi = AssistantCoreApi.getInstance(context);
		mainApi = SSP_MAIN_API.getInstance(context);
		upgradeApi = SSP_LIBUPGRADE_API.getInstance();
		xmlsp = new QD_XmlUtil(context, "QDLM");
		// Example: a stored "1" makes this false, and a missing key falls back to "0", which makes
		// it true.
		isSleep2SendState = "0".equals(xmlsp.get(ISSLEEPKEY, "0"));
		QD_LogUtil.i("isSleep2SendState==" + isSleep2SendState);
	}

	/**
	 * A null or empty ip selects the fixed default host, while the port is always taken as given.
	 * Both are static on MyNettyClient, so the values affect every client built afterwards.
	 */
	public static void setIP(String ip, int port) {
		QD_LogUtil.i("ip--" + ip + "--port--" + port);
		if(TextUtils.isEmpty(ip)) {
			MyNettyClient.NETTY_HOST = "203.0.113.10";
		} else{
			MyNettyClient.NETTY_HOST = ip;
		}
		MyNettyClient.NETTY_PORT = port;
	}

	public void setServerActionName(String serverName) {
		QD_LogUtil.i(serverName);
		this.ServerActionName = serverName;
	}
	/**
	 * Acts only when the port differs from the current one. The current port starts at 0 and can
	 * also be set from the database by toType or toTypeID. If the AIDL service is already bound,
	 * the accept starts here; otherwise onAidlServiceConnected starts it later with the new port.
	 */
	public void preparePort(int packagePort){
		QD_LogUtil.i("Port==" + port + "--" + packagePort);
		if(port != packagePort){
			port = packagePort;
			assApi = AssisApi.getInstance(context,pac);
			assApi.setSystemType("android");
			assApi.setServiceAction(ServerActionName);
			QD_LogUtil.i("preparePort connectAccept");
			if(isAidlBind){
				QD_LogUtil.i("preparePort connectAccept !!!");
				if(0 == isUdp){
					connectAcceptUdp();
				}else if(1 == isUdp){
					connectAccept();
				}
				hasConnectAccept = true;
			}
		}
	}
	/**
	 * Only logs factory, models, hu and wifiname. Unlike the other overload it does no database
	 * lookup, so facID, typeID, huID and port keep their earlier values.
	 */
	public void init(String factory,String models,String hu,String wifiname) {
		QD_LogUtil.i("init start Factory==" + factory + "--Models==" + models + "--HU==" + hu
				+ "--BTMac==" + wifiname);
		initLink();
		initok = true;
	}
	/**
	 * Resolves the database IDs and port for factory and models first, so the accept started later
	 * uses this port.
	 */
	public void init(String factory,String models,String wifiname) {
		QD_LogUtil.i("init start Factory==" + factory + "--Models==" + models
				+ "--BTMac==" + wifiname);
		toTypeID(factory, models);
		QD_LogUtil.i("facID==" + facID + "--carTypeID==" + typeID + "--huID==" + huID);
		initLink();
		initok = true;
	}


	public void setListener(QD_LinkManagerInterface listener){
		QD_LogUtil.i("setListener");
		lmif = listener;
	}
	
	public QD_LinkManagerInterface getListener(){
		return lmif;
		
	}

	/**
	 * Wires all three SSP APIs to this manager's listeners before calling startWork. The assistant
	 * API starts last, after setOnAidlServiceConnect(this), so its bind callback reaches this
	 * object. The H264 service is bound without waiting, and h264Service stays null until
	 * onServiceConnected runs.
	 */
	private void initLink(){
		QD_LogUtil.i("LinkManager initLink start ---------------");

		assApi= AssisApi.getInstance(context,pac);
		assApi.setSystemType("android");
		assApi.setServiceAction(ServerActionName);
		assApi.usbNewHclink();
		
		assisApi.setRegistListener(new RegistServiceListener() {
			@Override
			public void onRegist() {
				QD_LogUtil.i("onRegist");
			}
		});
		assisApi.setContext(context);
		assisApi.setAppId("QDRIVE_ASSISTANT");
		assisApi.setServiceName(pac);
		assisApi.setAllServiceName(ServerActionName);
		assisApi.setOnAidlServiceConnect(this);
		assisApi.setListener(listener);
		
		assisToolApi.setAPI(assisApi);
		
		mainApi.setContext(context);
		mainApi.setServiceName(pac);
		mainApi.setListener(listener1);
		
		upgradeApi.setContext(context);
		upgradeApi.setServiceName(pac);
		upgradeApi.setListener(listener2);
		upgradeApi.startWork();
		mainApi.startWork();
		assisApi.startWork();
		
		Intent intent = new Intent(context, QD_H264Service.class);
		context.bindService(intent, h264assisServiceConnection, Service.BIND_AUTO_CREATE);
				
		QD_LogUtil.i("LinkManager initLink end ---------------");
	}
	/**
	 * Needs assApi, which initLink creates, so init must run first. Any existing device link is
	 * dropped before the USB connect begins.
	 */
	public void startLink(){
		QD_LogUtil.i("LinkManager startLink start ---------------");
		assApi.disconnectDevice();
		hclinkUSBConnect();
		QD_LogUtil.i("LinkManager startLink end ---------------");
	}
	/**
	 * Each teardown step has its own try block, so one failing step does not skip the rest. The
	 * handshake flags are cleared first. The linkstate branch calls usbDisconnect for USB (0) and
	 * for an unknown state, and only disconnectDevice for a network link (1).
	 */
	public void stopLink(){
		QD_LogUtil.i("LinkManager stopLink start ---------------");
		initok = false;
		hasPhoneReadyRequest = false;
		isAidlBind = false;
		hasConnectAccept = false;
		if(QD_H264MirrorActivity.qda != null){
			QD_LogUtil.i("QD_H264MirrorActivity != null");
			QD_H264MirrorActivity.qda.onUsbAccessoryRelease();
		}
		try {
			stopScreenService();
		} catch (Exception e) {
			QD_LogUtil.i("1Exception==" + e.toString());
		}
		try {
			if(assApi != null){
				QD_LogUtil.i("assApi != null");
				try {
					assApi.exitSubApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(linkstate == 0){
					QD_LogUtil.i("0");
					assApi.disconnectDevice();
					assApi.usbDisconnect();
				}else if(1 == linkstate){
					QD_LogUtil.i("1");
					assApi.disconnectDevice();
				}else{
					QD_LogUtil.i("-1");
					assApi.disconnectDevice();
					assApi.usbDisconnect();
				}
			}
		} catch (Exception e) {
			QD_LogUtil.i("3Exception==" + e.toString());
		}
		try {
			if(scmanagerServer != null){
				QD_LogUtil.i("scmanagerServer != null");
				scmanagerServer.stopSelf();
				scmanagerServer = null;
			}
		} catch (Exception e) {
			QD_LogUtil.i("4Exception==" + e.toString());
		}
		try {
			if(context != null){
				QD_LogUtil.i("1context != null");
				context.unbindService(ProgressUtil.serviceConnection);
			}
			System.gc();
		} catch (Exception e) {
			QD_LogUtil.i("5Exception==" + e.toString());
		}
		try {
			if(mainApi != null){
				QD_LogUtil.i("mainApi != null");
				mainApi.stopWork();
			}
		} catch (Exception e) {
			e.printStackTrace();
			QD_LogUtil.i("mainApi Exception==" + e.toString());
		}
		try {
			if(assisApi != null){
				QD_LogUtil.i("assisApi != null");
				assisApi.stopWork();
			}
		} catch (Exception e) {
			e.printStackTrace();
			QD_LogUtil.i("assisApi Exception==" + e.toString());
		}
		try {
			if(upgradeApi != null){
				QD_LogUtil.i("upgradeApi != null");
				upgradeApi.stopWork();
			}
		} catch (Exception e) {
			e.printStackTrace();
			QD_LogUtil.i("upgradeApi Exception==" + e.toString());
		}
		try {
			if(context != null){
				context.unbindService(h264assisServiceConnection);
			}
		} catch (Exception e) {
			QD_LogUtil.i("h264 unbind Exception==" + e.toString());
		}
		try{
			// Stops the once-a-second lock and foreground state loop that registerScreenReceiver
			// started.
			stateHanlder.removeCallbacks(stateRunnable);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			unregisterScreenReceiver();
		} catch (Exception e) {
			QD_LogUtil.i("7Exception==" + e.toString());
		}

		try {
			if(context != null){
				QD_LogUtil.i("2context != null");
				// Stops the hosting Service itself. qdlm is cleared just below, so later callbacks
				// that reach this instance act on a manager that is being discarded.
				context.stopSelf();
			}
			System.gc();
		} catch (Exception e) {
			QD_LogUtil.i("8Exception==" + e.toString());
		}
		if(QD_H264MirrorActivity.qda != null){
			QD_LogUtil.i("QD_H264MirrorActivity != null");
			QD_H264MirrorActivity.qda.destoryLinkActivity();
		}
		qdlm = null;
		QD_LogUtil.i("LinkManager stopLink end ---------------");
	}
	/**
	 * USB flow: a successful connect stores the ScmanagerServer, gives it the context and
	 * continues in hclinkConnect. Closing the page, a disconnect or a failure each report
	 * disconnect type 0 and then run the full stopLink teardown.
	 */
	private void hclinkUSBConnect(){
		assApi.usbConnect(new UsbLinkListener() {

			@Override
			public void connectSuccess(ScmanagerServer scmanagerServer) {
				QD_LogUtil.i("usbConnect connectSuccess");
				QD_LinkManager.this.scmanagerServer = scmanagerServer;
				QD_LinkManager.this.scmanagerServer.setContext(context);
				hclinkConnect();
			}
			@Override
			public void closeConnectPage() {
				QD_LogUtil.i("usbConnect closeConnectPage");
				lmif.notifyDisconnect(0);
				stopLink();
			}

			@Override
			public void disConnect() {
				QD_LogUtil.i("usbConnect disConnect");
				lmif.notifyDisconnect(0);
				stopLink();
			}

			@Override
			public void connectFailed() {
				QD_LogUtil.i("usbConnect connectFailed");
				lmif.notifyDisconnect(0);
				stopLink();
			}

			@Override
			public void exitOk() {
				QD_LogUtil.i("exitOk isDisConnect false");
				// exitOk only clears the logger's connection flag and leaves all link state as it
				// is.
				QD_LogUtil.isConnected = false;
				
			}
		});
	}
	/**
	 * Network accept where a failure only reports disconnect type 1. A disconnect also tears the
	 * link down, but only while the mirror activity instance exists.
	 */
	private void connectAcceptUdp(){
		QD_LogUtil.i("connectAcceptUdp port==" + port);
		assApi.connectDevice(new LinkListener() {
			@Override
			public void refreshList(List<HashMap<String, Object>> data) {
				QD_LogUtil.i("connectAcceptUdp refreshList");
			}
			@Override
			public void connectFailed() {
				QD_LogUtil.i("connectAcceptUdp connectFailed");
				lmif.notifyDisconnect(1);
			}
			@Override
			public void disConnect() {
				QD_LogUtil.i("connectAcceptUdp disConnect");
				lmif.notifyDisconnect(1);
				if(QD_H264MirrorActivity.qda != null){
					stopLink();
				}
			}
			@Override
			public void connectSuccess() {
				QD_LogUtil.i("connectAcceptUdp connectSuccess");
				linkstate = 1;
				lmif.notifyConnect(linkstate);
			}
		});
	}
	/**
	 * Network accept on the database port. After a failure or a disconnect it calls itself again
	 * to wait for the next connection. On a disconnect while the mirror activity exists, it also
	 * runs stopLink after re-arming.
	 */
	private void connectAccept(){
		QD_LogUtil.i("connectAccept port==" + port);


		assApi.connectDevice(new LinkListener() {
			@Override
			public void refreshList(List<HashMap<String, Object>> data) {
				QD_LogUtil.i("connectAccept refreshList");
			}
			@Override
			public void connectFailed() {
				QD_LogUtil.i("connectAccept connectFailed");
				lmif.notifyDisconnect(1);
				connectAccept();
			}
			@Override
			public void disConnect() {
				QD_LogUtil.i("connectAccept disConnect");
				lmif.notifyDisconnect(1);
				connectAccept();
				if(QD_H264MirrorActivity.qda != null){
					stopLink();
				}
			}
			@Override
			public void connectSuccess() {
				QD_LogUtil.i("connectAccept connectSuccess");
				linkstate = 1;
				lmif.notifyConnect(linkstate);
			}
		},port);
	}
	/**
	 * Called from the hclinkConnect success callback. It does nothing except log when the USB
	 * server is not set yet.
	 */
	public void sendLinkVersion(){
		if(scmanagerServer != null){
			QD_LogUtil.i("scmanagerServer appShowSendVersion start");
			scmanagerServer.appShowSendVersion();
			QD_LogUtil.i("scmanagerServer appShowSendVersion end");
		}else{
			QD_LogUtil.i("scmanagerServer is null !!!!!!");
		}
	}

	/**
	 * Stops the screen-control service in this package and cancels the legal-app polling timer
	 * that AppStateTopOrBackground started.
	 */
	private void stopScreenService() {
		QD_LogUtil.i("stopScreenService start ---------------");

		Intent intent = new Intent();
		intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
		intent.setPackage(pac);
		context.stopService(intent);

		appStackTop = 0;
		if(timer != null){
			timer.cancel();
		}
		if(task != null){
			task.cancel();
		}
		
		QD_LogUtil.i("stopScreenService end ---------------");
	}

	/*
	 * 应用变化回调
	 * */
	public void deleteChangeApp(final String appid){
		QD_LogUtil.i("deleteChangeApp appid======" + appid);
		QD_LogUtil.i("deleteChangeApp isAppList======" + isAppList + "isNewAppList======" + isNewAppList + " isCarInfoAppList======" + isCarInfoAppList);
		if(TextUtils.isEmpty(appid) || toCarList == null){
			return ;
		}
		for(int i = 0;i < toCarList.size();i++){
			final AppInfoItem ass = toCarList.get(i);
			if(appid.equals(ass.appId)){
				if(assisApi == null){
					return ;
				}
				if(isNewAppList){
					assisApi.replyNewAppModifyStateToCar(0, 0, ass);
				}else if(isCarInfoAppList){
					assisApi.replyCarInfoAppModifyStateToCar(0, 0, ass);
				}else if(isAppList) {
					assisApi.replyAppModifyStateToCar(0, 0, ass);
				}
				return ;
			}
		}
	}
	/*
	 * 应用变化回调
	 * */
	public void addChangeApp(final AppInfoItem ass){
		QD_LogUtil.i("addChangeApp isAppList======" + isAppList + "isNewAppList======" + isNewAppList + " isCarInfoAppList======" + isCarInfoAppList);
		if(ass == null || assisApi == null){
			return ;
		}
		QD_LogUtil.i("addChangeApp" + ass.appName);
		if(isNewAppList){
			assisApi.replyNewAppModifyStateToCar(0, 1, ass);
		}else if(isCarInfoAppList){
			assisApi.replyCarInfoAppModifyStateToCar(0, 1, ass);
		}else if(isAppList) {
			assisApi.replyAppModifyStateToCar(0, 1, ass);
		}
	}
	/**
	 * Empties toCarList before the listener builds the new list, which the listener returns
	 * through replyAppList.
	 */
	private void notifList(Object o){
		QD_LogUtil.i(o.toString());
		toCarList = new ArrayList<AppInfoItem>();
		lmif.notifyAppList(o);
	}

	/**
	 * Handler for head-unit assistant requests. Most branches forward to lmif or answer straight
	 * away through assisApi.
	 */
	public ASSISTANT_QDRIVE_RequestListener listener = new ASSISTANT_QDRIVE_RequestListener() {

		@Override
		public void notifyHUINFO(String carVersion, String carFactory,
								 String carType, String hUtype, String extra) {
			QD_LogUtil.i("notifyHUINFO carversion==" + carVersion + "--carfactory=="
					+ carFactory + "--cartype==" + carType + "--HUtype=="
					+ hUtype + "--extar==" + extra);
			nohuinfo = false;
			String carVersion1 = "";
			String carVersion0 = carVersion;
			String[] sp;
			// Example: "1804.1901/2" gives carVersion0 "1804.1901" and carVersion1 "2". Text
			// without '/' keeps the whole string in carVersion0 and leaves carVersion1 empty.
			if(carVersion != null && (sp = carVersion.split("/")) != null){
				if(sp.length == 2){
					carVersion0 = sp[0];
					carVersion1 = sp[1];
				}
			}else{
				carVersion0 = "";
			}
			QD_LogUtil.i("carVersion0=" + carVersion0 + " carVersion1=" + carVersion1);
			// toType only overwrites fac and type when a database row exists, so a failed lookup
			// leaves the previous head unit's values in place. It also resets isAndroid to false
			// first.
			toType(carFactory, carType, hUtype);
			QD_LogUtil.i("fac:" + fac + " type:" + type);
			if(!TextUtils.isEmpty(fac) && !TextUtils.isEmpty(type)){
				VEHICLEFACTORYNAME = fac;
				VEHICLETYPE = type;
			}
			lmif.notifyHuInfo(carVersion0, fac, type, carFactory, carType, hUtype, extra);
			// With ssp_ver 1 the version check always runs. Otherwise it runs only for Android
			// head units, which means the database flag or "platform": 0 in extra. Example: extra
			// {"ssp_ver":0,"platform":0} sets isAndroid and runs the check.
			isSSPVER = isSSP_Ver(extra);
			if(isSSPVER){
				prepareNotifyLinkUpgrade(carVersion1, carVersion0, fac, type);
			}else{
				if(!isAndroid){
					try {
						JSONObject jsonobject = new JSONObject(extra);
						int platform = jsonobject.optInt("platform");
						QD_LogUtil.i("platform: " + platform);
						if(0 == platform){
							isAndroid = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						QD_LogUtil.i("platform JSONException: " + e);
					}
				}
				if(isAndroid){
					prepareNotifyLinkUpgrade(carVersion1, carVersion0, fac, type);
				}
			}
			// The factory is matched case-insensitively. The factory flags decide how replyAppList
			// filters the list, and only one branch sends replyPhoneInitOkGeely instead of
			// replyPhoneInitOk.
			if(("Geely").equalsIgnoreCase(fac)){
				QD_LogUtil.i("notifyHUINFO is Geely");
				if("KC2_DR".equals(type)){
					QD_LogUtil.i("notifyHUINFO is Geely KC2_DR !!!");
					isGeely = false;
					isBJEV = false;
					isBAICYX = false;
					assisApi.replyPhoneInitOk();
				} else {
					isBJEV = false;
					isBAICYX = false;
					if("NL3I_BT".equalsIgnoreCase(type)){
						QD_LogUtil.i("notifyHUINFO is NL3I_BT !!!");
						isGeely = false;
					} else {
						isGeely = true;
						assisApi.replyPhoneInitOkGeely();
					}
				}
			}else if(("BJEV").equalsIgnoreCase(fac)){
				QD_LogUtil.i("notifyHUINFO is BJEV");
				isGeely = false;
				isBJEV = true;
				isBAICYX = false;
				assisApi.replyPhoneInitOk();
			}else if(("BAICYX").equalsIgnoreCase(fac)){
				QD_LogUtil.i("notifyHUINFO is BAICYX");
				isGeely = false;
				isBJEV = false;
				isBAICYX = true;
				assisApi.replyPhoneInitOk();
			}else {
				isGeely = false;
				isBJEV = false;
				isBAICYX = false;
				assisApi.replyPhoneInitOk();
			}

			// With app_watch_perms equal to 1: if the usage-access settings screen resolves,
			// prompt 0 is shown only while no usage stats can be read yet. If that screen does not
			// resolve, prompt 1 is shown.
			if(isPerms(extra)){
				if(isNoOption()){
					if(!isNoSwitch()) {
						lmif.notifyShowPerms(0);
					}
				}else {
					lmif.notifyShowPerms(1);
				}
			}

			// With legal_app_watch equal to 1, it loads the allowed-package list from the database
			// row for these raw IDs and starts the one-second foreground poll.
			if(isLegal(extra)) {
				legalappList = getLegalList(carFactory, carType, hUtype);
				AppStateTopOrBackground();
			}
		}

		@Override
		public void notifyPlayform(Object object, String carFac,
								   String carType, String extra) {
			QD_LogUtil.i("notifyPlayform---" + carFac + "---" + carType + "---"
					+ extra + "---");
			if(!nohuinfo){
				return;
			}
			// Example: factory "T21" with an empty type becomes type "T21" and factory "CAQC"
			// before the lookup.
			if(TextUtils.isEmpty(carType)){
				QD_LogUtil.i("carType is empty !!!");
				if(Arrays.asList(CHERYCARTYPE).contains(carFac)){
					carType = carFac;
					carFac = "CAQC";
				}
			}
			QD_LogUtil.i("carFac==" + carFac + "---carType==" + carType);
			VEHICLEFACTORYNAME = carFac;
			VEHICLETYPE = carType;
			toTypeID(carFac, carType);
			QD_LogUtil.i("facID==" + facID + "--carTypeID==" + typeID + "--huID==" + huID);
			lmif.notifyHuInfo("", carFac, carType, facID, typeID, huID, "");
			// Unlike notifyHUINFO, this branch never changes isBAICYX and has no NL3I_BT
			// exception, so an earlier value of isBAICYX survives.
			if(("Geely").equalsIgnoreCase(carFac)){
				QD_LogUtil.i("notifyPlayform is Geely");
				
				if("KC2_DR".equals(carType)){
					QD_LogUtil.i("notifyPlayform is Geely KC2_DR !!!");
					isGeely = false;
					isBJEV = false;
					isBAICYX = false;
					assisApi.replyPhoneInitOk();
				}else{
					isGeely = true;
					isBJEV = false;
					assisApi.replyPhoneInitOkGeely();
				}
			}else if(("BJEV").equalsIgnoreCase(carFac)){
				QD_LogUtil.i("notifyPlayform is BJEV");
				isGeely = false;
				isBJEV = true;
				assisApi.replyPhoneInitOk();
			}else {
				isGeely = false;
				isBJEV = false;
				assisApi.replyPhoneInitOk();
			}
		}

		@Override
		public void notifyAppInfoList(Object object) {
			isAppList = true;
			isNewAppList = false;
			isCarInfoAppList = false;
			QD_LinkManager.this.notifList(object);
		}

		@Override
		public void notifyNewAppInfoList(Object object) {
			isAppList = false;
			isNewAppList = true;
			isCarInfoAppList = false;
			QD_LinkManager.this.notifList(object);
		}

		@Override
		public void notifyAppCarInfoList(Object object) {
			isAppList = false;
			isNewAppList = false;
			isCarInfoAppList = true;
			QD_LinkManager.this.notifList(object);
		}

		@Override
		public void notifyAppIconToCar(Object object) {
			QD_LogUtil.i(object.toString());
			Hashtable<String, Object> table = (Hashtable<String, Object>) object;
			List<String> idlist = new ArrayList<String>();
			if(table.containsKey("appIdList")){
				idlist = (List<String>) table.get("appIdList");
				lmif.notifyAppIconByIDList(object, idlist);
			}else{
				String appId = (String) table.get("appId");
				lmif.notifyAppIconByID(object, appId);
			}
		}

		@Override
		public void notifyAppFileToCar(Object object) {
			QD_LogUtil.i(object.toString());
			Hashtable<String, Object> table = (Hashtable<String, Object>) object;
			String appId = (String) table.get("appId");
			QD_LogUtil.i("appId==" + appId);
			if("com.neusoft.ssp.ca.car.assistant".equals(appId) ||
					"com.neusoft.ssp.faw.j6p.car.assistant".equals(appId) ||
					"com.neusoft.ssp.cba.f70.car.assistant".equals(appId) ||
					"com.neusoft.ssp.bjev.car.assistant".equals(appId) ||
					"com.neusoft.ssp.baicyx.c30h.car.assistant".equals(appId) ||
					"com.neusoft.ssp.ces.c4.car.assistant".equals(appId)
					){
				replayAppFile(object,appId,linkAPKFilePath
						,linkAPKFileName,linkAPKFileMD5);
			} else {
				lmif.notifyAppFile(object, appId);
			}
		}

		@Override
		public void notifyAppOpen(Object object) {
			QD_LogUtil.i(object.toString());
			carToPhoneObject = object;
			String appId = (String) ((Hashtable<String, Object>) object).get("appId");
			mirrorPackageName = appId;
			startMainActByMirror();
		}

		@Override
		public void notifyAppMlinkClose(Object object) {
			QD_LogUtil.i(object.toString());
			stopScreenService();
		}

		@Override
		public void notifyMIRROR_QDRIVE(Object object, int mirrorValue) {
			QD_LogUtil.i("" + mirrorValue);
			startMainAct();
			lmif.notifyMirrorFragment(mirrorValue);
		}

		@Override
		public void notifyConnectExit(Object object) {
			QD_LogUtil.i(object.toString() + linkstate);
			if(linkstate == 0){
				stopLink();
			}else if(1 == linkstate){
				connectAccept();
			}else{
				stopLink();
				connectAccept();
			}
		}

		@Override
		public void notifyConnectBack(Object object) {
			QD_LogUtil.i(object.toString());
		}

		@Override
		public void notifyConnectQuit(Object object) {
			QD_LogUtil.i(object.toString());
		}

		@Override
		public void notifyBTDisconnect(Object object) {
			QD_LogUtil.i(object.toString());
		}

		@Override
		public void notifyWifiAddress(Object object) {
			QD_LogUtil.i(object.toString());
		}

		@Override
		public void notifyAuth(final String authcode, String factory,
							   String type, String hu, final String testcode) {
			QD_LogUtil.i("code==" + authcode + "--factory==" + factory + "--type=="
					+ type + "---hu==" + hu + "--testcode==" + testcode + "--");
			QD_LogUtil.i("VEHICLEFACTORYNAME==" + VEHICLEFACTORYNAME + "--VEHICLETYPE==" +
					VEHICLETYPE);
			DownLoadApi downloadApi = new DownLoadApi(VEHICLEFACTORYNAME,VEHICLETYPE);
			WhetherActivationTemp template = new WhetherActivationTemp();
			final String imei = getIMEI(context);
			template.setActivationCode(authcode);
			template.setIMEI(imei);
			template.setHost(hu);
			template.setTestCode(testcode);
			template.setVehicletypeName(type);
			template.setVehiclefactoryName(factory);
			try {
				downloadApi.WhetherActivation(template, new RefListener() {

					@Override
					public void onSuccess(String result) {
						assisApi.replyAuth(0);
					}

					@Override
					public void onFailure(String error) {
						assisApi.replyAuth(1);
					}

					@Override
					public void onException(String error) {
						assisApi.replyAuth(2);
					}

				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void notifyPhoneData() {
			QD_LogUtil.i("notifyPhoneData");
			// "HH" is the 24-hour hour. The single space splits the result
			// into a date part and a time part.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String   str = formatter.format(curDate);
			QD_LogUtil.i(str);
			// If the formatted text had no space, date would hold all of it and hour would stay
			// empty. The first reply argument is always 1.
			String[] time = str.split(" ");
			String date = "";
			if(0 < time.length){
				date = time[0];
			}
			String hour = "";
			if(1 < time.length){
				hour = time[1];
			}
			assisApi.replyPhoneData(1, date, hour);
		}

		@Override
		public void notifySSPHome(Object object) {
			QD_LogUtil.i(object.toString());
			startMainAct();
		}

		@Override
		public void notifyVRSwitch(Object object) {
			QD_LogUtil.i(object.toString());
			// Replies 0 until openVR has been called, and 1 after that for the life of this
			// manager.
			assisApi.replyVRSwitch(VR);
		}

		@Override
		public void notifyVEHICLEINFO(Object object) {
			QD_LogUtil.i(object.toString());
		}

		@Override
		public void notifyUploadLogfilesReady(Object object,
											  String deviceName, String fileName, int fileSize) {
			QD_LogUtil.i(object.toString());
		}

		@Override
		public void notifyUploadLogfilesRsp(Object object, String deviceName,
											int packSeq, int errCode, String fileData) {
			QD_LogUtil.i(object.toString());
		}

		@Override
		public void notifySPINFO_REQ(Object object) {
			QD_LogUtil.i(object.toString());
			String version = getVersion(context);
			String sdkint = Build.VERSION.SDK_INT + "";
			String model = Build.MODEL;
			String imei = getIMEI(context);
			QD_LogUtil.i("version==" + version + "--sdkint==" + sdkint + "--model==" + model + "--imei==" + imei);
			if(assisApi != null){
				assisApi.replySPINFO_RSP(object, version, sdkint, model, imei + "|");
			}
		}

		@Override
		public void notifyASSISTANT_STATE(Object object) {
			QD_LogUtil.i("notifyASSISTANT_STATE");
			registerScreenReceiver();
		}

		@Override
		public void notifyCarToPhonePiracy(Object object){
			HCLink.serverControl = true;
			AssisApi.serverControl = true;
		}
	};

	/**
	 * Forwards each main-channel event to the matching ...Main method of the listener and handles
	 * none of them itself.
	 */
	private MAIN_RequestListener listener1 = new MAIN_RequestListener() {

		@Override
		public void notifyLinkWait() {
			QD_LogUtil.i("MAIN_RequestListener notifyLinkWait ---");
			lmif.notifyLinkWaitMain();

		}

		@Override
		public void notifyLinkError() {
			QD_LogUtil.i("MAIN_RequestListener notifyLinkError ---");
			lmif.notifyLinkErrorMain();

		}

		@Override
		public void notifyLinkSuccess() {
			QD_LogUtil.i("MAIN_RequestListener notifyLinkSuccess ---");
			lmif.notifyLinkSuccessMain();

		}

		@Override
		public void notifyGetBTAddress() {
			QD_LogUtil.i("MAIN_RequestListener notifyGetBTAddress ---");
			lmif.notifyGetBTAddressMain();

		}

		@Override
		public void notifyPlatform(String param) {
			QD_LogUtil.i("MAIN_RequestListener notifyPlatform carType-----------------" + param);
			lmif.notifyPlatformMain(param);
		}

		@Override
		public void notifyLinkSuccess(String param) {
			QD_LogUtil.i("MAIN_RequestListener notifyLinkSuccess ---" + param);
			lmif.notifyLinkSuccessMain(param);

		}
	};

	/**
	 * Only notifyAppFileToCar does work here; the other two upgrade events are only logged.
	 */
	private LIBUPGRADE_RequestListener listener2 = new LIBUPGRADE_RequestListener() {

		@Override
		public void notifyUPG_PACKAGE_ACK(Object object) {
			QD_LogUtil.i("LIBUPGRADE_RequestListener notifyUPG_PACKAGE_ACK ---" + object);

		}

		@Override
		public void notifyUPGRADE_RESULT(Object object, int param) {
			QD_LogUtil.i("LIBUPGRADE_RequestListener notifyUPGRADE_RESULT ---" + param);

		}

		@Override
		public void notifyAppFileToCar(Object object) {
			QD_LogUtil.i("LIBUPGRADE_RequestListener notifyAppFileToCar ---" + object);
			QD_LogUtil.i(object.toString());
			Hashtable<String, Object> table = (Hashtable<String, Object>) object;
			String appId = (String) table.get("appId");
			QD_LogUtil.i("appId==" + appId);
			replayAppFileSSPVER(object,appId,linkFilePathSSPVER
					,linkFileNameSSPVER,linkFileMD5SSPVER);

		}
	};

	/**
	 * Chunk size in KiB for getUpgradeFileByteToCar: 330 * 1024 = 337920 bytes per read.
	 */
	private int sizeMax = 330;
	private String mirrorPackageName = "";
	/**
	 * Ensures the app-open reply goes out once per startMainActByMirror call. Whichever delayed
	 * run comes first sends it.
	 */
	private boolean hadSendMirrorOn = false;

	/**
	 * Set by other classes. The state loop reports its changes to the car.
	 */
	public static int isForeground = 0;

	/**
	 * 1 after SCREEN_OFF or while the keyguard is up, 0 after USER_PRESENT or when unlocked. The
	 * had* values start at -1 so the first comparison always counts as a change.
	 */
	private static int isScreenOpen = 0;
	private static int hadScreenOpen = -1;
	private static int hadForeground = -1;

	public long start;

	
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds the
	 * manager.
	 */
	Handler mirrorDelayHandler = new Handler();  
	/**
	 * Answers the stored app-open request with 0 once. With no stored request it only logs, yet
	 * still marks the reply as sent.
	 */
	final Runnable mirrorDelayRunnable = new Runnable() {
		@Override
		public void run() {
			QD_LogUtil.i("notifyAppOpen mirror on---start");
			if(!hadSendMirrorOn) {
				QD_LogUtil.i("notifyAppOpen mirror on---in");
				if(carToPhoneObject != null){
					assisApi.replyAppOpenStateToCar(carToPhoneObject, 0);
				}else{
					QD_LogUtil.i("carToPhoneObject is null !!!");
				}
				hadSendMirrorOn = true;
			}
		}
    };

	/**
	 * linkFilePath holds the full "dir/name" path, while the APK and SSPVER fields keep the
	 * directory and the name separately and join them when sending.
	 */
	private String linkFilePath = "";
	private String linkFileMD5 = "";
	private String linkAPKFilePath = "";
	private String linkAPKFileName = "";
	private String linkAPKFileMD5 = "";

	private String linkFilePathSSPVER = "";
	private String linkFileNameSSPVER = "";
	private String linkFileMD5SSPVER = "";

	/**
	 * Set by isBigDifferent: 1 when the head unit's major version is above LINKVERSION, 0 when
	 * below. It is unchanged when the versions match or cannot be parsed.
	 */
	private int intbd = 0;

	private int VR = 0;

	public static final String ACTION_START_MIRROR = "android.intent.action.notify.startMainAct.mirror";
	public static final String KEY_START_MIRROR = "OpenMirrorApp";

	/**
	 * Largest encoded PNG icon, 51200 bytes, that bitmapToString will still Base64-encode. Larger
	 * icons are sent as "".
	 */
	private int iconSizeMax = 50 * 1024;

	/**
	 * hasPhoneReadyRequest is set when the car asks (onSendCarUpgradeResponse). replyPhoneReady
	 * goes out when both it and isAidlBind are true, sent by whichever of the two events happens
	 * second.
	 */
	private boolean hasPhoneReadyRequest = false;
	private boolean isAidlBind = false;
	private boolean hasConnectAccept = false;

	@Override
	public void onAidlServiceConnected() {
		QD_LogUtil.i("onAidlService Connected hasConnectAccept:" + hasConnectAccept + ",hasPhoneReadyRequest:" + hasPhoneReadyRequest);
		isAidlBind = true;
		if(!hasConnectAccept) {
			QD_LogUtil.i("onAidlService Connected connectAccept database port:" + port);
			hasConnectAccept = true;
			if(0 == isUdp){
				connectAcceptUdp();
			}else if(1 == isUdp){
				connectAccept();
			}
		}
		if(hasPhoneReadyRequest) {
			QD_LogUtil.i("onAidlService Connected sendPhoneReady");
			assisApi.replyPhoneReady();
		}
	}

	@Override
	public void onAidlServiceDisconnected() {
		QD_LogUtil.i("onAidlService Disconnected");
	}
	
	/**
	 * Keeps the bound H264 service so replyH264Support can answer over a network link. The
	 * disconnect callback leaves the old reference in place.
	 */
	private ServiceConnection h264assisServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name)
		{

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			QD_LogUtil.i("h264assisServiceConnection onServiceConnected");
			h264Service = ((QD_H264Service.MyBinder) binder).getService();
		}
	};
	
	/**
	 * Replaced by the context's package name in the constructor. Compared with mirror targets so
	 * the assistant does not relaunch itself.
	 */
	private String pac = "com.neusoft.ssp.assistant";

	private boolean isSSPVER = false;
	private boolean isAndroid = false;
	/**
	 * Listening port for connectAccept, taken from the database row by toType or toTypeID and
	 * changed by preparePort.
	 */
	private int port = 0;
	
	private String facID = "";
	private String typeID = "";
	private String huID = "";
	private String fac = "";
	private String type = "";
	/**
	 * Looks up by raw head-unit IDs to get readable names, the Android flag and the port. With no
	 * row, isAndroid is false and fac, type and port keep their old values.
	 */
	private void toType(String facID,String typeID,String huID){
		QD_LogUtil.i("facID==" + facID + "---typeID==" + typeID + "---huID==" + huID);
		isAndroid = false;
		DBInfo dbi = dbu.getDBInfo(facID, typeID, huID);
		if(dbi != null){
			QD_LinkManager.this.fac = dbi.getFac();
			QD_LinkManager.this.type = dbi.getType();
			isAndroid = dbi.isAndroid();
			port = dbi.getPort();
			QD_LogUtil.i("factory==" + QD_LinkManager.this.fac);
			QD_LogUtil.i("type==" + QD_LinkManager.this.type);
			QD_LogUtil.i("isAndroid==" + isAndroid);
			QD_LogUtil.i("port==" + port);
		}
	}
	/**
	 * Reverse of toType: names to IDs, the Android flag and the port, with the same
	 * keep-old-values rule when no row exists.
	 */
	private void toTypeID(String fac,String type){
		QD_LogUtil.i("fac==" + fac + "---type==" + type);
		isAndroid = false;
		DBInfo dbi = dbu.getDBInfo(fac, type);
		if(dbi != null){
			QD_LinkManager.this.facID = dbi.getFacID();
			QD_LinkManager.this.typeID = dbi.getTypeID();
			QD_LinkManager.this.huID = dbi.getHuID();
			isAndroid = dbi.isAndroid();
			port = dbi.getPort();
			QD_LogUtil.i("facID==" + QD_LinkManager.this.facID);
			QD_LogUtil.i("typeID==" + QD_LinkManager.this.typeID);
			QD_LogUtil.i("huID==" + QD_LinkManager.this.huID);
			QD_LogUtil.i("isAndroid==" + isAndroid);
			QD_LogUtil.i("port==" + port);
		}
	}
	
	/**
	 * Registers the connect, copy and exit, and upgrade callbacks on the USB server. Success sends
	 * the link version first and then reports linkstate 0.
	 */
	private void hclinkConnect(){
		scmanagerServer.connect(new ScmanagerServer.ConnectLisenter() {

			@Override
			public void onSuccess() {
				QD_LogUtil.i("SCService onsuccess");
				sendLinkVersion();
				linkstate = 0;
				lmif.notifyConnect(linkstate);

			}
			@Override
			public void onfail(String error) {
				QD_LogUtil.i("SCService onfail" + error);
				lmif.notifyDisconnect(0);

			}
		});
		scmanagerServer.setNotifyAdbCapy(new ScmanagerServer.ScmanagerServerNotifyAdbCopy() {
			@Override
			public void notifyPhoneAndCarAdbCopy(AdbCopy adbCopy) {
				QD_LogUtil.e("QD_LinkManager linkmanager scmanagerServer.setNotifyAdbCapy");
				lmif.notifyPhoneToCarAdbCopy(adbCopy);
			}

			@Override
			public void notifyPhontToCarExit(PhoneClickMirrOff phoneClickMirrOff) {
				QD_LogUtil.e("logfilewang QD_LinkManager notifyPhontToCarExit 收到了回调");
				QD_LogUtil.e("logfilewang QD_LinkManager notifyPhontToCarExit phoneClickMirrOff != null");
				QD_LinkManager.phoneClickMirrOff = phoneClickMirrOff;
			}
		});
		scmanagerServer.setUpdateCallBack(new ScmanagerServer.UpdateCallBackListener() {
			
			@Override
			public void onStartSendPacakage() {
				QD_LogUtil.i("onStartSendPacakage 链路升级 linkFilePath==" + linkFilePath + "--linkFileMD5==" + linkFileMD5);
				final boolean[] sendResultFlag = new boolean[1];
				sendResultFlag[0]=false;
				scmanagerServer.sendAppPackageToVehicle(linkFilePath, linkFileMD5, new ScmanagerServer.SendAppPackageCallback() {
						@Override
						public void onSendAppPackageProgress(int progress) {
							QD_LogUtil.i("applink 升级进度 : --- " + progress);
							if(sendResultFlag[0] == false){
								lmif.notifyPhoneToCarSendPackageResult(0);
								sendResultFlag[0] = false;
							}
						}
						@Override
						public void onSendAppPackageResult(int result) {
							QD_LogUtil.i("applink 升级结果 : --- " + result);
							if(result == 1){
								lmif.notifyPhoneToCarSendPackageResult(1);
							}else{
								lmif.notifyPhoneToCarSendPackageResult(2);
							}

						}
					});
				
			}
			
			@Override
			public void onSendCarUpgradeResponse() {
				QD_LogUtil.i("onSendCarUpgradeResponse 链路升级" + isAidlBind);
				hasPhoneReadyRequest = true;
				if(isAidlBind) {
					QD_LogUtil.i("onSendCarUpgradeResponse sendPhoneReady");
					assisApi.replyPhoneReady();
				}
			}
			
			@Override
			public void onCarVersionAndType(String carversion, String type,int isSleep,int isOldSSPVER) {
				QD_LogUtil.i("onCarVersionAndType 链路升级 carVersion==" + carversion
						+ "--type==" + type + "--isSleep==" + isSleep + "--isOldSSPVER==" + isOldSSPVER);
				isOldSSPVERhclink = isOldSSPVER == 0 ? true : false;
				QD_LogUtil.i("isOldSSPVERhclink==" + isOldSSPVERhclink);
				if(xmlsp != null){
					xmlsp.set(ISSLEEPKEY, "" + isSleep);
				}
				if(!TextUtils.isEmpty(type)){
					String carVersion1 = "";
					String carVersion0 = "";
					String[] sp;
					String[] t = type.split(":");
					if(t != null){
						if(t.length >= 2){
							if(t.length == 3){
								type210M = t[2];
							}
							VEHICLEFACTORYNAME = t[0];
							VEHICLETYPE = t[1];
							toTypeID(VEHICLEFACTORYNAME, VEHICLETYPE);
						}else{
							// A single-part type becomes both factory and type, unless it is a
							// listed code, which gets factory "CAQC".
							if(Arrays.asList(CHERYCARTYPE).contains(type)){
								toTypeID("CAQC", type);
							}else{
								toTypeID(type, type);
							}
						}
						if(!isAndroid){
							if(carversion != null && (sp = carversion.split("/")) != null){
								if(sp.length == 2){
									carVersion0 = sp[0];
									carVersion1 = sp[1];
								}else{
									carVersion0 = carversion;
									carVersion1 = "";
								}
							}else{
								carVersion0 = "";
								carVersion1 = "";
							}
							if(isOldSSPVERhclink){
								QD_LogUtil.e("new add type type210M:" + type210M + ",carVersion:" + carversion + ",standardVersion:" + standardVersion);
								// Example: carversion "1810.2401" against standardVersion
								// "1810.2401" gives 0 and goes on to the check. For "1609.1303"
								// this code sends replyPhoneReady directly, because that version
								// gets result 5 and no upgrade exchange.
								if(type210M.equals("210M")){
									QD_LogUtil.e("判断210M type 车机版本是否需要升级操作 carVersion.compareTo(standardVersion):" + carversion.compareTo(standardVersion));
									if(carversion.compareTo(standardVersion) >= 0){
										hclinkPrepareNotifyLinkUpgrade(carVersion1, carVersion0, VEHICLEFACTORYNAME, VEHICLETYPE);
									}else{
										lmif.notifySendUpgradeRet(5);
										if(carversion.equals("1609.1303")){
											QD_LogUtil.e("210M 1609.1303 版本号需要自己回复一个phoneready");
											try{
												assisApi.replyPhoneReady();
											}catch(Exception e){
												QD_LogUtil.e("210M 1609.1303 版本号需要自己回复一个phoneready exception:" + e.toString());
											}
										}
									}
								}else{
									hclinkPrepareNotifyLinkUpgrade(carVersion1, carVersion0, VEHICLEFACTORYNAME, VEHICLETYPE);
								}
							}else{
								lmif.notifySendUpgradeRet(5);
							}
						}
					}else{
						QD_LogUtil.i("String[] is Emity !!!");
						lmif.notifySendUpgradeRet(5);
					}
				}else{
					QD_LogUtil.i("carType is Emity !!!");
					lmif.notifySendUpgradeRet(5);
				}

				
			}
		});
		
	}
	
	/**
	 * Any exception while getting the launch intent or starting it returns false instead of being
	 * thrown.
	 */
	private boolean openApp(Context context, String packageName)
	{
		boolean ret = true;
		try
		{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			ret = false;
		}
		QD_LogUtil.i("openApp return " + ret);
		return ret;
	}
	
	/**
	 * Opens the mirror target unless it is this package (or the default assistant package when pac
	 * is empty). It then schedules the one-time app-open reply after 500 ms.
	 */
	public void openAppMirror(){
		if(!TextUtils.isEmpty(pac)){
			if(!pac.equals(mirrorPackageName)){
				openApp(context,mirrorPackageName);
			}
		}else{
			if(!"com.neusoft.ssp.assistant".equals(mirrorPackageName)){
				openApp(context,mirrorPackageName);
			}
		}
		mirrorDelayHandler.postDelayed(mirrorDelayRunnable, 500);
	}
	
	/**
	 * Example: bigVersion "2.00000.1810.2401" becomes "1810.2401", and carVersion "1804.1901"
	 * compares lower. On the Android path, with the file present, up becomes 0 and the APK fields
	 * are stored; otherwise the car gets 1. On the other path the full path is stored and the
	 * listener gets 1, or 5 when anything is missing.
	 */
	public void replyLinkUpgrade(String carVersion,String filePath,String fileName,String bigVersion,String bigVersionMD5){
		QD_LogUtil.i("carVersion==" + carVersion + "--path==" + filePath + "--name==" + fileName + "--version==" + bigVersion + "--md5==" + bigVersionMD5);
		QD_LogUtil.i("isAndroid==" + isAndroid);
		bigVersionMD5 = getStringTrim(bigVersionMD5);
		bigVersion = deleteSurplus(bigVersion);
		int up = 1;
		if(isOldSSPVERhclink){
			if(isAndroid){
				if(!TextUtils.isEmpty(carVersion) && !TextUtils.isEmpty(bigVersion) 
						&& !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)){
					File file = new File(filePath + "/" + fileName);
					if(file.exists()){
						if(carVersion.compareTo(bigVersion) < 0){
							up = 0;
							linkAPKFilePath = filePath;
							linkAPKFileName = fileName;
							linkAPKFileMD5 = bigVersionMD5;
						}
					}
				}
				QD_LogUtil.i("up==" + up);
				assisApi.replyNeedUpgrade(up);
			}else{
				boolean upflag = false;
				if(!TextUtils.isEmpty(carVersion) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)
						&& !TextUtils.isEmpty(bigVersion) && !TextUtils.isEmpty(bigVersionMD5)){
					File file = new File(filePath + "/" + fileName);
					if(file.exists()){
						if(carVersion.compareTo(bigVersion) < 0){
							up = 1;
							upflag = true;
							linkFilePath = filePath + "/" + fileName;
							linkFileMD5 = bigVersionMD5;
						}
					}
				}
				if(upflag == false){
					up = 5;
				}
				lmif.notifySendUpgradeRet(up);
			}
		}else{
			// On the SSP path nothing is sent unless head-unit info reported ssp_ver 1.
			if(isSSPVER){
				replyUpgpkgCompletedSSPVER(carVersion, filePath, fileName, bigVersion, bigVersionMD5);
			}
		}
		
	}
	/**
	 * Stores the package and tells the upgrade API only when all five inputs are non-empty, the
	 * file exists and carVersion sorts before bigVersion as text. Otherwise nothing is sent and
	 * the old fields remain.
	 */
	private void replyUpgpkgCompletedSSPVER(String carVersion,String filePath,String fileName,String bigVersion,String bigVersionMD5){
		QD_LogUtil.i("carVersion==" + carVersion + "--path==" + filePath + "--name==" + fileName + "--version==" + bigVersion + "--md5==" + bigVersionMD5);
		bigVersionMD5 = getStringTrim(bigVersionMD5);
		bigVersion = deleteSurplus(bigVersion);
		boolean flag = false;
		if(!TextUtils.isEmpty(carVersion) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)
				&& !TextUtils.isEmpty(bigVersion) && !TextUtils.isEmpty(bigVersionMD5)){
			File file = new File(filePath + "/" + fileName);
			if(file.exists()){
				if(carVersion.compareTo(bigVersion) < 0){
					flag = true;
					linkFilePathSSPVER = filePath;
					linkFileNameSSPVER = fileName;
					linkFileMD5SSPVER = bigVersionMD5;
				}
			}
		}
		if(flag){
			if(upgradeApi != null){
				upgradeApi.replyUpg_pkg_completed(bigVersion, bigVersionMD5);
			}
		}
	}
	/**
	 * Null or empty input gives "", so callers can pass the result on without checking.
	 */
	private String getStringTrim(String light){
		return TextUtils.isEmpty(light)?"":light.trim();
	}
	
	/**
	 * Removes the 8-character prefix only when text follows it. Example: "2.00000.1810.2401"
	 * becomes "1810.2401", while "2.00000." alone is returned unchanged.
	 */
	public static String deleteSurplus(String string){
		QD_LogUtil.i(string);
		if(!TextUtils.isEmpty(string)) {
			int l = string.length();
			if(l > 8 && "2.00000.".equals(string.substring(0, 8))) {
				string = string.substring(8, l);
			}
		}
		QD_LogUtil.i("return " + string);
		return string;
	}
	
	/**
	 * Does nothing before the USB server exists, which means it has no effect on network links.
	 */
	public void replyUpgradeRet(int ret){
		QD_LogUtil.i("replyUpgradeRet ret==" + ret);
		if(scmanagerServer != null){
			scmanagerServer.notifyVehicleUpgrade(ret);
		}
	}
	/**
	 * Over USB it broadcasts ACTION_MIRROR_SURPPORT_RESULT with a boolean "result". Over the
	 * network it goes through the bound H264 service as 1 or 0. With no link (-1) nothing is sent.
	 */
	public void replyH264Support(boolean isSupport) {
		QD_LogUtil.i("replyH264Support start ret==" + isSupport);
		if(linkstate == 0){
			QD_LogUtil.i("replyH264Support usb");
			Intent i = new Intent();
			i.setAction("ACTION_MIRROR_SURPPORT_RESULT");
			i.putExtra("result", isSupport);
			context.sendBroadcast(i);
		}else if(linkstate == 1){
			QD_LogUtil.i("replyH264Support wifi");
			if(h264Service != null) {
				h264Service.replayWifiH264_SUPPORT_RSP(isSupport ? 1 : 0);
			}
		}
		
		QD_LogUtil.i("replyH264Support end");
	}

	public void replyPhoneToCarExitWifi(){
		QD_LogUtil.e("logudpwang QdriveConnService. replyPhoneToCarExitWifi()");
		if(assApi != null){
			QD_LogUtil.e("logudpwang QdriveConnService. replyPhoneToCarExitWifi() assApi != null");
			assApi.replyPhoneToCarExit();
		}
	}
	
	/**
	 * Parses the head unit's major version. Example with LINKVERSION 1: "2" returns true with
	 * intbd 1, "0" returns true with intbd 0, and "1", "" or "x" return false.
	 */
	private boolean isBigDifferent(String bigVersion){
		QD_LogUtil.i("isBigDifferent carVersion==" + bigVersion);
		int big = 0;
		boolean ret = false;
		if(!TextUtils.isEmpty(bigVersion)){
			try {
				big = Integer.parseInt(bigVersion);
				QD_LogUtil.i("LINKVERSION==" + LINKVERSION + " big==" + big);
				if(LINKVERSION == big) {
					QD_LogUtil.i("is equle !!!");
				} else {
					ret = true;
					intbd = LINKVERSION <= big ? 1 : 0;
					QD_LogUtil.i("intbd==" + intbd);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		QD_LogUtil.i("isBigDifferent return==" + ret + " intbd==" + intbd);
		return ret;
		
	}
	
	/**
	 * The callers pass (part after '/', part before '/'), so the listener receives the version
	 * before the slash.
	 */
	private void hclinkPrepareNotifyLinkUpgrade(String carVersion,String bigVersion,String fac,String type){
		QD_LogUtil.i("bigVersion==" + carVersion + "carVersion==" + bigVersion + "--carfac==" + fac + "--carType==" + type);
		lmif.notifyLinkUpgrade(bigVersion,fac,type);
	}
	/**
	 * Example: "1804.1901/2" calls this with carVersion "2". That major differs from 1, so a
	 * forced upgrade with intbd 1 is sent to the car and the listener. With no slash, carVersion
	 * is "" and the listener gets a normal upgrade check for "1804.1901".
	 */
	private void prepareNotifyLinkUpgrade(String carVersion,String bigVersion,String fac,String type){
		QD_LogUtil.i("bigVersion==" + carVersion + "carVersion==" + bigVersion + "--carfac==" + fac + "--carType==" + type);
		if(isBigDifferent(carVersion)){
			QD_LogUtil.i("isBigDifferent intbd==" + intbd + "--isAndroid==" + isAndroid);
			if(upgradeApi != null){
				upgradeApi.replyForce_Upgrade(intbd);
			}
			lmif.notifyBigDifferent(intbd);
		}else{
			lmif.notifyLinkUpgrade(bigVersion,fac,type);
		}
	}
	/**
	 * Entry point for a finished download on the SSP path, with the same checks and storage as
	 * replyUpgpkgCompletedSSPVER.
	 */
	public void replayDownloadOK(String carVersion,String filePath,String fileName,String bigVersion,String bigVersionMD5){
		QD_LogUtil.i("carVersion==" + carVersion + "--path==" + filePath + "--name==" + fileName + "--version==" + bigVersion + "--md5==" + bigVersionMD5);
		replyUpgpkgCompletedSSPVER(carVersion, filePath, fileName, bigVersion, bigVersionMD5);
	}
	
	/**
	 * Applies the factory filter, keeps the result for change reports, replies with the method
	 * matching the request, and then starts the server-control thread with the current singleton.
	 */
	public void replyAppList(Object object ,List<AppInfoItem> assetList){
		QD_LogUtil.i(assetList.toString());
		if(isGeely){
			QD_LogUtil.i("isGeely");
			assetList = setGeelyMirror(assetList);
		}else if(isBJEV){
			QD_LogUtil.i("isBJEV");
			assetList = setBJEVMirror(assetList);
		}else if(isBAICYX){
			QD_LogUtil.i("isBAICYX");
			assetList = setBAICYXMirror(assetList);
		}
		toCarList = assetList;
		
		if(isAppList){
			assisApi.replyAppList(object, 0, assetList);
		}else if(isNewAppList){
			assisApi.replyNewAppList(object, 0, assetList);
		}else if(isCarInfoAppList){
			assisApi.replyCarInfoAppList(object, 0, assetList);
		}
		QD_ServerControlUtil.getInstance(context,qdlm).startServerControlTread();
	}
	/**
	 * Changes the caller's list in place. Type 1 entries are removed except the two map apps
	 * matched by id or name, and the i-- keeps the index on the next item after a removal.
	 * Example: [A(0), B(1), Map(1)] becomes [A, Map, mirror(3)].
	 */
	private List<AppInfoItem> setGeelyMirror(List<AppInfoItem> assetList){
		for(int i = 0;i < assetList.size();i++){
			AppInfoItem ass = assetList.get(i);
			if(1 == ass.typeSspOrMl){
				if("com.autonavi.minimap".equalsIgnoreCase(ass.appId) || ("高德地图").equals(ass.appName)
						|| "com.baidu.BaiduMap".equalsIgnoreCase(ass.appId) || ("百度地图").equals(ass.appName)){
					continue;
				}
				assetList.remove(i);
				i--;
			}
		}
		AppInfoItem ass = new AppInfoItem();
		ass.typeSspOrMl = 3;
		ass.exeFileName = "mirror.apk";
		ass.version = "1.0.0";
		ass.appId = "com.neusoft.ssp.botai.mirror";
		ass.appName = "手机镜像";
		assetList.add(ass);
		return assetList;
	}
	/**
	 * Builds a new list with two fixed type-0 apps first, then every type-0 entry from the input.
	 * Other types are dropped.
	 */
	private List<AppInfoItem> setBJEVMirror(List<AppInfoItem> assetList){
		List<AppInfoItem> asset = new ArrayList<AppInfoItem>();
		AppInfoItem ass = new AppInfoItem();
		ass.typeSspOrMl = 0;
		ass.appName = "日历";
		ass.appId = "com.neusoft.ssp.bjev.car.calendar";
		ass.exeFileName = "BJEVCalendar.apk";
		ass.version = "1.0.0";
		asset.add(ass);
		ass = new AppInfoItem();
		ass.typeSspOrMl = 0;
		ass.appName = "短信";
		ass.appId = "com.neusoft.ssp.bjev.car.BJEVMessage";
		ass.exeFileName = "BJEVMessage.apk";
		ass.version = "1.0.0";
		asset.add(ass);
		for(int i = 0;i < assetList.size();i++){
			ass = assetList.get(i);
			if(ass.typeSspOrMl == 0){
				asset.add(ass);
			}
		}
		return asset;
	}
	/**
	 * Keeps only type-0 entries, in their original order, in a new list.
	 */
	private List<AppInfoItem> setBAICYXMirror(List<AppInfoItem> assetList){
		List<AppInfoItem> asset = new ArrayList<AppInfoItem>();
		for(int i = 0;i < assetList.size();i++){
			AppInfoItem ass = assetList.get(i);
			if(ass.typeSspOrMl == 0){
				asset.add(ass);
			}
		}
		return asset;
	}
	/**
	 * Icons follow the order of appIdList. A missing or too large bitmap becomes "" in its slot,
	 * so the two lists stay the same length.
	 */
	public void replayAppIconByIDList(Object object,List<String> appIdList,Map<String, Bitmap> icons){
		QD_LogUtil.i(icons.toString());
		List<String> icon = new ArrayList<String>();
		for(String s : appIdList){
			icon.add(bitmapToString(icons.get(s)));
		}
		assisApi.replyAppIconToCar(object,0,appIdList,icon);
	}
	public void replayAppIconByID(Object object,String appId,Bitmap icon){
		QD_LogUtil.i(appId);
		String i = bitmapToString(icon);
		assisApi.replyAppIconToCar(object,0,appId,i);
	}
	/**
	 * Sends the trimmed MD5 first, if one is given, and then lets assisToolApi stream the file
	 * bytes to the car.
	 */
	public void replayAppFile(Object object,String appId,final String filePath,final String fileName,String fileMD5){
		QD_LogUtil.i("appid==" + appId + "--path==" + filePath + "--name==" + fileName + "--md5==" + fileMD5);
		final Hashtable<String, Object> table = (Hashtable<String, Object>) object;
		
		if(!TextUtils.isEmpty(fileMD5)){
			QD_LogUtil.i("sendmd5==" + fileMD5);
			assisApi.replySUBAPPPKGMD5ToCar(appId,"",getStringTrim(fileMD5));
		}
		assisToolApi.getFileByteToCar(filePath, fileName, table, appId, assisApi, lmif);
	}
	
	public void openVR(){
		QD_LogUtil.i("openVR");
		VR = 1;
	}
	
	public ScmanagerServer getScmanagerServer(){
		QD_LogUtil.i("getScmanagerServer");
		return scmanagerServer;
	}
	/**
	 * Builds a JSON object of four version strings. HashMap gives no fixed key order in the
	 * output.
	 */
	public static String getVersion(){
		Map<String,String> version = new HashMap<String,String>();
		String hclink = HCLink.getVersion();
		String assis = AssisApi.getVersion();
		String ssplib = SSPLibContant.getSSPLibVersion();
		version.put("managerVersion", VERSION);
		version.put("hclinkVersion", hclink);
		version.put("assis2Version", assis);
		version.put("ssplibVersion", ssplib);
		Gson gson = new Gson();
		String ret = gson.toJson(version);
		QD_LogUtil.i(ret);
		return ret;
	}

	/**
	 * Scales the bitmap to 80x80, encodes it as PNG, and Base64-encodes it only if it is at most
	 * 51200 bytes. A null bitmap, an oversize result or an IOException all give "".
	 */
	private String bitmapToString(Bitmap bit){
		String sends = "";
		String send = "";
		if(bit == null){
			return send;
		}
		Bitmap bitmap = zoomImage(bit, (double) 80, (double) 80);
		ByteArrayOutputStream out = null;
		try
		{
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.flush();
			byte[] bytes = out.toByteArray();
			out.close();
			QD_LogUtil.i("50 * 1024icon size:" + bytes.length);
			if(bytes.length <= iconSizeMax) {
				QD_LogUtil.i("base64");
				sends = Base64.encodeToString(bytes, 2);
			} else {
				QD_LogUtil.i("big not base64");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return sends;
	}
	/**
	 * The two scale factors are computed separately, so aspect ratio is not kept. Example: 160x40
	 * scales by 0.5 and 2.0 to 80x80.
	 */
	private Bitmap zoomImage(Bitmap bgimage, double newWidth,  
	          double newHeight) {  
	      // 获取这个图片的宽和高  
	      float width = bgimage.getWidth();  
	      float height = bgimage.getHeight();  
	      // 创建操作图片用的matrix对象  
	      Matrix matrix = new Matrix();  
	      // 计算宽高缩放率  
	      float scaleWidth = ((float) newWidth) / width;  
	      float scaleHeight = ((float) newHeight) / height;  
	      // 缩放图片动作  
	      matrix.postScale(scaleWidth, scaleHeight);  
	      Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,  
	              (int) height, matrix, true);  
	      return bitmap;  
	  }
	private void replayAppFileSSPVER(Object object,String appId,final String filePath,final String fileName,String m){
		QD_LogUtil.i("appid==" + appId + "--path==" + filePath + "--name==" + fileName + "--md5==" + m);
		Hashtable<String, Object> table = (Hashtable<String, Object>) object;
			
		getUpgradeFileByteToCar(filePath,fileName,table,appId);
	}
	/**
	 * Reads the file in 337920-byte reads and sends one reply per read, with status 0, the total
	 * length and the chunk length. A short read is copied to an exact-size array so only real
	 * bytes are encoded. Example: 700000 bytes gives 337920, 337920 and 24160. A missing file
	 * gives one status-1 reply with zeros.
	 */
	private boolean getUpgradeFileByteToCar(String filePath,final String fileName,Hashtable<String, Object> table,String appId){
		    QD_LogUtil.i("start");
			File file = new File(filePath + "/" + fileName);
			if (file.isFile()) {
				InputStream is = null;
				try {
					is = new FileInputStream(file);
					int len;
					byte[] b = new byte[sizeMax * 1024];
					int loop = 0;
						while ((len = is.read(b, 0, sizeMax * 1024)) != -1) {
							QD_LogUtil.i("linkssp start while time:" + System.currentTimeMillis());
							String sends = "";
							if(len != sizeMax * 1024) {
								byte[] bb = new byte[len];
								for(int i = 0;i < len;i++) {
									bb[i] = b[i];
								}
								QD_LogUtil.i("xy NO_WRAP bb:" + bb);
								sends = Base64.encodeToString(bb, Base64.NO_WRAP);
							} else {
								QD_LogUtil.i("xy NO_WRAP b:" + b);
								sends = Base64.encodeToString(b, Base64.NO_WRAP);
							}
							String strs_true = sends;
							
							QD_LogUtil.i("linkssp end while time:" + System.currentTimeMillis());
							loop++;
							QD_LogUtil.i("linkssp loop:" + loop);
							upgradeApi.replyAppFileToCar(table,0, appId,(int)file.length(),len, fileName, strs_true);
						}
					QD_LogUtil.i("linkssp loop end:" + loop);
					
					QD_LogUtil.i("linkssp end downfile time:" + System.currentTimeMillis());
					return true;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			} else {
				upgradeApi.replyAppFileToCar(table,1,appId,0, 0,fileName, "");
				return true;
			}

		}
	/**
	 * Brings the main activity forward with the mirror extra, opens the target app unless it is
	 * this package, and queues the one-time app-open reply after 1000 ms. The flag is cleared
	 * first so this request gets its own reply.
	 */
	private void startMainActByMirror(){
		hadSendMirrorOn = false;
		Intent intent = new Intent(context,cls);
		intent.setAction(ACTION_START_MIRROR);
		intent.setFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
               Intent.FLAG_ACTIVITY_NEW_TASK |
               Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra(KEY_START_MIRROR, true);
		context.startActivity(intent);
		if(!pac.equals(mirrorPackageName)){
			openApp(context,mirrorPackageName);
		}
		mirrorDelayHandler.postDelayed(mirrorDelayRunnable, 1000);
	}

	/**
	 * Brings the main activity class given to getInstance to the front, or starts it, using the
	 * notify action.
	 */
	private void startMainAct(){
		Intent intent = new Intent(context,cls);
		QD_LogUtil.e("logwang cls.getCanonicalName():" + cls.getCanonicalName() + ",cls.getName():" + cls.getName() + ",cls.getPackage():" + cls.getPackage());
		intent.setAction("android.intent.action.notify.startMainAct");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
               Intent.FLAG_ACTIVITY_NEW_TASK |
               Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}
	
	 /**
	  * Checks only the top task, using getRunningTasks(1).
	  */
	 public boolean IsForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo != null && !taskInfo.isEmpty()) {
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName()))
			{
				return true;
			} 
		} 
		return false;
	}
	/**
	 * For each of up to 20 recent tasks whose top activity is in this package, it moves that task
	 * to the front and relaunches the main activity.
	 */
	@SuppressLint("NewApi")
	private void recovery(Context context)
	{
		ActivityManager activtyManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager.getRunningTasks(20);
		for (int i = 0; i < runningTaskInfos.size(); i++)
		{
			QD_LogUtil.e("logwang context.getPackageName():" + context.getPackageName() + ",runningTasks,package:" + runningTaskInfos.get(i).topActivity.getPackageName());
			if (context.getPackageName().equals(runningTaskInfos.get(i).topActivity.getPackageName()))
			{
				activtyManager.moveTaskToFront(runningTaskInfos.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);

				Intent intent = new Intent(context,cls);
				QD_LogUtil.e("logwang cls.getCanonicalName():" + cls.getCanonicalName() + ",cls.getName():" + cls.getName() + ",cls.getPackage():" + cls.getPackage());
				intent.setAction("android.intent.action.notify.startMainAct");
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
									Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Any exception, such as a missing permission, leaves the IMEI as "".
	 */
	private String getIMEI(Context context) {
		String IMEI = "";
		try{
			IMEI = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
		} catch (Exception e) {
		}
		return IMEI;
		
	}
	/**
	 * Returns the versionName of pac, or "1.0.0" when that package is not found.
	 */
	private String getVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(pac, 0);
			String version = packInfo.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1.0.0";
	}

	/**
	 * Null or non-JSON extra, or a missing key, counts as 0, so only "ssp_ver": 1 returns true.
	 */
	private boolean isSSP_Ver(String extra){
		int sspVer = 0;
		try {
			JSONObject jsonobject = new JSONObject(extra);
			sspVer = jsonobject.optInt("ssp_ver");
			QD_LogUtil.i("ssp_ver: " + sspVer);
		} catch (Exception e) {
			e.printStackTrace();
			QD_LogUtil.i("ssp_ver JSONException: " + e);
		}
		return sspVer == 1 ? true : false;
	}
	
	/**
	 * Same parsing rule: only "app_watch_perms": 1 returns true.
	 */
	private boolean isPerms(String extra){
		boolean isPerms = false;
		int perms = 0;
		try {
			JSONObject jsonobject = new JSONObject(extra);
			perms = jsonobject.optInt("app_watch_perms");
			QD_LogUtil.i("app_watch_perms: " + perms);
		} catch (Exception e) {
			e.printStackTrace();
			QD_LogUtil.i("app_watch_perms JSONException: " + e);
		}
		isPerms = perms == 1 ? true : false;
		return isPerms;
	}

	/**
	 * Same parsing rule: only "legal_app_watch": 1 returns true.
	 */
	private boolean isLegal(String extra) {
		int islegal = 0;
		try {
			JSONObject jsonobject = new JSONObject(extra);
			islegal = jsonobject.optInt("legal_app_watch");
			QD_LogUtil.i("legal_app_watch: " + islegal);
		} catch (Exception e) {
			e.printStackTrace();
			QD_LogUtil.i("legal_app_watch JSONException: " + e);
		}
		return islegal == 1 ? true : false;
	}

	private List<String> legalappList = new ArrayList<>();
	/**
	 * Reads the "legalapplist" string array from the extrajson of the database row. A missing row
	 * or array gives an empty list, and a parse error keeps whatever was added before it.
	 */
	private List<String> getLegalList(String facID,String typeID,String huID){
		List<String> list = new ArrayList<>();
		DBInfo dbinfo = dbu.getDBInfo(facID, typeID, huID);
		if(dbinfo != null){
			String extrajson = dbinfo.getExtrajson();
			QD_LogUtil.i("extrajson==" + extrajson);
			try {
				JSONObject jsonobject = new JSONObject(extrajson);
				JSONArray jsonarray = jsonobject.optJSONArray("legalapplist");
				QD_LogUtil.i("jsonarray==" + jsonarray);
				if(jsonarray != null) {
					for(int i = 0;i < jsonarray.length();i++) {
						list.add(jsonarray.getString(i));
					}
				}
				QD_LogUtil.i("list==" + list.toString());
			} catch (Exception e) {
				e.printStackTrace();
				QD_LogUtil.i("JSONException: " + e);
			}
		}
		return list;
	}

	/**
	 * Only stopScreenService sets this value, back to 0.
	 */
	private int appStackTop = 0;
	Timer timer = null;
	TimerTask task = null;
	/**
	 * Both values are a 1,000,000 ms (about 16.7 minute) look-back that getTopApp uses, chosen by
	 * isFirst.
	 */
	public long TWENTYSECOND = 1000000L;
	public long THIRTYSECOND = 1000000L;
	/**
	 * Replaces any earlier timer. After 1 s, and then every 1 s, it replies 1 when the top package
	 * is in the legal list and 0 otherwise, which includes a null or "" top package.
	 */
	private void AppStateTopOrBackground() {
		if(timer != null) {
			timer.cancel();
		}

		if(task != null) {
			task.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				String topApp = getTopActivity();
				QD_LogUtil.e("topApp:" + topApp);
				if(legalappList != null){
					QD_LogUtil.e("legalappList:" + legalappList.toString());
				}
				if(legalappList != null && legalappList.contains(topApp)) {
					QD_LogUtil.i("legalappList != null && legalappList.contains(topApp) true");
					replyLegalChange(1);
				} else {
					QD_LogUtil.i("legalappList != null && legalappList.contains(topApp) false");
					replyLegalChange(0);
				}
			}
		};
		timer.schedule(task, 1 * 1000, 1 * 1000);
	}



	private void replyLegalChange(int top) {
		assisApi.replyLEGAL_APP_ON(top);
	}

	/**
	 * Uses the ActivityManager result unless it is null or this package. It then falls back to
	 * usage-stats lookups, but only when the usage-access settings screen exists and usage stats
	 * are readable.
	 */
	private String getTopActivity() {
		String componentName = getTopAppPackageName();
		QD_LogUtil.i("topPackageName:" + componentName);
		if((null == componentName || pac.equals(componentName)) && isNoOption() && isNoSwitch()){
			try{
				if(null != context) {
					componentName = getTopApp();
				}
				componentName = getForegroundApp();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return componentName;
	}

	/**
	 * Up to API 20 it reads the top task. Above that it reads the hidden processState field and
	 * picks the first foreground process whose state is 2, returning its processName. No match
	 * returns null, while a lookup failure returns "".
	 */
	private String getTopAppPackageName(){
		String topPackageName = null;
		if(null == context){
			QD_LogUtil.e("getTopAppPackageName context == null");
			return "";
		}
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(null == activityManager){
			QD_LogUtil.e("ActivityManager == null");
			return "";
		}
		if(Build.VERSION.SDK_INT <= 20){
			QD_LogUtil.e("Build.VERSION.SDK_INT <= 20:" + Build.VERSION.SDK_INT);
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			QD_LogUtil.e("List<RunningTaskInfo> tasks:" + tasks.size());
			if (tasks == null || tasks.isEmpty()){
				QD_LogUtil.i("end return: null");
				return "";
			} else {
				QD_LogUtil.e("List<RunningTaskInfo> tasks:" + tasks.size());
				ComponentName componentInfo = tasks.get(0).topActivity;
				if (null != componentInfo) {
					topPackageName = componentInfo.getPackageName();
					return topPackageName;
				} else {
					QD_LogUtil.e("componentName == null");
				}
			}
		}else{
			QD_LogUtil.e("Build.VERSION.SDK_INT > 20" + Build.VERSION.SDK_INT);
			Field processStateField = null;
			try {
				processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
				QD_LogUtil.e("Build.VERSION.SDK_INT > 20" + Build.VERSION.SDK_INT);
			} catch (Exception e) {
				QD_LogUtil.i("异常抛出 Exception " + e.toString());
				return "";
			}
			List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
			if (appList == null || appList.isEmpty()) {
				QD_LogUtil.i("appList is null or empty");
				return "";
			} else {
				QD_LogUtil.i("appList is ok" + appList.size());
				ActivityManager.RunningAppProcessInfo currentInfo = null;
				int START_TASK_TO_FRONT = 2;
				String pkgName = null;
				for (ActivityManager.RunningAppProcessInfo app : appList) {
					if (null != app && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						Integer state = null;
						try {
							state = processStateField.getInt(app);
						} catch (Exception e) {
							QD_LogUtil.i("RunningAppProcessInfo app : appList Exception" + e.toString());
							return "";
						}
						if (state != null && state == START_TASK_TO_FRONT) {
							currentInfo = app;
							break;
						}
					}
				}
				if (null != currentInfo) {
					QD_LogUtil.i("currentInfo != null");
					pkgName = currentInfo.processName;
				}
				return pkgName;
			}
		}
		QD_LogUtil.i("end return: null");
		return "";
	}

	/**
	 * False below API 21. Otherwise true when some activity handles the usage-access settings
	 * intent.
	 */
	private boolean isNoOption(){
		if(Build.VERSION.SDK_INT < 21){
			return false;
		}
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		Intent intent = new Intent( Settings.ACTION_USAGE_ACCESS_SETTINGS);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * False below API 21. Otherwise true when usage stats from time 0 to now are non-empty, which
	 * requires usage access to be granted.
	 */
	private boolean isNoSwitch(){
		if(Build.VERSION.SDK_INT < 21){
			return false;
		}
		long ts = System.currentTimeMillis();
		UsageStatsManager usageStatsManager = (UsageStatsManager)context.getApplicationContext().getSystemService("usagestats");
		List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,0, ts);
		return !(queryUsageStats == null || queryUsageStats.isEmpty());
	}

	/**
	 * Returns the package with the latest lastTimeUsed in the past two hours (7200000 ms), or null
	 * when there are no stats.
	 */
	private String getForegroundApp(){
		long ts = System.currentTimeMillis();
		UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService("usagestats");
		List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,ts-7200000L,ts);
		if(usageStatsList == null || usageStatsList.isEmpty()){
			return null;
		}
		UsageStats recentStats = null;
		for(UsageStats usageStats:usageStatsList){
			if(recentStats == null || recentStats.getLastTimeUsed() < usageStats.getLastTimeUsed()){
				recentStats = usageStats;
			}
			if(recentStats != null){
				QD_LogUtil.e("getForegroundApp() recentStats:" + recentStats.getPackageName());
			}
		}
		return recentStats.getPackageName();
	}

	public boolean isFirst;
	/**
	 * Sorts the stats by lastTimeUsed, where equal timestamps keep the last entry. It walks newest
	 * first and returns the first package whose mLastEvent is 1. If the field cannot be read, or
	 * no entry has that value, it returns the newest package; an empty result returns null.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
    @TargetApi(value = 9)
  public String getTopApp() {
			String topPackageName = null;
			UsageStatsManager usageStatsManager = (UsageStatsManager)context.getApplicationContext().getSystemService("usagestats");
			long ts = System.currentTimeMillis();
			List<UsageStats> queryUsageStats;
			if(isFirst){
				queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,ts-TWENTYSECOND,ts);
			}else{
				queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,ts-THIRTYSECOND,ts);
			}
			if(queryUsageStats != null) {
				TreeMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				start = System.currentTimeMillis();
				for(UsageStats usageStats : queryUsageStats) {
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				QD_LogUtil.e("isFirst=" + isFirst + ",mySortedMap cost:" + (System.currentTimeMillis() - start));
				if(!mySortedMap.isEmpty()) {
					Iterator<Long> keys = mySortedMap.navigableKeySet().descendingIterator();
					while(keys.hasNext()) {
						UsageStats usageStats1 = mySortedMap.get(keys.next());
						if(mLastEventField == null) {
							try {
								mLastEventField = UsageStats.class.getField("mLastEvent");
							} catch (NoSuchFieldException e) {
								break;
							}
						}
						if(mLastEventField == null) {
							break;
						} else {
							int lastEvent = -1;
							try {
								lastEvent = mLastEventField.getInt(usageStats1);
							} catch (IllegalAccessException e) {
								break;
							}
							// 1: the app's last event was a move to the foreground
							if(lastEvent != 1) {
								continue;
							}
							topPackageName = usageStats1.getPackageName();
							break;
						}
					}
					
					if(topPackageName == null) {
						topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
					}
					QD_LogUtil.e("getTopApp() topPackageName:" + topPackageName);
				}
			}
			
			return topPackageName;
  }

	/**
	 * Assigns the package name to pac only when it is non-empty, but the constructor stores the
	 * returned value directly.
	 */
	private String getPac() {
		String temp = context.getPackageName();
		if(!TextUtils.isEmpty(temp)){
			pac = temp;
		}
		return temp;
	}

	/**
	 * SCREEN_ON is also registered but changes nothing, so a screen that turns on while still
	 * locked stays reported as locked until USER_PRESENT.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 锁屏
			if("android.intent.action.SCREEN_OFF".equals(action)){
				QD_LogUtil.i("锁屏");
				isScreenOpen = 1;
			}
			// 解锁
			else if("android.intent.action.USER_PRESENT".equals(action)){
				QD_LogUtil.i("解锁");
				isScreenOpen = 0;
			}
		}
	};

	/**
	 * While true, every state send goes out even if the value is unchanged. registerScreenReceiver
	 * clears it after the initial send, and unregisterScreenReceiver sets it again.
	 */
	private boolean isfirst = true;
	/**
	 * Takes the initial lock state from the keyguard and sends both states without a change check
	 * before registering, then starts the one-second loop. Each call registers the receiver and
	 * posts the loop again.
	 */
	private void registerScreenReceiver(){
		QD_LogUtil.i("mScreenReceiver is null register");
		//获取解锁状态
		KeyguardManager manager=(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		QD_LogUtil.i("UNLOCK==" + manager.inKeyguardRestrictedInputMode());
		if(manager.inKeyguardRestrictedInputMode()){
			isScreenOpen = 1;
		}else{
			isScreenOpen = 0;
		}
		sendASSISTANT_LOCK_STATE(isScreenOpen);
		sendASSISTANT_ACTIVITY_STATE(isForeground);
		isfirst = false;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(mScreenReceiver, intentFilter);
		stateHanlder.postDelayed(stateRunnable, 1000);
	}

	/**
	 * mScreenReceiver is never null, so this always unregisters when a context exists. If it was
	 * never registered, the platform throws, and stopLink catches that.
	 */
	private void unregisterScreenReceiver(){
		isfirst = true;
		if(mScreenReceiver != null){
			QD_LogUtil.i("mScreenReceiver not null unregister");
			if(context != null){
				QD_LogUtil.i("context not null unregister");
				context.unregisterReceiver(mScreenReceiver);
			}
		}
	}

	/**
	 * Message 1 sends both states, which only go out when they differ from the last sent value.
	 */
	private Handler stateHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				sendASSISTANT_LOCK_STATE(isScreenOpen);
				sendASSISTANT_ACTIVITY_STATE(isForeground);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends message 1 and reposts itself every 1000 ms until stopLink removes it.
	 */
	private Runnable stateRunnable = new Runnable() {

		@Override
		public void run() {
			stateHanlder.sendEmptyMessage(1);
			stateHanlder.postDelayed(this, 1000);
		}

	};

	/**
	 * Example: with a previous value of 0, a new 1 is sent, and the next tick with 1 is skipped.
	 * The last value is always stored, even when assisApi is null.
	 */
	private void sendASSISTANT_LOCK_STATE(int isScreenOpen){
		if(isfirst){
			if(assisApi != null){
				QD_LogUtil.i("isfirst " + isScreenOpen);
				assisApi.replyASSISTANT_LOCK_STATE(isScreenOpen);
			}
		}else{
			if(hadScreenOpen != isScreenOpen){
				QD_LogUtil.i("" + isScreenOpen);
				if(assisApi != null){
					assisApi.replyASSISTANT_LOCK_STATE(isScreenOpen);
				}
			}
		}
		hadScreenOpen = isScreenOpen;
	}

	/**
	 * Same change-only rule as the lock state, applied to the isForeground value passed in.
	 */
	private void sendASSISTANT_ACTIVITY_STATE(int isForeground){
		if(isfirst){
			if(assisApi != null){
				QD_LogUtil.i("isfirst " + isForeground);
				assisApi.replyASSISTANT_ACTIVITY_STATE(isForeground);
			}
		}else{
			if(hadForeground != isForeground){
				QD_LogUtil.i("" + isForeground);
				if(assisApi != null){
					assisApi.replyASSISTANT_ACTIVITY_STATE(isForeground);
				}
			}
		}
		hadForeground = isForeground;
	}
	
}
