/*
 * Hosts the app's three-tab main screen (help, app center, settings) on a ViewPager and drives the
 * update checks and link-state handling around it. onCreate registers the broadcast receivers,
 * starts the link connection and asks the server for the phone app's version. phoneVersionListener
 * either offers a newer app or goes straight to requestAppList, which asks for the car-side link
 * package list; appListListener may then offer that package through UpgradeActivity. Both download
 * callbacks report into one shared notification whose state codes (0 downloading, 1 paused, 2
 * error, 3 complete) decide what its left button does. Link results that arrive through
 * onNewIntent are kept in static flags and replayed in onResume while the link is up.
 */
package com.neusoft.ssp.intlqdriveassistant;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.neusoft.hclink.vlink.AppUpdate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.ssp.intlqdriveassistant.activity.ConnectActivity;
import com.neusoft.ssp.intlqdriveassistant.activity.UpgradeActivity;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.entity.APPInfoEntity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;
import com.neusoft.ssp.intlqdriveassistant.entity.TabEntity;
import com.neusoft.ssp.intlqdriveassistant.fragment.FragApp;
import com.neusoft.ssp.intlqdriveassistant.fragment.FragHelp;
import com.neusoft.ssp.intlqdriveassistant.fragment.FragSetting;
import com.neusoft.ssp.intlqdriveassistant.helper.MyProgressNotificationHelper;
import com.neusoft.ssp.intlqdriveassistant.manager.DownLoadManager;
import com.neusoft.ssp.intlqdriveassistant.receiver.NetBroadcastReceiver;
import com.neusoft.ssp.intlqdriveassistant.util.AppAndGpsUseUtil;
import com.neusoft.ssp.intlqdriveassistant.util.MAppUtil;
import com.neusoft.ssp.intlqdriveassistant.util.MD5Generator;
import com.neusoft.ssp.intlqdriveassistant.util.MPhoneUtil;
import com.neusoft.ssp.intlqdriveassistant.util.MUrls;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
import com.neusoft.ssp.intlqdriveassistant.util.RequestUtil;
import com.neusoft.ssp.intlqdriveassistant.util.ServerControlUtil;
import com.neusoft.ssp.intlqdriveassistant.widget.MyDialog;
import com.neusoft.ssp.intlqdriveassistant.widget.PiratedDialog;
import com.neusoft.ssp.qdrive.DBInfo;
import com.neusoft.ssp.qdrive.QD_LinkManager;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;

/**
 * The static field ma points at the live instance while it exists; phonePackage and carPackage are
 * static as well, so their values outlive a single activity instance.
 */
public class ActMain extends BaseActivity {

    private CommonTabLayout mTabLayout;
    /**
     * Indexed in parallel with mTitles and mIconSelectIds (0 help, 1 app center, 2 settings); init
     * and onResume read all three arrays with the same index i < mTitles.length, so the arrays
     * must stay the same length.
     */
    private int[] mIconUnselectIds = {
            R.mipmap.help_n, R.mipmap.app_n,
            R.mipmap.setting_n};
    private int[] mIconSelectIds = {
            R.mipmap.help_p, R.mipmap.app_p,
            R.mipmap.setting_p};
    /**
     * Rebuilt from string resources in onResume as well as in init, so the tab labels follow the
     * current resources each time the screen comes back.
     */
    private String[] mTitles;
    private ViewPager vp;
    /**
     * Filled in init in the same order as mTitles; MyPagerAdapter returns entries by position, so
     * page i shows fragment i under title i.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Set after the first ACTION_SURPPORT_START_USBA broadcast, so ConnectActivity is opened at
     * most once per instance; later broadcasts are only logged.
     */
    private boolean isReceived = false;

    private ArrayList<Object[][]> dialogQueue = new ArrayList<>();

    private FragSetting settingFragment;
    private MyDialog mLinkPackageRemindDialog;
    /**
     * Set by phoneVersionListener when the server lists a newer app version; commonCallback1 and
     * the notification's retry branch both read it, and downLoadError marks it for update again.
     */
    public static CarSysEntity phonePackage = null;
    public static CarSysEntity carPackage = null;
    private ServerControlUtil serverControlUtil;
    private AppAndGpsUseUtil appAndGpsUseUtil;

    private String localeLanguage;

    private MyProgressNotificationHelper notificationHelper;

    private MyDialog myDialog;

