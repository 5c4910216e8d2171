/*
 * Handles requests arriving for the assistant app id and sends the matching replies. onRecvRequest
 * matches funcID case-insensitively against the constants and packs funcID and flowID into a
 * Hashtable. For some commands it adds one string decoded from the first data element, then passes
 * the table to the registered listener. The listener later hands that same table back as jobj to a
 * reply method, which reads funcID and flowID from it to address the answer. Every reply builds an
 * SSPProtocol payload from a format string, serializes it with getStr_x64, wraps it with
 * DataParser.createData and sends it through replay. Replies sent unprompted use sequence id 0.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

/**
 * Singleton: the constructor is private, so getInstance is the only way to reach the single
 * instance, which is bound to ASSISTANT_APP_ID.
 */
public class SSP_ASSISTANT_GAC_API extends SSP_ASSISTANT_BASE_API {
    private static final String TAG = "SSP_ASSISTANT_GAC_API_BY_WQ";
    /**
     * app助手的app id
     */
    private static final String ASSISTANT_APP_ID = "GAC_ASSISTANT";

    /**
     * 连接文档定义
     */
    private static final String ASSISTANT_01 = "ASSISTANT-01";//获取应用列表信息
    /**
     * These ids are compared with equalsIgnoreCase, so case does not matter but the separator
     * does: ASSISTANT_QUIT and ASSISTANT_BACK use an underscore while the numbered ids use a
     * hyphen, and an incoming id with the other separator will not match.
     */
    private static final String ASSISTANT_04 = "ASSISTANT-04";// 图片安装
    private static final String ASSISTANT_05 = "ASSISTANT-05";// app端获取车机端应用的icon
    private static final String ASSISTANT_06 = "ASSISTANT-06";// 请求车机端更新或者安装apk
    private static final String ASSISTANT_07 = "ASSISTANT-07";// 请求车机端卸载指定的apk
    private static final String ASSISTANT_08 = "ASSISTANT-08";//   app端请求上车机端打开apk
    private static final String ASSISTANT_EXIT = "ASSISTANT-EXIT";   //  app端主动发送的退出应用交互流程请求
    private static final String ASSISTANT_QUIT = "ASSISTANT_QUIT";   //  车机主动退出应用
    private static final String ASSISTANT_BACK = "ASSISTANT_BACK";    // 车机主动回到应用请求
    private static final String BTDISCONNECT = "BTDISCONNECT";   // 监听蓝牙状态:如果是断开连接的话,需要提示用户
    private static final String WIFIADDRESS = "WIFIADDRESS";   // 返回wifi地址,用于app上传ssp-es文件,目标ip地址,请求车机端返回wifi地址的接口：
    private static final String ASSISTANT_09 = "ASSISTANT-09";   // 请求车机端关闭mlink应用
    private static final String BTADDRESS = "BTADDRESS";   // 返回车机蓝牙mac地址
    private static final String FORCE_UPGRADE = "FORCE_UPGRADE";//请求车机是否强更车机ssp
    private static final String UPG_PKG_COMPLETED = "UPG_PKG_COMPLETED";//请求车机ssp升级包应用
    


    /**
     * 返回app助手应用自定义类
     */
    @Override
    public AppInfoItem appInfoItemNew() {
        // Returns a new item on each call; replyAppList and replyAppModifyStateToCar read its
        // appId, typeSspOrMl, appName, exeFileName and version fields.
        return new AppInfoItem();
    }

    /**
     * ASSISTANT_GAC_RequestListener:所有需要实现的回调函数的集合
     */
    private ASSISTANT_GAC_RequestListener assistant_listener;

    /**
     * 设置事件监听
     *
     * @param listener ASSISTANT_GAC_RequestListener
     */
    public void setListener(ASSISTANT_GAC_RequestListener listener) {
        // Until a listener is set, onRecvRequest drops every request, including ones the
        // superclass would handle, because the call to super sits inside the listener null check.
        this.assistant_listener = listener;
    }
    


