/*
 * Checks a server for a newer build of this app, downloads the package, has the server confirm the
 * package by its MD5 digest, records the downloaded package in a small JSON info file, and can
 * hand the file to the system installer. check() starts CheckTask, which posts a JSON body built
 * from stored vehicle data and the phone IMEI and reports through a CheckCallback. updateApp()
 * starts DownloadThread, which streams to disk and posts progress and end messages to a
 * main-looper Handler. On a successful download that handler runs verify(), and only a verified
 * package gets its info file written. Much state is shared in fields across these steps (appId,
 * appVerCode, jUpgradePackageInfo, checkRes, updateListener, cancelUpdate), so the vehicle info
 * and appId should be set before check() or updateApp() is called.
 */
package com.neusoft.hclink.vlink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.neusoft.hclink.aoa.HCLinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isEmptyString, getJSON and postRequest are not declared here and come from
 * VlinkServerConnectUtils; postRequest's "-1" reply is treated as its own status below.
 */
public class AppUpdate extends VlinkServerConnectUtils {
    private static final String TAG = "APPUPDATE";
    private static final String APP_UPGRADE_PACKAGE = "upgrade_package";
    private static final String INFO_UPGRADE_PACKAGE = "upgrade_package_info";
    protected static final String APP_TYPE = "appType";
    protected static final String APP_ID = "appId";
    protected static final String APP_CHECK_VER = "checkVersion";
    protected static final String APP_UPGRADE_VER = "newVersion";
    protected static final String APP_VERSION = "version";
    /**
     * These two values are only Message.what codes between DownloadThread and the handler, so they
     * just need to differ from each other.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 2568;
    private static final int MESSAGE_UPDATE_END = 2576;
    public final static String APP_TYPE_VEHICLE = "1";
    public final static String APP_TYPE_PHONE = "0";
    
    public final static String JSON_NAME = "name";
    public final static String JSON_PATH = "path";
    public final static String JSON_MD = "md";
    public final static String JSON_URL = "url";
    public final static String JSON_VERSION = "version";
    public final static String JSON_APPID = "appId";
    
    /**
     * Result codes passed to UpdateListener.onUpdate; VerifyTask may also pass through a negative
     * server status, which the handler turns into FAIL_VERIFY_MD.
     */
    public static final int CANCEL = -1;
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL_VERIFY_MD = -4;
    //Headunit information.
    private static final String HEADUNIT_FAC = "headunitFactory";
    /**
     * Keys of the check request body, filled only when a license is present.
     */
    private static final String HEADUNIT_MODEL = "headnuitModel";
    private static final String HEADUNIT_TYPE = "headunitType";
    private static final String HEADUNIT_ID = "productId";
    private static final String LICENSE = "license";

    private static final String VEHICLE_FAC = "vehicleFactoryName";
    private static final String VEHICLE_TYPE = "vehicleType";
    private static final String PHONE_IMEI = "imei";

    //Vehicle information.
    private static final String V_I_V_F_N = "vehicleFactoryName";
    /**
     * Keys read from the stored vehicle JSON in setVehicleInfo; some differ in spelling from the
     * request keys above, so the two sets cannot be merged.
     */
    private static final String V_I_PID = "productID";
    private static final String V_I_H_M = "headUnitModel";
    private static final String V_I_V_T = "vehicleType";
    private static final String V_I_H_F_N = "headUnitFactoryName";
    private static final String V_I_LIC = "license";
    private static final String V_I_VER = "vehicleVersion";

    //Shared preference.
    private static final String VEHICAL_STRING = "vehicleString";
    /**
     * Preferences file name; VEHICAL_STRING is the key under which the vehicle JSON is kept as one
     * string.
     */
    private static final String SHARE_STRING = "VehicleInfo";
    private static final String V_I_H_T = "headunitType";
    
    /**
     * Default endpoints; a non-empty URL passed to check(), verify() or setVerifyUrl replaces them
     * for all later calls.
     */
    private static final String CHECK_URL = "http://203.0.113.10:8100/vlink/check";
    private static final String VERIFY_URL = "http://203.0.113.10:8100/vlink/upgradecheck";

