/*
 * Drives a device authentication request and the app update check and verify calls against a
 * remote server. auth first asks LocationUtils for a location, collects the readings, picks one
 * with getRealCoor and hands it to AuthDataGather. It then runs AuthTask off the UI thread to
 * gather vehicle and phone data and post them through the inherited postRequest. AuthTask turns
 * the server status into SUCCESS, FAIL or a negative code and reports progress and the result
 * through the stored AuthCallback. check and verify create or accept an AppUpdate, pass it the
 * vehicle info from setVehicleInfo and the URLs from setVlinkUrl, and let it send the request.
 */
package com.neusoft.hclink.vlink;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.neusoft.hclink.aoa.HCLinkLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VlinkServerClient extends VlinkServerConnectUtils{
    private static final String AUTH_URL = "http://203.0.113.10:8100/vlink/auth";

    protected static final int AUTH_STATUS_GATHER_VEHICLE = 1;
    protected static final int AUTH_STATUS_GATHER_PHONE = 2;
    protected static final int AUTH_STATUS_GATHER_LOCATION = 3;
    protected static final int AUTH_STATUS_REQUEST_POST = 4;
    /**
     * Equals 5, the last progress step AuthTask publishes before returning its result.
     */
    protected static final int AUTH_STATUS_RESPONSE_GET = AUTH_STATUS_REQUEST_POST + 1;

    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    /**
     * Negative codes like these reach AuthCallback unchanged, because onPostExecute passes any
     * result below zero straight through.
     */
    public static final int FAIL_LOCATION_GET = -3;
    public static final int FAIL_VEHICLE_GET = -2;
    public static final int FAIL_SERVER_REFUSED = -1;
    public static final int FAIL_VERIFY_MD = -4;
    /**
     * valink设备注册检测 开始
     */
    public static final int CHECK_STATUS_START = 1;
    /**
     * valink设备注册检测 post请求
     */
    public static final int CHECK_STATUS_REQUEST_POST = CHECK_STATUS_START + 1;
    /**
     * valink设备注册检测 接收到response
     */
    public static final int CHECK_STATUS_RESPONSE_GET = CHECK_STATUS_START + 2;
    
    private static final String TAG = "VehicleAuthClient";
    private Context context;
    private AuthDataGather authDataGather;
    
    /**
     * strCheckURL and strVerifyURL stay null until setCheckUrl, setVerifyUrl or setVlinkUrl sets
     * them, and check and verify hand them to AppUpdate as they are.
     */
    private String strAuthURL;
    private String strCheckURL;
    private String strVerifyURL;

    private CheckCallback checkCallback;
    private AuthCallback authCallback;
    private VerifyCallback verifyCallback;
    /**
     * Kept here so that check and verify can push it into an AppUpdate that is created after
     * setVehicleInfo was called.
     */
    private JSONObject vehicleInfo = null;
    private AppUpdate appUpdate;
    private LocationUtils locationUtils;
    /**
     * An AsyncTask can run only once, so a new AuthTask is built each time a location round
     * completes.
     */
    AuthTask authTask;


    public VlinkServerClient(Context context) {
        super(context);
        this.context = context;
        this.strAuthURL = AUTH_URL;
        this.authDataGather = new AuthDataGather(context);
        this.locationUtils = new LocationUtils(context);
    }
    
    protected void setAuthUrl(String url) {
        if (!isEmptyString(url)) {
            this.strAuthURL = url;
        }
    }
    public void setCheckUrl(String url) {
        if (!isEmptyString(url)) {
            this.strCheckURL = url;
        }
    }
    public void setVerifyUrl(String url) {
        if (!isEmptyString(url)) {
            this.strVerifyURL = url;
        }
    }

    /**
     * Builds all three endpoints from one base: base B gives B/auth, B/check and B/upgradecheck. A
     * null or empty base leaves the current URLs unchanged.
     */
    public void setVlinkUrl(String url) {
        if (!isEmptyString(url)) {
        	this.strAuthURL = url + "/auth";
        	this.strCheckURL = url + "/check";
            this.strVerifyURL = url + "/upgradecheck";
        }
    }
    
    /**
     * A null callback keeps the one stored before, so a repeated call may pass null. Progress
     * starts at AUTH_STATUS_GATHER_LOCATION (3) because the location is gathered before the
     * vehicle (1) and phone (2) steps run.
     */
    protected void auth(AuthCallback authCallBack) {
        if (authCallBack != null) {
            this.authCallback = authCallBack;
        }
        if (this.authCallback != null) {
            this.authCallback.onAuthProgress(AUTH_STATUS_GATHER_LOCATION);
        }
        locationUtils.getLocation(new LocationUtils.LocationCallback() {
            // Matches the 3 passed to getLocation; the auth request starts only when the callback
            // index reaches this value.
            int times = 3;
            // Collects the readings across all callbacks of this one location request.
            ArrayList<double[]> db = new ArrayList();
            @Override
            public void onLocationTimeout(String provider) {
                HCLinkLog.e(TAG, provider + " location timeout");
                if (authCallback != null) {
                    authCallback.onAuth(FAIL_LOCATION_GET);
                }
            }

            @Override
            public void onLocationNeedSetting(String message) {
                if (authCallback != null) {
                    authCallback.onAuthNeedLocationSettings(message);
                }
            }

            @Override
            public void onGetLocation(double longitude, double latitude,
                    int index) {
                HCLinkLog.i(TAG, "Coor: " + index + " times");
                // A nonzero index stores the reading and zeroes the local pair, so if getRealCoor
                // returns null the gathered location is 0, 0.
                if (index != 0) {
                    db.add(new double[] {longitude,latitude});
                    longitude = 0;
                    latitude = 0;
                }
                // On the third reading, for example readings A, B and C, getRealCoor picks one of
                // them, it is stored in authDataGather, and a new AuthTask starts.
                if (times == index) {
                    double[] coor = getRealCoor(db);
                    if (coor != null) {
                        longitude = coor[0];
                        latitude = coor[1];
                    }
                    HCLinkLog.i(TAG, "RES Coor");
                    authDataGather.gatherLocation(longitude, latitude);
                    authTask = new AuthTask(context);
                    authTask.execute();
                }
            }
        }, 3);
    }
    /**
     * times goes to setAuthLocationTimeout before the request; LocationUtils.setTimeout defines
     * what it means.
     */
    protected void auth(AuthCallback authCallBack, int times) {
        setAuthLocationTimeout(times);
        auth(authCallBack);
    }
    
    protected interface AuthCallback {
        public void onAuth(int AuthStatus);
        public void onAuthNeedLocationSettings(String info);
        public void onAuthProgress(int progress);
    }
    
    protected void setAuthLocationTimeout(int times) {
        locationUtils.setTimeout(times);
    }
    
    /**
     * Returns null for an empty list and the first reading when there are one or two. Otherwise it
     * returns the earlier point of the closest pair: with three readings, if pair (1,2) is nearer
     * than (0,1) and (0,2), the result is reading 1. Only a strict < updates min, so on a tie the
     * pair found first wins.
     */
    private double[] getRealCoor(ArrayList<double[]> db) {
        int size = db.size();
        if (db == null || db.size() < 1) {
          return null;
        }
        if (size <= 2) {
            return db.get(0);
        }
        int index = 0;
        float distance;
        float min = Float.MAX_VALUE;
        // The array has room for the distance and the bearings; only dis[0], the distance in
        // meters, is read.
        float[] dis = new float[3];
        for (int i = 0; i < size-1; i++) {
            double[] coor1 = db.get(i);
            for (int j = i+1; j < size; j++) {
                double[] coor2 = db.get(j);
                // Location.distanceBetween takes latitude first, so coor[1] is passed before
                // coor[0].
                Location.distanceBetween(coor1[1], coor1[0], coor2[1], coor2[0], dis);
                distance = dis[0];
                if (distance < min) {
                    min = distance;
                    index = i;
                }
            }
        }
        return db.get(index);
    }

    /**
     * 设置车辆信息, 供在汽车点火后调用注册接口获取设备ID用.<br>
     * @param vehicleInfo : json格式的汽车信息
     */
    public int setVehicleInfo(JSONObject vehicleInfo) {
        // The info is forwarded to an existing AppUpdate so that a later check or verify uses it.
        // The return value is whatever AuthDataGather.setVehicleInfo reports.
        if (this.appUpdate != null) {
            this.appUpdate.setVehicleInfo(vehicleInfo);
        }
        this.vehicleInfo = vehicleInfo;
        return this.authDataGather.setVehicleInfo(vehicleInfo);
    }

    private class AuthTask extends AsyncTask<Void, Integer, Integer> {// 第一个泛型Void的作用是，调用execute时我们所传递的参数；（execute(void...params)）
        public AuthTask(Context context) {
        }
        @Override
        protected Integer doInBackground(Void... params) {
            // Publishes 1, 2, 4 and 5 in order. If the vehicle data cannot be gathered, the task
            // stops before the phone step and returns FAIL_VEHICLE_GET (-2).
            publishProgress(AUTH_STATUS_GATHER_VEHICLE);
            if (authDataGather.gatherVehicleInfo() != true) {
                return FAIL_VEHICLE_GET;
            }
            publishProgress(AUTH_STATUS_GATHER_PHONE);
            authDataGather.gatherPhoneInfo();
            publishProgress(AUTH_STATUS_REQUEST_POST);
            String response = postAuthRequest();
            publishProgress(AUTH_STATUS_RESPONSE_GET);
            // The response is a numeric status string from postAuthRequest, for example "200", "0"
            // or "-1".
            return Integer.parseInt(response);
        }
        @Override
        protected void onPostExecute(Integer result) {// 结束线程时返回结果；该方法会在UI线程中被执行；
            // A status of 200 gives SUCCESS. A negative value such as -1 (server refused) or -2
            // passes through. Any other value, for example 500, becomes FAIL.
            int status = FAIL;
            if (result == 200) {
                status = SUCCESS;
            } else if (result < 0) {
                status = result;
            }
            if (authCallback != null) {
                authCallback.onAuth(status);
            }

        }
        @Override
        protected void onProgressUpdate(Integer... values) {//在publishProgress()方法被调用后，UI 线程将调用这个方法；
            // Runs on the UI thread after each publishProgress and forwards the step constant.
            if (authCallback != null) {
                authCallback.onAuthProgress(values[0]);
            }
        }
    }

    /**
     * 自动升级check API回调函数
     *
     */
    public interface CheckCallback {
        /**
         * check函数回调函数
         * @param preAppId
         * @param preVersion
         * @param preMD
         * @param status : check状态。<br>
         * 1 : 成功<br>
         * 0 : 一般性错误<br>
         * -1 : gateway不接受访问<br>
         * -2 : 从车机获取车辆属性值失败<br>
         * @param info : 错误信息。<br>
         */
        public void onCheck(String preAppId, String preVersion, String preMD, int status, String info);
        public void onCheckProgress(int checkProgress);
    }

    private String gatherAuthData() {
        return this.authDataGather.gather();
    }
    /**
     * Returns "0" when there is no gathered data or no reply body, and SERVER_REFUSED ("-1") when
     * postRequest reports an I/O error. Otherwise it returns the status field of the JSON reply; a
     * reply that cannot be parsed also gives "0".
     */
    private String postAuthRequest() {
        String authInfo = gatherAuthData();
        if (authInfo == null) {
            return "0";
        }
        String res = this.postRequest(this.strAuthURL, authInfo);
        if (res != null) {
            if (SERVER_REFUSED.compareTo(res) == 0) {
                return SERVER_REFUSED;
            }
            try {
                res = this.getJSON(res).getString(RESPONSE_STATUS);
            } catch (JSONException e) {
                e.printStackTrace();
                res = "0";
            }
        } else {
            return "0";
        }
        return res;
    }

    /**
     * check
     * @param checkCallback
     * @return AppUpdate对象
     */
    public AppUpdate check(CheckCallback checkCallback) {
        // The AppUpdate is created once and reused. A null callback keeps the one stored before.
        if (this.appUpdate == null) {
            this.appUpdate = new AppUpdate(this.context);
        }
        if (checkCallback != null) {
            this.checkCallback = checkCallback;
        }
        appUpdate.setVerifyUrl(this.strVerifyURL); // the download is verified at the same server
        // If vehicle info was set, or there is no callback to report to, that info is pushed and
        // the check runs. Otherwise the check runs only when AppUpdate.getVehicleInfo returns 1;
        // any other value reports FAIL_VEHICLE_GET with null ids and an empty message.
        if (null != vehicleInfo || this.checkCallback == null) {
            appUpdate.setVehicleInfo(this.vehicleInfo);
            appUpdate.check(this.strCheckURL, this.checkCallback);
        } else if(1 == this.appUpdate.getVehicleInfo()){
            appUpdate.check(this.strCheckURL, this.checkCallback);
        }else{
            this.checkCallback.onCheck(null, null, null, FAIL_VEHICLE_GET, "");
        }
        return this.appUpdate;  
    }

    /**
     * check
     * @param checkCallback
     * @param appUpdate : onlink update产品升级逻辑对象
     */
    public void check(CheckCallback checkCallback, AppUpdate appUpdate) {
        // setUpdateObj ignores null, so passing null keeps the current AppUpdate or lets check
        // create one.
        this.setUpdateObj(appUpdate);
        this.check(checkCallback);
    }

    private void setUpdateObj(AppUpdate appUpdate) {
        if (appUpdate != null) {
            this.appUpdate = appUpdate;
        }
    }
    public interface VerifyCallback {
        void onVerify(int result);
    }
    /**
     * verify
     *@param appId
     *@param version
     *@param appType
     *@param md,md5计算的结果
     *@param verifyCallback 回调
     */
    public AppUpdate verify(String appId, String version, String appType, String md, VerifyCallback verifyCallback) {
        if (this.appUpdate == null) {
            this.appUpdate = new AppUpdate(this.context);
        }
        if (verifyCallback != null) {
            this.verifyCallback = verifyCallback;
        }
        // This is the same gate as in check, except that with no vehicle info and no callback the
        // verify request is still sent.
        if (null != vehicleInfo ) {
            appUpdate.setVehicleInfo(this.vehicleInfo);
        }else if (1 == this.appUpdate.getVehicleInfo()) {
        }else{
            if( this.verifyCallback != null) {
                this.verifyCallback.onVerify(FAIL_VEHICLE_GET);
                return this.appUpdate;
            }
        }
        // Packs the four values under the keys appId, version, appType and md. A JSONException
        // skips the request but the AppUpdate is still returned.
        JSONObject obj = new JSONObject();
            try {
                obj.put("appId", appId);
                obj.put("version",version);
                obj.put("appType", appType);
                obj.put("md",md);
                appUpdate.verify(strVerifyURL, obj, this.verifyCallback);
            } catch (JSONException e) {
                
                e.printStackTrace();
            }
            return this.appUpdate;
    }
    /**
     * 应用升级verify
     * @param appId
     * @param version
     * @param appType
     * @param md
     * @param verifyCallback
     * @param appUpdate
     */
    public void verify(String appId, String version, String appType, String md, VerifyCallback verifyCallback, AppUpdate appUpdate) {
        this.setUpdateObj(appUpdate);
        this.verify(appId, version, appType, md, verifyCallback);
    }
    public boolean isWiFiDataConnection() {
    	// Only a WiFi connection counts; mobile networks and no network both give false.
    	if (getAPNType(this.context) == APN_TYPE_WIFI) {
    	    return true;
    	} else {
    		return false;
    	}
    }
}