    /**
     * 返回单实例
     */
    public static SSP_ASSISTANT_GAC_API getInstance() {
        // The holder class is only loaded on the first call here, and JVM class initialization
        // guarantees the instance is created once even with concurrent callers.
        return APIHandler.api;
    }

    private static class APIHandler {
        /**
         * The app id given here is passed to super and is also the app id written into every
         * outgoing message below.
         */
        private static SSP_ASSISTANT_GAC_API api = new SSP_ASSISTANT_GAC_API(ASSISTANT_APP_ID);
    }

    private SSP_ASSISTANT_GAC_API(String appId) {
        super(appId);
    }

    /**
     * onRecvRequest：车机传递data的解析函数;
     * 未处理的funcID交给父类处理
     *
     * @param appID  String
     * @param funcID String
     * @param flowID int
     * @param datas  String[]
     */
    @Override
    protected void onRecvRequest(String appID, String funcID, int flowID,
                                 String[] datas) {
        ///下面是添加的打印 测试log
        Log.e("xy","ccccc->datas:"+(datas == null ? "null" : datas.length));
        // The null check sits in the loop condition, so a null datas logs nothing and does not
        // throw.
        for(int lll = 0;datas != null && lll<datas.length;lll++){
            Log.e("xy","ccccc->datas:"+lll+":"+datas[lll]);
        }

        Log.e("xy","ccccc->appID:"+appID);
        Log.e("xy","ccccc->funcID:"+funcID);
        Log.e("xy","ccccc->flowID:"+flowID);

        // All three must be non-null, otherwise the request is ignored without notice and is not
        // forwarded to the superclass either.
        if (assistant_listener != null && appID != null && funcID != null) {
            Log.e("xy","if..................");

            // This table is the jobj the reply methods receive later; they cast "flowID" back to
            // Integer and "funcID" back to String, so both keys must stay. Hashtable rejects null
            // values, which is why funcID is checked for null above.
            Hashtable<String, Object> netXmsg = new Hashtable<String, Object>();
            netXmsg.put("funcID", funcID);
            netXmsg.put("flowID", flowID);

            // Each matched branch returns, so only a funcID that matches none of the ids below
            // reaches super.onRecvRequest.
            if (funcID.equalsIgnoreCase(ASSISTANT_EXIT)) {// app端主动退出
                assistant_listener.notifyConnectExit(netXmsg);
                return;
            }

            if (funcID.equalsIgnoreCase(BTDISCONNECT)) {// vg广播蓝牙
                Log.e("home_jo", "BT DISCONNECT");
                assistant_listener.notifyBTDisconnect(netXmsg);
                return;
            }

            if (funcID.equalsIgnoreCase(WIFIADDRESS)) {// vg广播app助手tcp连接进来:用于传输文件
                Log.e("home_jo", "WIFI ADDRESS");


                // Only datas[0] is read. With datas null, nothing is sent to the listener and the
                // method returns.
                if (datas != null) {
                    String data = datas[0];

                    String appId = "";
                    SSPProtocol ssp = SSPProtocol.getInstance();
                    // Format "s" asks the decoder for a single string; the result is taken from
                    // objs[0], and if that is not a String the value stays "" and the listener is
                    // not called.
                    Object[] objs = ssp.sspDataGetBaseType_x64(data, "s");
                    Log.e("xy","objs.len:"+objs.length);
                    if (objs[0] instanceof String) {
                        appId = (String) objs[0];
                        // The decoded string is stored under the key "ip", although the local
                        // variable holding it is named appId.
                        netXmsg.put("ip", appId);
                    }
                    // An empty decoded string only writes a log; the listener is notified only for
                    // a non-empty value.
                    if (!"".equals(appId)) {

                        assistant_listener.notifyWifiAddress(netXmsg);
                    } else {
                        Log.e("xy","appid not has");
                    }

                }
                return;
            }

            if (funcID.equalsIgnoreCase(ASSISTANT_BACK)) {// vg广播进车机,回到app助手界面
                Log.e("home_jo", "UH come back");
                assistant_listener.notifyConnectBack(netXmsg);
                return;
            }

            if (funcID.equalsIgnoreCase(ASSISTANT_QUIT)) {// vg广播要求退出app助手应用
                Log.e("home_jo", "UH go back");
                assistant_listener.notifyConnectQuit(netXmsg);
                return;
            }

            if (funcID.equalsIgnoreCase(ASSISTANT_01)) {// APP请求车机端应用信息的接口：
                Log.e("xy", "sspLib appinfo list........start");
                assistant_listener.notifyAppInfoList(netXmsg);
                Log.e("xy", "sspLib appinfo list........end");
                return;
            }

            // Same decode pattern as above, stored under "appId": for example, datas[0] decoding
            // to "X" gives {funcID, flowID, appId:"X"} passed to notifyAppFileToCar, and the
            // listener is expected to answer through replyAppFileToCar with that table.
            if (funcID.equalsIgnoreCase(ASSISTANT_04)) {// APP请求车机端安装图片的：
                if (datas != null) {
                    String data = datas[0];

                    String appId = "";
                    SSPProtocol ssp = SSPProtocol.getInstance();
                    Object[] objs = ssp.sspDataGetBaseType_x64(data, "s");
                    Log.e("xy","objs.len:"+objs.length);
                    if (objs[0] instanceof String) {
                        appId = (String) objs[0];

                        netXmsg.put("appId", appId);
                    }
                    if (!"".equals(appId)) {

                        assistant_listener.notifyAppFileToCar(netXmsg);
                    } else {
                        Log.e("xy","appid not has");
                    }

                }
                return;
            }

            // Same decode pattern; the listener's answer goes back through replyAppIconToCar,
            // which reads funcID and flowID from the table.
            if (funcID.equalsIgnoreCase(ASSISTANT_05)) {// APP 端获取车机应用的icon：
                if (datas != null) {
                    String data = datas[0];

                    String appId = "";
                    SSPProtocol ssp = SSPProtocol.getInstance();
                    Object[] objs = ssp.sspDataGetBaseType_x64(data, "s");
                    Log.e("xy","objs.len:"+objs.length);
                    if (objs[0] instanceof String) {
                        appId = (String) objs[0];

                        netXmsg.put("appId", appId);
                    }
                    if (!"".equals(appId)) {

                        assistant_listener.notifyAppIconToCar(netXmsg);
                    } else {
                        Log.e("xy","appid not has");
                    }

                }
                return;
            }


            // Same decode pattern; the answer goes through replyAppOpenStateToCar, which takes
            // only flowID from the table.
            if (funcID.equalsIgnoreCase(ASSISTANT_08)) {//  app端请求上车机端打开apk
                if (datas != null) {
                    String data = datas[0];

                    String appId = "";
                    SSPProtocol ssp = SSPProtocol.getInstance();
                    Object[] objs = ssp.sspDataGetBaseType_x64(data, "s");
                    Log.e("xy","objs.len:"+objs.length);
                    if (objs[0] instanceof String) {
                        appId = (String) objs[0];

                        netXmsg.put("appId", appId);
                    }
                    if (!"".equals(appId)) {

                        assistant_listener.notifyAppOpen(netXmsg);
                    } else {
                        Log.e("xy","appid not has");
                    }

                }
                return;
            }

            // No payload is decoded for this command; the listener gets only funcID and flowID.
            if (funcID.equalsIgnoreCase(ASSISTANT_09)) {//  app端请求车机端关闭mlink应用
                assistant_listener.notifyAppMlinkClose(netXmsg);
                return;
            }

            // Answered directly without involving the listener, using the request's flowID as the
            // reply's sequence id.
            if (funcID.equalsIgnoreCase(BTADDRESS)) {//  返回车机蓝牙mac地址

                Log.e("xy", "sspLib bt address........start");
                replyCarBTAddress(flowID);
                Log.e("xy", "sspLib bt addresst........end");
                return;
            }

            // Reached only when a listener is set, appID and funcID are non-null, and no id above
            // matched.
            super.onRecvRequest(appID, funcID, flowID, datas);
        }

    }



