package com.neusoft.ssp.intlqdriveassistant;

import android.app.Application;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;
import com.neusoft.ssp.intlqdriveassistant.receiver.NetBroadcastReceiver;
import com.neusoft.ssp.intlqdriveassistant.service.QdriveConnService;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
import com.neusoft.ssp.qdrive.QD_LinkManager;
import com.neusoft.ssp.qdrive.util.QD_DBUtil;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's process: the config database, the chosen apps, the network state, the request queue
 * and crash reporting. The link service is started by initConn, not here.
 */
public class MApplication extends Application {
    /** Bugly app id of the crash reports (a placeholder, as the other keys). */
    private static final String BUGLY_APPID = "YOUR_BUGLY_APPID";
    /** Version of the bundled config database res/raw/linkmanager.db3. */
    private static final String DB_VERSION = "1801.3101";

    private static MApplication instance;
    public static QD_DBUtil dbu;
    public static int tempCount = 0;
    /** Set once ConnectActivity has the storage permission: the USB link is being started. */
    public boolean islink = false;
    /** -1 no network, 0 mobile, 1 Wi-Fi (NetBroadcastReceiver keeps it current). */
    public int mNetWorkState = -1;
    private boolean usbConnected = false;
    private Map<String, APPEntity> choosedApps;
    private RequestQueue requestQueue;

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APPID, false);
        dbu = QD_DBUtil.getInstance(this, R.raw.linkmanager, DB_VERSION);
        mNetWorkState = NetBroadcastReceiver.getNetWorkState(this);
    }

    /** Starts the link service; a second call only reaches its onStartCommand again. */
    public void initConn() {
        QD_LogUtil.i("MApplication initConn");
        startService(new Intent(this, QdriveConnService.class));
    }

    /** Stops the link and the link service; byUser is true when the user left the app. */
    public void uninitConn(boolean byUser) {
        QD_LogUtil.i("MApplication uninitConn byUser==" + byUser);
        if (QD_LinkManager.qdlm != null) {
            QD_LinkManager.qdlm.stopLink();
        }
        stopService(new Intent(this, QdriveConnService.class));
    }

    public Map<String, APPEntity> getChoosedAppList() {
        if (choosedApps == null) {
            choosedApps = PreferenceUtil.getAppMap(this);
            if (choosedApps == null) {
                choosedApps = new HashMap<String, APPEntity>();
            }
        }
        return choosedApps;
    }

    public void addChoosedAppList(Map<String, APPEntity> apps) {
        getChoosedAppList().putAll(apps);
        PreferenceUtil.saveAppMap(this, choosedApps);
    }

    public void removeChoosedAppList(String packageName) {
        getChoosedAppList().remove(packageName);
        PreferenceUtil.saveAppMap(this, choosedApps);
    }

    /** True when the stored comparison says the server has a newer phone app. */
    public boolean haveNewPhoneVersion() {
        return PreferenceUtil.getPhoneVersionCompareResult(this, 0) > 0;
    }

    public void setUsbConnected(boolean usbConnected) {
        this.usbConnected = usbConnected;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