    /**
     * Creates the dialog lazily on first use; showing when it is already shown, or hiding when it
     * is already hidden, returns at once, so repeated broadcasts do nothing extra.
     */
    public void showPirated(boolean show) {
        if(piratedDialo == null){
            piratedDialo = new PiratedDialog(this,R.style.piratedDialog);
        }
        if(show) {
            if(piratedDialo.isShowing())
                return;
            piratedDialo.show();

            // The window is adjusted after show(): padding is removed, it is centered and sized
            // MATCH_PARENT both ways, so the dialog covers the whole screen.
            Window window = piratedDialo.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }else{
            if(!piratedDialo.isShowing())
                return;
            piratedDialo.dismiss();
        }
    }
    private PiratedDialog piratedDialo;
    /**
     * Pages come straight from mFragments and titles from mTitles; getCount follows mFragments,
     * which init fills with three fragments.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    /**
     * CAR_TYPE and FACTORY_TYPE stay empty until requestAppList finds a DBInfo entry; after that
     * both download callbacks, the notification retry and downLoadError use them to find the
     * stored CarSysEntity and the package folder.
     */
    private String CAR_TYPE = "";
    private String FACTORY_TYPE = "";

    /**
     * Holds the stored car entity that the last successful car-package download checked and saved.
     */
    private CarSysEntity carSysD = null;


    /**
     * Set by requestAppList from the last used factory and car; appListListener returns without
     * offering anything while it is null.
     */
    private DBInfo dbInfo = null;
    /**
     * Used to open UpgradeActivity 1000 ms after a link-package button is pressed; onDestroy
     * removes every pending callback so no delayed launch runs after the activity is gone.
     */
    public static Handler mDownLoadDelayHandler = new Handler();
    /**
     * Tracks whether startAReceiver is registered, so initLink registers it once and onDestroy
     * unregisters it only when it was registered.
     */
    private boolean registerReceiver = false;

    /**
     * Posted one second after the pirated dialog is shown, to broadcast the stop-mirror action.
     */
    private Runnable piratedR = new Runnable() {
        @Override
        public void run() {
            Log.e("luning", "pirated sendBroadcast==com.neusoft.hclink.aoa.pirated.stopmirror");
            sendBroadcast(new Intent("com.neusoft.hclink.aoa.pirated.stopmirror"));
        }
    };