    /**
     * APP请求车机端应用信息的接口,回复app端数据
     *
     * @param jobj
     * @param list
     * @param flowID Integer
     */

    public void replyAppList(Object jobj, int flowID, List<AppInfoItem> list) {
        // jobj must be the Hashtable built in onRecvRequest, holding a String under "funcID" and
        // an Integer under "flowID"; a missing flowID fails on unboxing.
        Hashtable<String, Object> msg = (Hashtable<String, Object>) jobj;
        Log.v("xy", "replyAppList start");
        String funcID = (String) msg.get("funcID");
        Log.v("xy", "replyTypeList startfuncID:" + funcID);
        // Two ids are used: seqflowID from the request is the message sequence id passed to
        // createData, while the flowID parameter is written as the first int inside the payload.
        int seqflowID = (Integer) msg.get("flowID");
        int loopCount = list.size();
        Log.v("xy", "replyTypeList start loopCount:" + loopCount);
        // Both branches send the same "(iiv)" layout; an empty list still gets a reply with count
        // 0 and an empty array. For example, three items give (flowID, 3, [three tuples]).
        if (loopCount > 0) {
            SSPProtocol ssp = SSPProtocol.getInstance();

            Log.v("xy", "replyTypeList start SSPProtocol start");
            Handle_x64 handle = ssp.sspDataNewArrayType_x64();

            for (int i = 0; i < loopCount; i++) {

                String appId = list.get(i).appId;
                Log.v("xy", "appId" + appId);
                int typeSspOrMl = list.get(i).typeSspOrMl;
                Log.v("xy", "typeSspOrMl:" + typeSspOrMl);
                String appName = list.get(i).appName;
                Log.v("xy", "appName:" + appName);
                String exeFileName = list.get(i).exeFileName;
                Log.v("xy", "exeFileName:" + exeFileName);
                String version = list.get(i).version;
                Log.v("xy", "version:" + version);
                // Each tuple has the order appId, typeSspOrMl as int, appName, exeFileName,
                // version, so the receiver has to read the fields in this same order.
                Handle_x64 item = ssp.sspDataNewBaseType_x64("(sisss)", appId,
                        typeSspOrMl, appName, exeFileName, version);
                ssp.dataAddArrayType_x64(handle, item);
            }
            // The trailing 'v' embeds the array handle built above as the third field.
            Handle_x64 payload = ssp.sspDataNewBaseType_x64("(iiv)", flowID, loopCount, handle);

            String val = ssp.getStr_x64(payload);
            String[] values = new String[1];
            values[0] = val;
            // The message always carries exactly one value: the serialized payload string.
            String msgs =  DataParser.createData(seqflowID, ASSISTANT_APP_ID, funcID, values);
            Log.v("xy"," reply msg: "+msgs);
            replay(msgs);

        } else {
            // Empty-list branch: it builds an empty array so the layout matches the non-empty
            // case.
            SSPProtocol ssp = SSPProtocol.getInstance();

            Handle_x64 handle = ssp.sspDataNewArrayType_x64();
            Handle_x64 payload = ssp.sspDataNewBaseType_x64("(iiv)", flowID, loopCount, handle);

            String val = ssp.getStr_x64(payload);
            String[] values = new String[1];
            values[0] = val;
            String msgs = DataParser.createData(seqflowID, ASSISTANT_APP_ID, funcID, values);
            Log.v("xy"," LIST = 0 ...reply msg: "+msgs);
            replay(msgs);

        }
    }

