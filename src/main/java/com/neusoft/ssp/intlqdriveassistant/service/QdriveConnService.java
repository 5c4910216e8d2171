/*
 * Runs the phone-to-car link as an Android Service and answers the callbacks of the static
 * QD_LinkManager it creates. onStartCommand registers a broadcast receiver once. If
 * QD_LinkManager.initok is false, it also creates the manager with this service as listener and
 * initializes it with the factory and car strings saved in preferences and an optional Bluetooth
 * MAC from the start intent. The car's requests then come back through the notify methods:
 * head-unit info is stored and brings ActMain forward, upgrade queries are checked against a
 * cached CarSysEntity and local file, and app list and icon requests are answered from
 * MApplication's chosen apps. Results reach the rest of the app as broadcasts, and notifyAppFile
 * depends on the factory, car and fileName fields that notifyLinkUpgrade sets first.
 */
package com.neusoft.ssp.intlqdriveassistant.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.neusoft.hclink.aoa.message.AdbCopy;
import com.neusoft.hclink.vlink.AppUpdate;
import com.neusoft.ssp.api.AppInfoItem;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.intlqdriveassistant.ActMain;
import com.neusoft.ssp.intlqdriveassistant.Constant;
import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.activity.ConnectActivity;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
import com.neusoft.ssp.qdrive.QD_LinkManager;
import com.neusoft.ssp.qdrive.interfaces.QD_LinkManagerInterface;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接服务
 */
public class QdriveConnService extends Service implements QD_LinkManagerInterface {
    /**
     * Static so other classes can reach the manager; it is assigned only in onStartCommand while
     * QD_LinkManager.initok is false, so it stays null until the first start command.
     */
    public static QD_LinkManager qd_linkManager;
    private String factoryType = "";
    private String carType = "";
    /**
     * Guards registerReceiver() so supportReceiver is registered at most once, however many start
     * commands arrive.
     */
    private boolean registerReceiver = false;
    /**
     * Rebuilt from scratch on every notifyAppList call and handed to replyAppList.
     */
    private ArrayList<AppInfoItem> toCarList;
    /**
     * Latches that let notifyPhoneToCarSendPackageResult broadcast actionupdate and finishlinking
     * at most once each; the shown code only ever sets them to true, so they hold for the life of
     * this service instance.
     */
    private boolean actionStart = false;
    private boolean actionFinish;
    private AssisApi assApi = null;
    /**
     * The one SupportThread this service tracks; each ACTION_MIRROR_SURPPORT replaces it, and
     * ACTION_SURPPORT_MAINRECEIVED stops it.
     */
    private SupportThread sThread;



    /**
     * Sent again every 100 ms by SupportThread until the other side answers with
     * ACTION_SURPPORT_MAINRECEIVED, so a receiver that registers late still gets the request.
     */
    private void sendSupport2Main() {
        Intent intent = new Intent();
        intent.setAction("ACTION_SURPPORT_START_USBA");
        sendBroadcast(intent);
    }

