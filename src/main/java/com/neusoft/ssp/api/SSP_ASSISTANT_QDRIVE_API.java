/*
 * Links the phone to a car head unit over the SSP assistant channel. onRecvRequest decodes each
 * incoming car message by its function ID, unpacks the payload with SSPProtocol and passes the
 * values to the registered ASSISTANT_QDRIVE_RequestListener. The reply and send methods pack
 * answers with SSPProtocol, wrap them with DataParser.createData and hand them to replay. The
 * Hashtable built for each request carries funcID and flowID, and many reply methods read both
 * back from their params object, so the listener has to hand that same table back. Bluetooth
 * address replies and the A2DP address comparison share the adapter, the a2dp proxy and a retry
 * counter guarded by a generation number, while car log files arrive as numbered base64 chunks
 * that are joined in a shared buffer and posted as JSON through a Volley queue.
 */
package com.neusoft.ssp.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.vidageek.mirror.dsl.Mirror;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * qdrive助手适配
 */
@SuppressLint("NewApi")
public class SSP_ASSISTANT_QDRIVE_API extends SSP_ASSISTANT_BASE_API {

    /**
     * Default app ID: setAppId falls back to it for any ID outside appIds, and several replies
     * send under this literal value directly.
     */
    public static final String ASSISTANT_APP_ID = "QDRIVE_ASSISTANT";

    /**
     * Function IDs are matched against the incoming funcID with equalsIgnoreCase in onRecvRequest,
     * or used as the funcID of outgoing messages. ASSISTANT_06, ASSISTANT_07 and
     * ASSISTANT-APPCHANGE are only sent, ASSISTANT_08 is received and answered under the same ID,
     * and btaddressreq is answered with btaddressrsp.
     */
    private static final String ASSISTANT_01 = "ASSISTANT-01";           //经典mlink应用列表请求
    private static final String ASSISTANT_LIST = "ASSISTANT-LIST";       //新增应用列表请求
    private static final String ASSISTANT_04 = "ASSISTANT-04";
    private static final String ASSISTANT_05 = "ASSISTANT-05";           //app icon请求
    private static final String ASSISTANT_06 = "ASSISTANT-06";
    private static final String ASSISTANT_07 = "ASSISTANT-07";
    private static final String ASSISTANT_08 = "ASSISTANT-08";
    private static final String ASSISTANT_09 = "ASSISTANT-09";
    private static final String BT_ADRESS_S = "btaddressreq";
    private static final String BT_ADRESS_C = "btaddressrsp";
    private static final String ASSISTANT_APPCHANGE = "ASSISTANT-APPCHANGE";        //app列表变更请求

    /**
     * Each request ID here has a matching reply ID: phonedatetimereq is answered by replyPhoneData
     * and CONFIG_SWITCH_REQ by replyVRSwitch.
     */
    private static final String TIME_REQ = "phonedatetimereq";
    private static final String TIME_RSP = "phonedatetimersp";
    private static final String AUTH = "auth";
    private static final String PHONE_READY_S = "phoneready";
    private static final String PHONE_INITOK_S = "phoneinitok";
    private static final String SSP_HOME = "ssphome";
    private static final String CONFIG_SWITCH_REQ = "CONFIG_SWITCH_REQ";
    private static final String CONFIG_SWITCH_RSP = "CONFIG_SWITCH_RSP";


    /**
     * For log upload the car sends the ready and rsp messages, and the phone sends req for each
     * chunk and succ once the upload ends.
     */
    private static final String ASSISTANT_EXIT = "ASSISTANT-EXIT";       //退出连接
    private static final String UPLOAD_LOGFILES_READY = "upload_logfiles_ready";
    private static final String UPLOAD_LOGFILES_REQ = "upload_logfiles_req";
    private static final String UPLOAD_LOGFILES_REP = "upload_logfiles_rsp";
    private static final String UPLOAD_LOGFILES_SUCC = "upload_logfiles_succ";

    private static final String Calendar_Phone_time = "CalendarPhoneTime";
    private static final String AUTH_OK = "authok";
    /**
     * BTADDRESS is used both as the incoming request and as the funcID of the reply from
     * replyCarBTAddressMain, unlike the btaddressreq and btaddressrsp pair.
     */
    private static final String BTADDRESS = "BTADDRESS";
    private static final String WIFIADDRESS = "WIFIADDRESS";
    private static final String ASSISTANT_QUIT = "ASSISTANT_QUIT";
    private static final String APP_START = "startapp";
    private static final String SUBAPP_PKGMD5 = "SUBAPP_PKGMD5";
    private static final String LEGAL_APP_ON = "LEGAL_APP_ON";

    private static final String ASSISTANT_BACK = "ASSISTANT_BACK";
    private static final String ASSISTANT_LOCK_STATE = "ASSISTANT_LOCK_STATE";
    private static final String ASSISTANT_ACTIVITY_STATE = "ASSISTANT_ACTIVITY_STATE";
    private static final String BTDISCONNECT = "BTDISCONNECT";

    private static final String VEHICLEINFO = "VEHICLE-INFO";
    private static final String NEEDUPGRADE = "NEEDUPGRADE";
    private static final String FORCE_UPGRADE = "FORCE_UPGRADE";
    private static final String UPG_PKG_COMPLETED = "UPG_PKG_COMPLETED";

    private static final String BOX_EXIT = "BOX_EXIT";
    /**
     * The car sends its own Bluetooth address under this ID, and the outcome of compareBTAddress
     * goes back as COMPARE_OK or COMPARE_ERROR.
     */
    private static final String COMPAREBTADRESS = "CARBTADDRESS";
    private static final String ASSISTANT_CARINFOAPPCHANGE = "ASSISTANT-CARINFOAPPCHANGE"; //车联车载网app变更请求
    private static final String ASSISTANT_CARINFOAPPLIST = "ASSISTANT-CARINFOLIST"; //车联车载网app列表请求
    private static final String MIRROR_QDRIVE = "MIRROR_QDRIVE";
    private static final String ASSISTANT_STATE = "ASSISTANT_STATE";
    private static final String notify_piracy = "notify_piracy";
    private static final String reply_piracy = "reply_piracy"; //通知手机端盗版


    /**
     * The HUINFO payload supplies the factory, type and host values that the log upload JSON later
     * carries.
     */
    private static final String HUINFO = "HUINFO";
    private static final String platform = "platform";

    /**
     * The car asks with SPINFO_REQ, and replySPINFO_RSP answers under SPINFO_RSP instead of
     * echoing the request's funcID.
     */
    private static final String ASSISTANT_SPINFO_REQ = "SPINFO_REQ";    //车机请求车机版本号
    private static final String ASSISTANT_SPINFO_RSP = "SPINFO_RSP";    //手机返回车机版本号


    //仅支持以下6种做手机互联验证
    private static String[] appIds = new String[]{ "CHERY_ASSISTANT", "CAN_ASSISTANT",
            "GEELY_ASSISTANT", "GAC_ASSISTANT", "FOTON_ASSISTANT", "QDCOMM_ASSISTANT" };



    private static final String TAG = "QDrive_ssplib";

    /**
     * Captured once when the instance is created. On a device without Bluetooth the platform
     * returns null here, and compareBTAddress checks for that before using it.
     */
    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Lazily created singleton. getInstance is the only place that creates it, and IsCurAppId
     * reads it directly.
     */
    private static SSP_ASSISTANT_QDRIVE_API api = null;

    /**
     * Upper-cased address of the last A2DP device that compareBTAddress examined. It is static and
     * public, so other code can read the car's address after a comparison.
     */
    public static String CARBTADDR = null;

    /**
     * False when setAppId accepted one of the listed appIds, and true when it fell back to the
     * default ID.
     */
    private boolean isQDrive = true;

    private ASSISTANT_QDRIVE_RequestListener assistant_listener;

    /**
     * btConnectingTimes counts the 250 ms retries of one comparison and is capped at 12.
     * btCompareGeneration goes up with each new CARBTADDRESS request, so pending retry threads
     * from an older request can see that they are stale. Both fields are changed only while
     * holding the instance lock.
     */
    private int btConnectingTimes = 0;
    private int btCompareGeneration = 0;

    private static final String COMPARE_RES_OK = "COMPARE_OK";
    private static final String COMPARE_RES_ERROR = "COMPARE_ERROR";

    private static final String LINK_SUCCESS = "LINK_SUCCESS";



    /**
     * Private, so instances come only from getInstance. The app ID goes to the base constructor,
     * which sets the initial AppId.
     */
    private SSP_ASSISTANT_QDRIVE_API(String appID) {
        super(appID);
        Log.e(TAG, "SSP_ASSISTANT_QDRIVE_API(String appID) 私有构造函");
    }

    @Override
    public void setAppId(String appID) {
        // For example, "GEELY_ASSISTANT" is in appIds, so it is kept and isQDrive becomes false.
        // Any other ID, including null or "", is replaced by QDRIVE_ASSISTANT and isQDrive becomes
        // true.
        if (CoverAppId(appID)) {
            Log.e(TAG, "set new appid");
            this.AppId = appID;
            isQDrive = false;
        } else {
            this.AppId = ASSISTANT_APP_ID;
            isQDrive = true;
        }
    }

    /**
     * Returns true only when appID is non-empty and exactly equal to the singleton's current
     * AppId. It reads api without going through getInstance, so the singleton must already exist.
     */
    public static boolean IsCurAppId(String appID) {
        if (appID != null && !"".equals(appID)) {
            Log.e(TAG, "APIHandler.api.AppId:" + api.AppId);
            if (appID.equals(api.AppId)) {
                Log.e(TAG, "current appid");
                return true;
            }
        }
        return false;
    }