    /**
     * 参照文档-----ASSISTANT-04 APP请求车机端安装图片的
     * 文档用appId作为key来区分数据，所以命令回复也需要将正确的appid回复回去；
     */
    @Override
    public void replyAppFileToCar(Object jobj, int flowID, String key, int code,
                                  int size, String md5, String res) {
        // Same contract for jobj as in replyAppList: it must be the table from onRecvRequest.
        Hashtable<String, Object> msg = (Hashtable<String, Object>) jobj;
        Log.v("xy", "replyNewsList start....ssplib");


        String funcID = (String) msg.get("funcID");//请求发来的命令
        int seqflowID = (Integer) msg.get("flowID");

        SSPProtocol ssp = SSPProtocol.getInstance();
        // Field order is flowID, key, code, size, md5, res; the reply is addressed with the funcID
        // and flowID taken from the request table.
        Handle_x64 payload = ssp.sspDataNewBaseType_x64("(isiiss)", flowID, key, code,
                size, md5, res);
        String val = ssp.getStr_x64(payload);
        String[] values = new String[1];
        values[0] = val;
        String msgs = DataParser.createData(seqflowID, ASSISTANT_APP_ID, funcID, values);
        Log.v("xy", " reply msg length: " + msgs.length());
        replay(msgs);
    }