    Handler piratedH = new Handler();
    /**
     * Registered in onCreate for the four actions it handles; finish_all_service is accepted but
     * does nothing here, and onDestroy sends that broadcast only after this receiver is
     * unregistered.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("show_permission")) {
                // Re-runs the same check that onCreate runs at its end.
                checkAndShowCommon();
            }
            else if("piratedaction".equalsIgnoreCase(intent.getAction())){
                showPirated(true);
                // The stop-mirror broadcast goes out 1000 ms after the full-screen dialog appears.
                piratedH.postDelayed(piratedR,1000);
            }else if(Constant.NotPiratedACTION.equalsIgnoreCase(intent.getAction())){
                showPirated(false);
            } else if ("finish_all_service".equals(intent.getAction())) {
                // nothing to do for finish_all_service
            }
        }

    };

    /**
     * Set in initLink and cleared in onDestroy only when it still points at this instance, so
     * destroying an older instance does not clear the reference to a newer one.
     */
    public static ActMain ma = null;
    /**
     * Listens only for ACTION_SURPPORT_START_USBA, registered through initLink.
     */
    private BroadcastReceiver startAReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QD_LogUtil.i("MainActivity onReceive");
            if (intent != null) {
                String action = intent.getAction();
                QD_LogUtil.i("MainActivity onReceive action:" + action);

                if ("ACTION_SURPPORT_START_USBA"
                        .equalsIgnoreCase(action)) {
                    QD_LogUtil.i("startUSBActivity");
                    if (!isReceived) {
                        startUSBActivity();
                        isReceived = true;
                    }
                }
            } else {
                QD_LogUtil.i("intent is null !!!");
            }
        }
    };
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy.
     */
    NetBroadcastReceiver receivernet = new NetBroadcastReceiver();
    /**
     * Handles the car-side package list: only a status of "200" is parsed, and only the entry
     * whose appId equals Constant.APPID, set by requestAppList just before the request, is acted
     * on.
     */
    RequestUtil.MResponseListener<String> appListListener = new RequestUtil.MResponseListener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Log.e("yby 链路升级 response: ", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    String result = jsonObject.getString("result");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<APPInfoEntity>>() {
                    }.getType();
                    List<APPInfoEntity> appListInfoEntities = gson.fromJson(result, type);
                    if (appListInfoEntities != null) {
                        for (APPInfoEntity data : appListInfoEntities) {
                            Log.e("DTQ", "服务器上的APPID = " + data.getAppId() + "本地的APPID = " + Constant.APPID);
                            if (data.getAppId().equals(Constant.APPID)) {
                                if (dbInfo == null) {
                                    // Each return here leaves onResponse entirely, so no later
                                    // list entry is looked at once the matching entry is found.
                                    return;
                                }
                                CarSysEntity carSys = PreferenceUtil.getCarSys(ActMain.this, dbInfo.getType(), dbInfo.getFac());
                                if (carSys == null || TextUtils.isEmpty(carSys.getCarVersion())) {
                                    return;
                                }
                                // Skips the offer while the phone-app dialog is on screen.
                                if (myDialog != null && myDialog.isShowing()) {
                                    return;
                                }
                                // A negative result is taken as the stored car version being
                                // behind the server one, e.g. stored 1.0.2 against server 1.1.0.
                                int comp = AppUpdate.compareVersion(carSys.getCarVersion(), data.getVersion());
                                Log.e("yby", "carSys.getCarVersion():" + carSys.getCarVersion()
                                        + "data.getVersion()" + data.getVersion());
                                // mDownloadPath is the folder plus the stored file name; when no
                                // file is there, a download is offered for the server version
                                // whatever the comparison said.
                                File auxFile = new File(mDownloadPath);
                                if (!auxFile.exists()) {
                                    carSys.setNeedUpdate(false);
                                    carSys.setCarVersion(data.getVersion());
                                    carSys.setUrl(data.getPackageInfo().getCar().getUrl());
                                    carSys.setFileName(data.getPackageInfo().getCar().getPackageName());
                                    carSys.setMD5(data.getPackageInfo().getCar().getApkCheck());
                                    // false selects the download wording and button; true at the
                                    // upgrade branch below selects the upgrade wording.
                                    showLinkPackageUpgradeDialog(carSys, false);

                                } else {
                                    // With the file already present, an offer is made only when
                                    // the stored version is older; equal or newer versions show
                                    // nothing.
                                    if (comp < 0) {
                                        carSys.setNeedUpdate(true);
                                        carSys.setCarVersion(data.getVersion());
                                        carSys.setUrl(data.getPackageInfo().getCar().getUrl());
                                        carSys.setFileName(data.getPackageInfo().getCar().getPackageName());
                                        carSys.setMD5(data.getPackageInfo().getCar().getApkCheck());
                                        showLinkPackageUpgradeDialog(carSys, true);
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

    // The app's own entry in the version list: newer than the installed one offers the update.
    // Its package goes to the phone folder SSP/QDrive, where UpgradeActivity cleans up.
    RequestUtil.MResponseListener<String> phoneVersionListener = new RequestUtil.MResponseListener<String>() {
        // Returns after offering the app update, so the car-package check then starts from that
        // dialog's dismiss listener instead of here; when no newer entry is found, or parsing or
        // the package lookup throws, it falls through to requestAppList.
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("200")) {
                    List<APPInfoEntity> apps = new Gson().fromJson(jsonObject.getString("result"), new TypeToken<List<APPInfoEntity>>() {
                    }.getType());
                    String installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    for (APPInfoEntity data : apps) {
                        // Matches the entry by this app's package name and offers it only when the
                        // server version is newer than the installed versionName.
                        if (data.getAppId().equals(getPackageName()) && AppUpdate.compareVersion(data.getVersion(), installed) > 0) {
                            phonePackage = new CarSysEntity("QDrive", "SSP", data.getVersion(), data.getPackageInfo().getPhone().getPackageName());
                            phonePackage.setUrl(data.getPackageInfo().getPhone().getUrl());
                            phonePackage.setMD5(data.getPackageInfo().getPhone().getApkCheck());
                            showNeedUpgradeDialog(phonePackage);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestAppList();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request still moves on to the car-package check.
            requestAppList();
        }
    };

    /**
     * The three flag and intent pairs are filled by onNewIntent and consumed once, then reset, by
     * sendResume.
     */
    private static boolean replyUpgradeRet = false;
    private static boolean replySupportRet = false;

    private static Intent replyUpgradeIntent = null;
    private static Intent replySupportIntent = null;

    private static boolean openMirrorApp = false;


    /**
     * Progress callback for the phone app package; its retry path in the notification uses
     * download type 0 and downLoadError uses type 0 as well.
     */
    ProgressCallback<File> commonCallback1 = new ProgressCallback<File>() {
        @Override
        public void onSuccess(final File result) {
            String md5;
            try {
                md5 = MD5Generator.getMD5EncryptedFile(result.getAbsolutePath());
                // The downloaded file's MD5 must equal the checksum the server gave for the phone
                // package; on a mismatch the download is treated as failed and its folder is
                // deleted.
                if (md5.equals(phonePackage.getMD5())) {
                    // 3: download complete
                    notificationHelper.setState(3);
                    phonePackage.setNeedUpdate(false);
                    // Every branch here installs the downloaded file.
                    if (Build.VERSION.SDK_INT >= 26) {//判断是否大于等于26
                        boolean b;
                        b = getPackageManager().canRequestPackageInstalls();
                        if (b) {
                            MAppUtil.installApk(ActMain.this, result);
                        } else {
                            MAppUtil.installApk(ActMain.this, result);
                        }
                    } else {
                        MAppUtil.installApk(ActMain.this, result);
                    }
                } else {
                    downLoadError(phonePackage, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            downLoadError(phonePackage, 0);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // 1: paused
            notificationHelper.setState(1);
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            // 0: downloading
            notificationHelper.setState(0);

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // The multiplication is done in long before the cast, e.g. current 5242880 of total
            // 10485760 gives 524288000 / 10485760 = 50.
            int progress = (int) (current * 100 / total);
            notificationHelper.setProgress(progress);
        }

    };

    /**
     * Progress callback for the car link package, which uses download type 1; it looks up the
     * stored entity again by CAR_TYPE and FACTORY_TYPE when the download finishes.
     */
    ProgressCallback<File> commonCallback = new ProgressCallback<File>() {
        @Override
        public void onSuccess(final File result) {
            Log.e("XBB", "查询使用车型：" + CAR_TYPE + "车厂:" + FACTORY_TYPE);
            final CarSysEntity carSys = PreferenceUtil.getCarSys(ActMain.this, CAR_TYPE, FACTORY_TYPE);
            String md5;
            try {
                md5 = MD5Generator.getMD5EncryptedFile(result.getAbsolutePath());
                Log.e("yby", "md5 from service:" + carSys.getMD5() + "   ------md5 generate:" + md5);
                carSysD = carSys;
                if (carSysD == null) {
                    downLoadError(PreferenceUtil.getCarSys(ActMain.this, CAR_TYPE, FACTORY_TYPE), 1);
                    return;
                }
                // On a checksum match the entity is saved with needUpdate false, so
                // appListListener sees the new version next time; on a mismatch downLoadError
                // saves it with needUpdate true.
                if (md5.equals(carSys.getMD5()) || md5.equals(carSysD.getMD5())) {
                    notificationHelper.setState(3);
                    carSysD.setNeedUpdate(false);
                    PreferenceUtil.saveCarSys(ActMain.this, carSysD);
                } else {
                    downLoadError(PreferenceUtil.getCarSys(ActMain.this, CAR_TYPE, FACTORY_TYPE), 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e("XBB ", "onError 车机更新包下载失败  " + ex.toString());
            // A failed car download deletes the car package folder and marks the stored entity for
            // update.
            downLoadError(PreferenceUtil.getCarSys(ActMain.this, CAR_TYPE, FACTORY_TYPE), 1);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            notificationHelper.setState(1);
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            notificationHelper.setState(0);

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            int progress = (int) (current * 100 / total);
            notificationHelper.setProgress(progress);
        }

    };
    /**
     * Set in requestAppList; when the stored car version is empty it ends in a bare slash, which
     * is the folder itself.
     */
    private String mDownloadPath;

    private boolean isAllPermissionGranted(Context context, String permission) {
        // Any state other than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * Asks only for READ_EXTERNAL_STORAGE, with request code 99, and only when it is not yet
     * granted.
     */
    public void requestPermissions(Activity context) {
        if (isAllPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                99);
    }

    /**
     * Looper.prepare lets code on this new thread create Handlers, and Looper.loop then keeps the
     * thread running and processing messages until its looper quits.
     */
    public void startAppUseThread() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                appAndGpsUseUtil = AppAndGpsUseUtil.getInstance(ActMain.this);
                appAndGpsUseUtil.setAppUseSituation();
                appAndGpsUseUtil.getSESSIONID();
                startDataCollect();
                Looper.loop();
            }
        }).start();
    }

    /**
     * The MAINRECEIVED broadcast goes out before ConnectActivity starts;
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ConnectActivity in the task forward
     * instead of stacking a new one.
     */
    private void startUSBActivity() {
        Intent mainReceivedIntent = new Intent();
        mainReceivedIntent.setAction("ACTION_SURPPORT_MAINRECEIVED");
        sendBroadcast(mainReceivedIntent);
        Intent usbIntent = new Intent();
        usbIntent.setClass(this, ConnectActivity.class);
        usbIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        usbIntent.setAction("ACTION_SURPPORT_START_USBA");
        startActivity(usbIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link setup and the permission request run before the layout is set.
        initLink();
        requestPermissions(this);
        setContentView(R.layout.qd_act_main);
        // Both views must be found before init(), which wires the adapter and the tab listeners to
        // them.
        mTabLayout = (CommonTabLayout) findViewById(R.id.qd_tab_layout);
        vp = (ViewPager) findViewById(R.id.qd_tab_vp);

        IntentFilter filter = new IntentFilter();
        filter.addAction("show_permission");
        filter.addAction("piratedaction");
        filter.addAction("finish_all_service");
        filter.addAction(Constant.NotPiratedACTION);
        registerReceiver(mReceiver, filter);
        IntentFilter filternet = new IntentFilter();
        filternet.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receivernet, filternet);
        init();
        MUrls.skipServiceAddress();
        // Starts the update chain: the phone version check runs first and then leads to the
        // car-package check.
        requestPhoneVersion();
        serverControlUtil = ServerControlUtil.getInstance(this);
        serverControlUtil.startServerControlTread();
        checkAndShowCommon();
        localeLanguage = getResources().getConfiguration().locale.getLanguage();
        Log.e("jiang", "R.string.qingkaiqichakan" + R.string.qingkaiqichakan);
    }

    /**
     * Stores this instance in ma, registers startAReceiver once, and asks the application to set
     * up the connection when the application instance exists.
     */
    private void initLink() {
        ma = this;
        if (!registerReceiver) {
            registerReceiver = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_SURPPORT_START_USBA");
            registerReceiver(startAReceiver, filter);
        }
        if (MApplication.getInstance() != null) {
            MApplication.getInstance().initConn();
        }
    }

    /**
     * Builds the fragments and tabs and sets up the download notification; it runs after the views
     * are found in onCreate.
     */
    private void init() {

        settingFragment = new FragSetting();
        mTitles = new String[]{getString(R.string.bangzhu), getString(R.string.yingyongzhongxinxin), getString(R.string.shezhi)};
        mFragments.add(new FragHelp());
        mFragments.add(new FragApp());
        mFragments.add(settingFragment);
        // The left button acts on the shared state code: 3 closes the notification, 0 cancels the
        // running download, and 2 or 1 starts the same download again; isDlCar picks the car
        // package with commonCallback and type 1, otherwise the phone package with commonCallback1
        // and type 0.
        notificationHelper = new MyProgressNotificationHelper(this, new MyProgressNotificationHelper.notificationBtClickListener() {
            @Override
            public void onClickLeftBt() {
                switch (notificationHelper.getState()) {
                    case 3: // complete
                        notificationHelper.cancelNotification();
                        break;
                    case 0: // downloading
                        // Once the download reports cancellation, onCancelled sets state 1, so the
                        // next click takes the paused branch and restarts it.
                        DownLoadManager.getInstance(ActMain.this).cancel();
                        break;
                    case 2: // error
                        if (notificationHelper.isDlCar()) {
                            DownLoadManager.getInstance(ActMain.this).downLoad(PreferenceUtil.getCarSys(ActMain.this, CAR_TYPE, FACTORY_TYPE), commonCallback, 1);
                        } else {
                            DownLoadManager.getInstance(ActMain.this).downLoad(phonePackage,commonCallback1, 0);
                        }
                        break;
                    case 1: // paused
                        if (notificationHelper.isDlCar()) {
                            DownLoadManager.getInstance(ActMain.this).downLoad(PreferenceUtil.getCarSys(ActMain.this, CAR_TYPE, FACTORY_TYPE), commonCallback, 1);
                        } else {
                            DownLoadManager.getInstance(ActMain.this) .downLoad(phonePackage,commonCallback1, 0);
                        }
                        break;
                }

            }

            @Override
            public void onClickRightBt() {
                notificationHelper.cancelNotification();
            }
        });

        Log.e("yby", "oncreate");
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        // The tab and pager listeners mirror each other: selecting a tab moves the pager, and
        // swiping the pager moves the tab.
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        mTabLayout.setTabData(mTabEntities);

        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on index 1, the app center tab.
        vp.setCurrentItem(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitles = new String[]{getString(R.string.bangzhu), getString(R.string.yingyongzhongxinxin), getString(R.string.shezhi)};
        // Clearing first keeps the list at three entries instead of adding three more on every
        // resume.
        mTabEntities.clear();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout.setTabData(mTabEntities);
        // Stored link results are replayed only while the application reports an active link;
        // otherwise they wait for a later resume.
        if (MApplication.getInstance().islink)
            sendResume();
    }

    /**
     * Handles at most one stored result per call, in the order upgrade reply, support result, open
     * mirror; any others stay flagged for a later resume.
     */
    private void sendResume() {
        if (replyUpgradeRet) {
            replyUpgradeRet = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Sends the upgrade result to the link manager on a worker thread, defaulting
                    // to 5 when the intent has no "result" extra.
                    if (QD_LinkManager.qdlm != null && replyUpgradeIntent != null) {

                        QD_LinkManager.qdlm
                                .replyUpgradeRet(replyUpgradeIntent.getIntExtra(
                                        "result", 5));
                        replyUpgradeIntent = null;
                    }
                }
            }).start();
        } else if (replySupportRet) {
            replySupportRet = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The support result is only logged, after a 3000 ms pause on its own
                        // thread.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (replySupportIntent != null) {
                        QD_LogUtil.i("MainActivity replySupportIntent "
                                + replySupportIntent.getBooleanExtra("result",
                                false));
                        replySupportIntent = null;
                    }
                }
            }).start();
        } else if (openMirrorApp) {
            openMirrorApp = false;
            if (QD_LinkManager.qdlm != null) {
                // Opening the mirror runs on the calling thread, not on a worker thread.
                QD_LinkManager.qdlm.openAppMirror();
            }
        }
    }

    /**
     * Only stores the intent and sets a flag; Android calls onResume after onNewIntent when the
     * activity comes back to the front, and sendResume acts on the flag there.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            QD_LogUtil.i("MainActivity onNewIntent Action==" + intent.getAction());
            if ("ACTION_UPGRADERET_START_MAINA"
                    .equalsIgnoreCase(intent.getAction())) {
                QD_LogUtil.i("MainActivity onNewIntent 11111111111111");
                replyUpgradeIntent = intent;
                replyUpgradeRet = true;
            } else if ("ACTION_MIRROR_SURPPORT_RESULT"
                    .equalsIgnoreCase(intent.getAction())) {
                QD_LogUtil.i("MainActivity onNewIntent 22222222222222");
                replySupportIntent = intent;
                replySupportRet = true;
            } else if ("android.intent.action.notify.startMainAct.mirror"
                    .equalsIgnoreCase(intent.getAction())) {
                // The mirror flag is set only when the intent carries OpenMirrorApp set to true.
                if (intent.getBooleanExtra("OpenMirrorApp", false)) {
                    openMirrorApp = true;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and initLink; unregistering a receiver that
        // was never registered would throw, which is why startAReceiver goes through the flag.
        unregisterReceiver(receivernet);
        unregisterReceiver(mReceiver);
        if (registerReceiver) {
            unregisterReceiver(startAReceiver);
            registerReceiver = false;
        }
        if (ma == this) {
            ma = null;
        }
        // Sent after mReceiver is unregistered, so only other receivers get it.
        sendBroadcast(new Intent("finish_all_service"));
        notificationHelper.onDestroy();
        if (mDownLoadDelayHandler != null) {
            // A null token removes every pending callback and message, including delayed
            // UpgradeActivity launches.
            mDownLoadDelayHandler.removeCallbacksAndMessages(null);
        }


    }

    private void requestPhoneVersion() {
        // The result goes to phoneVersionListener, which always ends in requestAppList unless it
        // shows the app update dialog.
        RequestUtil.getInstance().volleyStringGet(MUrls.URL_GET_VERSION, null, this, phoneVersionListener);
    }

    /**
     * Resolves the last used factory and car to a DBInfo entry and stops when none exists or when
     * no CarSysEntity is stored for that car, so no car-package request is made then.
     */
    private void requestAppList() {
        MUrls.skipServiceAddress();

        String car = PreferenceUtil.getLastCar(this);
        dbInfo = getDbByFacAndCar(PreferenceUtil.getLastFactory(this), car);
        if (dbInfo == null) {
            Log.e("guo", "dbinfo is null");
            return;
        }
        File file = new File(MApplication.getInstance().getFilesDir().getPath());
        MAppUtil.printPath(file);
        // When this file exists on external storage the test link id is used; otherwise the
        // regular one is used, and any exception also selects the test id.
        file = new File(MUrls.getSDPath() + "/phoneassis/jwcl_zh");
        try {
            if (!file.exists()) {
                Constant.APPID = dbInfo.getLinkappid();
            } else {
                Constant.APPID = dbInfo.getLinkappidtest();
            }
        } catch (Exception e) {
            Constant.APPID = dbInfo.getLinkappidtest();
            e.printStackTrace();
        }
        CAR_TYPE = dbInfo.getType();
        FACTORY_TYPE = dbInfo.getFac();
        Log.e("XBB", "车型：" + CAR_TYPE + "车厂:" + FACTORY_TYPE);
        final CarSysEntity carSys = PreferenceUtil.getCarSys(this, CAR_TYPE, FACTORY_TYPE);
        if (carSys == null) {
            return;
        }
        JSONObject js = new JSONObject();
        try {
            js.put("key","YOUR_API_KEY");
            js.put("vehicleFactoryName", FACTORY_TYPE);
            js.put("vehicleType", CAR_TYPE);
            js.put("imei", MPhoneUtil.getInstance().getIMEI(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For factory F, car C and stored file name link.apk this gives <external
        // storage>/Qdrive/car/F/C/link.apk, the path appListListener checks.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qdrive/car/" + FACTORY_TYPE + "/" + CAR_TYPE;
        mDownloadPath = path + "/" + (carSys == null || "".equals(carSys.getCarVersion()) ? "" : carSys.getFileName());
        HashMap<String, String> map = new HashMap<>();
        map.put("vehicleFactoryName", FACTORY_TYPE);
        map.put("vehicleType", CAR_TYPE);

        Log.e("DTQ", "Constant.URL_INUSE = " + Constant.URL_INUSE + "　　　URLAPPLIST = " + MUrls.URLAPPLIST
                + "时间戳 = " + System.currentTimeMillis());
        // Only the factory name and vehicle type are sent as query parameters; the answer goes to
        // appListListener.
        RequestUtil.getInstance().volleyStringGet(MUrls.URLAPPLIST, map, this, appListListener);
    }

    /**
     * Any earlier phone dialog is dismissed first; whichever way this one closes, the dismiss
     * listener runs requestAppList so the car-package check still happens.
     */
    private void showNeedUpgradeDialog(final CarSysEntity appinfo) {

        if (myDialog != null) {
            myDialog.dismiss();
        }
        myDialog = new MyDialog.MyDialogBuilder(this)
                .setContextText(R.string.upgradeornotqdrive)
                .setLeftButton(R.string.update, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent upgradeIntent = new Intent(ActMain.this,
                                UpgradeActivity.class);
                        Bundle bundle = new Bundle();
                        // Marks the entity as the phone package before passing it to
                        // UpgradeActivity under the "car" key.
                        appinfo.setPhonePackage(true);
                        bundle.putSerializable("car", appinfo);
                        upgradeIntent.putExtras(bundle);
                        myDialog.dismiss();
                        startActivityByAnim(upgradeIntent);
                    }
                })
                .setrightButton(R.string.quxiao, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                }).create();
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                requestAppList();
            }
        });

        myDialog.setCancelable(true);
        myDialog.show();

    }


    /**
     * Cannot be cancelled; the update button opens UpgradeActivity without dismissing, and the
     * exit button dismisses it and broadcasts "exitapp".
     */
    private void showMustUpgradeDialog(final CarSysEntity appinfo) {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        myDialog = new MyDialog.MyDialogBuilder(this)
                .setContextText(R.string.upgradeornotqdrive)
                .setLeftButton(R.string.update, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent upgradeIntent = new Intent(ActMain.this,
                                UpgradeActivity.class);
                        Bundle bundle = new Bundle();
                        appinfo.setPhonePackage(true);
                        bundle.putSerializable("car", appinfo);
                        upgradeIntent.putExtras(bundle);
                        startActivityByAnim(upgradeIntent);
                    }
                })
                .setrightButton(R.string.tuichu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        Intent closeintent = new Intent();
                        closeintent.setAction("exitapp");
                        sendBroadcast(closeintent);
                    }
                }).create();
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                requestAppList();
            }
        });

        myDialog.setCancelable(false);
        myDialog.show();
    }


    /**
     * Both branches build the same dialog apart from its text and button label; pressing the left
     * button dismisses it at once and opens UpgradeActivity 1000 ms later with the entity marked
     * as a car package.
     */
    private void showLinkPackageUpgradeDialog(final CarSysEntity appinfo, boolean isUpgrade) {
        if (mLinkPackageRemindDialog != null) {
            mLinkPackageRemindDialog.dismiss();
        }
        if (isUpgrade) {
            mLinkPackageRemindDialog = new MyDialog.MyDialogBuilder(this)
                    .setContextText(R.string.upgradeornotcarpackage)
                    .setLeftButton(R.string.update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDownLoadDelayHandler != null) {
                                mDownLoadDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent upgradeIntent = new Intent(ActMain.this,
                                                UpgradeActivity.class);
                                        Bundle bundle = new Bundle();
                                        appinfo.setPhonePackage(false);
                                        bundle.putSerializable("car", appinfo);
                                        upgradeIntent.putExtras(bundle);
                                        startActivityByAnim(upgradeIntent);
                                    }
                                }, 1000);
                            }
                            mLinkPackageRemindDialog.dismiss();
                        }
                    })
                    .setrightButton(R.string.quxiao, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLinkPackageRemindDialog.dismiss();
                        }
                    }).create();
        } else {
            mLinkPackageRemindDialog = new MyDialog.MyDialogBuilder(this)
                    .setContextText(R.string.downloadornotcarpackage)
                    .setLeftButton(R.string.download, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDownLoadDelayHandler != null) {
                                mDownLoadDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent upgradeIntent = new Intent(ActMain.this,
                                                UpgradeActivity.class);
                                        Bundle bundle = new Bundle();
                                        appinfo.setPhonePackage(false);
                                        bundle.putSerializable("car", appinfo);
                                        upgradeIntent.putExtras(bundle);
                                        Log.e("guo", "跳转至UpgradeActivity" + appinfo.getNeedUpdate()
                                                + appinfo.getCarFactory() + appinfo.getCarType() + appinfo.getUrl());
                                        startActivityByAnim(upgradeIntent);
                                    }
                                }, 1000);
                            }
                            mLinkPackageRemindDialog.dismiss();
                        }
                    })
                    .setrightButton(R.string.quxiao, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLinkPackageRemindDialog.dismiss();
                        }
                    }).create();
        }
        // Unlike the phone dialogs, this one has no dismiss listener, so closing it starts no
        // further request.
        mLinkPackageRemindDialog.show();
    }

    /**
     * whichSys 1 means the car package and 0 the phone package; the error state is set first, and
     * a null entity only closes the notification.
     */
    private void downLoadError(CarSysEntity carSysEntity, int whichSys) {
        // 2: download error
        notificationHelper.setState(2);
        if (carSysEntity == null) {
            notificationHelper.cancelNotification();
            return;
        }
        DownLoadManager downLoadManager = DownLoadManager.getInstance(this);
        downLoadManager.cancel();
        String file = downLoadManager.generatePath(FACTORY_TYPE, CAR_TYPE, whichSys);
        // Cancels the running download and deletes the package folder for the current factory, car
        // type and package kind.
        downLoadManager.DeleteFolder(file);
        carSysEntity.setNeedUpdate(true);
        // Only the car entity is persisted; the phone entity is just flagged in the static field.
        if (whichSys == 1)
            PreferenceUtil.saveCarSys(this, carSysEntity);

    }

    /**
     * Stops the server control thread that onCreate started; the null check covers a call before
     * onCreate has run.
     */
    public void setvicecontrolexit() {
        if (serverControlUtil != null)
                serverControlUtil.exit();
    }

    /**
     * Returns null when the database has no entry for the pair; requestAppList then skips the
     * car-package check.
     */
    private DBInfo getDbByFacAndCar(String factory, String car) {

        QD_LogUtil.i("XBB  factory==" + factory + "---car==" + car);
        DBInfo dbInfo;
        dbInfo = MApplication.dbu.getDBInfo(factory, car);
        if (dbInfo != null) {
            QD_LogUtil.i("XBB factory==" + dbInfo.getFac());
            QD_LogUtil.i("XBB type==" + dbInfo.getType());
        }
        return dbInfo;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1297 with RESULT_OK shows the toast; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1297) {
            showShortToast("安装");
        }
    }

    private void startDataCollect() {
    }

}