    private Context appContext;
    /**
     * versionCode of the installed package, or 0 if the lookup fails; isUpdate uses it only when
     * no version string is known.
     */
    private int version;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private String appId = "";
    /**
     * Version string of the installed app, taken from the vehicle info or setAppVersionCode;
     * isUpdate and CheckTask compare against it.
     */
    private String appVerCode;
    /**
     * Version currently being downloaded or verified.
     */
    private String appUpgradeVer;
    private String updatePackageMD;
    private String strCheckURL;
    private String strVerifyURL;
    private String appType;
    private String appName;
    private String savePath;
    /**
     * volatile because cancelUpadte sets it on the caller's thread while DownloadThread reads it
     * in its read loop.
     */
    private volatile boolean cancelUpdate = false;

    public interface UpdateListener {
        void onProgressUpdate(int progress);

        void onUpdate(int result);
    }

    /**
     * Built fresh by updateApp, then given name, path and md by DownloadThread; it is the body
     * sent to verify() and the content of the saved info file.
     */
    private JSONObject jUpgradePackageInfo;
    /**
     * Last parsed check response; postCheckRequest writes it on the background thread and
     * onPostExecute reads it on the UI thread.
     */
    private JSONObject checkRes;
    private UpdateListener updateListener;

    // Vehicle Information
    private String vehFac;
    private String vehType;
    private String headunitFac;
    private String headunitModel;
    private String headunitType;
    private String headunitId;
    private String license;
    private TelephonyManager telephonyManager;
    private String phoneImei;

