/*
 * Handles the phone side of a request/reply link with a car head unit, on top of the inherited
 * base API. Requests arrive in onRecvRequest, which decodes the payload with SSPProtocol, fills a
 * Hashtable context with "funcID", "flowID" and any decoded fields, and passes that context to the
 * registered ASSISTANT_GEELY_RequestListener. The listener later hands the same context back to
 * reply methods such as replyAppList or replyAppFileToCar, which read "funcID" and "flowID" from
 * it so the reply carries the request's identifiers. Every reply packs its values into a
 * Handle_x64 using a format string, turns the handle into a string with getStr_x64, wraps it with
 * DataParser.createData and passes the result to replay. Access goes through the single instance
 * returned by getInstance, and the listener must be set before requests are dispatched.
 */
package com.neusoft.ssp.api;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.provider.Settings;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

public class SSP_ASSISTANT_GEELY_API extends SSP_ASSISTANT_BASE_API {

    /**
     * Private, so the only instance is the one built by APIHandler with ASSISTANT_APP_ID.
     */
    private SSP_ASSISTANT_GEELY_API(String appId) {
        super(appId);
    }

    /**
     * The JVM initializes the nested APIHandler class on first access, so the instance is created
     * lazily on the first call here and is the same object on every later call.
     */
    public static SSP_ASSISTANT_GEELY_API getInstance() {
        return APIHandler.api;
    }

    @Override
    public AppInfoItem appInfoItemNew() {
        return new AppInfoItem();
    }

    /**
     * Replaces any previous listener. Until one is set, onRecvRequest logs incoming requests and
     * drops them, including those that would otherwise reach the base class.
     */
    public void setListener(ASSISTANT_GEELY_RequestListener listener) {
        assistant_listener = listener;
    }