    /**
     * Handles the four actions registered in registerReceiver(); piratedaction is checked first
     * and returns after launching ActMain, so it skips the other branches.
     */
    private BroadcastReceiver supportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent intent) {
            String strA;
            QD_LogUtil.i("QdriveConnService onReceive");
            if ("piratedaction".equals(intent.getAction())) {
                // Starts ActMain the way the launcher would, with the MAIN action and launcher
                // category; the flags value is passed through as given.
                startActivity(new Intent(QdriveConnService.this, ActMain.class).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setAction("android.intent.action.MAIN").setFlags(270532608));
                return;
            }

            if (intent != null) {
                if ("ACTION_MIRROR_SURPPORT".equalsIgnoreCase(intent.getAction())) {//receive  mirror host
                    strA = intent.getAction();
                    QD_LogUtil.i("QdriveConnService onReceive action:" + strA);
                    if ("ACTION_MIRROR_SURPPORT".equalsIgnoreCase(strA)) {
                        QD_LogUtil.i("startUSBActivity");
                        // sThread keeps only the most recently started thread, so an older one
                        // is stopped first. ACTION_SURPPORT_MAINRECEIVED stops the current one.
                        if (sThread != null)
                            sThread.stopRun();
                        sThread = new SupportThread(true);
                        sThread.start();
                    } else if ("upgpkg_downloadok".equalsIgnoreCase(strA)) {
                        QD_LogUtil.i("Upgpkg_DownloadOK");
                    }
                }

                else if ("ACTION_SURPPORT_MAINRECEIVED".equalsIgnoreCase(intent.getAction())) {
                    QD_LogUtil.i("main received support");
                    if (sThread != null)
                        sThread.stopRun();
                }
            } else {
                QD_LogUtil.i("intent is null !!!");
            }

        }

    };

    /**
     * The flag is set before registering, so a second call returns without registering the same
     * receiver again.
     */
    private void registerReceiver() {

        if (!registerReceiver) {
            registerReceiver = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_MIRROR_SURPPORT");
            filter.addAction("ACTION_SURPPORT_MAINRECEIVED");
            filter.addAction("upgpkg_downloadok");
            filter.addAction("piratedaction");

            registerReceiver(supportReceiver, filter);
        }

    }

    /**
     * Repeats sendSupport2Main() until stopRun() clears isRun; the count is only used in the log
     * line.
     */
    class SupportThread extends Thread {
        /**
         * Cleared from the receiver's thread by stopRun(); run() checks it before each broadcast,
         * so the loop ends within one 100 ms cycle.
         */
        boolean isRun = true;
        int count = 0;

        SupportThread(boolean paramBoolean) {
            isRun = paramBoolean;
            count = 0;
        }

        public void stopRun() {
            QD_LogUtil.i("SupportThread stopRun");
            isRun = false;
            count = 0;
        }

        @Override
        public void run() {
            // Example: if the acknowledgement arrives 350 ms after start, broadcasts have gone out
            // at about 0, 100, 200 and 300 ms, logged as count 0 to 3.
            while (isRun) {
                QD_LogUtil.i("SupportThread count " + (count++));
                sendSupport2Main();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns null, so the service cannot be bound and works only through start commands and
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("link", "onCreate");
    }

    /**
     * Called for every start request; the receiver guard and the static initok flag keep repeated
     * starts from registering twice or rebuilding the link manager.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String btMac = "";
        Log.e("link", "onStartCommand");
        registerReceiver();
        // initok is static on QD_LinkManager, so once it is set, later start commands keep the
        // existing manager and only log.
        if (!QD_LinkManager.initok) {
            QD_LinkManager.getVersion();

            qd_linkManager = QD_LinkManager.getInstance(QdriveConnService.this, ActMain.class, MApplication.dbu);
            qd_linkManager.setServerActionName("com.neusoft.ssp.intlqdriveassistant.service");
            qd_linkManager.setListener(QdriveConnService.this);
            // Without extras btMac stays the empty string and is still passed to init.
            if (intent != null && intent.getExtras() != null) {
                //获取蓝牙Mac地址
                btMac = intent.getStringExtra("BTMac");
            }
            // fac and car are the raw head-unit names that notifyHuInfo saved on an earlier
            // connection; if reading them throws, init still runs with empty names and the same
            // MAC.
            try {
                String fac = PreferenceUtil.getString(this, "fac", "");
                String car = PreferenceUtil.getString(this, "car", "");
                qd_linkManager.init(fac, car, btMac);
            } catch (Exception e) {
                qd_linkManager.init("", "", btMac);
            }
        } else {
            QD_LogUtil.i("QdriveConnService onStartCommand qdlm initok true !!!");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Needs API 26 because NotificationChannel and Notification.Builder.setChannelId exist only
     * from Android O; startForeground is given id 1 because an id of 0 is not accepted for a
     * foreground notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        String channelName = getString(R.string.app_name);
        String channelDescription = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(channel);
        startForeground(1, new Notification.Builder(this)
                .setContentTitle("萌驾")
                .setContentText("萌驾正在运行")
                .setSmallIcon(R.mipmap.qdrive_icon)
                .setChannelId(channelId)
                .build());
    }

    /**
     * task中断开连接回调
     */
    @Override
    public void notifyDisconnect(int usbStatus) {
        // The app is marked disconnected and uninitConn(false) runs before exitapp is broadcast,
        // so listeners react to a link that is already torn down.
        MApplication.getInstance().setUsbConnected(false);
        Log.e("yby", "BaseActivity---EXIT_APP收到断连退出广播");
        // CrashReport.postCatchedException reports a handled throwable to Bugly; here and below it
        // serves as a remote trace of the disconnect path.
        CrashReport.postCatchedException(new Throwable("BASE135_EXITAPP"));
        if (MApplication.getInstance() != null) {
            MApplication.getInstance().uninitConn(false);
        }
        Log.v("yby", "usb disconnected");
        System.out.println("yby: USB断开了");
        // called on a link thread: the toast goes to the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QdriveConnService.this, "断开了", Toast.LENGTH_SHORT).show();
            }
        });
        //然后发送断连退出广播
        Intent intent = new Intent();
        intent.setAction("exitapp");
        sendBroadcast(intent);
        CrashReport.postCatchedException(new Throwable("发出退出广播"));
        Log.e("yby", "EXIT_APP发送断连退出广播");

    }

    /**
     * task中判断是否升级回调
     */
    @Override
    public void notifyLinkUpgrade(String receiveCarVersion, String factory, String type) {

        // Stores the reported factory and type in fields that notifyAppFile reads later, then
        // looks up the cached CarSysEntity for that car and factory to decide whether the phone
        // holds a newer package.
        Log.e("yby", "assisApi notifyHUINFO-carversion" + receiveCarVersion + "-carfactory:"
                + factory + "-cartype:" + type);
        this.factory = factory;
        this.car = type;
        CarSysEntity carSysEntity = PreferenceUtil.getCarSys(this, this.car, this.factory);


        // Example: factory Chery and type T1 give <external storage>/Qdrive/car/Chery/T1, and a
        // cached file name pkg.bin makes the full path …/Chery/T1/pkg.bin.
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qdrive/car/" + factory + "/" + this.car;
        String path = "";
        String localCarType = "";
        String localCarFactory = "";
        String localVersion = "";
        String fileName = "";
        // An empty cached version counts as no cache: fileName stays empty, so path ends in "/",
        // and this.fileName keeps whatever value it had before.
        if (carSysEntity != null && !"".equals(carSysEntity.getCarVersion())) {
            fileName = this.fileName = carSysEntity.getFileName();
            localCarType = carSysEntity.getCarType();
            localCarFactory = carSysEntity.getCarFactory();
            localVersion = carSysEntity.getCarVersion();
        }
        path = localPath + "/" + fileName;

        Log.e("yby", "filePath:" + path);
        Log.e("yby", "version:16844057");

        Log.e("XBB", "fileName:" + fileName);
        Log.e("guo", "localCarType:" + localCarType);
        Log.e("guo", "localCarFactory:" + localCarFactory);
        Log.e("guo", "localVersion:" + localVersion);
        String compareCarVersion, carMd5;

        // The package is offered only when all three hold: a cached version exists, the file
        // exists on disk, and compareVersion ranks the cached version above the car's.
        if (carSysEntity != null && !"".equals(carSysEntity.getCarVersion())) {

            //判断本地是否存在文件
            if (new File(path).exists() && carSysEntity != null) {

                //获取本地存在版本然后比较版本号
                compareCarVersion = carSysEntity.getCarVersion();
                carMd5 = carSysEntity.getMD5();
                Log.e("XBB",
                        "获取缓存版本号"
                                + carSysEntity.getCarVersion()
                                + "获取缓存MD5"
                                + carSysEntity.getMD5());

                // A positive result is the case treated as local newer. Example: cached 1.2.0
                // against a car reporting 1.1.0 sends path, name, version and hash; a car already
                // on 1.2.0 gets the empty reply below.
                if (AppUpdate.compareVersion(compareCarVersion, receiveCarVersion) > 0) {
                    //本地版本较新，回复车机本地文件
                    Log.i("yby", "notifyHUINFO UUUUUUUUU");
                    qd_linkManager.replyLinkUpgrade(receiveCarVersion, localPath, fileName, compareCarVersion, carMd5);
                    Log.e("guo", "replyok:receiveCarVersion:" + receiveCarVersion + "replyCarVersion" + compareCarVersion + localPath + "---" + fileName + "---" + carMd5);
                } else {
                    //本地版本不比车机新
                    Log.i("yby", "notifyHUINFO NNNNNNNNN");
                    // Replies with the car's own version and empty file details.
                    qd_linkManager.replyLinkUpgrade(receiveCarVersion, "", "", "", "");
                }
            } else {
                //本地文件不存在
                Log.i("yby", "notifyHUINFO file isnt exists:" + receiveCarVersion);
                // Records the car's reported version for this car and factory, so the cache has an
                // entry even though the package file is missing.
                CarSysEntity carsysentity = new CarSysEntity(type, factory, receiveCarVersion, "");
                PreferenceUtil.saveCarSys(QdriveConnService.this, carsysentity);
                qd_linkManager.replyLinkUpgrade(receiveCarVersion, "", "", "", "");
            }
            // Writes the cached entity read at the top of the method back to preferences.
            if (carSysEntity != null && !"".equals(carSysEntity.getCarVersion())) {
                PreferenceUtil.saveCarSys(this, carSysEntity);
                Log.i("yby", "notifyHUINFO carverion else:" + carSysEntity.getCarVersion());
            } else {
                Log.i("yby", "notifyHUINFO carverion:" + receiveCarVersion);
                PreferenceUtil.saveCarSys(this, new CarSysEntity(type, factory, receiveCarVersion, ""));
            }
        } else {

            // First contact for this car and factory: the reported version is cached and the reply
            // carries no package, so the next connection takes the cached branch above.
            Log.i("yby", "notifyHUINFO carverion:" + receiveCarVersion);
            PreferenceUtil.saveCarSys(this, new CarSysEntity(type, factory, receiveCarVersion, ""));
            qd_linkManager.replyLinkUpgrade(receiveCarVersion, "", "", "", "");

        }

        // Sent on every path, after the reply has gone to the link manager.
        Intent intent = new Intent();
        intent.setAction("have_recognized");
        sendBroadcast(intent);
    }


    /**
     * Task中工作状态回复
     */
    @Override
    public void notifySendUpgradeRet(int result) {
        // Forwards the result unchanged as the int extra "result" of
        // ACTION_UPGRADERET_START_MAINA.
        QD_LogUtil.i("notifySendUpgradeRet ret==" + result);
        sendUpgradeRet2Link(result);

    }

    private void sendUpgradeRet2Link(int result) {

        Intent intent = new Intent();
        intent.setAction("ACTION_UPGRADERET_START_MAINA");
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }


    /**
     * Written by notifyLinkUpgrade and read by notifyAppFile; until the first upgrade callback
     * they are empty, which makes notifyAppFile look under /Qdrive/car// with an empty file name.
     */
    private String factory = "";
    private String car = "";
    private String fileName = "";

    /**
     * Huinfo上行回调
     */
    @Override
    public void notifyHuInfo(String version, String HU_VEHICLEFACTORYNAME2, String HU_VEHICLETYPE, String packageTYPE2, String packageTYPE, String hustyperelease, String platformverion) {
        // Constant gets the factory name mapped by specialCheryfac, while preferences keep the raw
        // name, which is what onStartCommand later passes to init.
        Log.e("XBB notifyHuInfo", "carVersion0" + version + "fac" + HU_VEHICLEFACTORYNAME2 + "type" + HU_VEHICLETYPE + "carfactory" + packageTYPE2 + "cartype" + packageTYPE + "HUtype" + hustyperelease + "extar" + platformverion);
        Constant.VEHICLEFACTORYNAME = specialCheryfac(HU_VEHICLEFACTORYNAME2);
        Constant.VEHICLETYPE = HU_VEHICLETYPE;
        PreferenceUtil.putString(this, "fac", HU_VEHICLEFACTORYNAME2);
        PreferenceUtil.putString(this, "car", HU_VEHICLETYPE);
        String huid = "";
        // platformverion is parsed as JSON; if it is not JSON or lacks "huid", getString throws,
        // the stored huid is left as it was, and the method goes on to open ActMain.
        try {
            huid = new JSONObject(platformverion).getString("huid");
            PreferenceUtil.putString(this, "huid", huid);
            Log.e("huid", "gethuid" + huid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // NEW_TASK is required to start an activity from a Service context, and REORDER_TO_FRONT
        // brings an existing ActMain forward instead of stacking a new one.
        Intent intent = new Intent(this, ActMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * task同步数据文件
     */
    @Override
    public void notifyAppFile(Object object, String appid) {
        // The app id comes from the "appId" key of the Hashtable passed as object, not from the
        // appid parameter; only one app id gets a reply, and only when the file and its cache
        // entry both exist.
        Log.e("yby", "assisApi notifyAppFileToCar");
        Log.e("yby", "同步文件到车机...start");
        Log.v("yby", "notifyAppFileToCar...");
        String appId = (String) ((Hashtable) object).get("appId");
        Log.e("yby", "appId:" + appId);
        if ("com.neusoft.ssp.chery.dsm1dintl.car.assistant".equals(appId)) {
            // Rebuilds the same path notifyLinkUpgrade used, from the fields it set.
            String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qdrive/car/" + factory + "/" + this.car;
            String fileName = this.fileName;
            String path = localPath + "/" + fileName;
            Log.e("yby", "NL3inter path === " + path);
            if (new File(path).exists()) {
                String carmd5 = null;
                CarSysEntity carSysEntity = PreferenceUtil.getCarSys(this, this.car, this.factory);
                if (null == carSysEntity) {
                    Log.e("XBB ", "本地缓存车型不存在");
                    return;
                }
                carmd5 = carSysEntity.getMD5();
                Log.e("yby", "carmd5path" + carmd5);
                // A null or empty cached hash is sent as "", so the reply never carries null in
                // that position.
                if (TextUtils.isEmpty(carmd5)) {
                    qd_linkManager.replayAppFile(object, appId, localPath, fileName, "");
                } else {
                    qd_linkManager.replayAppFile(object, appId, localPath, fileName, carmd5);
                }
                Log.e("yby", "NL3inter file exist");
            } else {
                Log.e("yby", "NL3inter file not exist");
            }
        }
    }

    /**
     * permsStatus is not read; every call sends the same show_permission broadcast.
     */
    @Override
    public void notifyShowPerms(int permsStatus) {
        sendBroadcast(new Intent("show_permission"));
    }

    /**
     * The log texts mark the codes: 0 for push started, 1 for push finished, 2 for push failed.
     * Start and finish are latched to one broadcast each, but every failure broadcasts again.
     */
    @Override
    public void notifyPhoneToCarSendPackageResult(int result) {
        Log.e("guo", "走了推送链路升级包回调");
        if (result == 0){
            if (!actionStart) {
                Log.e("guo", "开始推送链路升级包");
                sendBroadcast(new Intent("actionupdate"));
                actionStart = true;
            }
        } else if (result == 1 ){
            Log.e("guo", "推送链路升级包结束");
            if (!actionFinish) {
                sendBroadcast(new Intent("finishlinking"));
                actionFinish = true;
            }
        } else if (result == 2) {
            Log.e("guo", "推送链路升级包异常");
            sendBroadcast(new Intent("actionupdateerror"));
        }

    }

    /**
     * Chooses one of four replies from ConnectActivity.isAdbCopy and whether the SDK is above 20
     * (API 21 or later). A pending copy sends 1, the path length and the path, otherwise 0, 0 and
     * ""; the last argument is 1 only above SDK 20. The Bugly markers a to d record which branch
     * ran.
     */
    @Override
    public void notifyPhoneToCarAdbCopy(AdbCopy adbCopy) {
        if (adbCopy != null){
            Log.e("logfilewang", "QdriveConnService notifyPhoneToCarAdbCopy adbCopy  != null isAdbCopy："+ConnectActivity.isAdbCopy);
            CrashReport.postCatchedException((new Throwable("ERROR_QdriveConnService notifyPhoneToCarAdbCopy adbCopy  != null isAdbCopy："+ConnectActivity.isAdbCopy)));
            int sdkVersion = Build.VERSION.SDK_INT;
                if (ConnectActivity.isAdbCopy) {
                    if (sdkVersion > 20) {
                        CrashReport.postCatchedException((new Throwable("ERROR_a")));
                        adbCopy.setSendToCarValue(1, ConnectActivity.filePath.length(), ConnectActivity.filePath, 1);
                    } else {
                        CrashReport.postCatchedException((new Throwable("ERROR_b")));
                        adbCopy.setSendToCarValue(1, ConnectActivity.filePath.length(), ConnectActivity.filePath, 0);
                    }
                } else {
                    if (sdkVersion > 20) {
                        CrashReport.postCatchedException((new Throwable("ERROR_c")));
                        adbCopy.setSendToCarValue(0, 0, "", 1);
                    } else {
                        CrashReport.postCatchedException((new Throwable("ERROR_d")));
                        adbCopy.setSendToCarValue(0, 0, "", 0);
                    }
                }
        }
        // Set even when adbCopy is null, so a copy is marked finished whether or not a reply was
        // sent.
        Constant.copyend = true;
    }

    /**
     * Builds one entry per requested id, null for ids that are not chosen apps; a repeated id maps
     * to the same key, so it appears once in the map.
     */
    @Override
    public void notifyAppIconByIDList(Object object, List<String> appIdList) {
        Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
        for (String appId : appIdList) {
            icons.put(appId, appIcon(appId));
        }
        qd_linkManager.replayAppIconByIDList(object, appIdList, icons);
    }

    /** The icon of a chosen app drawn into a bitmap, or null for an app not chosen. */
    private Bitmap appIcon(String appId) {
        APPEntity app = MApplication.getInstance().getChoosedAppList().get(appId);
        if (app == null || app.getDrawable() == null) {
            return null;
        }
        Drawable drawable = app.getDrawable();
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a natural size,
        // and createBitmap rejects sizes below 1, so such an icon becomes a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Matches regardless of case, so CAQC or caqc becomes Chery; any other name, including null,
     * is returned unchanged.
     */
    private String specialCheryfac(String HU_VEHICLEFACTORYNAME2) {
        if ("CAQC".equalsIgnoreCase(HU_VEHICLEFACTORYNAME2)) {
            return "Chery";
        } else {
            return HU_VEHICLEFACTORYNAME2;
        }
    }



    /**
     * Replies with null for an app that is not among the chosen apps.
     */
    @Override
    public void notifyAppIconByID(Object o, String s) {
        qd_linkManager.replayAppIconByID(o, s, appIcon(s));
    }

    /** The car's app list: the apps chosen in the App page. */
    @Override
    public void notifyAppList(Object o) {
        // Item order follows the iteration order of the chosen-app map's values; exeFileName and
        // version are sent as empty strings.
        toCarList = new ArrayList<AppInfoItem>();
        for (APPEntity app : MApplication.getInstance().getChoosedAppList().values()) {
            AppInfoItem item = new AppInfoItem();
            item.appId = app.getPackageName();
            item.appName = app.getAppName();
            item.exeFileName = "";
            item.version = "";
            toCarList.add(item);
        }
        qd_linkManager.replyAppList(o, toCarList);
    }

    /**
     * This and the callbacks below are required by QD_LinkManagerInterface and have empty bodies,
     * so those link events cause nothing in this service.
     */
    @Override
    public void notifyBigDifferent(int i) {

    }

    @Override
    public void notifyConnect(int i) {

    }

    @Override
    public void notifyGetBTAddressMain() {

    }

    @Override
    public void notifyLinkErrorMain() {

    }

    @Override
    public void notifyLinkSuccessMain() {

    }

    @Override
    public void notifyLinkSuccessMain(String s) {

    }

    @Override
    public void notifyLinkWaitMain() {

    }

    @Override
    public void notifyMirrorFragment(int i) {

    }

    @Override
    public void notifyPirate(boolean b) {

    }

    @Override
    public void notifyPlatformMain(String s) {

    }
}