    /**
     * 判断appID是否在appIds列表中
     */
    public static boolean CoverAppId(String appID) {
        // Exact, case-sensitive linear scan over the six IDs in appIds. Null or empty input
        // returns false without scanning.
        if (appID != null && !"".equals(appID)) {
            for (int i = 0; i < appIds.length; i++) {
                Log.e(TAG, "converAppId[i]:" + appIds[i]);
                if (appID.equals(appIds[i])) {
                    Log.e(TAG, "cover this appid:" + appID);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setContext(Context context1) {
        // The base class stores the context first, so that setBTListener passes the new context to
        // getProfileProxy. The proxy itself arrives later through profile's onServiceConnected.
        super.setContext(context1);
        Log.e(TAG, "setContext(Context context) ......setBTListener");
        setBTListener();
    }


    @Override
    public AppInfoItem appInfoItemNew() {
        return new AppInfoItem();
    }

    /**
     * Not synchronized. The first call builds the instance with the default app ID and requests
     * the A2DP proxy using whatever context the base class holds at that moment. Later calls
     * return the same object.
     */
    public static SSP_ASSISTANT_QDRIVE_API getInstance() {
        if (api == null) {
            Log.e(TAG, "SSP_ASSISTANT_QDRIVE_API getInstance()");
            api = new SSP_ASSISTANT_QDRIVE_API(ASSISTANT_APP_ID);
            api.setBTListener();
        }
        return api;
    }

    private void setBTListener() {
        Log.e(TAG, "setBTListener:context:" + context);
        // Asynchronous: the proxy is delivered later to the profile listener, which stores it in
        // a2dp.
        mAdapter.getProfileProxy(context, profile, BluetoothProfile.A2DP);
    }


    public void setListener(ASSISTANT_QDRIVE_RequestListener listener) {
        assistant_listener = listener;
    }

    /**
     * Goes through getInstance, so calling it may create the singleton. assisService comes from
     * the base class.
     */
    private static IBinder getServer() {
        return SSP_ASSISTANT_QDRIVE_API.getInstance().assisService;
    }

    @Override
    protected void onRecvRequest(String appID, String funcID, int flowID,
                                 String[] datas) {
        // datas.length is read before any null check here, so callers have to pass a non-null
        // array.
        Log.e(TAG, "ccccc->datas:" + datas.length);
        for (int i = 0; i < datas.length; i++) {
            Log.e(TAG, "ccccc->datas:" + i + ":" + datas[i]);
        }
        Log.e(TAG, "ccccc->appID:" + appID);
        Log.e(TAG, "ccccc->funcID:" + funcID);
        Log.e(TAG, "ccccc->flowID:" + flowID);

        String car_funcID = null;
        // With no listener, or with a null appID or funcID, the message is dropped entirely, and
        // it does not reach the base class handler either.
        if (assistant_listener != null && appID != null && funcID != null) {
            Log.e(TAG, "if..................");
            // A fresh table is built for each message. Listeners hand it back as params to the
            // reply methods, which read funcID and flowID from it, and some branches also add
            // decoded fields such as ip or appId.
            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
            car_funcID = funcID;
            hashtable.put("funcID", car_funcID);
            hashtable.put("flowID", flowID);

            if (car_funcID.equalsIgnoreCase(ASSISTANT_EXIT)) {
                this.assistant_listener.notifyConnectExit(hashtable);

            } else if (car_funcID.equalsIgnoreCase(AUTH)) {
                if (null != datas && datas.length > 0) {
                    String authID = "", authkey = "", extra = "", md5 = "", sign = "";
                    try {
                        // Five strings are expected. If any slot is not a String, all five stay
                        // empty, and a decode exception is only printed. After that, only a
                        // non-empty md5 lets the request reach notifyAuth.
                        Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(datas[0], "(sssss)");

                        Log.e(TAG, "objs.len:" + objs.length);

                        if (objs[0] instanceof String && objs[1] instanceof String
                                && objs[2] instanceof String && objs[3] instanceof String
                                && objs[4] instanceof String) {
                            authID = (String) objs[0];
                            authkey = (String) objs[1];
                            extra = (String) objs[2];
                            md5 = (String) objs[3];
                            sign = (String) objs[4];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!"".equals(md5)) {
                        assistant_listener.notifyAuth(authID, authkey, extra, md5,
                                sign);
                    } else {
                        Log.e(TAG, "appid not has");
                    }
                }

            } else if (car_funcID.equalsIgnoreCase(BTDISCONNECT)) {
                Log.e(TAG, "BT DISCONNECT");
                this.assistant_listener.notifyBTDisconnect(hashtable);

            } else if (car_funcID.equalsIgnoreCase(SSP_HOME)) {
                Log.e(TAG, "SSP HOME");
                this.assistant_listener.notifySSPHome(hashtable);

            } else if (car_funcID.equalsIgnoreCase(BTADDRESS)) {
                Log.e("homejo", "sspLib bt address........start");
                // Answered at once without the listener. The reply goes out with flow 0 under
                // BTADDRESS and ignores the incoming flowID.
                replyCarBTAddressMain(flowID);
                Log.e("homejo", "sspLib bt addresst........end");

            } else if (car_funcID.equalsIgnoreCase(LINK_SUCCESS)) {
                // LINK_SUCCESS is only logged: nothing is notified and nothing is sent back.
                Log.e("homejo", "sspLib LINK_SUCCESS........start");
                Log.e("homejo", "sspLib LINK_SUCCESS........end");
            } else if (car_funcID.equalsIgnoreCase(COMPAREBTADRESS)) {
                Log.e("homejo", "sspLib COMPAREBTADRESS........start");
                if (datas != null) {
                    String xmlcontent = datas[0];
                    // The payload is one string holding the car's Bluetooth address. Matching is
                    // done later, ignoring case.
                    Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xmlcontent, "s");

                    Log.v("xy", "objs.len:" + objs.length);

                    if (objs[0] instanceof String) {
                        // A new request restarts the count and ends the retries of an earlier one.
                        synchronized (this) {
                            btCompareGeneration++;
                            btConnectingTimes = 0;
                            // Runs on the receiving thread inside the lock. It may schedule
                            // compareBTThread retries, which capture the generation just set.
                            compareBTAddress((String) objs[0]);
                        }
                    }
                }
                Log.e("homejo", "sspLib COMPAREBTADRESS........end");

            } else if (car_funcID.equalsIgnoreCase(WIFIADDRESS)) {
                Log.e(TAG, "WIFI ADDRESS");
                if (datas != null) {
                    String xmlcontent = datas[0];
                    String ip = "";
                    // Only a non-empty string reaches notifyWifiAddress, stored under the key
                    // "ip". A non-string slot leaves ip empty, so the message is only logged.
                    Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xmlcontent, "s");

                    Log.e(TAG, "objs.len:" + objs.length);

                    if (objs[0] instanceof String) {
                        ip = (String) objs[0];
                        hashtable.put("ip", ip);
                    }

                    if (!"".equals(ip)) {
                        this.assistant_listener.notifyWifiAddress(hashtable);
                    } else {
                        Log.e(TAG, "appid not has");
                    }
                }


            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_BACK)) {
                Log.e(TAG, "UH come back");
                this.assistant_listener.notifyConnectBack(hashtable);

            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_QUIT)) {
                Log.e(TAG, "UH go back");
                this.assistant_listener.notifyConnectQuit(hashtable);

            } else if (car_funcID.equalsIgnoreCase(VEHICLEINFO)) {
                Log.v("xy", "sspLib VEHICLE-INFO........start");

                if (datas != null) {
                    String xmlcontent = datas[0];
                    String info = "";
                    // Same single-string pattern as WIFIADDRESS: the text is stored under "info",
                    // and notifyVEHICLEINFO is called only when it is non-empty.
                    Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xmlcontent, "s");

                    Log.v("xy", "objs.len:" + objs.length);

                    if (objs[0] instanceof String) {
                        info = (String) objs[0];
                        hashtable.put("info", info);
                    }

                    if (!"".equals(info)) {
                        this.assistant_listener.notifyVEHICLEINFO(hashtable);
                    } else {
                        Log.v("xy", "appid not has");
                    }
                }

                Log.v("xy", "sspLib VEHICLE-INFO........end");
            } else if (car_funcID.equalsIgnoreCase(HUINFO)) {
                Log.v("xy", "sspLib HUINFO........start");
                if (null != datas && datas.length > 0) {
                    String carVersion="",carFactory = "", carType = "", carHUtype = "", extar = "";
                    try {
                        // Five strings: version, factory, type, head-unit type and extra. Besides
                        // going into the table, the factory, type and head-unit values are copied
                        // to vehicleFactory, vehicleType and host, which the log upload JSON uses
                        // later.
                        Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(datas[0], "(sssss)");

                        Log.e("QDRIVE_ASSISTANT", "objs.len:" + objs.length);

                        if (objs[0] instanceof String && objs[1] instanceof String
                                && objs[2] instanceof String && objs[4] instanceof String) {
                            carVersion = (String) objs[0];
                            hashtable.put("carVersion", carVersion);
                            carFactory = (String) objs[1];
                            hashtable.put("carFactory", carFactory);
                            carType = (String) objs[2];
                            hashtable.put("carType", carType);
                            carHUtype = (String) objs[3];
                            hashtable.put("carHUtype", carHUtype);
                            extar = (String) objs[4];
                            hashtable.put("extar", extar);
                            vehicleFactory = carFactory;
                            vehicleType = carType;
                            host = carHUtype;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("lie", " ssplib carversion--" + carVersion + ",carfactory--" + carFactory + ",cartype--" + carType + ",HUtype--" + carHUtype + ",extar--" + extar);
                    // The values are passed as arguments rather than through the table, and only a
                    // non-empty carType triggers the notification.
                    if (!"".equals(carType)) {
                        this.assistant_listener.notifyHUINFO(carVersion, carFactory, carType, carHUtype, extar);
                    } else {
                        Log.e("QDRIVE_ASSISTANT", "appid not has");
                    }

                }
                Log.v("xy", "sspLib HUINFO........end");

            } else if (car_funcID.equalsIgnoreCase(platform)) {
                if (null != datas && datas.length > 0) {
                    String appcarType = "", HUType = "", extar = "";
                    try {
                        // Three strings: car type, head-unit type and extra. notifyPlayform runs
                        // only when the first one is non-empty, and it gets both the table and the
                        // separate values.
                        Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(datas[0], "(sss)");

                        Log.e(TAG, "objs.len:" + objs.length);

                        if (objs[0] instanceof String && objs[1] instanceof String
                                && objs[2] instanceof String) {
                            appcarType = (String) objs[0];
                            hashtable.put("carType", appcarType);
                            HUType = (String) objs[1];
                            hashtable.put("HUType", HUType);
                            extar = (String) objs[2];
                            hashtable.put("extar", extar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!"".equals(appcarType)) {
                        this.assistant_listener.notifyPlayform(hashtable, appcarType, HUType, extar);
                    } else {
                        Log.e(TAG, "appid not has");
                    }
                }

            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_01)) {
                Log.e(TAG, "sspLib appinfo list........start");

                // No payload is read. The reply methods, for example replyAppList, reuse the
                // funcID stored in this table, so the answer goes out under the same ID the car
                // asked with.
                this.assistant_listener.notifyAppInfoList(hashtable);

                Log.e(TAG, "sspLib appinfo list........end");
            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_LIST)) {
                Log.v("xy", "sspLib new appinfo list........start");

                this.assistant_listener.notifyNewAppInfoList(hashtable);

                Log.v("xy", "sspLib new appinfo list........end");
            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_04)) {
                if (datas != null) {
                    String xmlcontent = datas[0];
                    String appId = "";
                    // The single appId goes to notifyAppFileToCar under "appId", and
                    // replyAppFileToCar answers with the table's funcID and flowID.
                    Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xmlcontent, "s");

                    Log.e(TAG, "objs.len:" + objs.length);

                    if (objs[0] instanceof String) {
                        appId = (String) objs[0];
                        hashtable.put("appId", appId);
                    }

                    if (!"".equals(appId)) {
                        this.assistant_listener.notifyAppFileToCar(hashtable);
                    } else {
                        Log.e(TAG, "appid not has");
                    }
                }
            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_05)) {
                Log.e("HOMEJO", "ASSISTANT_05 ssp");
                if (datas != null) {
                    String xmlcontent = datas[0];
                    Object[] objs = null;

                    SSPProtocol SSPProtocol = com.neusoft.ssp.protocol.SSPProtocol.getInstance();
                    try {
                        // The payload is first read as a count plus an array handle. For example,
                        // with cont 3 the loop reads elements 0 to 2, each as a string. A null
                        // element stops the loop early, so appIdList can be shorter than "size".
                        // If this decode returns null or throws, the payload is read again as a
                        // single appId string.
                        objs = SSPProtocol.sspDataGetBaseType_x64(xmlcontent, "(iv)");

                        if (objs != null) {
                            int cont = 0;
                            if (objs[0] instanceof Integer) {
                                cont = (Integer) objs[0];
                                hashtable.put("size", cont);
                            }
                            Log.e("QDRIVE_ASSISTANT", "cont:" + cont);
                            Handle_x64 appHdl2 = new Handle_x64((String) objs[1]);
                            Log.e("HOMEJO", "ASSISTANT_05 ssp");

                            List<String> appidList = new ArrayList<String>();
                            for (int i = 0; i < cont; i++) {
                                objs = SSPProtocol.sspDataIterLoop_x64(
                                        appHdl2, i, "s");
                                if (objs == null) {

                                    Log.e("ssplibdev", "null");
                                    break;
                                }
                                Log.e("ssplibdev", objs.toString());

                                if (objs[0] instanceof String) {
                                    Log.e("ssplibdev", "s:" + (String) objs[0]);
                                    appidList.add((String) objs[0]);
                                }
                            }

                            Log.v("QDRIVE_ASSISTANT", "appidList.size:" + appidList.size());
                            hashtable.put("appIdList", appidList);

                            // A count of 0 sends nothing to the listener, even though the empty
                            // list is already in the table.
                            if (cont != 0) {
                                this.assistant_listener.notifyAppIconToCar(hashtable);
                            } else
                                Log.v("QDRIVE_ASSISTANT", "appid not has");
                        } else {
                            Log.v("HOMEJO", "Object[] objs is null");
                            try {
                                objs = SSPProtocol.sspDataGetBaseType_x64(xmlcontent, "s");
                                if (objs != null) {
                                    Log.e("QDRIVE_ASSISTANT", "objs1.len:" + objs.length);
                                    String appId = "";
                                    if (objs[0] instanceof String) {
                                        appId = (String) objs[0];
                                        hashtable.put("appId", appId);
                                    }

                                    if (!"".equals(appId)) {
                                        this.assistant_listener.notifyAppIconToCar(hashtable);
                                    } else {
                                        Log.e("QDRIVE_ASSISTANT", "appid not has");
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // The fallback to a single string lets one funcID serve both the list form
                        // and the single-app form of the icon request. If that decode fails too,
                        // both exceptions are printed and nothing is notified.
                        try {

                            Log.e("QDRIVE_ASSISTANT", "trans (iv) error:", e);
                            objs = SSPProtocol.sspDataGetBaseType_x64(xmlcontent, "s");
                            if (objs != null) {
                                Log.e("QDRIVE_ASSISTANT", "objs.len:" + objs.length);
                                String appId = "";
                                if (objs[0] instanceof String) {
                                    appId = (String) objs[0];
                                    hashtable.put("appId", appId);
                                }

                                if (!"".equals(appId)) {
                                    this.assistant_listener.notifyAppIconToCar(hashtable);
                                } else {
                                    Log.e("QDRIVE_ASSISTANT", "appid not has");
                                }
                            }
                        } catch (Exception e1) {
                            e.printStackTrace();
                            e1.printStackTrace();
                        }
                    }
                }
            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_08)) {
                if (datas != null) {
                    String xmlcontent = datas[0];
                    String appId = "";
                    // Opens one app: a non-empty appId goes to notifyAppOpen, and
                    // replyAppOpenStateToCar answers under the same funcID.
                    Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xmlcontent, "s");

                    Log.e(TAG, "objs.len:" + objs.length);

                    if (objs[0] instanceof String) {
                        appId = (String) objs[0];
                        hashtable.put("appId", appId);
                    }

                    if (!"".equals(appId)) {
                        this.assistant_listener.notifyAppOpen(hashtable);
                    } else {
                        Log.e(TAG, "appid not has");
                    }
                }

            } else if (car_funcID.equalsIgnoreCase(ASSISTANT_09)) {
                // No payload: the listener gets only funcID and flowID.
                this.assistant_listener.notifyAppMlinkClose(hashtable);

            } else if (car_funcID.equalsIgnoreCase(BT_ADRESS_S)) {
                Log.e(TAG, "sspLib bt address........start");
                // Unlike the BTADDRESS branch, this answer echoes the request's flowID and carries
                // a found or not-found flag.
                replyCarBTAddress(flowID);
                Log.e(TAG, "sspLib bt addresst........end");


            } else if (car_funcID.equalsIgnoreCase(TIME_REQ)) {
                // No table is passed on. The listener answers through replyPhoneData, which takes
                // its own flow ID argument.
                this.assistant_listener.notifyPhoneData();
            }else if (car_funcID.equalsIgnoreCase(CONFIG_SWITCH_REQ)) {
                Log.e(TAG, "sspLib bt vrswitchreq........start");
                // The listener answers through replyVRSwitch, which sends with flow 0 and does not
                // read this table.
                this.assistant_listener.notifyVRSwitch(hashtable);
                Log.e(TAG, "sspLib bt vrswitchreq........end");
            } else if (car_funcID.equalsIgnoreCase(UPLOAD_LOGFILES_READY)) {
                Log.e(TAG, "upload_logfiles_ready........start");
                if (null != datas && datas.length > 0) {
                    String uuid = "", fileName = "", natureType = "";
                    int size = 0;
                    try {
                        // Expects uuid, file name, type and size. If a type does not match, the
                        // defaults pass through and the ready handler still runs; it uses only the
                        // uuid and the file name, and starts requesting chunks.
                        Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(datas[0], "(sssi)");
                        if (objs[0] instanceof String && objs[1] instanceof String
                                && objs[2] instanceof String && objs[3] instanceof Integer) {
                            uuid = (String) objs[0];
                            fileName = (String) objs[1];
                            natureType = (String) objs[2];
                            size = (Integer) objs[3];
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ssplibQdriveNotifyUploadLogfilesReady(hashtable, uuid, fileName, natureType, size);
                    Log.e(TAG, "upload_logfiles_ready........end");
                }

            } else if (car_funcID.equalsIgnoreCase(UPLOAD_LOGFILES_REP)) {
                Log.e(TAG, "upload_logfiles_rsp........start");
                if (null != datas && datas.length > 0) {
                    String filename = "", base64 = "";
                    int sumSize = 0, size = 0;
                    try {
                        // Expects file name, total chunk count, this chunk's index and its base64
                        // text. If decoding fails, the index and total both default to 0, and the
                        // handler treats index 0 of 0 as the final chunk.
                        Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(datas[0], "(siis)");
                        if (objs[0] instanceof String && objs[1] instanceof Integer
                                && objs[2] instanceof Integer && objs[3] instanceof String) {
                            filename = (String) objs[0];
                            sumSize = (Integer) objs[1];
                            size = (Integer) objs[2];
                            base64 = (String) objs[3];
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ssplibQdriveNotifyUploadLogfilesRsp(hashtable, filename, sumSize, size, base64);
                    Log.e(TAG, "upload_logfiles_rsp........end");
                }

            }else if (car_funcID.equalsIgnoreCase(ASSISTANT_CARINFOAPPLIST)) {
                Log.v("xy", "qdrive sspLib car appinfo list........start");

                this.assistant_listener.notifyAppCarInfoList(hashtable);

                Log.v("xy", "qdriv esspLib car appinfo list........end");
            }  else if (car_funcID.equalsIgnoreCase(ASSISTANT_SPINFO_REQ)) {
                Log.v("xy", "sspLib notifySPINFO_REQ........start");

                this.assistant_listener.notifySPINFO_REQ(hashtable);

                Log.v("xy", "sspLib notifySPINFO_REQ........end");
            }else if (car_funcID.equalsIgnoreCase(MIRROR_QDRIVE)) {
                Log.e(TAG, "qdriver mirror funcId: "+MIRROR_QDRIVE);
                if (datas != null) {
                    Log.e(TAG, "funcId:"+ MIRROR_QDRIVE+"...start");
                    String xmlcontent = datas[0];
                    int statue = -1;

                    // One int state. The value is -1 when the slot is not an Integer, and the
                    // listener is notified whenever datas is non-null.
                    Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xmlcontent, "i");
                    Log.e(TAG, "objs.len:" + objs.length);

                    if (objs[0] instanceof Integer) {
                        statue= (Integer) objs[0];
                    }

                    this.assistant_listener.notifyMIRROR_QDRIVE(hashtable, statue);
                    Log.e(TAG, "funcId:"+ MIRROR_QDRIVE+"...ends");
                }
            }else if (car_funcID.equalsIgnoreCase(ASSISTANT_STATE)) {
                Log.v("xy", "sspLib notifyASSISTANT_STATE........start");

                this.assistant_listener.notifyASSISTANT_STATE(hashtable);

                Log.v("xy", "sspLib notifyASSISTANT_STATE........end");
            }else if (car_funcID.equalsIgnoreCase(reply_piracy)) {
                Log.e(TAG, "sspLib reply_piracy car to phone ........start");

                this.assistant_listener.notifyCarToPhonePiracy(hashtable);

                Log.e(TAG, "sspLib reply_piracy car to phone ........end");
            } else {
                // Function IDs not recognized above fall through to the base class handler with
                // the original arguments.
                super.onRecvRequest(appID, funcID, flowID, datas);
            }
        }
    }

    public void replyPhoneReady() {
        String appID = this.AppId;
        String msgString = "";
        try {
            Log.e(TAG, "sspLib ready........start");
            // Unsolicited message with flow 0 and no payload. An IllegalArgumentException from
            // createData is only logged, so nothing is sent in that case.
            msgString = DataParser.createData(0, appID, PHONE_READY_S,
                    new String[]{});
            Log.e(TAG, " reply msg: " + msgString);
            replay(msgString);
            Log.e(TAG, "sspLib ready........end");

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException:" + e.toString());

        }
    }

    public void replyBOX_EXIT() {
        String appID = this.AppId;
        String msgString = "";
        try {
            Log.e(TAG, "sspLib replyBOX_EXIT........start");
            // Same empty-payload form as the ready message. An IllegalArgumentException is
            // swallowed without logging.
            msgString = DataParser.createData(0, appID, BOX_EXIT,
                    new String[]{});
            Log.v(TAG, " reply msg: " + msgString);
            replay(msgString);
            Log.e(TAG, "sspLib replyBOX_EXIT........end");

        } catch (IllegalArgumentException e) {
        }
    }

    public void replyPhoneToCarPiracy() {
        // Always sent under QDRIVE_ASSISTANT, even after setAppId switched AppId to another listed
        // ID.
        String appID = "QDRIVE_ASSISTANT";
        String msgString = "";
        try {
            Log.e(TAG, "sspLib replyPhoneToCarPiracy........start appID:"+"   "+appID+",   funcID:"+"   notify_piracy");
            msgString = DataParser.createData(0, appID, notify_piracy,
                    new String[]{});
            Log.e(TAG, " reply replyPhoneToCarPiracy msg: " + msgString);
            replay(msgString);
            Log.e(TAG, "sspLib replyPhoneToCarPiracy........end");

        } catch (IllegalArgumentException e) {
        }
    }

    public void replyPhoneInitOk() {
        String appID = AppId;
        String msgString = "";
        try {
            Log.e(TAG, "sspLib init ok........start");
            // No payload, unlike replyPhoneInitOkGeely, which sends the same funcID with one int.
            msgString = DataParser.createData(0, appID, PHONE_INITOK_S,
                    new String[]{});
            Log.e(TAG, " reply msg: " + msgString);
            replay(msgString);
            Log.e(TAG, "sspLib init ok........end");

        } catch (IllegalArgumentException e) {
        }
    }


    public void replyPhoneInitOkGeely() {
        String appID = AppId;
        String msgString = "";
        Log.e("HOME_JO", "replyPhoneInitOkGeely start");
        Object flag = 0;

        SSPProtocol pro = SSPProtocol.getInstance();
        // Same funcID as replyPhoneInitOk, but the payload is a single int 0, and exceptions from
        // createData are not caught here.
        msgString = DataParser.createData(0, appID, PHONE_INITOK_S,
                new String[]{pro.getStr_x64(pro.sspDataNewBaseType_x64("i",
                        flag))});
        Log.e("HOME_JO", " reply msg: " + msgString);
        replay(msgString);
        Log.e("HOME_JO", "sspLib init ok........end");
    }






    public void replyPhoneData(int flowId, String time, String date) {
        String appID = AppId;
        String msgString = "";
        Log.v(TAG, "replyPhoneData start....ssplib");

        SSPProtocol pro = SSPProtocol.getInstance();

        // The caller's flowId goes inside the "(iss)" payload with the time and date strings,
        // while the message header uses flow 0.
        msgString = DataParser.createData(0, appID, TIME_RSP,
                new String[]{pro.getStr_x64(pro.sspDataNewBaseType_x64("(iss)", flowId, time, date))});
        Log.v(TAG, " reply msg length: " + msgString.length());
        replay(msgString);
    }

    /**
     * Each item is packed as "(sisss)" (appId, typeSspOrMl, appName, exeFileName, version) and
     * added to one array, which is wrapped as "(iiv)" with flowId and the count. For example, two
     * items give a two-tuple array with count 2. The header takes flowID and funcID from the
     * table, while the payload takes the flowId argument. mList must be non-null.
     */
    public void replyAppList(Object params, int flowId, List<AppInfoItem> mList) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

        Log.v(TAG, "replyAppList start");

        String funcID = (String) hashtable.get("funcID");
        Log.v(TAG, "replyTypeList startfuncID:" + funcID);

        int flowID = (Integer) hashtable.get("flowID");
        int loopCount = mList.size();
        Log.v(TAG, "replyTypeList start loopCount:" + loopCount);

        SSPProtocol sspProtocol = SSPProtocol.getInstance();


        // Created before the branch, so an empty list still sends a valid empty array with count
        // 0.
        Handle_x64 appHdl = sspProtocol.sspDataNewArrayType_x64();
        if (loopCount > 0) {
            Log.v(TAG,
                    "replyTypeList start SSPProtocol start");
            for (int j = 0; j < loopCount; j++) {

                String appId = mList.get(j).appId;
                Log.v(TAG, "appId" + appId);
                int typeSspOrMl = mList.get(j).typeSspOrMl;
                Log.v(TAG, "typeSspOrMl:" + typeSspOrMl);
                String appName = mList.get(j).appName;
                Log.v(TAG, "appName:" + appName);
                String exeFileName = mList.get(j).exeFileName;
                Log.v(TAG, "exeFileName:" + exeFileName);
                String version = mList.get(j).version;
                Log.v(TAG, "version:" + version);


                Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64(
                        "(sisss)", appId,
                        typeSspOrMl, appName,
                        exeFileName, version);

                sspProtocol.dataAddArrayType_x64(appHdl, appHdl_x64);
            }
            String paramString = sspProtocol.getStr_x64(sspProtocol
                    .sspDataNewBaseType_x64("(iiv)", flowId, loopCount, appHdl));

            String msgString = DataParser.createData(flowID,  this.AppId, funcID, new String[]{paramString});
            Log.v("xy", " reply msg: " + msgString);
            replay(msgString);
        } else {
            String paramString = sspProtocol.getStr_x64(sspProtocol
                    .sspDataNewBaseType_x64("(iiv)", flowId, loopCount, appHdl));
            String msgString = DataParser.createData(flowID, AppId, funcID, new String[]{paramString});
            Log.v(TAG, " LIST = 0 ...reply msg: " + msgString);

            replay(msgString);
        }
    }

    /**
     * Same layout as replyAppList, except each tuple is "(siissss)": style and protocalID follow
     * typeSspOrMl, ahead of the name, file and version.
     */
    public void replyNewAppList(Object params, int flowId, List<AppInfoItem> mList) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

        Log.v(TAG, "replyAppList start");

        String funcID = (String) hashtable.get("funcID");
        Log.v(TAG, "replyTypeList startfuncID:" + funcID);

        int flowID = (Integer) hashtable.get("flowID");
        int loopCount = mList.size();
        Log.v(TAG, "replyTypeList start loopCount:" + loopCount);

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        Handle_x64 appHdl = sspProtocol.sspDataNewArrayType_x64();
        if (loopCount > 0) {
            Log.v(TAG, "replyTypeList start SSPProtocol start");
            for (int j = 0; j < loopCount; j++) {

                String appId = mList.get(j).appId;
                Log.v("xy", "appId" + appId);
                int typeSspOrMl = mList.get(j).typeSspOrMl;
                Log.v("xy", "typeSspOrMl:" + typeSspOrMl);
                String appName = mList.get(j).appName;
                Log.v("xy", "appName:" + appName);
                String exeFileName = mList.get(j).exeFileName;
                Log.v("xy", "exeFileName:" + exeFileName);
                String version = mList.get(j).version;
                Log.v("xy", "version:" + version);

                String protocalID = mList.get(j).protocalID;
                Log.v("xy", "protocalID:" + protocalID);
                int style = mList.get(j).style;
                Log.v("xy", "style:" + style);

                Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("(siissss)", appId,typeSspOrMl,style,protocalID,appName,exeFileName,version);

                sspProtocol.dataAddArrayType_x64(appHdl, appHdl_x64);
            }
            String paramString = sspProtocol.getStr_x64(sspProtocol.sspDataNewBaseType_x64("(iiv)", flowId, loopCount, appHdl));

            String msgString = DataParser.createData(flowID,  this.AppId, funcID, new String[]{paramString});
            Log.v(TAG, " reply msg: " + msgString);
            replay(msgString);
        } else {
            String paramString = sspProtocol.getStr_x64(sspProtocol.sspDataNewBaseType_x64("(iiv)", flowId, loopCount, appHdl));
            String msgString = DataParser.createData(flowID, AppId, funcID, new String[]{paramString});
            Log.v("xy", " LIST = 0 ...reply msg: " + msgString);

            replay(msgString);
        }
    }




    @Override
    public void replyAppFileToCar(Object params,
                                  int flowId,
                                  String appId,
                                  int typeSspOrMl,
                                  int style,
                                  String appName,
                                  String version) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

        Log.v(TAG, "replyNewsList start....ssplib");
        String funcID = (String) hashtable.get("funcID");
        int flowID = (Integer) hashtable.get("flowID");

        SSPProtocol sspProtocol = SSPProtocol.getInstance();


        // One tuple: flowId, appId, type, style, name, version. exeFileName is not part of this
        // reply.
        Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("(isiiss)", flowId, appId,typeSspOrMl, style,appName, version);

        String paramString = sspProtocol.getStr_x64(appHdl_x64);
        String msgString = DataParser.createData(flowID,  AppId, funcID, new String[]{paramString});
        Log.v(TAG, " reply msg length: " + msgString.length());
        replay(msgString);
    }

    @Override
    public void replyAppIconToCar(Object params,
                                  int flowId, String appId, String iconname) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

        Log.v(TAG, "replyAppIconToCar start....ssplib");
        String funcID = (String) hashtable.get("funcID");
        int flowID = (Integer) hashtable.get("flowID");

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        // The flag is 0 when iconname is empty and 1 otherwise, including a null iconname, since
        // "".equals(null) is false. iconname itself is sent in both cases.
        Handle_x64 appHdl_x64 = "".equals(iconname) ? sspProtocol
                .sspDataNewBaseType_x64("(isis)", flowId, appId, 0, iconname)
                : sspProtocol.sspDataNewBaseType_x64("(isis)", flowId, appId,
                1, iconname);

        String paramString = sspProtocol.getStr_x64(appHdl_x64);
        String msgString = DataParser.createData(flowID,  AppId, funcID, new String[]{paramString});
        Log.v(TAG, " reply msg length: " + msgString.length());
        Log.v(TAG, " reply msg: " + msgString);
        replay(msgString);
    }