    /**
     * 参照文档-----ASSISTANT-05 APP端获取车机应用的icon：
     * 文档用appId作为key来区分数据，所以命令回复也需要将正确的appid回复回去；
     * icon为空时标志位为0，否则为1
     */
    @Override
    public void replyAppIconToCar(Object jobj, int flowID, String key, String pic) {
        Hashtable<String, Object> msg = (Hashtable<String, Object>) jobj;
        Log.v("xy", "replyAppIconToCar start....ssplib");


        String funcID = (String) msg.get("funcID");//请求发来的命令
        int seqflowID = (Integer) msg.get("flowID");

        SSPProtocol ssp = SSPProtocol.getInstance();
        Handle_x64 payload;
        // An empty pic sends flag 0 and any other value sends flag 1; a null pic takes the else
        // branch, because "".equals(null) is false, and is sent with flag 1.
        if ("".equals(pic)) {
            payload = ssp.sspDataNewBaseType_x64("(isis)", flowID, key, 0, pic);
        } else {
            payload = ssp.sspDataNewBaseType_x64("(isis)", flowID, key, 1, pic);
        }
        String val = ssp.getStr_x64(payload);
        String[] values = new String[1];
        values[0] = val;
        String msgs = DataParser.createData(seqflowID, ASSISTANT_APP_ID, funcID, values);
        Log.v("xy", " reply msg length: " + msgs.length());
        Log.v("xy", " reply msg: " + msgs);
        replay(msgs);

    }

    /**
     * 列表形式的icon回复，此处不做处理
     */
    @Override
    public void replyAppIconToCar(Object jobj, int flowID,
                                  List<String> appId, List<String> iconName) {

    }


    /**
     * 请求车机端更新或者安装apk,回复到车机端
     */
    public void replyAppModifyStateToCar(int code, int flowID, AppInfoItem item) {
        Log.v("xy", "replyAppModifyStateToCar start....ssplib");
        // Only code 0 with a non-null item is sent; any other code sends nothing. No request table
        // is involved, so the message uses sequence id 0 and the fixed ASSISTANT_06 id.
        if (code != 0 || item == null) {
            return;
        }
        SSPProtocol ssp = SSPProtocol.getInstance();
        // "(isisss)" writes flowID first, then appId, typeSspOrMl, appName, exeFileName and
        // version, which is the item tuple order used in replyAppList.
        Handle_x64 payload = ssp.sspDataNewBaseType_x64("(isisss)", flowID, item.appId, item.typeSspOrMl, item.appName, item.exeFileName, item.version);

        String val = ssp.getStr_x64(payload);
        String[] values = new String[1];
        values[0] = val;
        String msgs = DataParser.createData(0, ASSISTANT_APP_ID, ASSISTANT_06, values);
        Log.v("xy", " reply msg length: " + msgs.length());
        Log.v("xy", " reply msg: " + msgs);
        replay(msgs);

    }

    /**
     * 通知车机端退出
     */
    public void replyAppExitToCar(String appId) {
        Log.v("xy", "replyAppModifyStateToCar start....ssplib");
        // A null or empty appId sends nothing; otherwise a single string payload goes out under
        // ASSISTANT_07 with sequence id 0.
        if (appId == null || "".equals(appId)) {
            return;
        }
        SSPProtocol ssp = SSPProtocol.getInstance();
        Handle_x64 payload = ssp.sspDataNewBaseType_x64("s", appId);

        String val = ssp.getStr_x64(payload);
        String[] values = new String[1];
        values[0] = val;
        String msgs = DataParser.createData(0, ASSISTANT_APP_ID, ASSISTANT_07, values);
        Log.v("xy", " reply msg length: " + msgs.length());
        Log.v("xy", " reply msg: " + msgs);
        replay(msgs);

    }

