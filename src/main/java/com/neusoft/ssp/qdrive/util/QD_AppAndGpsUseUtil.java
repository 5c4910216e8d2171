/*
 * Gathers phone and head-unit details into shared static fields and reports app start/end, link
 * start/end and sub-app use over two channels: QDriverNettyClient and, once started, a
 * DataCollectExecutor. getInstance stores the Context, and getInfo must run next: it fills the
 * device fields, restores the last end times, HUID and session id from QD_XmlUtil stores, and
 * starts the collect service. When that service binds, initpos reports the previous run's app end,
 * this run's app start and the previous link end, and then the new session id is adopted.
 * setAppUseSituation registers an AssisApi listener that turns link open/close, third-party app
 * and mirror notifications into linkStart, linkEnd and useApp calls. All state is static, so every
 * caller and thread shares it.
 */
package com.neusoft.ssp.qdrive.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.AppUseListener;
import com.zenlara.qdriver.netty.QDriverNettyClient;
import com.neusoft.ssp.downloadfile.bean.AliAppEnd;
import com.neusoft.ssp.downloadfile.bean.AliAppStart;
import com.neusoft.ssp.downloadfile.bean.AliLinkEnd;
import com.neusoft.ssp.downloadfile.bean.AliLinkStart;
import com.neusoft.ssp.downloadfile.bean.AliUseApp;
import com.ssplink.datacollect.data.DataCollectExecutor;
import com.ssplink.datacollect.data.DataCollectService;
import com.ssplink.datacollect.netty.YunNettyClient;
import com.ssplink.datacollect.netty.bean.AppOff;
import com.ssplink.datacollect.netty.bean.AppOn;
import com.ssplink.datacollect.netty.bean.LinkOff;
import com.ssplink.datacollect.netty.bean.LinkOn;
import com.ssplink.datacollect.netty.bean.SubAppUse;
import com.ssplink.datacollect.take.Param;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class QD_AppAndGpsUseUtil {
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Assigned only by the constructor, and read by the static report methods; it stays null until
     * getInstance has run once.
     */
    private static Context context;
    /**
     * Placeholder until getInfo copies the device id from TelephonyManager.
     */
    public static String IMEI = "0";
    public static String Operators = "";
    public static String WMac = "";
    public static String BTMac = "";
    public static String AppId = "A0A";
    public static String AppVer = "";
    public static String Brand = "";
    public static String OSVer = "";
    /**
     * Epoch milliseconds as a string, set by getInfo when the app starts.
     */
    public static String Start = "";
    /**
     * Epoch milliseconds of the last app exit. getInfo restores it from the END store, and
     * getCurrentTime(0) replaces and persists it.
     */
    public static String End = "";
    public static String HUID = "";
    public static String HU = "";
    public static String Version = "";
    public static String Factory = "";
    public static String Models = "";
    public static String SubAppId = "";
    /**
     * Loaded from the SESSIONID store by getInfo, then replaced by Param.sessionId once the
     * collect service binds. getAppOff and getLinkOff return null while it is empty.
     */
    public static String sessionId = "";
    public static String Latitude = "";
    public static String Longitude = "";
    public static String Altitude = "0";
    public static String Speed = "0";
    public static String Bearing = "0";
    public static String Time = "0";
    /**
     * Set only from the huid in setHUINFO. linkStart sends it as the HUID, and getCurrentTime(3)
     * persists it.
     */
    public static String BTAddress = "";
    /**
     * Epoch milliseconds of the last link end, restored from the LINKEND store and replaced by
     * getCurrentTime(1).
     */
    public static String LinkEnd = "";
    public static boolean nohuinfo = true;
    public static String Province = "";
    public static String City = "";
    public static String District = "";
    public static boolean gpsing = true;
    private static LocationManager locationManager;
    private static QD_AppAndGpsUseUtil instance;
    final private static String TAG = "hehe";
    /**
     * The four stores are created in getInfo. Before then they are null, and getCurrentTime
     * updates fields without persisting them.
     */
    private static QD_XmlUtil xmlend;
    private static QD_XmlUtil xmllinkend;
    private static QD_XmlUtil xmlhuid;
    private static QD_XmlUtil xmlsessionId;
    /**
     * Null until startDataCollect runs. Each report method checks it, so Netty reports still go
     * out without it.
     */
    private static DataCollectExecutor dataCollectExecutor;

    private QD_AppAndGpsUseUtil(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance only on the first call. Later calls return it and ignore their
     * argument, so the first Context passed is the one kept.
     */
    public static QD_AppAndGpsUseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new QD_AppAndGpsUseUtil(context);
        }
        return instance;

    }

    /**
     * Events that arrive before this registration are not reported.
     */
    public void setAppUseSituation() {
        QD_LogUtil.i("setAppUseSituation --- start");
        AssisApi.setAppUseListener(new AppUseListener() {
            @Override
            public void notifyAssistantUse(final String state) {

                QD_LogUtil.i("notifyAssistantUse ---" + state);
                // "open" runs linkStart on a new thread. "close" stamps LinkEnd with the current
                // time and persists it, then calls linkEnd on the listener's thread, which
                // therefore reports that fresh time.
                if ("open".equals(state)) {// 开启互联
                    QD_LogUtil.i("互联开始 --- open");
                    new Thread() {
                        @Override
                        public void run() {
                            linkStart();
                        }
                    }.start();
                } else if ("close".equals(state)) {// 关闭互联
                    QD_LogUtil.i("互联退出 --- close");
                    getCurrentTime(1);
                    linkEnd();

                }

            }

            @Override
            public void notifyThirdAppUse(final String arg0) {
                // 第三方应用启动
                QD_LogUtil.i("打开应用 notifyThirdAppUse --- " + arg0);
                // useApp reads the static SubAppId, so it is set before the thread starts.
                SubAppId = arg0;
                new Thread() {
                    @Override
                    public void run() {
                        useApp();
                    }
                }.start();
            }

            @Override
            public void notifyMirrprUse(int arg0) {
                // 镜像信息
                QD_LogUtil.i("打开镜像  notifyMirrprUse --- " + arg0);
                // A value of 1 reports the mirror as a sub-app use under id "AF0". A value of 0 is
                // only logged, and other values do nothing.
                if (1 == arg0) {
                    QD_LogUtil.i("打开镜像 notifyMirrprUse --- " + arg0);
                    SubAppId = "AF0";
                    new Thread() {
                        @Override
                        public void run() {
                            useApp();
                        }
                    }.start();
                } else if (arg0 == 0) {
                    QD_LogUtil.i("关闭镜像 notifyMirrprUse --- " + arg0);

                }
            }
        });
        QD_LogUtil.i("setAppUseSituation --- end ");
    }

    /**
     * Builds the start message from the static fields, with user fields left blank, sends it, then
     * passes one AppOn record to the executor if it exists.
     */
    public static void appStart() {
        AliAppStart aliAppStart = new AliAppStart();
        aliAppStart.AppId = AppId;
        aliAppStart.AppVer = AppVer;
        aliAppStart.Brand = Brand;
        aliAppStart.BTMac = BTMac;
        aliAppStart.IMEI = IMEI;
        aliAppStart.Operators = Operators;
        aliAppStart.OS = "android";
        aliAppStart.OSVer = OSVer;
        aliAppStart.Start = Start;
        aliAppStart.UserAddr = "";
        aliAppStart.UserId = "";
        aliAppStart.UserName = "";
        aliAppStart.WMac = WMac;
        aliAppStart.HU = HU;
        aliAppStart.Factory = Factory;
        aliAppStart.Models = Models;

        QD_LogUtil.i("wawa aliAppStart==" + aliAppStart.toString());
        QDriverNettyClient.getInstance().appStart(aliAppStart, null);

        ArrayList<AppOn> appOns = new ArrayList<AppOn>();
        appOns.add(getAppOn());
        if (dataCollectExecutor != null) {
            dataCollectExecutor.appOn(context, appOns);
        }
    }

    /**
     * End normally holds the previous run's exit time, restored in getInfo. If none was stored,
     * getCurrentTime(0) stamps the current time and persists it, so the message always carries a
     * value.
     */
    public static void appEnd() {
        AliAppEnd aliAppEnd = new AliAppEnd();
        aliAppEnd.AppId = AppId;

        if ("".equals(QD_AppAndGpsUseUtil.End)) {
            getCurrentTime(0);
        }
        aliAppEnd.End = QD_AppAndGpsUseUtil.End;
        aliAppEnd.IMEI = IMEI;

        QD_LogUtil.i("wawa aliAppEnd==" + aliAppEnd.toString());
        QDriverNettyClient.getInstance().appEnd(aliAppEnd, null);

        // getAppOff returns null without a session id, and in that case only the Netty report is
        // sent.
        AppOff appOff = getAppOff();
        if (appOff != null) {
            ArrayList<AppOff> appOffs = new ArrayList<AppOff>();
            appOffs.add(appOff);
            if (dataCollectExecutor != null) {
                dataCollectExecutor.appOff(context, appOffs);
            }
        }
    }

    /**
     * The message's HUID is taken from BTAddress, which stays "" until setHUINFO finds a non-empty
     * huid.
     */
    public static void linkStart() {
        AliLinkStart aliLinkStart = new AliLinkStart();
        aliLinkStart.AppId = AppId;
        aliLinkStart.Factory = Factory;
        aliLinkStart.HU = HU;
        aliLinkStart.HUID = BTAddress;
        aliLinkStart.IMEI = IMEI;
        aliLinkStart.Models = Models;
        aliLinkStart.Version = Version;

        // Type 3 only stores BTAddress under "HUID" for later runs; setHUINFO sets the HUID field.
        getCurrentTime(3);

        QD_LogUtil.i("wawa aliLinkStart==" + aliLinkStart.toString());
        QDriverNettyClient.getInstance().linkStart(aliLinkStart, null);

        if (dataCollectExecutor != null) {
            dataCollectExecutor.linkOn(context, getLinkOn());
        }
    }

    /**
     * Works like appEnd for the link: an empty LinkEnd is stamped with the current time and
     * persisted before it is sent along with the current HUID.
     */
    public static void linkEnd() {
        AliLinkEnd aliLinkEnd = new AliLinkEnd();
        aliLinkEnd.AppId = AppId;
        if ("".equals(LinkEnd)) {
            QD_AppAndGpsUseUtil.getCurrentTime(1);
        }
        aliLinkEnd.End = QD_AppAndGpsUseUtil.LinkEnd;
        aliLinkEnd.HUID = QD_AppAndGpsUseUtil.HUID;
        aliLinkEnd.IMEI = IMEI;

        QD_LogUtil.i("wawa aliLinkEnd==" + aliLinkEnd.toString());
        QDriverNettyClient.getInstance().linkEnd(aliLinkEnd, null);

        LinkOff linkOff = getLinkOff();
        if (linkOff != null) {
            if (dataCollectExecutor != null) {
                dataCollectExecutor.linkOff(context, getLinkOff());
            }
        }
    }

    /**
     * Reports the id held in SubAppId, which the listener sets before each call.
     */
    public void useApp() {
        AliUseApp aliUseApp = new AliUseApp();
        aliUseApp.AppId = SubAppId;
        aliUseApp.IMEI = IMEI;
        aliUseApp.HU = HU;
        aliUseApp.Factory = Factory;
        aliUseApp.Models = Models;
        QDriverNettyClient.getInstance().useApp(aliUseApp, null);

        if (dataCollectExecutor != null) {
            dataCollectExecutor.subAppUse(context, getSubAppUse());
        }
    }

    /**
     * Expects factory, models, head-unit id and Bluetooth MAC from the caller. The other device
     * fields are read from system services, and the persisted state is loaded before data
     * collection starts.
     */
    public void getInfo(String factory, String models, String hu, String btmac) {
        // 手机IMEI和mac地址
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            QD_AppAndGpsUseUtil.IMEI = tm.getDeviceId();
            // 手机运营商信息
            QD_AppAndGpsUseUtil.Operators = tm.getSimOperatorName();
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                QD_AppAndGpsUseUtil.WMac = wifiInfo.getMacAddress();
            }
        }
        QD_LogUtil.i("转换前  --- " + QD_AppAndGpsUseUtil.WMac);

        // getMacAddress can yield null. When it does not, the address is upper-cased, so "aa:bb"
        // becomes "AA:BB".
        if (QD_AppAndGpsUseUtil.WMac != null) {
            QD_AppAndGpsUseUtil.WMac = QD_AppAndGpsUseUtil.WMac.toUpperCase();
        }


        // setHUINFO also writes Factory, Models and HU, so whichever of the two runs later decides
        // the reported values.
        QD_AppAndGpsUseUtil.Factory = factory;
        QD_AppAndGpsUseUtil.Models = models;
        QD_AppAndGpsUseUtil.HU = hu;
        QD_AppAndGpsUseUtil.BTMac = btmac;

        QD_LogUtil.i("BTMac  --- " + btmac);

        // app版本号
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        // If the package lookup fails, AppVer keeps its previous value.
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            QD_AppAndGpsUseUtil.AppVer = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 手机型号
        QD_AppAndGpsUseUtil.Brand = Build.MODEL;
        // OS版本号
        QD_AppAndGpsUseUtil.OSVer = Build.VERSION.RELEASE;
        QD_LogUtil.i("开始时间 --- ");
        // App开始时间
        QD_AppAndGpsUseUtil.Start = "" + getCurrentTime(2);

        // These stores hold the values the previous run persisted, and must be read before
        // anything here overwrites End or LinkEnd. initpos then reports them as the last exit
        // times.
        xmlend = new QD_XmlUtil(context, "END");
        QD_AppAndGpsUseUtil.End = xmlend.get("END");

        xmllinkend = new QD_XmlUtil(context, "LINKEND");
        QD_AppAndGpsUseUtil.LinkEnd = xmllinkend.get("LINKEND");

        xmlhuid = new QD_XmlUtil(context, "HUID");
        // An empty stored value leaves the current HUID as it is.
        if (!"".equals(xmlhuid.get("HUID"))) {
            QD_AppAndGpsUseUtil.HUID = xmlhuid.get("HUID");
        }

        xmlsessionId = new QD_XmlUtil(context, "SESSIONID");
        if (!"".equals(xmlsessionId.get("SESSIONID"))) {
            QD_AppAndGpsUseUtil.sessionId = xmlsessionId.get("SESSIONID");
        }

        QD_LogUtil.i("IMEI --- " + QD_AppAndGpsUseUtil.IMEI);

        QD_LogUtil.i("编号ID --- " + QD_AppAndGpsUseUtil.AppId);

        QD_LogUtil.i("版本号 --- " + QD_AppAndGpsUseUtil.AppVer);

        QD_LogUtil.i("手机品牌 --- " + QD_AppAndGpsUseUtil.Brand);

        QD_LogUtil.i("运营商 --- " + QD_AppAndGpsUseUtil.Operators);

        QD_LogUtil.i("系统版本 --- " + QD_AppAndGpsUseUtil.OSVer);

        QD_LogUtil.i("开始时间 --- " + QD_AppAndGpsUseUtil.Start);

        QD_LogUtil.i("WIFI MAC地址 --- " + QD_AppAndGpsUseUtil.WMac);

        QD_LogUtil.i("BT MAC地址 --- " + btmac);

        QD_LogUtil.i("上次退出时间 --- " + QD_AppAndGpsUseUtil.End);

        QD_LogUtil.i("上次退出互联时间 --- " + QD_AppAndGpsUseUtil.LinkEnd);

        QD_LogUtil.i("主机厂编号ID --- " + hu);

        QD_LogUtil.i("车机蓝牙地址或其他唯一标识符,不填 --- " + QD_AppAndGpsUseUtil.HUID);

        QD_LogUtil.i("车型编号ID --- " + models);

        QD_LogUtil.i("应用一次启动唯一ID --- " + QD_AppAndGpsUseUtil.sessionId);



        // Runs last, so the fields and stores are ready before the binding callback calls initpos.
        startDataCollect();
    }

    /**
     * The order matters: appEnd reports the restored last app exit first, appStart then reports
     * this run, and linkEnd closes the last link. Any end time missing from storage is stamped
     * with the current time.
     */
    private static void initpos() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        appEnd();
        appStart();
        linkEnd();
    }

    /**
     * 获得当前时间，并按类型保存退出时间或车机标识
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime(int intenr) {

        // The formatted date is only logged. The returned and stored value is the raw millisecond
        // count, read separately, so the two can differ slightly.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = sdf.format(curDate);
        QD_LogUtil.i("getCurrentTime --- " + str);
        String timemillis = System.currentTimeMillis() + "";
        switch (intenr) {
            case 0:
                QD_AppAndGpsUseUtil.End = timemillis;
                if (xmlend != null) {
                    xmlend.set("END", QD_AppAndGpsUseUtil.End);
                    QD_LogUtil.i("set END xml --- " + timemillis);
                }
                break;
            case 1:
                QD_AppAndGpsUseUtil.LinkEnd = timemillis;
                if (xmllinkend != null) {
                    xmllinkend.set("LINKEND", QD_AppAndGpsUseUtil.LinkEnd);
                    QD_LogUtil.i("set xml LinkEnd--- " + timemillis);
                }
                break;
            case 3:
                if (xmlhuid != null) {
                    xmlhuid.set("HUID", BTAddress);
                    QD_LogUtil.i("set xml HUID--- " + BTAddress);
                }
                break;
            default:
                break;
        }
        return timemillis;
    }

    /**
     * 设置wifi断开，上报link end
     */
    public void setWifiLinkEnd() {
        QD_AppAndGpsUseUtil.LinkEnd = "" + QD_AppAndGpsUseUtil.getCurrentTime(2);
        linkEnd();
    }

    /**
     * 设置主机的信息
     * vercale vercont huid
     */
    public void setHUINFO(String Ver, String Fa, String Models1, String HU1, String hs) {
        // Set before parsing, so a bad JSON string still leaves these values in place. Only the
        // huid field can change BTAddress and HUID, and only when it is non-empty.
        nohuinfo = false;
        Version = Ver;
        Factory = Fa;
        Models = Models1;
        HU = HU1;

        QD_LogUtil.e("lie AppAndGpsUseUtil setHUINFO === " +Version + "," +Factory + "," +Models + ","+ HU+ "," +hs);

        try {
            JSONObject result = new JSONObject(hs);
            // 上报的唯一识别码
            String vercale = result.optString("vercale");
            String vercont = result.optString("vercont");
            String huid = result.optString("huid");
            if (!TextUtils.isEmpty(huid)) {
                BTAddress = huid;
                HUID = huid; // read by linkEnd and the data-collect records
            }

            QD_LogUtil.i("vercale: " + vercale);
            QD_LogUtil.i("vercont: " + vercont);
            QD_LogUtil.i("huid: " + huid);
        } catch (Exception e) {
            e.printStackTrace();
            QD_LogUtil.i("JSONException: " + e);
        }
    }


    /**
     * Sets the upload host and port on YunNettyClient, enables upload, and starts the executor
     * singleton. The real work happens in the bind callback.
     */
    private static void startDataCollect() {
        YunNettyClient.YUN_HOST = "203.0.113.10";
        YunNettyClient.YUN_PORT = 50010;

        DataCollectService.isUpload = true;
        dataCollectExecutor = DataCollectExecutor.instance();
        dataCollectExecutor.setKeepGetRequestCount(true);
        dataCollectExecutor.start(context);

        dataCollectExecutor.setOnDataCollectListener(new DataCollectExecutor.OnDataCollectListener() {
            @Override
            public void onServiceBinded() {
                QD_LogUtil.i("onServiceBinded " + "ServiceBinded");
                //申请Gps定位
                Param.HUID = HUID;
                Param.APPID = AppId;
                Param.MODELS = Models;
                Param.FACTORY = Factory;
                if (xmlsessionId != null) {
                    xmlsessionId.set("SESSIONID", Param.sessionId);
                    QD_LogUtil.i("set xml SESSIONID--- " + Param.sessionId);
                }
                dataCollectExecutor.startGps(context);
                initpos();
                // initpos reported the last run's ends; this run's ends carry this session
                sessionId = Param.sessionId;
            }

            @Override
            public void onServiceDisconnected() {
                QD_LogUtil.i("onServiceDisconnected !!!");
            }

            @Override
            public void onRequestError(String arg0) {
                QD_LogUtil.i("dataCollectExecutoron onRequestError " + "arg0==" + arg0);

            }

            @Override
            public void onRequestCount(int i) {

            }
        });

    }

    //停止采集服务
    public void stopCollect() {
        if (dataCollectExecutor != null) {
            try {
                dataCollectExecutor.stopGps(context);
            } catch (Exception e) {
                QD_LogUtil.i("stopCollect 1 Exception==" + e);
            }

            try {
                dataCollectExecutor.stop(context);
            } catch (Exception e) {
                e.printStackTrace();
                QD_LogUtil.i("stopCollect 2 Exception==" + e);
            }
        } else {
            QD_LogUtil.i("dataCollectExecutor is null !!!");
        }
    }


    /**
     * Every record builder first copies HUID, AppId, Models and Factory into Param. Here brand
     * comes from Build.BRAND rather than the Brand field, which holds Build.MODEL. oSVer joins
     * model, SDK level and release, as in "M,30,11", and start is the current time, not the Start
     * field.
     */
    static AppOn getAppOn() {
        Param.HUID = HUID;
        Param.APPID = AppId;
        Param.MODELS = Models;
        Param.FACTORY = Factory;

        AppOn appOn = new AppOn();
        appOn.appId = AppId;
        appOn.appVer = AppVer;
        appOn.brand = Build.BRAND;
        appOn.bTMac = BTMac;
        appOn.operators = Operators;
        appOn.oS = "android";
        appOn.oSVer = Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        appOn.start = "" + System.currentTimeMillis();
        appOn.userAddr = "";
        appOn.userId = "";
        appOn.userName = "";
        appOn.wMac = WMac;
        appOn.hU = HU;
        appOn.models = Models;
        appOn.factory = Factory;
        appOn.pver = AppVer;
        appOn.hver = Version;
        return appOn;
    }

    /**
     * The record carries End, which is the restored or freshly stamped exit time.
     */
    static AppOff getAppOff() {
        AppOff appOff = null;
        // Returns null when sessionId is empty: it is the stored SESSIONID value until the
        // collect service binds, then this run's.
        if (sessionId != null && !"".equals(sessionId)) {
            Param.HUID = HUID;
            Param.APPID = AppId;
            Param.MODELS = Models;
            Param.FACTORY = Factory;

            appOff = new AppOff();
            appOff.appId = AppId;
            appOff.end = End;
            appOff.sessionID = sessionId;
        }
        return appOff;
    }

    /**
     * Unlike linkStart's Netty message, this record takes its hUID from HUID, not BTAddress.
     */
    static LinkOn getLinkOn() {
        Param.HUID = HUID;
        Param.APPID = AppId;
        Param.MODELS = Models;
        Param.FACTORY = Factory;
        LinkOn linkOn = new LinkOn();
        linkOn.appId = AppId;
        linkOn.factory = Factory;
        linkOn.hU = HU;
        linkOn.hUID = HUID;
        linkOn.models = Models;
        linkOn.version = Version;
        return linkOn;
    }

    /**
     * Mirrors getAppOff. It returns null without a session id and otherwise carries LinkEnd and
     * HUID.
     */
    static LinkOff getLinkOff() {
        LinkOff linkOff = null;
        if (sessionId != null && !"".equals(sessionId)) {
            Param.HUID = HUID;
            Param.APPID = AppId;
            Param.MODELS = Models;
            Param.FACTORY = Factory;

            linkOff = new LinkOff();
            linkOff.appId = AppId;
            linkOff.end = LinkEnd;
            linkOff.hUID = HUID;
            linkOff.sessionID = sessionId;
        }
        return linkOff;
    }

    /**
     * Built fresh for each useApp call from the SubAppId current at that moment.
     */
    SubAppUse getSubAppUse() {
        SubAppUse subAppUse = new SubAppUse();
        subAppUse.appId = SubAppId;
        subAppUse.hU = HU;
        subAppUse.factory = Factory;
        subAppUse.models = Models;
        subAppUse.hUID = HUID;
        return subAppUse;
    }
}