    /**
     * Expects cxt to be the Hashtable built by onRecvRequest, with a String under "funcID" and an
     * Integer under "flowID". A missing "flowID" fails when the null is unboxed, and a null items
     * list fails at size(). The reply goes out under the request's own funcID and flowID.
     */
    public void replyAppList(Object cxt, int mlStatus, List<AppInfoItem> items) {
        Hashtable<String, Object> mCxt = (Hashtable<String, Object>) cxt;
        Log.v("xy", "replyAppList start");
        String funcID = (String) mCxt.get("funcID");
        Log.v("xy", "replyTypeList startfuncID:" + funcID);
        int flowID = (Integer) mCxt.get("flowID");
        int loopCount = items.size();
        Log.v("xy", "replyTypeList start loopCount:" + loopCount);
        String[] params = null;
        String content = "";

        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
        // A single array handle is created up front and filled in the loop. Each item becomes one
        // "(sisss)" tuple of appId, typeSspOrMl, appName, exeFileName and version.
        Handle_x64 arrHandle = mSspProtocol.sspDataNewArrayType_x64();

        if (loopCount > 0) {
            Log.v("xy", "replyTypeList start SSPProtocol start");
            for (int i = 0; i < loopCount; i++) {
                String appID = items.get(i).appId;
                Log.v("xy", "appId" + appID);
                int typeSspOrMl = items.get(i).typeSspOrMl;
                Log.v("xy", "typeSspOrMl:" + typeSspOrMl);
                String appName = items.get(i).appName;
                Log.v("xy", "appName:" + appName);
                String exeName = items.get(i).exeFileName;
                Log.v("xy", "exeFileName:" + exeName);
                String version = items.get(i).version;
                Log.v("xy", "version:" + version);
                Handle_x64 ssp_handle = mSspProtocol.sspDataNewBaseType_x64("(sisss)", appID, typeSspOrMl, appName, exeName, version);
                mSspProtocol.dataAddArrayType_x64(arrHandle, ssp_handle);
            }
            // The outer "(iiv)" record is mlStatus, the item count and the array handle. For
            // example, two items give (mlStatus, 2, [tuple1, tuple2]).
            Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("(iiv)", mlStatus, loopCount, arrHandle);
            content = mSspProtocol.getStr_x64(data);

            params = new String[1];
            //报文p1 ：base64(string)
            params[0] = content;
            String buff = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, params);
            Log.v("xy", " reply msg: " + buff);
            replay(buff);

        } else {

            // Empty list branch: the same record is sent with a count of 0 and the still-empty
            // array handle, so the car receives a reply even when there is nothing to list.
            Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("(iiv)", mlStatus, loopCount, arrHandle);
            content = mSspProtocol.getStr_x64(data);

            params = new String[1];
            //报文p1 ：base64(string)
            params[0] = content;

            String buff = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, params);
            Log.v("xy", " LIST = 0 ...reply msg: " + buff);
            replay(buff);
        }


    }

    /**
     * 回复手机开机成功（蓝牙连接ready）
     */
    public void replyPhoneReady() {
        // Sent with flow id 0 and the inherited AppId rather than ASSISTANT_APP_ID, because it is
        // not answering a specific request. The payload is a single int 0.
        String params[] = null;
        String content = "";
        params = new String[1];
        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
        Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("i", 0);
        content = mSspProtocol.getStr_x64(data);
        //报文p1 ：base64(string)
        params[0] = content;
        String buff = DataParser.createData(0, AppId, PHONE_READY_S, params);
        Log.v("HOME_JO", " reply msg: " + buff);
        replay(buff);
        Log.e("HOME_JO", "sspLib ready........end");
    }

    /**
     * 回复手机开机成功（车机启动成功）
     */
    public void replyPhoneInitOk() {
        // Same shape as replyPhoneReady: int 0 under the inherited AppId with flow id 0. Only the
        // function name PHONE_INITOK_S differs.
        String params[] = null;
        String content = "";
        params = new String[1];
        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
        Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("i", 0);
        content = mSspProtocol.getStr_x64(data);
        //报文p1 ：base64(string)
        params[0] = content;
        String buff = DataParser.createData(0, AppId, PHONE_INITOK_S, params);
        Log.v("HOME_JO", " reply msg: " + buff);
        replay(buff);
        Log.e("HOME_JO", "sspLib init ok........end");
    }

    /**
     * 回复认证
     */
    public void replyAuth(int status) {
        Log.v(TAG, "replyAuth start....ssplib");
        // A status of -1 suppresses the reply entirely. Any other value, including negative ones,
        // is sent as a single int under AUTH_OK with flow id 0.
        if (status != -1) {

            SSPProtocol mSspProtocol = SSPProtocol.getInstance();
            Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("i", status);
            String content = mSspProtocol.getStr_x64(data);

            String params[] = null;
            //报文p1 ：base64(string)
            params = new String[1];
            params[0] = content;

            String buff = DataParser.createData(0, AppId, AUTH_OK, params);
            replay(buff);
        }
    }

    /**
     * 回复升级包
     */
    public void replyForce_Upgrade(int status) {
        Log.v(TAG, "replyForce_Upgrade start....ssplib");

        String params[] = null;
        //报文p1 ：status

        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
        // The status is sent unchanged as one int under FORCE_UPGRADE. Only the message length is
        // logged, not the message itself.
        Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("i", status);
        String content = mSspProtocol.getStr_x64(data);
        params = new String[1];
        params[0] = content;

        String buff = DataParser.createData(0, ASSISTANT_APP_ID, FORCE_UPGRADE, params);

        Log.v(TAG, "replyForce_Upgrade reply msg length: " + buff.length());
        replay(buff);

    }

    /**
     * 车机接收完升级包
     */
    public void replyUpg_pkg_completed() {
        try {
            Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........start");

            String params[] = null;
            // An empty params array is built, so the message carries only the function name
            // UPG_PKG_COMPLETED and no payload.
            params = new String[0];

            String buff = DataParser.createData(0, ASSISTANT_APP_ID, UPG_PKG_COMPLETED, params);
            Log.v(TAG, "replyUpg_pkg_completed reply msg: " + buff);
            replay(buff);
            Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........end");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "replyUpg_pkg_completed not sent: " + e);
            throw e;
        }
    }


    /**
     * 获取当前Android系统版本号
     */
    public static int getAndroidSDKVersion() {
        // Returns Build.VERSION.SDK_INT, the API level of the running system. getPhoneAddress
        // compares this value with Build.VERSION_CODES.M (23).
        int version = 0;

        version = Build.VERSION.SDK_INT;

        return version;
    }

    /**
     * Returns "" when the API level is 23 or higher and context is null. Below 23 it reads
     * mAdapter directly, which fails if getDefaultAdapter returned null on a device without
     * Bluetooth. The CAR_BTADDRESS handler turns a null result into "".
     */
    private String getPhoneAddress() {
        String btMac = "";
        if (getAndroidSDKVersion() < Build.VERSION_CODES.M) {
            btMac = mAdapter.getAddress();
            Log.e("SSP_MAIN_API", "BT ADDRESS get not at Android6.0");
        } else {
            if (context != null) {
                // From API level 23 on, the value is read from the secure setting
                // "bluetooth_address" through the inherited context's content resolver instead of
                // from the adapter.
                btMac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
                Log.e("SSP_MAIN_API", "BT ADDRESS get at Android6.0");
            }
        }

        return btMac;
    }

    public void replyCarBTAddress(int flowid) {
        // The payload is the fixed literal shown, packed as one "s" value. The same variable is
        // then reused to hold the encoded string.
        String content = "SY1324";
        Log.v("linkssp", "BT ADDRESS:" + content);
        Log.v("xy", "replyCarBTAddress start....ssplib");

        String params[] = null;
        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
        Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("s", content);
        content = mSspProtocol.getStr_x64(data);

        params = new String[1];
        params[0] = content;

        // The flowid received with the BTADDRESS request is echoed back, which lets the car match
        // this reply to its request.
        String buff = DataParser.createData(flowid, ASSISTANT_APP_ID, BTADDRESS, params);

        Log.v("xy", " reply msg length: " + buff.length());
        Log.v("xy", " reply msg: " + buff);

        replay(buff);
    }

    /**
     * The cxt handling matches replyAppList. The payload is "(isiiss)": errcode, appId, type,
     * fileSize, fileMD5 and fileVersion, in that order. The funcID is taken from the context, so
     * when the context comes from the ASSISTANT-04 branch the reply goes out as ASSISTANT-04.
     */
    @Override
    public void replyAppFileToCar(Object cxt, int errcode, String appId, int type, int fileSize, String fileMD5, String fileVersion) {
        Hashtable<String, Object> mCxt = (Hashtable<String, Object>) cxt;
        Log.v("xy", "replyNewsList start....ssplib");
        String params[] = null;
        String content = "";
        String funcID = (String) mCxt.get("funcID");
        int flowID = (Integer) mCxt.get("flowID");
        params = new String[1];
        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
        Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("(isiiss)", errcode, appId, type, fileSize, fileMD5, fileVersion);
        content = mSspProtocol.getStr_x64(data);

        //报文p1 ：base64(string)
        params[0] = content;
        String buff = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, params);
        Log.v("xy", " reply msg length: " + buff.length());
        replay(buff);

    }

    @Override
    public void replyAppIconToCar(Object cxt, int errcode, List<String> iconUrls, List<String> iconName) {

    }

    @Override
    public void replyAppIconToCar(Object cxt, int errcode, String iconName, String iconPath) {
        Hashtable<String, Object> mCxt = (Hashtable<String, Object>) cxt;
        Log.v("xy", "replyAppIconToCar start....ssplib");
        String params[] = null;
        String content = "";
        String funcID = (String) mCxt.get("funcID");
        int flowID = (Integer) mCxt.get("flowID");
        params = new String[1];
        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
        Handle_x64 data;
        int flag;
        // The flag tells the car whether an icon path is present. An empty iconPath gives flag 0
        // and any other value gives flag 1, null included, since "".equals(null) is false. Both
        // branches pack the same "(isis)" tuple of errcode, iconName, flag and iconPath.
        if ("".equals(iconPath)) {
            flag = 0;
            data = mSspProtocol.sspDataNewBaseType_x64("(isis)", errcode, iconName, flag, iconPath);
        } else {
            flag = 1;
            data = mSspProtocol.sspDataNewBaseType_x64("(isis)", errcode, iconName, flag, iconPath);
        }
        content = mSspProtocol.getStr_x64(data);

        //报文p1 ：base64(string)
        params[0] = content;
        String buff = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, params);
        Log.v("xy", " reply msg length: " + buff.length());
        Log.v("xy", " reply msg: " + buff);
        replay(buff);

    }

    /**
     * Only sent when errcode is 0 and item is non-null; otherwise nothing goes out. The flowID
     * argument travels inside the payload as the first int of "(isisss)". The envelope itself uses
     * flow id 0 under ASSISTANT-06, so this is an unsolicited notice rather than the answer to a
     * request.
     */
    public void replyAppModifyStateToCar(int errcode, int flowID, AppInfoItem item) {
        Log.v("xy", "replyAppModifyStateToCar start....ssplib");
        if (errcode == 0 && item != null) {
            String params[] = null;
            String content = "";
            params = new String[1];
            SSPProtocol mSspProtocol = SSPProtocol.getInstance();
            Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("(isisss)", flowID, item.appId, item.typeSspOrMl, item.appName, item.exeFileName, item.version);
            content = mSspProtocol.getStr_x64(data);

            //报文p1 ：base64(string)
            params[0] = content;
            String buff = DataParser.createData(0, ASSISTANT_APP_ID, ASSISTANT_06, params);
            Log.v("xy", " reply msg length: " + buff.length());
            Log.v("xy", " reply msg: " + buff);
            replay(buff);
        }
    }

    public void replyAppExitToCar(String content) {
        Log.v("xy", "replyAppModifyStateToCar start....ssplib");
        // Null or empty content sends nothing. Otherwise the parameter is overwritten with its
        // encoded form and sent as ASSISTANT-07 with flow id 0.
        if (content != null && !"".equals(content)) {
            String params[] = null;

            params = new String[1];
            SSPProtocol mSspProtocol = SSPProtocol.getInstance();
            Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("s", content);
            content = mSspProtocol.getStr_x64(data);

            //报文p1 ：base64(string)
            params[0] = content;
            String buff = DataParser.createData(0, ASSISTANT_APP_ID, ASSISTANT_07, params);
            Log.v("xy", " reply msg length: " + buff.length());
            Log.v("xy", " reply msg: " + buff);
            replay(buff);
        }
    }

    public void replyAppOpenStateToCar(Object cxt, int errcode) {
        Hashtable<String, Object> mCxt = (Hashtable<String, Object>) cxt;
        Log.v("xy", "replyAppStartStateToCar start....ssplib");
        // "flowID" is read from the context before errcode is checked, so cxt must contain it even
        // when errcode is -1 and no reply is sent. The reply always uses ASSISTANT_08, not the
        // funcID stored in the context.
        int flowID = (Integer) mCxt.get("flowID");
        if (errcode != -1) {
            String params[] = null;
            String content = "";
            params = new String[1];
            SSPProtocol mSspProtocol = SSPProtocol.getInstance();
            Handle_x64 data = mSspProtocol.sspDataNewBaseType_x64("i", errcode);
            content = mSspProtocol.getStr_x64(data);
            //报文p1 ：base64(string)
            params[0] = content;
            String buff = DataParser.createData(flowID, ASSISTANT_APP_ID, ASSISTANT_08, params);
            Log.v("xy", " reply msg length: " + buff.length());
            Log.v("xy", " reply msg: " + buff);
            replay(buff);
        }

    }


    /**
     * Holder class for the singleton. Its static field is initialized only when getInstance first
     * touches it.
     */
    private static class APIHandler {
        private static SSP_ASSISTANT_GEELY_API api =
                new SSP_ASSISTANT_GEELY_API(ASSISTANT_APP_ID);
    }

    /**
     * Receives every decoded request. It is null until setListener is called, and onRecvRequest
     * checks it before dispatching.
     */
    private ASSISTANT_GEELY_RequestListener assistant_listener;


    /**
     * Initialized when the instance is built. Only getPhoneAddress uses it, and only on API levels
     * below 23.
     */
    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    // 请求
    private static final String ASSISTANT_01 = "ASSISTANT-01";
    private static final String ASSISTANT_04 = "ASSISTANT-04";
    private static final String ASSISTANT_05 = "ASSISTANT-05";
    private static final String ASSISTANT_06 = "ASSISTANT-06";
    private static final String ASSISTANT_07 = "ASSISTANT-07";
    private static final String ASSISTANT_08 = "ASSISTANT-08";
    private static final String ASSISTANT_09 = "ASSISTANT-09";

    /**
     * Used as the application id in most replies and as the constructor argument of the singleton.
     * The phone-ready, init-ok and auth replies instead use the inherited AppId.
     */
    private static final String ASSISTANT_APP_ID = "GEELY_ASSISTANT";
    private static final String ASSISTANT_EXIT = "ASSISTANT-EXIT";
    private static final String ASSISTANT_BACK = "ASSISTANT_BACK";
    private static final String ASSISTANT_QUIT = "ASSISTANT_QUIT";

    private static final String PLATFORM_C = "platform";
    private static final String AUTH = "auth";

    private static final String BTDISCONNECT = "BTDISCONNECT";
    private static final String WIFIADDRESS = "WIFIADDRESS";
    private static final String BTADDRESS = "BTADDRESS";
    private static final String CAR_BTADDRESS = "CARBTADDRESS";

    // 回复函数
    private static final String AUTH_OK = "authok";
    private static final String PHONE_READY_S = "phoneready";
    private static final String PHONE_INITOK_S = "phoneinitok";
    private static final String FORCE_UPGRADE = "FORCE_UPGRADE";
    private static final String UPG_PKG_COMPLETED = "UPG_PKG_COMPLETED";

    private static final String TAG = "SSP_ASSISTANT_GEELY_API_BY_WQ";

    @Override
    protected void onRecvRequest(final String appID, final String funcID, int flowID, String[] params) {
        // params.length is read here, before the later null checks, so params must be non-null
        // when this method is called.
        Log.e("xy", "ccccc->datas:" + params.length);
        for (int i = 0; i < params.length; i++) {
            Log.e("xy", "ccccc->datas:" + i + ":" + params[i]);
        }
        Log.e("xy", "ccccc->appID:" + appID);
        Log.e("xy", "ccccc->funcID:" + funcID);
        Log.e("xy", "ccccc->flowID:" + flowID);
        // A request is dispatched only when a listener is set and both appID and funcID are
        // non-null; otherwise it is neither handled here nor passed to the base class. Function
        // names are matched without regard to case.
        if (assistant_listener != null) {
            if (appID != null && funcID != null) {
                Log.e("xy", "if..................");
                String content = "";
                // The context map is created anew for each request. Handlers add decoded fields to
                // it, and it reaches the listener, which later returns it to the reply methods as
                // their cxt argument.
                Hashtable<String, Object> mCxt = new Hashtable<String, Object>();
                mCxt.put("funcID", funcID);
                mCxt.put("flowID", flowID);
                if (funcID.equalsIgnoreCase(ASSISTANT_EXIT)) {
                    assistant_listener.notifyConnectExit(mCxt);
                } else if (funcID.equalsIgnoreCase(AUTH)) { //auth
                    // 认证信息
                    if (params != null) {
                        if (params.length > 0) {
                            content = params[0];
                            String appKey = "";
                            String appType = "";
                            String appRandom = "";
                            String appSign = "";
                            String appId = "";

                            SSPProtocol mSspProtocol = SSPProtocol.getInstance();
                            try {
                                // The auth payload must decode as five strings: key, type, random,
                                // sign and id. On any exception, or if any element is not a
                                // String, all five stay "", and the check below on appSign then
                                // skips the listener.
                                Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "(sssss)");
                                Log.e(TAG, "objs.len:" + result.length);

                                Object object0 = (Object) result[0];
                                Object object1 = (Object) result[1];
                                Object object2 = (Object) result[2];
                                Object object3 = (Object) result[3];
                                Object object4 = (Object) result[4];

                                if (object0 instanceof String && object1 instanceof String && object2 instanceof String
                                        && object3 instanceof String && object4 instanceof String) {
                                    appKey = (String) object0;
                                    appType = (String) object1;
                                    appRandom = (String) object2;
                                    appSign = (String) object3;
                                    appId = (String) object4;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The listener is called only when a non-empty signature was decoded.
                            // A payload whose sign field is empty is dropped with a log line.
                            if (!"".equals(appSign)) {
                                assistant_listener.notifyAuth(appKey, appType, appRandom, appSign, appId);
                            } else {
                                Log.e(TAG, "appid not has");
                            }
                        }
                    }
                } else if (funcID.equalsIgnoreCase(PLATFORM_C)) {
                    // 平台信息
                    if (params != null) {
                        if (params.length > 0) {
                            content = params[0];
                            String carType = "";
                            String HUType = "";
                            String extar = "";

                            SSPProtocol mSspProtocol = SSPProtocol.getInstance();
                            try {
                                // Platform info decodes as three strings stored in the context as
                                // "carType", "HUType" and "extar". Only a non-empty carType leads
                                // to notifyPlayform.
                                Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "(sss)");
                                Log.e("xy", "objs.len:" + result.length);

                                Object object0 = (Object) result[0];
                                Object object1 = (Object) result[1];
                                Object object2 = (Object) result[2];

                                if (object0 instanceof String && object1 instanceof String && object2 instanceof String) {
                                    carType = (String) object0;
                                    mCxt.put("carType", carType);
                                    HUType = (String) object1;
                                    mCxt.put("HUType", HUType);
                                    extar = (String) object2;
                                    mCxt.put("extar", extar);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!"".equals(carType)) {
                                assistant_listener.notifyPlayform(mCxt);
                            } else {
                                Log.e("xy", "appid not has");
                            }
                        }
                    }
                } else if (funcID.equalsIgnoreCase(ASSISTANT_01)) {// appInfo List
                    Log.e("xy", "sspLib appinfo list........start");
                    if (params != null) {
                        if (params.length > 0) {
                            content = params[0];
                            Log.e("home_jo", "datas.len > 0");
                            SSPProtocol mSspProtocol = SSPProtocol.getInstance();
                            try {
                                // The single string "type" is optional. Missing params, an empty
                                // params array or a failed decode still reach notifyAppInfoList
                                // below, just without a "type" key.
                                Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "s");
                                Log.e("home_jo", "objs.len:" + result.length);

                                Object object0 = (Object) result[0];

                                if (object0 instanceof String) {
                                    String type = (String) object0;
                                    mCxt.put("type", type);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    assistant_listener.notifyAppInfoList(mCxt);
                    Log.e("xy", "sspLib appinfo list........end");
                } else if (funcID.equalsIgnoreCase(ASSISTANT_04)) {// appfile
                    if (params != null) {
                        // params[0] is read without a length check, so an empty params array
                        // throws here.
                        content = params[0];

                        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
                        String appId = "";
                        String appicon = "";
                        try {
                            // The full form is the pair of appId and icon; the icon is stored
                            // under "extar". If decoding "(ss)" throws, the catch retries with a
                            // lone "s" appId. That retry runs outside any try, so its own failure
                            // propagates to the caller.
                            Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "(ss)");
                            Log.e("xy", "objs.len:" + result.length);

                            Object object0 = (Object) result[0];
                            Object object1 = (Object) result[1];

                            if (object0 instanceof String && object1 instanceof String) {
                                appId = (String) object0;
                                mCxt.put("appId", appId);
                                appicon = (String) object1;
                                mCxt.put("extar", appicon);
                            }
                        } catch (Exception e) {
                            Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "s");
                            Log.e("xy", "objs.len:" + result.length);

                            Object object0 = (Object) result[0];

                            if (object0 instanceof String) {
                                appId = (String) object0;
                                mCxt.put("appId", appId);
                            }
                        }

                        // notifyAppFileToCar is called only when an appId was obtained by either
                        // decode path.
                        if (!"".equals(appId)) {
                            assistant_listener.notifyAppFileToCar(mCxt);
                        } else {
                            Log.e("xy", "appid not has");
                        }
                    }
                } else if (funcID.equalsIgnoreCase(ASSISTANT_05)) {// appIco
                    if (params != null) {
                        content = params[0];
                        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
                        // Unlike the auth and platform branches, this decode has no try, so a
                        // malformed payload throws out of onRecvRequest. A non-String result
                        // leaves appId "" and the listener is skipped.
                        Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "s");
                        Log.e("xy", "objs.len:" + result.length);

                        Object object0 = (Object) result[0];

                        String appId = "";
                        if (object0 instanceof String) {
                            appId = (String) object0;
                            mCxt.put("appId", appId);
                        }

                        if (!"".equals(appId)) {
                            assistant_listener.notifyAppIconToCar(mCxt);
                        } else {
                            Log.e("xy", "appid not has");
                        }
                    }
                } else if (funcID.equalsIgnoreCase(ASSISTANT_08)) {
                    // 车机：打开
                    if (params != null) {
                        content = params[0];
                        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
                        // Same single-string appId decode as ASSISTANT-05, and likewise without a
                        // try. A non-empty appId leads to notifyAppOpen.
                        Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "s");
                        Log.e("xy", "objs.len:" + result.length);

                        Object object0 = (Object) result[0];

                        String appId = "";
                        if (object0 instanceof String) {
                            appId = (String) object0;
                            mCxt.put("appId", appId);
                        }

                        if (!"".equals(appId)) {
                            assistant_listener.notifyAppOpen(mCxt);
                        } else {
                            Log.e("xy", "appid not has");
                        }
                    }
                } else if (funcID.equalsIgnoreCase(ASSISTANT_09)) {
                    //车机：关闭
                    assistant_listener.notifyAppMlinkClose(mCxt);
                } else if (funcID.equalsIgnoreCase(BTADDRESS)) {
                    // return bt address
                    Log.e("xy", "sspLib bt address........start");
                    // Answered directly without involving the listener, echoing the request's
                    // flowID.
                    replyCarBTAddress(flowID);
                    Log.e("xy", "sspLib bt addresst........end");

                } else if (funcID.equalsIgnoreCase(CAR_BTADDRESS)) {
                    Log.e("xy", "sspLib bt CAR_BTADDRESS........start");
                    // 车机蓝牙地址获取
                    if (params != null) {
                        content = params[0];
                        SSPProtocol mSspProtocol = SSPProtocol.getInstance();
                        // The car's address is decoded as one string and stored as "CarAddress".
                        // The phone's own address is added as "PhoneAddress", with null turned
                        // into "". Both values go to the listener inside the context and also as
                        // separate arguments.
                        Object result[] = (Object[]) mSspProtocol.sspDataGetBaseType_x64(content, "s");
                        Log.e("xy", "objs.len:" + result.length);

                        Object object0 = (Object) result[0];
                        String carAddress = "";
                        if (object0 instanceof String) {
                            carAddress = (String) object0;
                            mCxt.put("CarAddress", carAddress);
                        }

                        String phoneAddress = getPhoneAddress();
                        if (phoneAddress == null) {
                            phoneAddress = "";
                        }
                        mCxt.put("PhoneAddress", phoneAddress);

                        // An empty car address means no notification; the phone address is fetched
                        // and stored either way.
                        if (!"".equals(carAddress)) {
                            assistant_listener.notifyCarBTAddress(mCxt, carAddress, phoneAddress);
                        } else {
                            Log.e("xy", "appid not has");
                        }

                    }
                    Log.e("xy", "sspLib bt CAR_BTADDRESS........end");
                } else {
                    // Any function name not matched above goes to the base class handler. This
                    // happens only after the listener and null checks at the top have passed.
                    super.onRecvRequest(appID, funcID, flowID, params);
                }

            }
        }

    }

}