    /**
     * Returns 1 only when the preferences hold a non-empty vehicle JSON string that setVehicleInfo
     * accepts; a missing entry or unparsable JSON gives 0.
     */
    protected int getVehicleInfo() {
        int result = 0;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(SHARE_STRING,
				Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String vehicleInfoStr = sharedPreferences.getString(VEHICAL_STRING, "");
            if (!isEmptyString(vehicleInfoStr)) {
                try {
                    JSONObject vehicleInfo = getJSON(vehicleInfoStr);
                    result = setVehicleInfo(vehicleInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void setVerifyUrl(String url) {
    	if (!isEmptyString(url))
    		strVerifyURL = url;
    }
        
    /**
     * All eight keys are required: getString throws at the first missing one, leaving the fields
     * before it already set and returning 0. appId is optional and read separately, so its absence
     * keeps the current value (initially ""). A null object returns 0.
     */
    public int setVehicleInfo(JSONObject vehicleInfo) {
        int result = 0;
        if (vehicleInfo != null) {
            try {
                vehFac = vehicleInfo.getString(V_I_V_F_N);//corpstring
                vehType = vehicleInfo.getString(V_I_V_T);//Product name
                headunitFac = vehicleInfo.getString(V_I_H_F_N);
                headunitModel = vehicleInfo.getString(V_I_H_M);//Custom name
                headunitType = vehicleInfo.getString(V_I_H_T); // Option
														// arguments
                headunitId = vehicleInfo.getString(V_I_PID); // Product id
                license = vehicleInfo.getString(V_I_LIC);
                appVerCode = vehicleInfo.getString(V_I_VER);
                result = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                appId = vehicleInfo.getString(APP_ID);
            } catch (JSONException e) {
            	HCLinkLog.w(TAG,"Local appId");
            }
        }
        return result;
    }

    /**
     * True only when a license is known; the request builders use this to decide whether vehicle
     * fields go into the body.
     */
    protected boolean gatherVehicleInfo() {
    	isEmptyString(headunitId);
        return !isEmptyString(license);
    }

    /**
     * TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission; the value is only read
     * by formatJSON2CheckStr.
     */
    protected void gatherPhoneInfo() {
        phoneImei = telephonyManager.getDeviceId();
    }

    public AppUpdate(Context context) {
        super(context);
        appContext = context;
        telephonyManager = (TelephonyManager) appContext.getSystemService(context.TELEPHONY_SERVICE);
        version = getVersionCode();
        // Phone type and the check/verify defaults apply until the setters or
        // updatePackageInfoGather change them.
        appType = APP_TYPE_PHONE; //Default deal with phone
        appName = APP_UPGRADE_PACKAGE;
        strCheckURL = CHECK_URL;
        strVerifyURL = VERIFY_URL;
        // Bound to the main looper so listener calls and the AsyncTask started by verify() run on
        // the UI thread, whatever thread sends the message.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            	// With no listener set, progress and end messages are dropped and no verification
            	// is started.
            	if (updateListener ==null)
            		return;
                
            	switch (msg.what) {
                case MESSAGE_UPDATE_PROGRESS:
                	updateListener.onProgressUpdate(msg.arg1);
                    break;
                case MESSAGE_UPDATE_END:
                	// A finished download is first verified by the server; the info file is saved
                	// only when that returns SUCCESS, so a stored info file always refers to a
                	// verified package. Any other verify result reaches the listener as
                	// FAIL_VERIFY_MD.
                	if (msg.arg1 == SUCCESS)
                		verify(strVerifyURL, jUpgradePackageInfo, new VlinkServerClient.VerifyCallback() {
                			@Override
                			public void onVerify(int result) {
                				if (result == SUCCESS) {
                                    saveUpgradePackageInfo();
                					updateListener.onUpdate(result);
                				} else {
                					updateListener.onUpdate(FAIL_VERIFY_MD);
                				}									
                			}                    		
                    	});
                	else
                		updateListener.onUpdate(msg.arg1);
                	break;
                }
            }
        };
    }

    /**
     * Reads this package's own versionCode; NameNotFoundException leaves 0.
     */
    private int getVersionCode() {
        int version = 0;
        try {
            version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void setAppVersionCode(String versionCode) {
        appVerCode = versionCode;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void setAppType(String AppType){
        appType = AppType;
    }

    /**
     * Only the same app can be updated: a null or different id returns false. When both version
     * strings are set, compareVersion decides, e.g. host "1.2.10" against local "1.2.9" compares
     * 10 with 9 and gives true. Otherwise hostVer is parsed as a float and compared with
     * versionCode: "3" against versionCode 2 gives true, while "1.2.3" fails to parse and gives
     * false.
     */
    public boolean isUpdate(String newAppId, String hostVer) {
        if ((newAppId == null) || (appId.compareTo(newAppId) != 0))
        	return false;
        boolean result = false, result2 = false;
        try {
        	float newVer = Float.valueOf(hostVer);
        	if (version < newVer)
        		result2 = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!isEmptyString(appVerCode) && !isEmptyString(hostVer)) {
        	result = compareVersion(hostVer, appVerCode) > 0;
        } else {
        	result = result2;
        }
        return result;
    }

    /**
     * Compares dotted versions part by part, numbers as numbers and other parts as text; a
     * missing part counts as "0".
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            // Up to 18 digits always fit in a long, so Long.valueOf cannot overflow; "10" against
            // "9" compares as numbers (positive), "1a" against "1b" as text. "1.0" against "1" is
            // 0, because the missing part counts as "0".
            int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
                    ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Body of the check request.
     */
    protected String versionDataGather() {
    	String reqStr = formatJSON2CheckStr();
        return reqStr;
    }

    /**
     * Overwrites appId, appType, appUpgradeVer and updatePackageMD from the package JSON, so a
     * verify changes the state later checks use; the package JSON built by updateApp sets appType
     * to the vehicle value. Any missing key returns "" and nothing is overwritten after it.
     */
    protected String updatePackageInfoGather(JSONObject newPackageInfo){
    	if (null != newPackageInfo) {
    		try {
				appId = newPackageInfo.getString(APP_ID);
				appType = newPackageInfo.getString(APP_TYPE);
				appUpgradeVer = newPackageInfo.getString(APP_VERSION);
				updatePackageMD = newPackageInfo.getString(JSON_MD);	
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
    		String reqStr = formatJSON2VerifyStr();
    		return reqStr;
    	}
    	return "";
    }
    
    /**
     * Vehicle factory and type are added only when a license is known; the app fields are always
     * added.
     */
    private String formatJSON2VerifyStr(){
        JSONObject json = new JSONObject();
        try {
            if (gatherVehicleInfo()) {
                json.put(VEHICLE_FAC, vehFac);
                json.put(VEHICLE_TYPE, vehType);
            }
            json.put(APP_ID, appId);
            json.put(APP_VERSION, appUpgradeVer);
            json.put(APP_TYPE, appType);
            json.put(JSON_MD, updatePackageMD);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();

    }
    
    /**
     * Full head unit details go in only when a license is known; IMEI, appId and appType are
     * always sent, so gatherPhoneInfo must run first.
     */
    private String formatJSON2CheckStr() {
        JSONObject json = new JSONObject();
        try {
            if (gatherVehicleInfo()) {
                json.put(VEHICLE_FAC, vehFac);
                json.put(VEHICLE_TYPE, vehType);
                json.put(HEADUNIT_FAC, headunitFac);
                json.put(HEADUNIT_MODEL, headunitModel);
                json.put(HEADUNIT_TYPE, headunitType);
                json.put(HEADUNIT_ID, headunitId);
                json.put(LICENSE, license);
            }
            json.put(PHONE_IMEI, phoneImei);
            json.put(APP_ID, appId);
            json.put(APP_TYPE, appType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    protected void setSavePath(String path){
    	savePath = path;
    }
    
    /**
     * Must be called on a thread that can start an AsyncTask; the phone info is refreshed right
     * before the task so the body carries the current IMEI.
     */
    protected void check(String url, VlinkServerClient.CheckCallback callback) {
    	if (!isEmptyString(url))
    		strCheckURL = url;
        gatherVehicleInfo();
        gatherPhoneInfo();
        new CheckTask(appContext, callback).execute();
    }

    /**
     * The package JSON is read on the background thread when the task runs, not here.
     */
    public void verify(String url, JSONObject newPackageInfo,
			VlinkServerClient.VerifyCallback callback) {
    	if (!isEmptyString(url))
    		strVerifyURL = url;
		new VerifyTask(newPackageInfo, callback).execute();
	}

	/**
	 * Resets the cancel flag for the new download and keeps the old listener when null is passed.
	 * A wrong id or no newer version returns without any listener call. The package info is
	 * rebuilt each time so no name, path or digest from an earlier download is carried over.
	 */
	public void updateApp(String newAppId, String newVer, String url, UpdateListener listener) {
		cancelUpdate = false;
        if (null != listener)
        	updateListener = listener;
        if (appId.compareTo(newAppId) != 0)
        	return;
        if (!isUpdate(newAppId, newVer)) //Check again.
        	return;
        
        jUpgradePackageInfo = new JSONObject();
        try {
			jUpgradePackageInfo.put(APP_ID, newAppId);
			jUpgradePackageInfo.put(APP_VERSION, newVer);
			jUpgradePackageInfo.put(APP_TYPE, APP_TYPE_VEHICLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        appUpgradeVer = newVer;
		// Runs on a plain thread; results come back only through sendMsg and the handler.
		new Thread(new DownloadThread(url)).start();
    }

    /**
     * Takes effect after the current chunk: the read loop checks the flag once per 1024-byte read.
     */
    public void cancelUpadte(){
    	cancelUpdate = true;
    }
    
    /**
     * Reports stages 1, 2 and 3 to the callback: start before the request, request posted from the
     * background (published and delivered on the UI thread), response on completion.
     */
    class CheckTask extends AsyncTask<Void, Integer, Integer> {
    	private static final int CHECK_STATUS_START = 1;
    	private static final int CHECK_STATUS_REQUEST_POST = 2;
    	private static final int CHECK_STATUS_RESPONSE_GET = 3;
    	
    	Context uiContext;
    	VlinkServerClient.CheckCallback checkCallback;

    	public CheckTask(Context context, VlinkServerClient.CheckCallback callback) {
    		uiContext = context;
    		checkCallback = callback;
    	}

    	private void sendProgress(int progress) {
    		if (checkCallback != null)
    			checkCallback.onCheckProgress(progress);
    	}
    	
        @Override
        protected Integer doInBackground(Void... params) {
        	publishProgress(CHECK_STATUS_REQUEST_POST);
            String retStr = postCheckRequest();
	    	// The status string is "0", "-1" or the server's own "status" value.
	    	return Integer.parseInt(retStr);
        }

        @Override
        protected void onPreExecute() {
        	sendProgress(CHECK_STATUS_START);
        }

        /**
         * availableUpdate is 1 when the server answers 200 with a newer version for this appId, -1
         * when the post itself returned "-1", and 0 otherwise. A stored package whose version
         * equals the installed version (say both "2.1") is already installed, so its file and info
         * are deleted and no local version is reported.
         */
        @Override
        protected void onPostExecute(Integer statusCode) {
        	sendProgress(CHECK_STATUS_RESPONSE_GET);
        	int availableUpdate = 0;
        	String actualVer = null;
        	String upgradeVer = null;
        	String resultStr = "";
            try {
                if (statusCode.intValue() == 200 && checkRes != null) {
		    		JSONObject updatePackageInfo;
		    		updatePackageInfo = checkRes.getJSONObject("result");
		            String appId = updatePackageInfo.getString(APP_ID);
		            upgradeVer = updatePackageInfo.getString(APP_VERSION);
		            if (isUpdate(appId, upgradeVer)) {
		            	availableUpdate = 1;
		            	resultStr = updatePackageInfo.toString();
		            }
		    	} else if (statusCode.intValue() == -1){
		    		availableUpdate = statusCode.intValue();
		    	}
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
            JSONObject upgradePackageInfo = getUpgradePackageInfo(appContext, savePath);
            String localVer = null;
            if (upgradePackageInfo != null) {
	            try {
	            	localVer = upgradePackageInfo.getString(APP_VERSION);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            if (!isEmptyString(localVer) && !isEmptyString(appVerCode) && (appVerCode.compareTo(localVer) == 0)) {
	            	clearUpgradePackage(appContext, savePath);
	            	localVer = null;
	            }
            }  
            // Empty strings are reported as null to the callback.
            String retActualVer = VlinkServerConnectUtils.isEmptyString(upgradeVer)? null :upgradeVer;
            String retLocalVer = VlinkServerConnectUtils.isEmptyString(localVer)? null :localVer;
            if (checkCallback != null) {
            	checkCallback.onCheck(appVerCode, retActualVer, retLocalVer, availableUpdate, resultStr);
            }
	    }

        @Override
        protected void onProgressUpdate(Integer... values) {
        	sendProgress(values[0]);
        }

    }

    /**
     * Maps the server status to a result: 200 is SUCCESS, a negative status is passed through,
     * anything else is FAIL.
     */
    class VerifyTask extends AsyncTask<Void, Integer, Integer> {
		JSONObject jupInfo;
		VlinkServerClient.VerifyCallback verifyCallback;

		public VerifyTask(JSONObject newPackageInfo,
				VlinkServerClient.VerifyCallback callback) {
			jupInfo = newPackageInfo;
			verifyCallback = callback;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String retStr = postVerifyRequest(jupInfo);
			return Integer.parseInt(retStr);
		}

		@Override
		protected void onPostExecute(Integer statusCode) {
			int result = FAIL;
			if (statusCode.intValue() == 200) {
				result = SUCCESS;
			} else if (statusCode.intValue() < 0) {
				result = statusCode.intValue();
			}
			if (verifyCallback != null) {
				verifyCallback.onVerify(result);
			}
		}
	}
      
    /**
     * Streams one package to disk, posting progress and exactly one end message unless an error
     * happens after a cancel.
     */
    class DownloadThread implements Runnable {

        private String downloadUrl;
        private InputStream is;
        private FileOutputStream fos;

        public DownloadThread(String url) {
            this.downloadUrl = url;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(downloadUrl);
                appName = url.getFile();
                // The file name is the last segment of the URL file part, e.g. "/dl/app.apk" gives
                // "app.apk"; installApk later reuses it.
                appName = appName.substring(appName.lastIndexOf("/") + 1);
                if (!isEmptyString(savePath)) {
					//OutPut by file.
                	File saveFile = new File(savePath);
                	// mkdir creates only the last directory, so the parent of savePath must exist.
                	if (!saveFile.exists())
                		saveFile.mkdir();
                	File file = new File(savePath, appName);
                	// Name and path are recorded so mdUpgradePackage, the info file and
                	// clearUpgradePackage can find the package later.
                	jUpgradePackageInfo.put(JSON_NAME, appName);
                	jUpgradePackageInfo.put(JSON_PATH, savePath);
					fos = new FileOutputStream(file);
				} else {	//OutPut by app.
					jUpgradePackageInfo.put(JSON_NAME, appName);
					// The absolute files directory is stored rather than "", so the info file
					// written by saveUpgradePackageInfo lands in the same app-private directory
					// that openFileInput reads.
					jUpgradePackageInfo.put(JSON_PATH, appContext.getFilesDir().getAbsolutePath());
					fos = appContext.openFileOutput(appName, Context.MODE_PRIVATE);
				}
                
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength gives -1 when the server sends no length, in which case
                // progress stays 0.
                int length = conn.getContentLength();
                is = conn.getInputStream();

                int total = 0;
                int currentLength = 0;
                int progress = 0;
                byte[] buff = new byte[1024];
                do {
                    currentLength = is.read(buff);
                    if (currentLength <= 0) {
                        break;
                    }
                    total = total + currentLength;
                    // E.g. length 2048 and total 1024 give 50; the float division avoids integer
                    // truncation to 0.
                    progress = length > 0 ? (int) ((((float) total) / length) * 100) : 0;
                    sendMsg(MESSAGE_UPDATE_PROGRESS, progress);
                    fos.write(buff, 0, currentLength);
                } while (!cancelUpdate);
                
                if (!cancelUpdate) {
                	updatePackageMD = mdUpgradePackage();
                    jUpgradePackageInfo.put(JSON_MD, updatePackageMD);
                    // SUCCESS makes the handler start server verification with the digest just
                    // added.
                    sendMsg(MESSAGE_UPDATE_END, SUCCESS);
                } else {
                	sendMsg(MESSAGE_UPDATE_END, CANCEL);
                }
                
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
            	// Once a download is cancelled, errors are not reported, so the listener gets no
            	// end message for it.
            	if (!cancelUpdate) {
            		sendMsg(MESSAGE_UPDATE_END, FAIL);
                }
                e.printStackTrace();
            } catch (IOException e) {
            	if (!cancelUpdate) {
            		sendMsg(MESSAGE_UPDATE_END, FAIL);
                }
                e.printStackTrace();
            } catch (JSONException e) {
            	if (!cancelUpdate) {
            		sendMsg(MESSAGE_UPDATE_END, FAIL);
                }
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "-1" when postRequest returned "-1", "0" when there is no reply or no readable
     * status, else the server's status string; the response body is not kept.
     */
    private String postVerifyRequest(JSONObject newPackageInfo) {
        String data = updatePackageInfoGather(newPackageInfo);
        if (data == null)
            return "0";
        String retStr = postRequest(strVerifyURL,data);
        String result = "0";
        if(retStr == null){
        	return result;
        }
        if("-1".compareTo(retStr) == 0){
            return "-1";
        }
        try {
        	JSONObject json = getJSON(retStr);
            result = json.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same status rules as postVerifyRequest, but the parsed response is also kept in checkRes
     * when it carries a status.
     */
    private String postCheckRequest() {
        String data = versionDataGather();
        if (data == null)
            return "0";
        String retStr = postRequest(strCheckURL,data);
        String result = "0";
        if(retStr == null){
        	return result;
        }
        if("-1".compareTo(retStr) == 0){
            return "-1";
        }
        try {
        	JSONObject json = getJSON(retStr);
        	result = json.getString("status");
            checkRes = json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the package info JSON next to the package, or into app-private storage when no path
     * is recorded; failures are only logged.
     */
    private void saveUpgradePackageInfo() {
        if (null == jUpgradePackageInfo)
        	return;
        String upgradePak = jUpgradePackageInfo.toString();
    	FileOutputStream fos;
        try {
            String path = jUpgradePackageInfo.getString(JSON_PATH);
            if (!isEmptyString(path)) {
				//OutPut by file.
				File file = new File(path, INFO_UPGRADE_PACKAGE);
				fos = new FileOutputStream(file);
			} else {	//OutPut by app.
				fos = appContext.openFileOutput(INFO_UPGRADE_PACKAGE, Context.MODE_PRIVATE);
			}
			fos.write(upgradePak.getBytes("utf-8"));
        	fos.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
    }

    /**
     * Uses app-private storage for the info file.
     */
    public static int clearUpgradePackage(Context context){
    	return clearUpgradePackage(context, "");
    }

    /**
     * Returns 1 when there is no info file, or when the package is deleted or already gone; 0 when
     * the info lacks a name or path, or deleting fails. After the package step the info file is
     * removed too, whatever the package result was.
     */
    protected static int clearUpgradePackage(Context context, String path){
    	int result = 1;
    	JSONObject upgradePackageInfo = getUpgradePackageInfo(context, path);
    	if (upgradePackageInfo != null) {
	    	try {
	            String savePath = upgradePackageInfo.getString(JSON_PATH);
	            String saveFileName = upgradePackageInfo.getString(JSON_NAME);
	            if (isEmptyString(saveFileName)) {
	            	result = 0;
	            } else if (isEmptyString(savePath)) {
	            	if (!context.deleteFile(saveFileName))
	            		result = 0;
	            } else {
	            	File saveFile = new File(savePath, saveFileName);
	            	if (saveFile.exists()) {
	            		if(!saveFile.delete()) {
	            			result = 0;
	            		}
	            	}
	            }
	            if (isEmptyString(path)) {
	            	context.deleteFile(AppUpdate.INFO_UPGRADE_PACKAGE);
	            } else {
	            	File saveFile = new File(path, AppUpdate.INFO_UPGRADE_PACKAGE);
	            	if (saveFile.exists()) {
	            		saveFile.delete();
	            	}
	            }
	        } catch (JSONException e) {
	        	result = 0;
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    public static JSONObject getUpgradePackageInfo(Context context) {
    	return getUpgradePackageInfo(context, "");
    }
    
    /**
     * Reads the info file in 1 KB chunks into a 100 KB buffer, decodes it as UTF-8 and parses it;
     * a missing file or unparsable content gives null.
     */
    protected static JSONObject getUpgradePackageInfo(Context context, String path) {
    	JSONObject upgradePackageInfo = null;
        String retStr = null;
        byte inputData[] = new byte[1024];
        byte outputData[] = new byte[102400];
        FileInputStream in;
		try {
			if (isEmptyString(path)) {
				in = context.openFileInput(INFO_UPGRADE_PACKAGE);
			} else {
				File file = new File(path, INFO_UPGRADE_PACKAGE);
				in = new FileInputStream(file);
			}
			if (in != null) {
				int offset = 0;
	            int readLength;
	            while ((readLength = in.read(inputData)) > 0) {
	            	System.arraycopy(inputData, 0, outputData, offset, readLength);
	            	offset = offset + readLength;
	            }
	            in.close();
	            retStr = new String(outputData, 0, offset, "utf-8");
	            upgradePackageInfo = new JSONObject(retStr);
	        }
		} catch (FileNotFoundException e) {
			return upgradePackageInfo;
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upgradePackageInfo;
    }
    
    /**
     * appName is the name of the last download, or "upgrade_package" if none has run.
     */
    public void installApk(){
    	// a download without savePath went to the app's files (see DownloadThread)
    	installApk(isEmptyString(savePath) ? appContext.getFilesDir().getAbsolutePath() : savePath, appName);
    }
    
    /**
     * Does nothing when the file is missing. The authority built from the package name plus
     * ".fileprovider" must match a provider declared for the app, and the read grant lets the
     * installer open the content URI.
     */
    private void installApk(String path, String name){
    	File file = new File(path, name);
    	if(!file.exists())
    		return;
        HCLinkLog.i(TAG, "Install apk:" + appName);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        appContext.startActivity(i);
    }
    
    /**
     * Computes the MD5 of the downloaded file through MD5Util.md5sum; an empty recorded path means
     * app-private storage. A missing name, key or file gives null.
     */
    private String mdUpgradePackage(){
    	if (jUpgradePackageInfo == null)
    		return null;
    	if (appContext == null)
    		return null;
    	try {
			String path = jUpgradePackageInfo.getString(JSON_PATH);
			String name = jUpgradePackageInfo.getString(JSON_NAME);
			if (isEmptyString(name))
				return null;
			FileInputStream input;
			if ("".compareTo(path) == 0)
				input = appContext.openFileInput(name);
			else {
				File file = new File(path, name);
				input = new FileInputStream(file);
			}
			String md5Code = MD5Util.md5sum(input);
			MD5Util.toMD5(md5Code);
			return md5Code;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		return null;		
    }
    
    /**
     * Message.obtain takes a pooled message bound to the handler; arg1 carries either a progress
     * percentage or a result code, depending on what.
     */
    private void sendMsg(int what, int progress) {
        Message message = Message.obtain(handler);
        message.what = what;
        message.arg1 = progress;
        handler.sendMessage(message);
    }
}