    /**
     * 回复APP请求打开车机端apk的结果，code为-1时不回复
     *
     * @param jobj
     * @param code
     */
    public void replyAppOpenStateToCar(Object jobj, int code) {
        Hashtable<String, Object> msg = (Hashtable<String, Object>) jobj;
        Log.v("xy", "replyAppStartStateToCar start....ssplib");
        // flowID is unboxed before the code check, so the table must hold it even when code is -1
        // and nothing is sent.
        int flowID = (Integer) msg.get("flowID");
        if (code == -1) {
            return;
        }
        SSPProtocol ssp = SSPProtocol.getInstance();
        Handle_x64 payload = ssp.sspDataNewBaseType_x64("i", code);

        String val = ssp.getStr_x64(payload);
        String[] values = new String[1];
        values[0] = val;
        // The funcID is the constant ASSISTANT_08 rather than the one stored in the table, and the
        // request's flowID becomes the sequence id.
        String msgs = DataParser.createData(flowID, ASSISTANT_APP_ID, ASSISTANT_08, values);
        Log.v("xy", " reply msg length: " + msgs.length());
        Log.v("xy", " reply msg: " + msgs);
        replay(msgs);

    }

    /**
     * 返回车机蓝牙mac地址
     */
    public void replyCarBTAddress(int flowID) {

        // 固定的蓝牙地址
        String address = "SY1324";
        // The address sent is the constant literal above, whatever the request contained.
        Log.v("linkssp", "BT ADDRESS:" + address);
        Log.v("xy", "replyCarBTAddress start....ssplib");

        SSPProtocol ssp = SSPProtocol.getInstance();
        Handle_x64 payload = ssp.sspDataNewBaseType_x64("s", address);

        String val = ssp.getStr_x64(payload);
        String[] values = new String[1];
        values[0] = val;
        String msgs = DataParser.createData(flowID, ASSISTANT_APP_ID, BTADDRESS, values);
        Log.v("xy", " reply msg length: " + msgs.length());
        Log.v("xy", " reply msg: " + msgs);
        replay(msgs);

    }

    /**
     * 请求车机是否强更车机ssp
     */
    public void replyForce_Upgrade(int flag) {
        Log.v(TAG, "replyForce_Upgrade start....ssplib");

        SSPProtocol ssp = SSPProtocol.getInstance();
        // The flag is sent as a single int payload under FORCE_UPGRADE with sequence id 0, without
        // any request table.
        Handle_x64 payload = ssp.sspDataNewBaseType_x64("i", flag);

        String val = ssp.getStr_x64(payload);
        String[] values = new String[1];
        values[0] = val;
        String msgs = DataParser.createData(0, ASSISTANT_APP_ID, FORCE_UPGRADE, values);
        Log.v(TAG, "replyForce_Upgrade reply msg length: " + msgs.length());
        replay(msgs);
    }

    /**
     * 请求车机ssp升级包应用
     */
    public void replyUpg_pkg_completed() {
        // An IllegalArgumentException is logged and, like any other exception, reaches the
        // caller.
        try {
            Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........start");
            // No SSPProtocol payload is built here; createData gets an empty values array, so the
            // message carries only the sequence id, the app id and the function id.
            String msgs = DataParser.createData(0, ASSISTANT_APP_ID, UPG_PKG_COMPLETED, new String[]{});
            Log.v(TAG, "replyUpg_pkg_completed reply msg: " + msgs);
            replay(msgs);
            Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........end");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "replyUpg_pkg_completed not sent: " + e);
            // The exception is rethrown after logging, so the caller still sees the failure and
            // replay is not reached.
            throw e;
        }
    }


}
