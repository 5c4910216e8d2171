/*
 * Connects the phone-side assistant with a head unit over the SSP channel. onRecvRequest decodes
 * each incoming request by funcID, unpacks its SSP-encoded payload and forwards the values to one
 * of two listeners. The reply methods encode results back into SSP packets and send them through
 * the inherited replay. Each request gets a Hashtable holding funcID and flowID; the listener
 * passes it back into the matching reply method, which reads both keys to address its answer.
 * getInstance also registers an A2DP profile proxy, and the Bluetooth address check compares the
 * head unit's reported address with the connected A2DP devices, retrying on background threads
 * under a shared lock.
 */
package com.neusoft.ssp.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.provider.Settings;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.vidageek.mirror.dsl.Mirror;

/**
 * Singleton whose constructor is private, so every caller goes through getInstance. Each
 * getInstance call also retries the A2DP proxy registration until it succeeds.
 */
@SuppressLint("NewApi")
/**
 * 手机助手SSP接口
 *
 */
public class SSP_ASSISTANT_CHERY_API extends SSP_ASSISTANT_BASE_API {

	/**
	 * App ID stamped on most outgoing packets built here; the navigation replies and sendNaviClose
	 * use NAVI_APP_ID instead.
	 */
	private static final String ASSISTANT_APP_ID = "CHERY_ASSISTANT";

	/**
	 * Used only for the NAVI-07 and NAVI-08 packets, so the head unit routes those to its
	 * navigation side rather than to the assistant.
	 */
	private static final String NAVI_APP_ID = "Android_mirror_navi";

	/**
	 * 手机助手请求回调
	 */
	private ASSISTANT_CHERY_RequestListener assistant_listener;

	/**
	 * 提供PLATFORM、LINK_SUCCESS、LINK_WAIT和LINK_ERROR
	 */
	private MAIN_RequestListener main_listener;

	/*** func ID start ***/
	private final static String ASSISTANT_APPLIST = "ASSISTANT-LIST";

	private final static String ASSISTANT_01 = "ASSISTANT-01";  //获取(发送)手机应用列表

	private final static String ASSISTANT_04 = "ASSISTANT-04";  //应用文件数据请求

	private final static String ASSISTANT_05 = "ASSISTANT-05";  //接收（执行）应用图标数据请求

	private final static String ASSISTANT_06 = "ASSISTANT-06";  //应用变化通知

	private final static String ASSISTANT_07 = "ASSISTANT-07";  //告诉手机助手某个应用已关闭（点击退出后通知）

	private final static String ASSISTANT_08 = "ASSISTANT-08";  //执行应用启动

	private final static String ASSISTANT_09 = "ASSISTANT-09";  //应用关闭

	private final static String ASSISTANT_EXIT= "ASSISTANT-EXIT";  //退出中控SSP通道

	private final static String VEHICLEINFO= "VEHICLE-INFO";   //车辆信息

	private final static String ASSISTANT_APPCHANGE = "ASSISTANT-APPCHANGE"; //手机助手有新应用变化

	private final static String PLATFORM= "PLATFORM";  //车机版本信息

	private final static String LINK_SUCCESS= "LINK_SUCCESS";   //SSP连接成功

	private final static String LINK_WAIT= "LINK_WAIT";   //SSP连接已提交等待触发

	private final static String LINK_ERROR= "LINK_ERROR";   //SSP连接失败

	private final static String COMPAREBTADRESS= "CARBTADDRESS";   //收发车载地址

	private final static String COMPARE_RES_OK= "COMPARE_OK";   //车载地址比对结果

	private final static String COMPARE_RES_ERROR= "COMPARE_ERROR";   //车载地址比对结果

	private final static String BTADDRESS= "BTADDRESS";   //收发手机地址

	private final static String HUINFO= "HUINFO";   //车机信息

	private final static String NEEDUPGRADE= "NEEDUPGRADE";   //是否更新

	private final static String FORCE_UPGRADE= "FORCE_UPGRADE";   //强制升级

	private final static String UPG_PKG_COMPLETED= "UPG_PKG_COMPLETED";

	private final static String NAVI_07 = "NAVI-07";  //告诉手机互联导航某个应用已关闭（点击退出后通知）

	private final static String NAVI_08 = "NAVI-08";  //执行应用启动

	private final static String NAVI_09 = "NAVI-09";  //应用关闭

	private static final String ASSISTANT_CARINFOAPPLIST = "ASSISTANT-CARINFOLIST";

	private static final String ASSISTANT_CARINFOAPPCHANGE = "ASSISTANT-CARINFOAPPCHANGE";

	private static final String ASSISTANT_SPINFO_REQ = "SPINFO_REQ";

	private static final String ASSISTANT_SPINFO_RSP = "SPINFO_RSP";

	/*** func ID end ***/

	/**
	 * adapter 对象
	 */
	BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Count of delayed A2DP retries already scheduled for the current compare request.
	 * compareBTAddress answers COMPARE_ERROR once it reaches 12 and resets it to 0 on every final
	 * answer.
	 */
	private int btConnectingTimes = 0;
	/**
	 * Incremented for each new CARBTADDRESS request. Every compareBTThread records the value when
	 * it is created, so a retry left over from an older request can tell that it is stale.
	 */
	private int btCompareGeneration = 0;
	/**
	 * Guards btConnectingTimes, btCompareGeneration and each compareBTAddress run, whether it is
	 * started from onRecvRequest or from a retry thread.
	 */
	private final Object btCompareLock = new Object();
	/**
	 * Becomes true only when getProfileProxy reports success, so setBTListener keeps trying the
	 * registration on every getInstance call until then.
	 */
	private boolean btListenerSet = false;
	/**
	 * A2DP proxy set and cleared by the profile listener below. compareBTAddress answers
	 * COMPARE_ERROR while it is null.
	 */
	BluetoothA2dp a2dp;
	/**
	 * Upper-cased address of the A2DP device most recently examined by compareBTAddress. It is
	 * static, so it can be read without the instance.
	 */
	public static String CARBTADDR;

	/**
	 * profile 对象
	 */
	BluetoothProfile.ServiceListener profile = new BluetoothProfile.ServiceListener() {
		// Called once the proxy requested in setBTListener is bound; the cast holds because only
		// the A2DP profile is requested.
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.v(ASSISTANT_APP_ID, "connected");
			a2dp = (BluetoothA2dp) proxy;
		}

