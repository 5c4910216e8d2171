/*
 * Base for APIs that may run inside a host assistant. It keeps its own realId while optionally
 * adopting the host's app ID, and it sends each reply either through the superclass path or
 * through the host's MyAIDL binder. setAppId must run before startWork for registration with
 * RequestSelector to happen, and stopWork releases that registration under the same realId.
 * Subclasses record the function IDs they handle through the registFuncId overloads, which keep
 * the list free of duplicates.
 */
package com.neusoft.ssp.api;

import android.os.RemoteException;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.aidl.MyAIDL;
import com.neusoft.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SSP_Local_API extends SSP_API {

    private static final String TAG = "LOCAL_API";

    /**
     * Set only by setAppId when the host has a non-empty AppId; it decides whether startWork and
     * stopWork touch RequestSelector.
     */
    private boolean local = false;
    private MyAIDL mainAIDL;
    private DataParser dataParser = new DataParser();
    /**
     * Fixed at construction; it is the key for registration and the test for which replies count
     * as local, while AppId may be replaced by setAppId and by onRecvRequest.
     */
    private String realId;
    protected String AppId;
    protected List<String> funcIds = null;
    private SSP_ASSISTANT_BASE_API main_api;

    protected SSP_Local_API(String appID) {
        super(appID);
        this.realId = appID;
        this.AppId = appID;
        funcIds = new ArrayList<>();
    }

    public void setAppId(SSP_ASSISTANT_BASE_API main_api){
        if (main_api == null){
            return;
        }
        String appIDTmp = main_api.AppId;

        if (appIDTmp == null
                || "".equals(appIDTmp)){
            return;
        }

        this.local = true;
        this.main_api = main_api;
        this.AppId = appIDTmp;
        Log.e(TAG, "realId : " + realId + ">< appId : " + AppId);
    }

    protected void registFuncId(String funcId){
        if (!funcIds.contains(funcId)){
            funcIds.add(funcId);
        }
    }

    /**
     * The parameter shadows the field: each element is added to the field through the single-ID
     * overload, so duplicates are skipped, and null or empty input does nothing.
     */
    protected void registFuncId(List<String> funcIds){
        if (funcIds == null
                || funcIds.size() <=0){
            return;
        }
        for (int i=0 ; i< funcIds.size() ; i++){
            String funcID = funcIds.get(i);
            registFuncId(funcID);
        }
    }

    protected void registFuncId(String[] funcIds){
        if (funcIds == null
                || funcIds.length <=0){
            return;
        }
        for (int i=0 ; i< funcIds.length ; i++){
            String funcID = funcIds[i];
            registFuncId(funcID);
        }
    }

    @Override
    public boolean startWork() {
        Log.e(TAG, "startWork start");
        if (local){
            RequestSelector.RegistLocalAPI(this, realId);
            Log.e(TAG, "startWork local regist");
        }

        Log.e(TAG, "startWork super start");
        return super.startWork();
    }

    @Override
    public void stopWork() {
        if (local){
            RequestSelector.Release(realId);
        }
        super.stopWork();
    }

    @Override
    protected boolean replay(String str) {
        String replayRealId = null;
        if (dataParser.parse(str.getBytes())){
            replayRealId = dataParser.getAppID();
        }
        // A message whose parsed app ID differs from realId goes through the host's binder, and so
        // does one that fails to parse, since realId.equals(null) is false; a reply built with an
        // adopted AppId that differs from realId takes this branch.
        if (!realId.equals(replayRealId)){
            Log.v(TAG, "replay start.......");
            //非本地消息，通过主线程指定的MyAIDL通过功能实现回复功能
            if ((mainAIDL == null)
                    && (main_api != null)){
                // The binder is fetched from the host on first need and kept in mainAIDL from then
                // on.
                mainAIDL = main_api.myAIDL;
            }
            if (mainAIDL != null){
                Log.v(TAG, "mainAIDL != null");
                try {
                    Log.e(TAG, "mainAIDL send :" + str);
                    mainAIDL.send(str);
                    return true;
                } catch (RemoteException e) {
                    Log.e(TAG, "mainAIDL send Exception");
                }
            }
            Log.v(TAG, "replay end.......");
            // false is returned when no binder is available or when send threw RemoteException.
            return false;
        }else {
            //本地消息正常流程回复
            return super.replay(str);
        }
    }

    @Override
    protected void onRecvRequest(String appID, String funcID, int flowID, String[] datas) {
        Log.v(TAG, "onRecvRequest appID:" +appID + ", funcID ~~~ " + funcID);
        Log.v(TAG, "onRecvRequest realId:" +realId + ";AppId:" +AppId);
        // Tracks the app ID of the latest request; if AppId is null, it stays null.
        if (AppId != null
                && !AppId.equals(appID)){
            AppId = appID;
        }
    }


}