    public void replySPINFO_RSP(Object params, String carversion, String infotainment,
                                String ucVersionInfoModuleName, String ucMcuM) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

        Log.v("QDRIVE_ASSISTANT", "replySPINFO_RSP start....ssplib");
        String funcID = (String) hashtable.get("funcID");
        int flowID = (Integer) hashtable.get("flowID");
        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("(ssss)", carversion, infotainment, ucVersionInfoModuleName, ucMcuM);
        String paramString = sspProtocol.getStr_x64(appHdl_x64);

        // Takes the flow ID from the table but always sends under SPINFO_RSP, not the table's
        // funcID.
        String msgString = DataParser.createData(flowID,  AppId, ASSISTANT_SPINFO_RSP, new String[]{paramString});

        replay(msgString);

        Log.v("QDRIVE_ASSISTANT", "replySPINFO_RSP end....ssplib");
    }


    /**
     * Number of the next log chunk to request. It starts at 1, goes up after each request, and
     * returns to 1 when an upload ends. It is shared by all uploads.
     */
    int count = 1;

    public void replyUploadLogfilesReq(Object params, String fileName, int size) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;


        Log.v(TAG, "upload_logfiles_req....start");
        int flowID = (Integer) hashtable.get("flowID");
        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        // Despite its name, size carries the chunk number being requested; both callers pass
        // count.
        Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("(si)", fileName, size);
        String paramString = sspProtocol.getStr_x64(appHdl_x64);

        String msgString = DataParser.createData(flowID, AppId, UPLOAD_LOGFILES_REQ, new String[]{paramString});

        replay(msgString);

        Log.v(TAG, "upload_logfiles_req....end");
    }


    public void replyUploadLogfilesSucc(Object params, String filename, int isSucc){
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;


        Log.v(TAG, "upload_logfiles_succ....start");
        int flowID = (Integer) hashtable.get("flowID");
        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        // isSucc is 0 when the server answered code 200, 1 when the upload failed while a network
        // was up, and 2 when no network was available, as chosen in
        // ssplibQdriveNotifyUploadLogfilesRsp.
        Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("(si)", filename, isSucc);
        String paramString = sspProtocol.getStr_x64(appHdl_x64);

        String msgString = DataParser.createData(flowID, AppId, UPLOAD_LOGFILES_SUCC, new String[]{paramString});

        replay(msgString);

        Log.v(TAG, "upload_logfiles_succ....end");

    }


    public void replyAppModifyStateToCar(int flowID, int modifyType,
                                         AppInfoItem item) {
        Log.v(TAG, "replyAppModifyStateToCar start....ssplib");

        // Sends only when flowID is 0 and item is non-null; any other call does nothing. The
        // message always goes out with flow 0.
        if (flowID == 0) {
            if (item != null) {
                SSPProtocol sspProtocol = SSPProtocol.getInstance();

                Handle_x64 appHdl_x64 = sspProtocol
                        .sspDataNewBaseType_x64("(isisss)", modifyType,
                                item.appId, (item.typeSspOrMl), item.appName,
                                item.exeFileName, item.version);

                String paramString = sspProtocol.getStr_x64(appHdl_x64);
                String msgString = DataParser.createData(0, AppId, ASSISTANT_06, new String[]{paramString});
                Log.v(TAG, " reply msg length: " + msgString.length());
                Log.v(TAG, " reply msg: " + msgString);
                replay(msgString);
            }
        }
    }

    public void replyNewAppModifyStateToCar(int flowID, int modifyType,
                                         AppInfoItem item) {
        Log.v(TAG, "replyAppModifyStateToCar start....ssplib");

        if (flowID == 0) {
            if (item != null) {
                SSPProtocol sspProtocol = SSPProtocol.getInstance();

                // Same as replyAppModifyStateToCar, plus style and protocalID after the type, sent
                // under ASSISTANT-APPCHANGE.
                Handle_x64 appHdl_x64 = sspProtocol
                        .sspDataNewBaseType_x64("(isiissss)", modifyType,
                                item.appId, item.typeSspOrMl,item.style,item.protocalID, item.appName,
                                item.exeFileName, item.version);

                String paramString = sspProtocol.getStr_x64(appHdl_x64);
                String msgString = DataParser.createData(0, AppId, ASSISTANT_APPCHANGE, new String[]{paramString});
                Log.v(TAG, " reply msg length: " + msgString.length());
                Log.v(TAG, " reply msg: " + msgString);
                replay(msgString);
            }
        }
    }

    public void sendStartAppToCar(int flowID,
                                         String qrappid) {
        Log.v(TAG, "sendStartAppToCar start....ssplib");

        // flowID goes into the payload and the header uses 0. A null qrappid sends nothing.
        if (qrappid != null) {
            SSPProtocol sspProtocol = SSPProtocol.getInstance();

            Handle_x64 appHdl_x64 = sspProtocol
                    .sspDataNewBaseType_x64("(is)", flowID, qrappid);

            String paramString = sspProtocol.getStr_x64(appHdl_x64);
            String msgString = DataParser.createData(0, AppId, APP_START, new String[]{paramString});
            Log.v(TAG, " reply msg length: " + msgString.length());
            Log.v(TAG, " reply msg: " + msgString);
            replay(msgString);
        }
    }

    public void replyAppExitToCar(String appid) {
        Log.v(TAG, "replyAppModifyStateToCar start....ssplib");

        // Null or empty appid sends nothing. Otherwise the single string is sent under
        // ASSISTANT-07 with flow 0.
        if (appid != null && !"".equals(appid)) {
            SSPProtocol sspProtocol = SSPProtocol.getInstance();

            Handle_x64 appHdl_x64 = sspProtocol
                    .sspDataNewBaseType_x64("s", appid);

            String paramString = sspProtocol.getStr_x64(appHdl_x64);
            String msgString = DataParser.createData(0, AppId, ASSISTANT_07, new String[]{paramString});
            Log.v(TAG, " reply msg length: " + msgString.length());
            Log.v(TAG, " reply msg: " + msgString);
            replay(msgString);
        }
    }

    public void replyLEGAL_APP_ON(int flowID) {
        String appID = this.AppId;
        Log.v(TAG, "replyLEGAL_APP_ON start....ssplib");

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        // The flowID argument becomes the single int payload, not the message header, which stays
        // 0.
        String paramString = DataParser.createData(0, appID, LEGAL_APP_ON, new String[]{sspProtocol.getStr_x64(sspProtocol.sspDataNewBaseType_x64("i", flowID))});


        Log.v(TAG, "replyLEGAL_APP_ON reply msg length: "
                + paramString.length());

        replay(paramString);
    }

    public void replyASSISTANT_LOCK_STATE(int flowID) {
        // Hard-coded default ID, as in replyPhoneToCarPiracy, so AppId set by setAppId is not
        // used.
        String appID = "QDRIVE_ASSISTANT";
        Log.e(TAG, "replyASSISTANT_LOCK_STATE start....ssplib");

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        String paramString = DataParser.createData(0, appID, ASSISTANT_LOCK_STATE,
                new String[]{sspProtocol.getStr_x64(sspProtocol
                        .sspDataNewBaseType_x64("i", flowID))});


        Log.e(TAG, "replyASSISTANT_LOCK_STATE reply msg length: "
                + paramString.length());

        replay(paramString);
    }

    public void replyASSISTANT_ACTIVITY_STATE(int flowID) {
        // Same form as replyASSISTANT_LOCK_STATE: a single int payload under the hard-coded
        // default ID.
        String appID = "QDRIVE_ASSISTANT";
        Log.e(TAG, "replyASSISTANT_ACTIVITY_STATE start....ssplib");

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        String paramString = DataParser.createData(0, appID, ASSISTANT_ACTIVITY_STATE,
                new String[]{sspProtocol.getStr_x64(sspProtocol
                        .sspDataNewBaseType_x64("i", flowID))});


        Log.e(TAG, "replyASSISTANT_ACTIVITY_STATE reply msg length: "
                + paramString.length());

        replay(paramString);
    }

    public void replyAppOpenStateToCar(Object params, int modifyType) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

        Log.v(TAG, "replyAppStartStateToCar start....ssplib");
        int flowID = (Integer) hashtable.get("flowID");

        // -1 means send nothing. Otherwise the header uses the table's flowID and the payload is
        // the int state.
        if (modifyType != -1) {


            SSPProtocol sspProtocol = SSPProtocol.getInstance();


            Handle_x64 appHdl_x64 = sspProtocol
                    .sspDataNewBaseType_x64("i", modifyType);

            String paramString = sspProtocol.getStr_x64(appHdl_x64);
            String msgString = DataParser.createData(flowID,AppId, ASSISTANT_08,
                    new String[]{paramString});

            replay(msgString);

        }
    }


    /**
     * Compared with 23 in the address methods to choose between the adapter call and the other
     * sources.
     */
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取蓝牙地址
     */
    private String getPhoneAddress() {
        String btAdd = "";
        // Below API 23 the adapter is asked directly. From 23 on, the secure setting is read, but
        // only when a context is set; with no context the result stays "". Either source can
        // return null.
        if (getAndroidSDKVersion() < 23) {
            btAdd = mAdapter.getAddress();
            Log.e("SSP_MAIN_API", "BT ADDRESS get not at Android6.0");
        } else {
            if (context != null) {
                btAdd = Settings.Secure.getString(context.getContentResolver(),
                        "bluetooth_address");

                Log.e("SSP_MAIN_API", "BT ADDRESS get at Android6.0");
            }
        }

        return btAdd;

    }

    public void replyCarBTAddress(int flowID) {

        Log.v("linkssp", "BT ADDRESS:");
        String appID = this.AppId;

        Log.v(TAG, "replyCarBTAddress start....ssplib");

        String btaddr;
        // Below 23: the adapter first, then reflection if it gave null. From 23 on: reflection
        // first, then the secure setting. With no context on 23 or later, the address is "".
        if (getAndroidSDKVersion() < 23) {
            btaddr = mAdapter.getAddress();
            if (btaddr == null) {
                btaddr = getBtAddressViaReflection();
            }
            Log.e("SSP_MAIN_API", "BT ADDRESS get not at Android6.0");
        } else if (context != null) {
            btaddr = getBtAddressViaReflection();
            if (btaddr == null) {
                btaddr = Settings.Secure.getString(
                        context.getContentResolver(), "bluetooth_address");
            }
            Log.e("SSP_MAIN_API", "BT ADDRESS get at Android6.0");
        } else {
            btaddr = "";
        }

        // 0：取到地址，1：未取到
        int resnum = (btaddr != null && !"".equals(btaddr)) ? 0 : 1;
        // A null address is replaced by a fixed fallback string with resnum 1. An empty address is
        // sent as empty, also with resnum 1.
        String carbtaddr = btaddr == null ? "00:00:00:00:00:00" : btaddr;

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        Handle_x64 appHdl_x64 = sspProtocol
                .sspDataNewBaseType_x64("(is)", resnum,
                        carbtaddr);

        String paramString = sspProtocol.getStr_x64(appHdl_x64);
        String msgString = DataParser.createData(flowID, appID, BT_ADRESS_C,
                new String[]{paramString});

        replay(msgString);
        Log.v(TAG, "replyCarBTAddress end....ssplib");
    }


    /**
     * Checks the retry limit first; after 12 retries it replies with an error and resets. While
     * the A2DP profile is disconnected, disconnecting or connecting, or is connected with no
     * devices listed, it schedules another attempt 250 ms later and returns with the counter kept.
     * For example, a profile stuck in connecting gives 12 retries (about 3 seconds), and the 13th
     * call sends COMPARE_ERROR. Callers hold the instance lock.
     */
    private void compareBTAddress(String carbtaddress) {
        if (btConnectingTimes >= 12) {

            btConnectingTimes = 0;
            Log.v(COMPAREBTADRESS, "error:connecting timeout");
            replyCompareError();
        } else {

            if (mAdapter != null) {
                // 获取蓝牙当前的连接状态
                int mBtConnectState = mAdapter
                        .getProfileConnectionState(BluetoothProfile.A2DP);

                Log.v(COMPAREBTADRESS, "bt STATE_CONNECTING:" + mBtConnectState);
                // 未连接时稍后重试
                if (mBtConnectState == BluetoothAdapter.STATE_DISCONNECTED
                        || mBtConnectState == BluetoothAdapter.STATE_DISCONNECTING
                        || mBtConnectState == BluetoothAdapter.STATE_CONNECTING) {

                    btConnectingTimes++;

                    Thread mThread = new Thread(new compareBTThread(carbtaddress));
                    mThread.start();
                    return;
                }
            }

            // Once connected, a listed device whose upper-cased address equals the car's
            // upper-cased address gives COMPARE_OK. If none matches, COMPARE_ERROR is sent, and
            // CARBTADDR keeps the last device address examined.
            if (a2dp != null) {
                List<BluetoothDevice> a2dp_devices = a2dp.getConnectedDevices();
                int num = a2dp_devices.size();
                Log.v(COMPAREBTADRESS, "bt devices length:" + num);


                if(num==0){
                    btConnectingTimes++;
                    Thread mThread = new Thread(new compareBTThread(carbtaddress));
                    mThread.start();
                    Log.v(COMPAREBTADRESS, "waiting bt devices");
                    return;
                }

                for (BluetoothDevice mDevice : a2dp_devices) {

                    if (mDevice != null) {
                        String btaddr = mDevice.getAddress();
                        if (btaddr != null) {
                            btaddr = btaddr.toUpperCase();
                            CARBTADDR = btaddr;
                            Log.v(COMPAREBTADRESS, "connected car Address:" + btaddr);
                        }
                        if (carbtaddress != null) {
                            carbtaddress = carbtaddress.toUpperCase();
                            Log.v(COMPAREBTADRESS, "from car Address:" + carbtaddress);
                        }
                        if (btaddr != null && btaddr.equals(carbtaddress)) {
                            Log.v(COMPAREBTADRESS, "ok");
                            replyCompareOK();
                            btConnectingTimes = 0;
                            return;
                        }
                    } else {
                        Log.v(COMPAREBTADRESS, "error: no device");
                    }
                }
                Log.v(COMPAREBTADRESS, "error: not same");
                replyCompareError();
            } else {
                // No A2DP proxy yet, or it has disconnected: the comparison fails at once with no
                // retry.
                Log.v(COMPAREBTADRESS, "error:disconnect");
                replyCompareError();
            }
        }
        // Reached after the error replies, resetting the counter for the next request. The retry
        // paths return before this line, so their count survives between attempts.
        btConnectingTimes = 0;
    }


    public void replyCompareOK() {
        Log.e("QDRIVE_ASSISTANT", "Car BT ADDRESS: OK");
        // Flow 0 and no payload, sent under the current AppId. replyCompareError has the same
        // form.
        String paramString = DataParser.createData(0, this.AppId, COMPARE_RES_OK, new String[]{});
        replay(paramString);
    }

    public void replyCompareError() {
        Log.e("QDRIVE_ASSISTANT", "Car BT ADDRESS: Error");
        String paramString = DataParser.createData(0, this.AppId, COMPARE_RES_ERROR, new String[]{});
        replay(paramString);
    }

    /**
     * Same address resolution as replyCarBTAddress, but with no found flag, flow 0 and the
     * BTADDRESS funcID. With no context on API 23 or later, the address stays "".
     */
    public void replyCarBTAddressMain(int flowID) {
        String btAdd = "";
        if (getAndroidSDKVersion() < 23) {
            btAdd = mAdapter.getAddress();
            // 上面方法取不到地址时，用反射方法获取
            if (btAdd == null) {
                btAdd = getBtAddressViaReflection();
            }
            Log.e("QDRIVE_ASSISTANT", "BT ADDRESS get not at Android6.0");
        } else {
            if (context != null) {
                btAdd = getBtAddressViaReflection();
                if (btAdd == null) {
                    btAdd = Settings.Secure.getString(
                            context.getContentResolver(), "bluetooth_address");
                }
                Log.e("QDRIVE_ASSISTANT", "BT ADDRESS get at Android6.0");
            }

        }
        Log.e("QDRIVE_ASSISTANT", "BT ADDRESS:" + btAdd);

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("s",
                btAdd == null ? "00:00:00:00:00:00" : btAdd);

        String paramString = sspProtocol.getStr_x64(appHdl_x64);
        String msgString = DataParser.createData(0, AppId, BTADDRESS,
                new String[]{paramString});
        Log.v("xy", " reply msg length: " + msgString.length());
        Log.v("xy", " reply msg: " + msgString);

        replay(msgString);
    }

    @Override
    public void replyAppIconToCar(Object params,
                                  int flowId, List<String> appIdList,
                                  List<String> iconnameList) {

        // An empty appIdList sends nothing. Otherwise iconnameList must be at least as long, since
        // entries are paired by index into "(ss)" tuples.
        int applist = appIdList.size();
        Log.v(TAG, "icon appid size:" + applist);
        if (applist > 0) {

            Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

            Log.v(TAG, "replyAppIconToCar start....ssplib");

            String funcID = (String) hashtable.get("funcID");

            int flowID = (Integer) hashtable.get("flowID");
            String appId, iconname;

            SSPProtocol sspProtocol = SSPProtocol.getInstance();
            Handle_x64 appHdl = sspProtocol.sspDataNewArrayType_x64();

            for (int i = 0; i < appIdList.size(); i++) {

                appId = appIdList.get(i);
                iconname = iconnameList.get(i);

                Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64(
                        "(ss)", appId, iconname);

                sspProtocol.dataAddArrayType_x64(appHdl, appHdl_x64);
            }

            // Wrapped like the app lists: the flowId argument and the list size go in the payload,
            // and the table's flowID and funcID go in the header.
            String paramString = sspProtocol.getStr_x64(sspProtocol
                    .sspDataNewBaseType_x64("(iiv)", flowId, applist, appHdl));

            String msgString = DataParser.createData(flowID, AppId, funcID, new String[]{paramString});
            Log.v(TAG, " reply msg length: " + msgString.length());
            Log.v(TAG, " reply msg: " + msgString);

            replay(msgString);
        }
    }

    /**
     * One delayed retry of compareBTAddress. The generation is captured when the object is built,
     * which happens inside compareBTAddress under the lock, so it equals the generation of the
     * request being retried.
     */
    class compareBTThread implements Runnable {

        String btAdd = "";
        int generation = btCompareGeneration;

        public compareBTThread(String btAddr) {
            btAdd = btAddr;
        }

        @Override
        public void run() {
            try {
                // The 250 ms sleep sets the retry interval. An interrupt is printed, and the retry
                // still runs at once.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (SSP_ASSISTANT_QDRIVE_API.this) {
                // If a newer CARBTADDRESS request arrived meanwhile, the generations differ and
                // this retry ends silently, leaving the newer request's chain to run.
                if (generation == btCompareGeneration) {
                    compareBTAddress(btAdd);
                }
            }
        }
    }

    /**
     * 蓝牙A2DP代理的连接回调
     */
    BluetoothProfile.ServiceListener profile = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            Log.e("QDRIVE_ASSISTANT", "disconnected");
            a2dp = null;
            Log.e("QDRIVE_ASSISTANT", "a2dp = null end");
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.e("QDRIVE_ASSISTANT", "connected");
            a2dp = (BluetoothA2dp) proxy;
            Log.e("QDRIVE_ASSISTANT", "a2dp is :" + a2dp);
        }
    };
    /**
     * Null until the proxy connects and again after it disconnects. compareBTAddress replies with
     * an error while it is null.
     */
    BluetoothA2dp a2dp;

    public void replyAuth(int error) {
        Log.v(TAG, "replyAuth start....ssplib");
        // -1 suppresses the reply. Any other code is sent as one int under authok with flow 0.
        if (error != -1) {


            SSPProtocol sspProtocol = SSPProtocol.getInstance();
            Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("i",
                    error);

            String paramString = sspProtocol.getStr_x64(appHdl_x64);
            String msgString = DataParser.createData(0, AppId, AUTH_OK,
                    new String[]{paramString});

            replay(msgString);

        }

    }

    public void replyVRSwitch(int switchState) {
        Log.v(TAG, "replyVRSwitch start....ssplib");
        // -1 suppresses the reply. Otherwise the state is sent as one int under CONFIG_SWITCH_RSP
        // with flow 0.
        if (switchState != -1) {

            SSPProtocol sspProtocol = SSPProtocol.getInstance();
            Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("i",
                    switchState);

            String paramString = sspProtocol.getStr_x64(appHdl_x64);
            String msgString = DataParser.createData(0, AppId,CONFIG_SWITCH_RSP,
                    new String[]{paramString});

            replay(msgString);

        }

    }

    public void replySUBAPPPKGMD5ToCar(String appName, String md5Str,
                                      String version) {

        Log.v(TAG, "replySUBAPPPKGMD5ToCar start....ssplib");

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        // Three strings: app name, package MD5 and version, sent with flow 0 under SUBAPP_PKGMD5.
        Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64(
                "(sss)", appName,
                md5Str, version);

        String paramString = sspProtocol.getStr_x64(appHdl_x64);
        String msgString = DataParser.createData(0, AppId, SUBAPP_PKGMD5,
                new String[]{paramString});
        Log.v(TAG, " reply msg length: " + msgString.length());
        Log.v(TAG, " reply msg: " + msgString);

        replay(msgString);
    }

    public void replyNeedUpgrade(int state) {
        Log.e("xy", "replyNeedUpgrade start....ssplib");

        SSPProtocol sspProtocol = SSPProtocol.getInstance();

        // The state int is sent with flow 0 under NEEDUPGRADE and is not checked.
        Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64("i", state);
        String paramString = sspProtocol.getStr_x64(appHdl_x64);
        String msgString = DataParser.createData(0, AppId, NEEDUPGRADE, new String[]{paramString});
        Log.e("xy", " reply msg length: " + msgString.length());
        Log.e("xy", " reply msg: " + msgString);

        replay(msgString);
    }

    public void replyCarInfoAppModifyStateToCar(int flowID, int modifyType,
                                                AppInfoItem item) {
        Log.v("xy", "replyCarInfoAppModifyStateToCar start....ssplib");

        // Sends only for flow 0 and a non-null item. It uses the non-x64 Handle and calls
        // SSPProtocol's declared getStr(Handle) through reflection with setAccessible. Any
        // reflection failure drops the message without a log line.
        if (flowID == 0) {
            if (item != null) {
                SSPProtocol sspProtocol = SSPProtocol.getInstance();

                Handle handle = sspProtocol
                        .sspDataNewBaseType("(isisssss)", modifyType,
                                item.appId, (item.typeSspOrMl), item.carPackage,
                                item.carClass, item.appName,
                                item.exeFileName, item.version);

                try {
                    Method method = SSPProtocol.class.getDeclaredMethod("getStr", Handle.class);
                    method.setAccessible(true);
                    String paramString = (String) method.invoke(sspProtocol, handle);
                    // Released only after the string was obtained. If invoke throws, this line is
                    // skipped along with the send.
                    sspProtocol.sspDataRelease(handle);
                    String msgString = DataParser.createData(0, AppId, ASSISTANT_CARINFOAPPCHANGE, new String[]{paramString});
                    Log.v("xy", " reply msg length: " + msgString.length());
                    Log.v("xy", " reply msg: " + msgString);
                    replay(msgString);
                } catch (NoSuchMethodException
                        | IllegalAccessException
                        | IllegalArgumentException
                        | InvocationTargetException e) {

                }

            }
        }
    }


    /**
     * Same wrapping as replyAppList, but each tuple is "(sisssss)", with carPackage and carClass
     * placed between typeSspOrMl and appName.
     */
    public void replyCarInfoAppList(Object params, int flowId, List<AppInfoItem> mList) {
        Hashtable<String, Object> hashtable = (Hashtable<String, Object>) params;

        Log.v("xy", "replyAppList start");

        String funcID = (String) hashtable.get("funcID");
        Log.v("xy", "replyTypeList startfuncID:" + funcID);

        int flowID = (Integer) hashtable.get("flowID");
        int loopCount = mList.size();
        Log.v("xy", "replyTypeList start loopCount:" + loopCount);

        SSPProtocol sspProtocol = SSPProtocol.getInstance();


        Handle_x64 appHdl = sspProtocol.sspDataNewArrayType_x64();
        if (loopCount > 0) {
            Log.v("xy",
                    "replyTypeList start SSPProtocol start");
            for (int j = 0; j < loopCount; j++) {

                String appId = mList.get(j).appId;
                Log.v("xy", "appId:" + appId);
                int typeSspOrMl = mList.get(j).typeSspOrMl;
                Log.v("xy", "typeSspOrMl:" + typeSspOrMl);
                String appName = mList.get(j).appName;
                Log.v("xy", "appName:" + appName);
                String exeFileName = mList.get(j).exeFileName;
                Log.v("xy", "exeFileName:" + exeFileName);
                String version = mList.get(j).version;
                Log.v("xy", "version:" + version);
                String carPackage = mList.get(j).carPackage;
                Log.v("xy", "carPackage:" + carPackage);
                String carClass = mList.get(j).carClass;
                Log.v("xy", "carClass:" + carClass);

                Handle_x64 appHdl_x64 = sspProtocol.sspDataNewBaseType_x64(
                        "(sisssss)", appId,
                        typeSspOrMl, carPackage, carClass, appName,
                        exeFileName, version);

                sspProtocol.dataAddArrayType_x64(appHdl, appHdl_x64);
            }
            String paramString = sspProtocol.getStr_x64(sspProtocol
                    .sspDataNewBaseType_x64("(iiv)", flowId, loopCount, appHdl));

            String msgString = DataParser.createData(flowID, this.AppId, funcID, new String[]{paramString});
            Log.v("xy", " reply msg: " + msgString);
            replay(msgString);
        } else {
            String paramString = sspProtocol.getStr_x64(sspProtocol
                    .sspDataNewBaseType_x64("(iiv)", flowId, loopCount, appHdl));
            String msgString = DataParser.createData(flowID, AppId, funcID, new String[]{paramString});
            Log.v("xy", " LIST = 0 ...reply msg: " + msgString);

            replay(msgString);
        }
    }



    /**
     * sb collects the base64 chunks of the current upload and sumStr holds their join. uuid comes
     * from the ready message, and vehicleFactory, vehicleType and host come from HUINFO, so they
     * stay empty until HUINFO arrives.
     */
    StringBuffer sb = new StringBuffer();
    String sumStr;
    public String uuid = "";
    public String vehicleFactory = "";
    public String vehicleType = "";
    public String host = "";
    //接收到uuid
    public void ssplibQdriveNotifyUploadLogfilesReady(Object params, String uuid, String filename,
                                                      String naturetype, int sumlf) {

        Log.e("DTQ", "notifyUploadLogfilesReady" + "   " + "车机准备好了  uuid = " + uuid);
        this.uuid = uuid;

        Log.e("DTQ", "replyUploadLogfilesReq" + "   " + "手机向车机索要日志文件 第几个包 = " + count);
        replyUploadLogfilesReq(params, filename, count);
        count++;
    }

    //车机上传日志分包
    public void ssplibQdriveNotifyUploadLogfilesRsp(Object params, String filename,
                                                    int sumlf, int indexlf, String base64) {
        Log.e("DTQ", "notifyUploadLogfilesRsp" + "    " + "车机上传错误日志文件" + " 总包 = " + sumlf + "分包数 = " + indexlf + "base64数据 = " + base64);
        if (indexlf <= sumlf) {
            sb.append(base64);
            if (indexlf == sumlf) {
                sumStr = sb.toString();
                Log.e("DTQ", "车厂是 = " + vehicleFactory + "车型是 = " + vehicleType + "主机是 = " + host + "uuid = " + uuid + "压缩包名是 = " + filename + "sumStr = " + sumStr);
                JSONObject jsonList = new JSONObject();
                try {
                    Log.e("DTQ", "vehicleFactory:" + vehicleFactory + "," + "vehicleFactory:" + vehicleFactory + "," + "host:" + host + "," + "uuid" + uuid + ",fileName:" + filename);
                    jsonList.put("vehicleFactory", vehicleFactory);
                    jsonList.put("vehicleType", vehicleType);
                    jsonList.put("host", host);
                    jsonList.put("uuid", uuid);
                    jsonList.put("fileName", filename);
                    jsonList.put("fileBase64", sumStr);
                    // The upload result arrives later through the listener below. Until then sb
                    // and count keep the finished upload's state.
                    volleyPost("https://api.carlogs.example/upload_car_logs", jsonList, context, new MResponseListener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject objJSON;
                            try {
                                objJSON = new JSONObject(((JSONObject) response).toString());
                                // Network state is checked again when the response arrives. No
                                // network gives status 2, code 200 gives 0, and anything else
                                // gives 1; each path clears the buffer and restarts count at 1.
                                if (isNetworkAvailable(context) == false) {
                                    Log.e("DTQ", "无网络");
                                    replyUploadLogfilesSucc(params, filename, 2);
                                    sb.delete(0, sb.length());
                                    count = 1;
                                } else {
                                    if (objJSON.optInt("code") == 200) {
                                        Log.e("DTQ", "上传成功");
                                        replyUploadLogfilesSucc(params, filename, 0);
                                        sb.delete(0, sb.length());
                                        count = 1;
                                    } else {
                                        Log.e("DTQ", "上传失败");
                                        replyUploadLogfilesSucc(params, filename, 1);
                                        sb.delete(0, sb.length());
                                        count = 1;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request reports 1 when some network is still connected and
                            // 2 otherwise, then clears the same shared state.
                            replyUploadLogfilesSucc(params, filename, isNetworkAvailable(context) ? 1 : 2);
                            sb.delete(0, sb.length());
                            count = 1;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("DTQ", "收到分包后请求第" + count + "个分包");
                replyUploadLogfilesReq(params, filename, count);
                count++;
            }
        }
    }

    private RequestQueue mQueue = null;

    /**
     * JSON request whose body is always decoded as UTF-8, whatever charset the server declares.
     */
    private class mJsonRequest extends JsonObjectRequest{

        public mJsonRequest(int method, String url, JSONObject jsonRequest,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        public mJsonRequest(String url, JSONObject jsonRequest,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // 下面的三行都是为了确保编码没有问题
            try {
                response.headers.put("HTTP.CONTENT_TYPE", "utf-8");
                // An undecodable body or invalid JSON becomes a ParseError, which Volley passes to
                // the error listener instead of onResponse.
                String parsed = new String(response.data, "utf-8");
                return Response.success(new JSONObject(parsed),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }

    public void volleyPost(final String url, JSONObject jsonRequest, final Context ctx, final MResponseListener rl) {
        // An empty URL returns without firing either callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String _url = new String(url);
        mJsonRequest mjsonReq = new mJsonRequest(Request.Method.POST, _url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("DTQ", "response---" + response.toString());
                        rl.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 404 status shows a not-found toast, 500 is only logged, and any other
                        // status or a missing response shows a cannot-connect toast. The caller's
                        // onErrorResponse runs in every case.
                        NetworkResponse response = error.networkResponse;
                        Log.e("VolleyRequest", error.toString());
                        if (error.getMessage() != null) {
                            error.printStackTrace();
                        }
                        if (response != null) {
                            switch (response.statusCode) {
                                case 404:
                                    Toast.makeText(ctx, "网络资源没有找到", Toast.LENGTH_SHORT).show();
                                    break;
                                case 500:
                                    Log.e("DTQ", "服务器繁忙，请稍后重试" + ":" + error.toString());
                                    break;
                                default:
                                    Toast.makeText(ctx, "无法连接到服务器，请稍后重试", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            Toast.makeText(ctx, "无法连接到服务器，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        rl.onErrorResponse(error);
                    }
                });
        // 30 second timeout with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 30 seconds.
        mjsonReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        // Created on first use from the context field rather than the ctx argument, then reused
        // for later posts.
        if(mQueue == null)
            mQueue = Volley.newRequestQueue(context);
        if(mQueue != null)
            mQueue.add(mjsonReq);
    }

    public interface MResponseListener<T>{
        void onResponse(T response);
        void onErrorResponse(VolleyError error);

    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. Returns
     * false when the manager is null or no network is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //获取蓝牙地址
    public String getBtAddressViaReflection() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
        Object bluetoothManagerService = new Mirror().on(bluetoothAdapter).get().field("mService");
        if (bluetoothManagerService == null) {
            Log.w(TAG, "couldn't find bluetoothManagerService");
            return null;
        }

            Object address = new Mirror().on(bluetoothManagerService)
                    .invoke().method("getAddress")
                    .withoutArgs();
            if (address != null && address instanceof String) {
                Log.w(TAG, "using reflection to get the BT MAC address: " + address);
                return (String) address;
            } else {
                Log.w(TAG, "using reflection to get the BT MAC address: == null ");
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "SSP_MAIN_API getBtAddressViaReflection exception:" + e.toString());
        }
        return null;
    }
}