		// Dropping the reference makes later compares answer COMPARE_ERROR until the service
		// connects again.
		public void onServiceDisconnected(int profile) {
			Log.v(ASSISTANT_APP_ID, "disconnected");
			a2dp = null;
		}
	};

	private SSP_ASSISTANT_CHERY_API(String appId) {
		super(appId);
	}

	/**
	 * 单例持有类
	 */ 
	private static class APIHandler {
		/**
		 * Built when APIHandler is first touched, which is the first getInstance call; JVM class
		 * initialization makes this happen exactly once and thread-safely.
		 */
		private static SSP_ASSISTANT_CHERY_API api = new SSP_ASSISTANT_CHERY_API(
				ASSISTANT_APP_ID);
	}

	/**
	 * AppInfoItem将在其他解析方法中被new出来
	 */
	@Override
	public AppInfoItem appInfoItemNew() {
		return new AppInfoItem();
	}

	/**
	 * 获取实例
	 * 
	 * @return SSP_ASSISTANT_CHERY_API的实例
	 */
	public static SSP_ASSISTANT_CHERY_API getInstance() {
		//注册蓝牙profile监听
		APIHandler.api.setBTListener();
		// Registration only starts here and binds asynchronously, so the first caller can receive
		// the instance before a2dp is set.
		return APIHandler.api;
	}

	/**
	 * 设置监听
	 */
	private synchronized void setBTListener(){
		if (!btListenerSet) {
			// getProfileProxy returns false when the bind cannot start, which leaves the flag
			// false for a retry on the next getInstance call. It uses the inherited context field.
			btListenerSet = mAdapter.getProfileProxy(context, profile, BluetoothProfile.A2DP);
		}
	}

	/**
	 * 设置手机助手请求监听
	 * 
	 * @param assistant_listener
	 *            ASSISTANT_CHERY_RequestListener
	 */
	public void setListener(ASSISTANT_CHERY_RequestListener assistant_listener) {
		this.assistant_listener = assistant_listener;
	}
	
	public void setListener(MAIN_RequestListener main_listener) {
		// main_listener receives the LINK_* messages, which onRecvRequest calls without a null
		// check.
		this.main_listener = main_listener;
		
	}

	/**
	 * Runs for every message the base class hands over. All funcID comparisons ignore case, and
	 * any funcID not matched here is passed to the base implementation at the end.
	 */
	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID,
			String[] datas) {
		/**数据本身的解析在此开始，对数据的处理也在此开始*/
		Log.v("xy", "ccccc->datas:" + datas.length);

		for (int i = 0; i < datas.length; i++) {
			Log.v("xy", "ccccc->datas:" + i+ ":" + datas[i]);
		}
		Log.v("xy", "ccccc->appID:" + appID);
		Log.v("xy", "ccccc->funcID:" + funcID);
		Log.v("xy", "ccccc->flowID:" + flowID);

		// A missing assistant_listener drops every request except the LINK_* and PLATFORM
		// messages delivered to main_listener.
		if (appID == null || funcID == null || (assistant_listener == null
				&& !(funcID.equalsIgnoreCase(LINK_SUCCESS) || funcID.equalsIgnoreCase(LINK_WAIT)
				|| funcID.equalsIgnoreCase(LINK_ERROR) || funcID.equalsIgnoreCase(PLATFORM)))) {
			return;
		} else {
			Log.v("xy", "if..................");
			// Carries funcID and flowID to the listener. The listener hands this same object back
			// to the reply methods, which cast it to Hashtable and read both keys to address the
			// answer; individual branches add their parsed parameters under extra keys.
			Hashtable hashtable = new Hashtable<String, Object>();
			hashtable.put("funcID", funcID);
			hashtable.put("flowID", flowID);
			// ASSISTANT-01 is tested on its own, outside the else-if chain below. After
			// notifyAppInfoList the chain still runs, no later branch matches, so the request also
			// reaches the final else and the base onRecvRequest.
			if (funcID.equalsIgnoreCase(ASSISTANT_01)) {

				Log.v("xy", "sspLib appinfo list........start");

				assistant_listener.notifyAppInfoList(hashtable);

				Log.v("xy", "sspLib appinfo list........end");
			}
			if (funcID.equalsIgnoreCase(ASSISTANT_APPLIST)) {

				Log.v("xy", "sspLib new appinfo list........start");

				assistant_listener.notifyNewAppInfoList(hashtable);

				Log.v("xy", "sspLib new appinfo list........end");
			} else if (funcID.equalsIgnoreCase(ASSISTANT_EXIT)) {

				Log.v("xy", "sspLib assistant-exit........start");

				assistant_listener.notifyConnectExit(hashtable);

				Log.v("xy", "sspLib assistant-exit........end");
			} else if (funcID.equalsIgnoreCase(VEHICLEINFO)) {

				Log.v("xy", "sspLib VEHICLE-INFO........start");

				if (datas != null) {
					// Only the first payload element is read, and it is decoded as a single
					// string.
					String datasTmp = datas[0];
					SSPProtocol sp = SSPProtocol.getInstance();
					Object[] args = sp.sspDataGetBaseType_x64(datasTmp,"s");
					Log.v("xy", "objs.len:"+ args.length);
					String value_s = "";
					{
						if (args[0] instanceof String)
						{
							value_s = (String) args[0];
							hashtable.put("info", value_s);
						}
					}
					// An empty decoded value, or a first value that is not a String, skips the
					// listener and only logs.
					if (!"".equals(value_s)) {

						assistant_listener.notifyVEHICLEINFO(hashtable);

					} else {
						Log.v("xy", "appid not has");
					}
				}

				Log.v("xy", "sspLib VEHICLE-INFO........end");
			} else if (funcID.equalsIgnoreCase(ASSISTANT_CARINFOAPPLIST)) {

				Log.v("xy_x64", "sspLib car appinfo list........start_x64");

				assistant_listener.notifyAppCarInfoList(hashtable);

				Log.v("xy_x64", "sspLib car appinfo list........end_x64");
			} else if (funcID.equalsIgnoreCase(ASSISTANT_04)) {

				if (datas != null) {
					String param_s = "";

				// Decodes the requested app ID from the first element. notifyAppFileToCar fires
				// only for a non-empty ID, which is stored under appId.
				String datasTmp = datas[0];
				SSPProtocol sp = SSPProtocol.getInstance();
				Object[] args = sp.sspDataGetBaseType_x64(datasTmp,"s");
				if (args != null) {
					Log.v("xy", "objs.len:"+ args.length);

						if (args[0] instanceof String)
						{
							param_s = (String) args[0];
							hashtable.put("appId", param_s);
						}
				}

				if (!"".equals(param_s)) {

						assistant_listener.notifyAppFileToCar(hashtable);
					} else {
						Log.v("xy", "appid not has");
					}
				}

			} else if (funcID.equalsIgnoreCase(ASSISTANT_05)) {
				Log.e("HOMEJO", "ASSISTANT_05 ssp");

				// Two payload forms are accepted. The first is a tuple of a count and a nested
				// array of app ID strings; if decoding that form throws, the payload is read as a
				// single app ID string.
				if (datas != null) {

				String param_s = "";
				ArrayList<String> appidList = new ArrayList<String>();

				String datasTmp = datas[0];
				SSPProtocol sp = SSPProtocol.getInstance();
				try {

				// On success the hashtable gets size and appIdList. On the fallback path it gets
				// appId instead, so listeners have to check which key is present.
				Object[] args1 = sp.sspDataGetBaseType_x64(datasTmp,"(iv)");
				if (args1 != null) {
					int cont = 0;
					if (args1[0] instanceof Integer) {
						cont = (Integer) args1[0];
						hashtable.put("size", cont);
					}
						Log.e(ASSISTANT_APP_ID, "cont:"+cont);

						// Walks the nested array by index until sspDataIterLoop_x64 returns null.
						// Elements that are not strings are skipped, so the list can be shorter
						// than the declared count.
						Handle_x64 handle = new Handle_x64((String) args1[1]);
						Log.e("HOMEJO", "ASSISTANT_05 ssp");
						int index = 0;

						do
						{
							Object[] objs = sp.sspDataIterLoop_x64(handle, index++, "s");
							if (null != objs)
							{
								Object data = objs[0];

								if(data instanceof String) {
									appidList.add((String) data);
								}
							}
							else
							{
								break;
							}
						} while(true);



					Log.v(ASSISTANT_APP_ID, "appidList.size:" + appidList.size());
					hashtable.put("appIdList",appidList);

					// The decision rests on the declared count, not on the list size. A count of 0
					// suppresses the call even if IDs were decoded, while a count of 3 with two
					// string IDs still notifies with a two-entry list.
					if(cont != 0){
						assistant_listener.notifyAppIconToCar(hashtable);
					}else{
						Log.v(ASSISTANT_APP_ID, "appid not has");
					}

				}
				}catch (Exception e){

					// Fallback for payloads that are not in the (iv) form. Any exception here only
					// prints both stack traces, and no notification is sent.
					try {
						Log.e(ASSISTANT_APP_ID, "trans (iv) error:", e);
					Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "s");
					if (args != null) {
						Log.e(ASSISTANT_APP_ID, "objs.len:" + args.length);

							if (args[0] instanceof String) {
								param_s = (String) args[0];
								hashtable.put("appId", param_s);
							}
					}

					if (!"".equals(param_s)) {

							assistant_listener.notifyAppIconToCar(hashtable);
						} else {
							Log.e(ASSISTANT_APP_ID, "appid not has");
						}
				}catch (Exception ex){
					e.printStackTrace();
						ex.printStackTrace();

					}


				}

				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_08)) {
				// Open requests carry one app ID string. With an empty or non-string value
				// notifyAppOpen is not called, so no ASSISTANT-08 reply follows from this request.
				if (datas != null && datas.length > 0) {
					String param_s = "";

						String datasTmp = datas[0];
						SSPProtocol sp = SSPProtocol.getInstance();
						Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "s");
						if (args != null) {
							Log.v("xy", "objs.len:" + args.length);

							if (args[0] instanceof String) {
								param_s = (String) args[0];
							hashtable.put("appId", param_s);
						}
						}
					if (!"".equals(param_s)) {

						assistant_listener.notifyAppOpen(hashtable);

					} else {
						Log.v("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(NAVI_08)) {
				// Decoded the same way as ASSISTANT-08, but the ID goes to notifyNaviOn; the
				// answer is sent through replyNaviOpenStateToCar.
				if (datas != null && datas.length > 0) {
					String param_s = "";

						String datasTmp = datas[0];
						SSPProtocol sp = SSPProtocol.getInstance();
						Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "s");
						if (args != null) {
							Log.v("xy", "objs.len:" + args.length);

							if (args[0] instanceof String) {
								param_s = (String) args[0];
								Log.v("xy", "navi appId:"+param_s);
								hashtable.put("appId", param_s);
							}
						}

					if (!"".equals(param_s)) {
						assistant_listener.notifyNaviOn(hashtable);
					} else {
						Log.v("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_09)) {

				// Close requests are forwarded without parsing a payload; only funcID and flowID
				// reach the listener.
				assistant_listener.notifyAppMlinkClose(hashtable);

			} else if (funcID.equalsIgnoreCase(NAVI_09)) {

				assistant_listener.notifyNaviOff(hashtable);

			} else if (funcID.equalsIgnoreCase(COMPAREBTADRESS)) {

				Log.v("xy", "sspLib COMPAREBTADRESS........start");

				if (datas != null) {
					String datasTmp = datas[0];
					SSPProtocol sp = SSPProtocol.getInstance();
					Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "s");
					if (args != null) {
						Log.v("xy", "objs.len:" + args.length);

						if (args[0] instanceof String) {
							// Bumping the generation under the lock makes any retry thread from an
							// earlier request see a different value and stop. Resetting the
							// counter gives this request the full 12-retry budget.
							synchronized (btCompareLock) {
								btCompareGeneration++;
								btConnectingTimes = 0;
								compareBTAddress((String) args[0]);
							}
						}
					}
				}

				Log.v("xy", "sspLib COMPAREBTADRESS........end");
			} else if (funcID.equalsIgnoreCase(BTADDRESS)) {
				Log.e("homejo", "sspLib bt address........start");
				// Answers with the phone's own Bluetooth address. The packet is built with flow ID
				// 0, not with the request's flow.
				replyCarBTAddress(flowID);
				Log.e("homejo", "sspLib bt addresst........end");
			} else if(funcID.equalsIgnoreCase(LINK_SUCCESS)){
				// main_listener is null-checked only for PLATFORM, so it must be set before link
				// messages arrive. A string argument selects notifyLinkSuccess(String)
				// and returns early. A missing argument or a parse failure falls through to the
				// no-argument variant.
				Log.v("xy", "sspLib LINK_SUCCESS........start");
				if(datas != null&& datas.length > 0) {
					String datasTmp = datas[0];
                    SSPProtocol sp = SSPProtocol.getInstance();
                    try {
                    Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "s");
                    if (args != null) {
                        Log.v("xy", "objs.len:" + args.length);

                        if (args[0] instanceof String) {
                            String param_s = (String) args[0];
                            main_listener.notifyLinkSuccess(param_s);
                            return;
                        }
                    }
					}catch(Exception e){
                        e.printStackTrace();
                    }
                }

                main_listener.notifyLinkSuccess();

				Log.v("xy", "sspLib LINK_SUCCESS........end");
			} else if(funcID.equalsIgnoreCase(HUINFO)){
				Log.v("xy", "sspLib HUINFO........start");
				if(datas != null&& datas.length > 0) {
                    String param_version = "";
                    String param_factory = "";
                    String param_type = "";
					String param_HUtype = "";
					String param_extar = "";

					// Expects a five-string tuple: version, factory, type, head-unit type and an
					// extra field. A decode exception is printed and leaves all five values empty.
					String datasTmp = datas[0];
					SSPProtocol sp = SSPProtocol.getInstance();
					try {
					Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "(sssss)");
					if (args != null) {
						Log.e(ASSISTANT_APP_ID, "objs.len:" + args.length);
						Object argVersion = args[0];
						Object argFactory = args[1];
						Object argType = args[2];
						Object argHUtype = args[3];
						Object argExtar = args[4];

							if (argVersion instanceof String && argFactory instanceof String && argType instanceof String
								&& argExtar instanceof String) {
							param_version = (String) argVersion;
							hashtable.put("carVersion", param_version);
							param_factory = (String) argFactory;
							hashtable.put("carFactory", param_factory);
							param_type = (String) argType;
							hashtable.put("carType", param_type);
								param_HUtype = (String) argHUtype;
								hashtable.put("carHUtype", param_HUtype);
								param_extar = (String) argExtar;
								hashtable.put("extar", param_extar);

							}
					}
					}catch(Exception e){
					    e.printStackTrace();
                    }

					Log.e("lie", " ssplib carversion--"+param_version+",carfactory--" +
							param_factory+",cartype--" + param_type + ",HUtype--"+ param_HUtype + ",extar--"+param_extar);

					// Only the car type decides whether notifyHUINFO runs. The values are passed
					// as separate arguments, not through the hashtable.
					if (!"".equals(param_type)) {

						assistant_listener.notifyHUINFO(param_version, param_factory, param_type,param_HUtype, param_extar);
					} else {
						Log.e(ASSISTANT_APP_ID, "appid not has");
					}
				}
				Log.v("xy", "sspLib HUINFO........end");
			} else if(funcID.equalsIgnoreCase(PLATFORM)){
				Log.v("xy", "sspLib PLATFORM........start");
				if(datas != null&& datas.length > 0) {
					String param_s = "";
					String datasTmp = datas[0];
					SSPProtocol sp = SSPProtocol.getInstance();
					try {
					// Tries a three-string tuple first and falls back to a single string if that
					// throws; either way only the first value reaches notifyPlatform. The fallback
					// decode runs inside the catch block, so an exception there propagates out of
					// onRecvRequest.
					Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "(sss)");
					if (args != null) {
						Log.e(ASSISTANT_APP_ID, "objs.len:" + args.length);
							Object argType = args[0];
							Object argHUtype = args[1];
							Object argExtar = args[2];

							if (argType instanceof String && argHUtype instanceof String && argExtar instanceof String) {
								param_s = (String) argType;
								hashtable.put("carType", param_s);
								String param_HUtype = (String) argHUtype;
								hashtable.put("HUType", param_HUtype);
								String param_extar = (String) argExtar;
								hashtable.put("extar", param_extar);
							}
					}
					}catch(Exception e){
					    e.printStackTrace();
                        Object[] args = sp.sspDataGetBaseType_x64(datasTmp, "s");

                        if (args != null) {
                            Log.v(ASSISTANT_APP_ID, "objs.len:" + args.length);
                            if (args[0] instanceof String) {
                                param_s = (String) args[0];
                            }
                        }
                    }

					// Unlike the LINK_* branches, this one tolerates a missing main_listener and
					// only logs.
					if (!"".equals(param_s) && main_listener != null) {

						main_listener.notifyPlatform(param_s);
					} else {
						Log.e(ASSISTANT_APP_ID, "appid not has");
					}
				}
				Log.v("xy", "sspLib PLATFORM........end");
			} else if(funcID.equalsIgnoreCase(LINK_WAIT)){
				Log.v("xy", "sspLib LINK_WAIT........start");

				// Carries no payload; only the listener call is made.
				main_listener.notifyLinkWait();

				Log.v("xy", "sspLib LINK_WAIT........end");
			} else if(funcID.equalsIgnoreCase(LINK_ERROR)){
				Log.v("xy", "sspLib LINK_ERROR........start");

				main_listener.notifyLinkError();

				Log.v("xy", "sspLib LINK_ERROR........end");
			}else if (funcID.equalsIgnoreCase(ASSISTANT_SPINFO_REQ)) {
				Log.v("xy", "sspLib notifySPINFO_REQ........start_x64");

				// The request carries no payload. The listener answers through replySPINFO_RSP
				// using this same hashtable.
				assistant_listener.notifySPINFO_REQ(hashtable);

				Log.v("xy", "sspLib notifySPINFO_REQ........end_x64");
			}   else {
				super.onRecvRequest(appID, funcID, flowID, datas);
			}
		}
	}

	/**
	 * 手机应用列表对车返回
	 */
	public void replyAppList(Object object, int result,
			List<AppInfoItem> infoItems) {

		// Casting fails unless object is the hashtable built in onRecvRequest. Its flowID and
		// funcID are echoed so the head unit can match the reply to its request.
		Hashtable hashtable = (Hashtable) object;

		Log.v("xy", "replyAppList start");
		String funcID = (String) hashtable.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:" + funcID);
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();
		// infoItems must not be null; an empty list still produces a reply.
		int loopCount = infoItems.size();
		Log.v("xy", "replyTypeList start loopCount:" + loopCount);

        String strPacket = ""; 
		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 topHandle = sp.sspDataNewArrayType_x64();

		if (loopCount > 0) {
			Log.v("xy", "replyTypeList start SSPProtocol start");
			for (int i = 0; i < loopCount; i++) {
				String appId = infoItems.get(i).appId;
				Log.v("xy", "appId" + appId);
				int typeSspOrMl = infoItems.get(i).typeSspOrMl;
				Log.v("xy", "typeSspOrMl:" + typeSspOrMl);
				String appName = infoItems.get(i).appName;
				Log.v("xy", "appName:" + appName);
				String exeFileName = infoItems.get(i).exeFileName;
				Log.v("xy", "exeFileName:" + exeFileName);
				String version = infoItems.get(i).version;
				Log.v("xy", "version:" + version);

				// Each app becomes a (sisss) tuple of appId, typeSspOrMl, appName, exeFileName and
				// version, appended to one array handle.
				Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(sisss)",appId,typeSspOrMl,appName,exeFileName,version);
				sp.dataAddArrayType_x64(topHandle,dataHandle);
			}

			// The outer layout is (iiv): result, element count, then the array. For two apps with
			// result 0 this encodes 0, 2 and a two-tuple array.
			String strData = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)",result,loopCount,topHandle));
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID, new String[] { strData });


			Log.v("xy", " reply msg: " + strPacket);
		} else {
			// The empty-list path encodes the same layout with count 0 and an empty array.
			String strData = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)",result,loopCount,topHandle));
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID, new String[] { strData });

			Log.v("xy", " LIST = 0 ...reply msg: " + strPacket);
		}

		// replay is the inherited send path that every reply in this class uses.
		replay(strPacket);

	}

	/**
	 * 手机新应用列表对车返回
	 *
	 */
	public void replyNewAppList(Object object, int result,
							 List<AppInfoItem> infoItems) {

		// Same flow as replyAppList, but each tuple is (siissss), with style and protocalID
		// inserted after typeSspOrMl. The field order must match what the head unit decodes.
		Hashtable hashtable = (Hashtable) object;

		Log.v("xy", "replyAppList start");
		String funcID = (String) hashtable.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:" + funcID);
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();
		int loopCount = infoItems.size();
		Log.v("xy", "replyTypeList start loopCount:" + loopCount);

		String strPacket = "";
		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 topHandle = sp.sspDataNewArrayType_x64();

		if (loopCount > 0) {
			Log.v("xy", "replyTypeList start SSPProtocol start");
			for (int i = 0; i < loopCount; i++) {
				String appId = infoItems.get(i).appId;
				Log.v("xy", "appId" + appId);
				int typeSspOrMl = infoItems.get(i).typeSspOrMl;
				Log.v("xy", "typeSspOrMl:" + typeSspOrMl);
				String appName = infoItems.get(i).appName;
				Log.v("xy", "appName:" + appName);
				String exeFileName = infoItems.get(i).exeFileName;
				Log.v("xy", "exeFileName:" + exeFileName);
				String version = infoItems.get(i).version;
				Log.v("xy", "version:" + version);

				String protocalID = infoItems.get(i).protocalID;
				Log.v("xy", "protocalID:" + protocalID);
				int style = infoItems.get(i).style;
				Log.v("xy", "style:" + style);

				Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(siissss)",appId,typeSspOrMl,style,protocalID,appName,exeFileName,version);
				sp.dataAddArrayType_x64(topHandle,dataHandle);
			}

			String strData = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)",result,loopCount,topHandle));
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID, new String[] { strData });


			Log.v("xy", " reply msg: " + strPacket);
		} else {
			String strData = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)",result,loopCount,topHandle));
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID, new String[] { strData });

			Log.v("xy", " LIST = 0 ...reply msg: " + strPacket);
		}

		replay(strPacket);


	}

	/**
	 * Car info application list for response
	 *
	 */
	public void replyCarInfoAppList(Object object, int result,
								 List<AppInfoItem> infoItems) {

		// Variant whose tuples are (sisssss), carrying carPackage and carClass before appName; the
		// outer (iiv) layout is unchanged.
		Hashtable hashtable = (Hashtable) object;

		Log.v("xy_x64", "replyAppList start");
		String funcID = (String) hashtable.get("funcID");
		Log.v("xy_x64", "replyTypeList startfuncID:" + funcID);
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();
		int loopCount = infoItems.size();
		Log.v("xy_x64", "replyTypeList start loopCount:" + loopCount);

		String strPacket = "";
		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 topHandle = sp.sspDataNewArrayType_x64();

		if (loopCount > 0) {
			Log.v("xy_x64", "replyTypeList start SSPProtocol start");
			for (int i = 0; i < loopCount; i++) {
				String appId = infoItems.get(i).appId;
				Log.v("xy_x64", "appId:" + appId);
				int typeSspOrMl = infoItems.get(i).typeSspOrMl;
				Log.v("xy_x64", "typeSspOrMl:" + typeSspOrMl);
				String appName = infoItems.get(i).appName;
				Log.v("xy_x64", "appName:" + appName);
				String exeFileName = infoItems.get(i).exeFileName;
				Log.v("xy_x64", "exeFileName:" + exeFileName);
				String version = infoItems.get(i).version;
				Log.v("xy_x64", "version:" + version);
				String carPackage = infoItems.get(i).carPackage;
				Log.v("xy_x64", "carPackage:" + carPackage);
				String carClass = infoItems.get(i).carClass;
				Log.v("xy_x64", "carClass:" + carClass);
				Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(sisssss)",appId,typeSspOrMl,carPackage,carClass,appName,exeFileName,version);
				sp.dataAddArrayType_x64(topHandle,dataHandle);
			}

			String strData = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)",result,loopCount,topHandle));
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID, new String[] { strData });


			Log.v("xy_x64", " reply msg: " + strPacket);
		} else {
			String strData = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)",result,loopCount,topHandle));
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID, new String[] { strData });

			Log.v("xy_x64", " LIST = 0 ...reply msg: " + strPacket);
		}

		replay(strPacket);

	}


	/**
	 *给车机返回应用文件数据
	 */

	@Override
	public void replyAppFileToCar(Object object, int result, String appID, int fileAllLen, int UnFinishLen, String dataPacketString, String MD5String) {
		Hashtable hashtable = (Hashtable) object;

		Log.v("xy", "replyNewsList start....ssplib");
		String funcID = (String) hashtable.get("funcID");
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();

		String strData = "";
		String strPacket = "";

		SSPProtocol sp = SSPProtocol.getInstance();
		// Sends one chunk as (isiiss): result, app ID, total file length, remaining length, chunk
		// data and MD5. The caller supplies the lengths and the MD5, and nothing here checks them.
		Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(isiiss)",result,appID,fileAllLen,UnFinishLen,dataPacketString,MD5String);
		strData = sp.getStr_x64(dataHandle);
		strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID,
				new String[] { strData });

		Log.v("xy", " reply msg length: " + strPacket.length());
		replay(strPacket);

	}

	/**
	 *给车机返回应用图标列表
	 * result为int，32位
	 */

	@Override
	public void replyAppIconToCar(Object object, int result, List<String> appIdList, List<String> appIconList) {
		// An empty appIdList sends nothing, so the head unit gets no answer to that request. Each
		// ID is paired with the appIconList entry at the same index, so the icon list needs at
		// least as many entries.
		int cont = appIdList.size();
		Log.v("xy", "icon appid size:"+cont);

		if(cont > 0){
			Hashtable hashtable = (Hashtable) object;

			Log.v("xy", "replyAppIconToCar start....ssplib");
			String funcID = (String) hashtable.get("funcID");
			Integer integer = (Integer) hashtable.get("flowID");
			int flowID = integer.intValue();
			String strData = "";
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 topHandle = sp.sspDataNewArrayType_x64();
			for (int i = 0; i < cont; i++) {
				Handle_x64 tmp = sp.sspDataNewBaseType_x64("(ss)",appIdList.get(i),appIconList.get(i));
				sp.dataAddArrayType_x64(topHandle,tmp);

			}
			Log.v("xy", "appIdList.size:"+appIdList.size());
			// The count in the (iiv) header equals the number of tuples in the array.
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(iiv)",result,cont,topHandle);
			Log.v("xy", "appDataList.size:"+appIconList.size());
			strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID,
					new String[] { strData });

			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}

	}

	public void replySPINFO_RSP(Object object, String str_fm_stat,
			String str_am_cpu_info, String str_meminfo, String str_vms) {
		// flowID comes from the request hashtable, but the funcID is fixed to SPINFO_RSP rather
		// than echoing the request's SPINFO_REQ.
		Hashtable hashtable = (Hashtable) object;

		Log.v(ASSISTANT_APP_ID, "replySPINFO_RSP start....ssplib_x64");
		String funcID = (String) hashtable.get("funcID");
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();


		String strData = "";
		SSPProtocol sp = SSPProtocol.getInstance();
		// The four strings are packed in argument order as (ssss).
		Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(ssss)",str_fm_stat,str_am_cpu_info,str_meminfo,str_vms);
		strData = sp.getStr_x64(dataHandle);
		String strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
				ASSISTANT_SPINFO_RSP, new String[] { strData });


		replay(strPacket);

        Log.v(ASSISTANT_APP_ID, "replySPINFO_RSP end....ssplib_x64");
	}

	public void replyAppModifyStateToCar(int result, int appOpMode,
			AppInfoItem appInfoItem) {
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		// Sends only for result 0 with a non-null item. The notice goes out unsolicited with flow
		// ID 0 under ASSISTANT-06 as (isisss), starting with appOpMode.
		if (result == 0 && appInfoItem != null) {
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(isisss)",appOpMode,appInfoItem.appId,appInfoItem.typeSspOrMl,appInfoItem.appName,appInfoItem.exeFileName,appInfoItem.version);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(0, ASSISTANT_APP_ID,
					ASSISTANT_06, new String[] { strData });
			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}
	}

	public void replyNewAppModifyStateToCar(int result, int appOpMode,
									   AppInfoItem appInfoItem) {
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		// Same rule as replyAppModifyStateToCar, but sent as ASSISTANT-APPCHANGE in the (isiissss)
		// layout, with style and protocalID added.
		if (result == 0 && appInfoItem != null) {
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(isiissss)",appOpMode,appInfoItem.appId,appInfoItem.typeSspOrMl,appInfoItem.style,appInfoItem.protocalID,appInfoItem.appName,appInfoItem.exeFileName,appInfoItem.version);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(0, ASSISTANT_APP_ID,
					ASSISTANT_APPCHANGE, new String[] { strData });
			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}
	}

	public void replyCarInfoAppModifyStateToCar(int result, int appOpMode,
										   AppInfoItem appInfoItem) {
		Log.v("xy", "replyCarInfoAppModifyStateToCar start....ssplib");
		// Car-info variant: ASSISTANT-CARINFOAPPCHANGE in the (isisssss) layout, with carPackage
		// and carClass added.
		if (result == 0 && appInfoItem != null) {
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("(isisssss)",appOpMode,appInfoItem.appId,appInfoItem.typeSspOrMl,
					appInfoItem.carPackage,appInfoItem.carClass,appInfoItem.appName,appInfoItem.exeFileName,appInfoItem.version);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(0, ASSISTANT_APP_ID,
					ASSISTANT_CARINFOAPPCHANGE, new String[] { strData });
			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}
	}


	/**
	 * 告诉手机助手指定的app模块已关闭
	 */
	public void  replyAppExitToCar(String appID){
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		// A null or empty ID sends nothing. Otherwise ASSISTANT-07 carries the single ID with flow
		// ID 0.
		if (appID != null && !"".equals(appID) ) {
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("s",appID);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(0, ASSISTANT_APP_ID,
					ASSISTANT_07, new String[] { strData });
			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}

	}

	/***
	 * 告诉手机助手指定的app是否打开
	 * @param object @param result
	 */
	public void replyAppOpenStateToCar(Object object, int result) {

		Hashtable hashtable = (Hashtable) object;
		Log.v("xy", "replyAppStartStateToCar start....ssplib");
		// flowID is read before the result check, so the hashtable must hold it even when result
		// is -1. A result of -1 sends nothing; any other value is returned as ASSISTANT-08 on the
		// request's flow.
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();
		if(result != -1){
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("i",result);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(flowID, ASSISTANT_APP_ID,
					ASSISTANT_08, new String[] { strData });
			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}

	}

	/***
	 * 告诉互联导航某个应用打开了
	 *
	 */
	public void replyNaviOpenStateToCar(Object object, int result) {
		Hashtable hashtable = (Hashtable) object;
		Log.v("xy", "replyNaviOpenStateToCar start....ssplib");
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();
		// Same rule as replyAppOpenStateToCar, but the reply goes out under NAVI_APP_ID as
		// NAVI-08.
		if(result != -1){
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("i",result);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(flowID, NAVI_APP_ID,
					NAVI_08, new String[] { strData });

			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}
	}

	/**
	 * 给车机应用API返回应用后台状态
	 * @param state
	 */
	public void replyAppBackground(int state) {
		Log.v("xy", "replyAppBackground start....ssplib");
		// Negative states are dropped; zero and above go out as APP_BACKGROUND with flow ID 0.
		if(state >=0){
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("i",state);
			String strData = sp.getStr_x64(dataHandle);

			strPacket = DataParser.createData(0, ASSISTANT_APP_ID,
					"APP_BACKGROUND", new String[] { strData });
			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}
	}

	/**
	 * 给车机应用API返回手机通话状态
	 * @param state
	 */
	public void replyCallState(int state) {
		Log.v("xy", "replyCallState start....ssplib");
		// Same filter as replyAppBackground: negative states are dropped, and others go out as
		// CALL_STATE_CHANGE with flow ID 0.
		if(state >=0){
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("i",state);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(0, ASSISTANT_APP_ID,
					"CALL_STATE_CHANGE", new String[] { strData });
			Log.e("homejo", " reply msg length: " + strPacket.length());
			Log.e("homejo", " reply msg for call state: " + strPacket);
			replay(strPacket);
		}
	}

	/**
	 * 返回应用关闭信息
	 */
	public void sendNaviClose(String appId){
		Log.v("xy", "sendNaviClose start....ssplib");
		// Sends NAVI-07 under NAVI_APP_ID with flow ID 0; a null or empty ID sends nothing.
		if (appId != null && !"".equals(appId) ) {
			String strPacket = "";

			SSPProtocol sp = SSPProtocol.getInstance();
			Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("s",appId);
			String strData = sp.getStr_x64(dataHandle);
			strPacket = DataParser.createData(0, NAVI_APP_ID,
					NAVI_07, new String[] { strData });

			Log.v("xy", " reply msg length: " + strPacket.length());
			Log.v("xy", " reply msg: " + strPacket);
			replay(strPacket);
		}

	}



	@Override
	public void replyAppIconToCar(Object object, int result, String appID,
			String appIcon) {
		// Single-icon reply in the (isis) layout: result, app ID, a flag and the icon. The flag is
		// 0 only when appIcon equals the empty string, so a null icon gets flag 1. Unlike the
		// other replies, the packet is addressed with the inherited AppId field.
		Hashtable hashtable = (Hashtable) object;

		Log.v(ASSISTANT_APP_ID, "replyAppIconToCar start....ssplib");
		String funcID = (String) hashtable.get("funcID");
		Integer integer = (Integer) hashtable.get("flowID");
		int flowID = integer.intValue();
		String strData = "";
		String strPacket = "";

		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 dataHandle;
		if ("".equals(appIcon)) {
			dataHandle = sp.sspDataNewBaseType_x64("(isis)",result,appID,0,appIcon);

		} else {
			dataHandle = sp.sspDataNewBaseType_x64("(isis)",result,appID,1,appIcon);

		}
		strData = sp.getStr_x64(dataHandle);
		strPacket = DataParser.createData(flowID, AppId, funcID,
				new String[] { strData });


		Log.v(ASSISTANT_APP_ID, " reply msg length: " + strPacket.length());
		Log.v(ASSISTANT_APP_ID, " reply msg: " + strPacket);
		replay(strPacket);

	}

