/*
 * Handles the upgrade exchange under the SSP_UPGRADE app ID. onRecvRequest decodes incoming
 * UPGRADE_START, UPG_PACKAGE_ACK and UPGRADE_RESULT requests and forwards them to a
 * LIBUPGRADE_RequestListener, while the reply methods send UPG_PACKAGE, FORCE_UPGRADE and
 * UPG_PKG_COMPLETED messages. Each dispatched request gets a Hashtable holding funcID and flowID,
 * and replyAppFileToCar takes such a table back to reuse its flowID; the other two replies use
 * flow ID 0. No request is dispatched until setListener has been called, and one instance is
 * created lazily through the nested holder class.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;

public class SSP_LIBUPGRADE_API extends SSP_API{
    private static final String TAG = "qdrive_ssp_libupgrade_api";
    public static final String LIB_UPGRADE_API = "SSP_UPGRADE";


    /**
     * Only UPGRADE_START, UPG_PACKAGE_ACK and UPGRADE_RESULT are matched on receipt; the other
     * three names serve solely as outgoing function IDs.
     */
    public static final String UPGRADE_START = "UPGRADE_START";//收到升级包请求
    public static final String UPG_PACKAGE_ACK = "UPG_PACKAGE_ACK";//升级包传送确认
    public static final String UPG_PACKAGE = "UPG_PACKAGE";//升级包传送包体
    public static final String FORCE_UPGRADE = "FORCE_UPGRADE";//强制升级通知
    public static final String  UPG_PKG_COMPLETED = "UPG_PKG_COMPLETED";//升级包文件走读完成。
    public static final String  UPGRADE_RESULT= "UPGRADE_RESULT";//升级结果通知



    private LIBUPGRADE_RequestListener libupgradeListener;

    protected SSP_LIBUPGRADE_API(String funcID) {
        super(funcID);
    }


    public void setListener(LIBUPGRADE_RequestListener libupgradeListener) {

        this.libupgradeListener = libupgradeListener;
    }


    public static SSP_LIBUPGRADE_API getInstance() {

        return SSP_LIBUPGRADE_API.APIHandler.api;
    }


    @Override
    protected void onRecvRequest(String appID, String funcID, int flowID, String[] datas) {
        Log.e(TAG, "SSP_LIBUPGRADE_API->appID:" + appID);
        Log.e(TAG, "SSP_LIBUPGRADE_API->funcID:" + funcID);
        Log.e(TAG, "SSP_LIBUPGRADE_API->flowID:" + flowID);

        // When no listener is set or either ID is null, the request is logged and otherwise
        // dropped.
        if (libupgradeListener != null && appID != null && funcID != null) {
            Log.e(TAG, "if..................");

            Hashtable<String,Object> hashtableinfoObject = new Hashtable<String,Object>();
            hashtableinfoObject.put("funcID", funcID);
            hashtableinfoObject.put("flowID", flowID);
            if (funcID.equalsIgnoreCase(UPGRADE_START)) {
                   //收到升级包请求
                if(datas != null) {

                    // A non-null datas must still hold at least one element, because datas[0] is
                    // read without a length check.
                    String strappInfos = datas[0];
                    SSPProtocol sspProtoco = SSPProtocol.getInstance();
                    Object[] objs = sspProtoco.sspDataGetBaseType_x64(strappInfos, "s");
                    Log.e(TAG, "objs.len:" + objs.length);

                    Object appidobj = objs[0];
                    // appid stays "" unless the decoded element is a String, and an empty result
                    // is only logged, so whenever the listener is called the table holds a
                    // non-empty appId.
                    String appid = "";
                    if(appidobj instanceof String){
                        appid = (String)appidobj;
                        hashtableinfoObject.put("appId", appid);
                    }
                    if (!"".equals(appid)) {
                        libupgradeListener.notifyAppFileToCar(hashtableinfoObject);
                    } else {
                        Log.e(TAG, "appid not has");
                    }
                }
            }else if (funcID.equalsIgnoreCase(UPG_PACKAGE_ACK)) {
                //升级包传送确认
                Log.e(TAG, "UPG_PACKAGE_ACK upgrade ........start");
                // Acknowledgements carry no payload that the code reads; only the context table is
                // passed.
                libupgradeListener.notifyUPG_PACKAGE_ACK(hashtableinfoObject);
                Log.e(TAG, "UPG_PACKAGE_ACK upgrade ........end");

            }else if (funcID.equalsIgnoreCase(UPGRADE_RESULT)) {
                //升级结果通知
                Log.e(TAG, "qdriver mirror funcId: " + UPGRADE_RESULT);
                if(datas != null){
                    Log.e(TAG, "UPGRADE_RESULT...start");
                    String endpkgStr = datas[0];
                    SSPProtocol sspProtoco = SSPProtocol.getInstance();
                    Object[] objs = sspProtoco.sspDataGetBaseType_x64(endpkgStr, "i");
                    Log.e(TAG, "objs.len:" + objs.length);

                    Object upgradeobj = objs[0];
                    // -1 stands for a result that did not decode as an Integer; the listener is
                    // still notified with that value.
                    int upgradeResult = -1;
                    if(upgradeobj instanceof Integer) {
                        upgradeResult = (int) upgradeobj;

                    }

                    libupgradeListener.notifyUPGRADE_RESULT(hashtableinfoObject,upgradeResult);
                    Log.e(TAG, "UPGRADE_RESULT...ends");
                }
            }
        }
    }


    public void replyAppFileToCar(Object hashtableinfoObject, int appid, String toCarfile, int apprealsize, int appFileCrc, String name,String ver) {

        // The argument must be a Hashtable<String,Object> holding an Integer under "flowID", such
        // as the one onRecvRequest builds; the cast and the unboxing below both rely on this.
        Hashtable<String,Object> hashtableObj =(Hashtable<String,Object>) hashtableinfoObject;
        Log.v(TAG, "LIB_UPGRADE_API replyAppFileToCar start....ssplib");

        int flowid = (int)hashtableObj.get("flowID");
        SSPProtocol sspProtoco = SSPProtocol.getInstance();
        // Reusing the table's flowID ties this UPG_PACKAGE reply to the request it came from; the
        // payload is one tuple of int, string, int, int, string, string, in parameter order.
        String str = DataParser.createData(flowid,
                LIB_UPGRADE_API,UPG_PACKAGE,
                new String[]{sspProtoco.getStr_x64(sspProtoco.sspDataNewBaseType_x64("(isiiss)",appid,toCarfile,apprealsize,appFileCrc,name,ver))});
        Log.v(TAG, " reply LIB_UPGRADE_API replyAppFileToCar msg length: " + str.length());
        replay(str);
    }

    /**
     * 强制升级标志
     * @param forceupgradeflag  强制升级标志
     */
    public void replyForce_Upgrade(int forceupgradeflag) {


        Log.v(TAG, "LIB_UPGRADE_API replyForce_Upgrade start....ssplib");

        SSPProtocol sspProtoco = SSPProtocol.getInstance();
        // Sent with flow ID 0, as is UPG_PKG_COMPLETED below, because neither method receives a
        // request table.
        String str = DataParser.createData(
                0,                 LIB_UPGRADE_API,
                FORCE_UPGRADE,
                new String[]{sspProtoco.getStr_x64(sspProtoco.sspDataNewBaseType_x64("i",forceupgradeflag))});

        Log.v(TAG, "LIB_UPGRADE_API replyForce_Upgrade reply msg length: " + str.length());

        replay(str);
    }


    public void replyUpg_pkg_completed(String filename, String ver) {


        SSPProtocol sspProtoco = SSPProtocol.getInstance();
        String str = DataParser.createData(
                0,
                LIB_UPGRADE_API,
                UPG_PKG_COMPLETED,
                new String[]{sspProtoco.getStr_x64(sspProtoco.sspDataNewBaseType_x64("(ss)",filename,ver))});

        Log.v(TAG, " reply msg length: " + str.length());
        Log.v(TAG, " reply msg: " + str);
        replay(str);
    }

    private static class APIHandler {
        private static SSP_LIBUPGRADE_API api = new SSP_LIBUPGRADE_API(LIB_UPGRADE_API);
    }

}