/*************************************************************************************/
//ssp蓝牙

	private void compareBTAddress(String btAddress){
		// Callers hold btCompareLock. Each call ends in exactly one of two ways: it answers
		// COMPARE_OK or COMPARE_ERROR and resets the counter, or it schedules one retry thread and
		// increments the counter.
		String carBTAddress = null;
		String fromCarBTAddress = btAddress;
		//BluetoothProfile.STATE_DISCONNECTED = 0;
		//BluetoothProfile.STATE_CONNECTING = 1;
		//BluetoothProfile.STATE_CONNECTED = 2;
		//BluetoothProfile.STATE_DISCONNECTING = 3;

		if (btConnectingTimes >= 12) {
			// Retry budget exhausted. From a fresh request, the calls that see counter values 0
			// through 11 each schedule a retry 250 ms later, and the call that sees 12 answers
			// COMPARE_ERROR, after about 3 s of waiting in total.
			btConnectingTimes = 0;
			Log.v(COMPAREBTADRESS, "error:connecting timeout");
			replyCompareError();
			return;
		}
		if (mAdapter != null) {
			// Any A2DP state other than connected is treated as not ready and retried. With no
			// adapter, the state check is skipped and the proxy check below decides.
			int connectionState = mAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
			Log.v(COMPAREBTADRESS, "bt STATE_CONNECTING:"+connectionState);
			if (connectionState == BluetoothProfile.STATE_DISCONNECTED
					|| connectionState == BluetoothProfile.STATE_CONNECTING
					|| connectionState == BluetoothProfile.STATE_DISCONNECTING) {
				btConnectingTimes++;
				// The runnable records btCompareGeneration when it is constructed; because the
				// lock is held, that is the current request's value.
				new Thread(new compareBTThread(fromCarBTAddress)).start();
				return;
			}
		}
        if(a2dp != null) {
           List<BluetoothDevice> devices = a2dp.getConnectedDevices();
           int len = devices.size();
           Log.v(COMPAREBTADRESS, "bt devices length:"+len);

           // A connected profile that lists no device yet also counts as a retry.
           if(len == 0 ) {
               btConnectingTimes++;
               new Thread(new compareBTThread(fromCarBTAddress)).start();
               Log.v(COMPAREBTADRESS, "waiting bt devices");
               return;
           }
           // The first device whose upper-cased address equals the upper-cased address from the
           // car wins, so the comparison ignores case. Null entries are logged and skipped.
           for (BluetoothDevice device: devices) {
               if(device != null) {
                   carBTAddress = device.getAddress();
                   if(carBTAddress != null){
                       carBTAddress = carBTAddress.toUpperCase();
                       // Every examined address is recorded, so after a failed comparison
                       // CARBTADDR holds the last device's address.
                       CARBTADDR = carBTAddress;
                       Log.v(COMPAREBTADRESS, "connected car Address:"+carBTAddress);
                   }

                   if(fromCarBTAddress != null) {
                       fromCarBTAddress = fromCarBTAddress.toUpperCase();
                       Log.v(COMPAREBTADRESS, "from car Address:"+fromCarBTAddress);
                   }

                   if(carBTAddress != null  && carBTAddress.equals(fromCarBTAddress)) {
                       Log.v(COMPAREBTADRESS, "ok");
                       replyCompareOK();
                       btConnectingTimes = 0;
                       return;
                   } else {
                       continue;
                   }
               } else {
                   Log.v(COMPAREBTADRESS, "error: no device");
               }
           }
           // Reached when no device matched, including the case where every entry was null.
           Log.v(COMPAREBTADRESS, "error: not same");
           replyCompareError();
       } else {
           Log.v(COMPAREBTADRESS, "error:disconnect");
           replyCompareError();
       }
       // Reset after both error answers; the OK path resets the counter before returning.
       btConnectingTimes = 0;
	}

	class compareBTThread implements Runnable{
		String btAdd = "";
		/**
		 * Captured at construction, inside compareBTAddress while btCompareLock is held.
		 */
		int generation = btCompareGeneration;

		public compareBTThread(String btadd) {
			btAdd = btadd;
		}

		/**
		 * Interruption only shortens the wait; the compare still runs. The recursive call runs on
		 * this new thread; a retry left from an earlier compare request stops without comparing.
		 */
		public void run(){
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (btCompareLock) {
				if (generation == btCompareGeneration) {
					// Runs under the same lock as onRecvRequest, so a newer request's generation
					// bump is always seen before this check.
					compareBTAddress(btAdd);
				}
			}
		}
	}

	public void replyCarBTAddress(int flowID){
		String address = "";
		
		// Below API 23 the adapter's getAddress is used, with reflection as the fallback. From API
		// 23 on, reflection comes first and the Settings.Secure bluetooth_address value second;
		// both of those paths need the inherited context.
		if(getAndroidSDKVersion() < 23){
			address = mAdapter.getAddress();
			if(address == null){
				address = getBtAddressViaReflection();
			}
			Log.e(ASSISTANT_APP_ID, "BT ADDRESS get not at Android6.0");
		}else{
			// With no context on API 23 or later, address stays the empty string, and that empty
			// value is sent.
			if(context != null){
				address = getBtAddressViaReflection();
				if(address == null){
					address = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
				}
				Log.e(ASSISTANT_APP_ID, "BT ADDRESS get at Android6.0");
			}
		}
		
		Log.e(ASSISTANT_APP_ID, "BT ADDRESS:"+address);
		String strPacket = "";	

		SSPProtocol sp = SSPProtocol.getInstance();
		// A null address is replaced by the fixed string shown before it is encoded as a single
		// string.
		Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("s",address != null?address:"00:00:00:00:00:00");
		String strData = sp.getStr_x64(dataHandle);
		strPacket = DataParser.createData(0, ASSISTANT_APP_ID, BTADDRESS,
				new String[] { strData });
		
		Log.v("xy", " reply msg length: " + strPacket.length());
	    Log.v("xy", " reply msg: " + strPacket);
		replay(strPacket);
	}

	public void replyCompareOK(){
		Log.e(ASSISTANT_APP_ID, "Car BT ADDRESS: OK");
		String strPacket = "";
		// COMPARE_OK carries no payload and uses flow ID 0; replyCompareError builds COMPARE_ERROR
		// the same way.
		strPacket = DataParser.createData(0, ASSISTANT_APP_ID, COMPARE_RES_OK,
				new String[] { });
		replay(strPacket);
	}
	
	public void replyCompareError(){
		Log.e(ASSISTANT_APP_ID, "Car BT ADDRESS: Error");
		String strPacket = "";
		strPacket = DataParser.createData(0, ASSISTANT_APP_ID, COMPARE_RES_ERROR,
				new String[] { });
		replay(strPacket);
	}
	
	public static int getAndroidSDKVersion() {
        int version = 0;
        // replyCarBTAddress compares this value with 23 to choose how to read the address.
        version = Build.VERSION.SDK_INT;
        return version;
    }

	public void replyNeedUpgrade(int result){
		Log.v("xy", "replyNeedUpgrade start....ssplib");
		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("i",result);
		// An IllegalArgumentException from packing or sending is swallowed, so NEEDUPGRADE is not
		// sent and the caller is not told. The encode call above the try is not covered.
		try {
			String strPacket = SSPProtocol.getInstance().getStr_x64(dataHandle);
			String strpacket = DataParser.createData(0, ASSISTANT_APP_ID, NEEDUPGRADE,
					new String[]{strPacket});
			Log.v("xy", " reply msg length: " + strpacket.length());
			Log.v("xy", " reply msg: " + strpacket);
			replay(strpacket);
		}
		catch(IllegalArgumentException e){

		}
	}

	public void replyForce_Upgrade(int forceReplyscenes){
		Log.v("SSP_ASSISTANT_CHERY_API_BY_WQ", "replyForce_Upgrade start....ssplib");
		SSPProtocol sp = SSPProtocol.getInstance();
		// There is no catch here, so encoding or send failures propagate to the caller.
		Handle_x64 dataHandle = sp.sspDataNewBaseType_x64("i",forceReplyscenes);
		String strPacket = SSPProtocol.getInstance().getStr_x64(dataHandle);
		String strpacket = DataParser.createData(0, ASSISTANT_APP_ID, FORCE_UPGRADE,
				new String[] { strPacket });
		Log.v("SSP_ASSISTANT_CHERY_API_BY_WQ", "replyForce_Upgrade reply msg length: " + strpacket.length());
		replay(strpacket);
	}

	public void replyUpg_pkg_completed(){
		try {
			Log.e("SSP_ASSISTANT_CHERY_API_BY_WQ", "replyUpg_pkg_completed sspLib  ok........start");
			String strpacket = DataParser.createData(0, ASSISTANT_APP_ID, UPG_PKG_COMPLETED,
					new String[] { });
			Log.v("SSP_ASSISTANT_CHERY_API_BY_WQ", "replyUpg_pkg_completed reply msg: " + strpacket);
			replay(strpacket);
			Log.e("SSP_ASSISTANT_CHERY_API_BY_WQ", "replyUpg_pkg_completed sspLib  ok........end");
		}
		catch(IllegalArgumentException e){
			Log.e("SSP_ASSISTANT_CHERY_API_BY_WQ", "replyUpg_pkg_completed not sent: " + e);
			// Logged and rethrown, so the caller still sees the failure.
			throw e;
		}
	}

	public String getBtAddressViaReflection() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Reads the adapter's non-public mService field through Mirror. The field read and the
		// later invoke are both inside the try.
		try {
		Object bluetoothManagerService = new Mirror().on(bluetoothAdapter).get().field("mService");
		if (bluetoothManagerService == null) {
			Log.w("SSP_ASSISTANT_CHERY_API_BY_WQ", "couldn't find bluetoothManagerService");
			return null;
		}
			Object address = new Mirror().on(bluetoothManagerService).invoke().method("getAddress").withoutArgs();
			// Returns null when mService is absent, when getAddress yields null or a non-string,
			// or when any reflective step throws.
			if (address != null && address instanceof String) {
				Log.w("SSP_ASSISTANT_CHERY_API_BY_WQ", "using reflection to get the BT MAC address: " + address);
				return (String) address;
			} else {
				Log.w("SSP_ASSISTANT_CHERY_API_BY_WQ", "using reflection to get the BT MAC address: == null ");
				return null;
			}
		} catch (Exception e) {

			Log.e("SSP_ASSISTANT_CHERY_API_BY_WQ","SSP_MAIN_API getBtAddressViaReflection exception:"+e.toString());
		}
		return null;
	}
}
