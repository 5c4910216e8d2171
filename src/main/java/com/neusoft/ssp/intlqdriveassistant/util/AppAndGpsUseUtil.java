/*
 * Collects the fields reported for usage tracking into static strings and persists some of them
 * through XmlUtil stores. setAppUseSituation registers an AssisApi listener that updates SubAppId
 * and records the link-end time, and getCurrentTime stamps End or LinkEnd or saves HU, HUID and
 * Models depending on its selector. Two LocationListeners copy each fix into Latitude, Longitude,
 * Altitude, Bearing, Speed and Time, then schedule a re-request on the shared handler 3 seconds
 * later. While gpsing is true, gpsThread calls gpsUpload every 3 seconds once both coordinates are
 * non-empty. getInstance must run first, because it sets the static context that the permission
 * checks and XmlUtil stores use.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.AppUseListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
* 数据埋点
*/

public class AppAndGpsUseUtil {
    private  static  final int REQUEST_ENABLE_BT = 3;
    private  XmlUtil xmlsessionId;
    /**
     * Loop flag for gpsThread: the thread keeps polling while this is true and exits after its
     * current sleep once it becomes false.
     */
    public static boolean gpsing = true;

    //有效参数
    public static  String HUID ="00:00:00:00:00:00";//HUID,//蓝牙地址A2DP值
    public static String HU ="104/10D";
    public static String Models ="22D";
    public static String Factory ="003";
    public static String IMEI = "0";
    public static String Operators ="";
    public  static  String Brand ="";
    public  static  String OSVer ="";
    public  static String BTMac = "";
    public  static String WMac ="";
    public static String AppVer ="";
    public static String AppId ="A0E";
    public static String SubAppId = "AF0";//镜像打开时为 AF0，应用打开后为应用的ID
    public static String Start ="";//==========连接上
    public static String End ="";//============断线时
    /**
     * Time of the last location fix as a decimal string of milliseconds since the epoch, copied
     * from Location.getTime().
     */
    public static String Time = "0";
    public static String LinkEnd="";
    /**
     * Starts at the same placeholder as HUID; getHUID resets it to HUID and its A2DP callback may
     * later replace it with connected device addresses.
     */
    public static String BTAddress = "00:00:00:00:00:00";//最后记录连接的蓝牙地址
    //保留参数
    public static String Bearing ="0";
    public static String Version  ="";
    public static String sessionId = "";
    public static String City ="";
    public static String Province ="";
    public static String District ="";
    public static String Speed ="0";
    public static String Longitude = "";
    public static String Latitude = "";
    public static String Altitude = "0";



    /**
     * Each XmlUtil store below is written only inside getCurrentTime and only when non-null, so a
     * store that was never created is skipped silently.
     */
    private static XmlUtil xmlhu;
    private static XmlUtil xmlhuid;
    private static XmlUtil xmlmodels;
    private static XmlUtil xmlend;
    private static XmlUtil xmllinkend;

    private static LocationManager locationManager;
    /**
     * Static, so the context passed to the first getInstance call is shared by every static
     * method, including the location requests and getCurrentTime case 3.
     */
    private static Context context;

    private static AppAndGpsUseUtil instance;

    private static BluetoothA2dp a2dp ;
    private static BluetoothProfile.ServiceListener profile;
    private static BluetoothAdapter mAdapter;

    private AppAndGpsUseUtil(Context mContext){
        context = mContext;
    }

    /**
     * Lazy singleton without synchronization: only the first caller's context is kept, and the
     * contexts passed in later calls are ignored.
     */
    public static AppAndGpsUseUtil getInstance(Context mContext){
        if (instance == null){
            instance = new AppAndGpsUseUtil(mContext);
        }
        Log.e("huid","getinstance" + HUID );
        return instance;
    }

    public void setAppUseSituation(){
        // Registers the listener that AssisApi calls on assistant, third-party app and mirror
        // events; calling this again registers a new listener object.
        AssisApi.setAppUseListener(new AppUseListener() {
            @Override
            public void notifyAssistantUse(String s) {
                        Log.e("yby", "notifyAssistantUse --- " + s);
                if ("open".equals(s)){//互联打开
                        Log.i("yby", "互联开始 --- " + "open");
                }else if ("close".equals(s)){//互联关闭
                        Log.i("yby", "互联退出 --- " + "close");
                    // A "close" event stamps the disconnect time into LinkEnd and persists it
                    // under "LINKEND" when that store exists.
                    getCurrentTime(1);

                }
            }
            @Override
            public void notifyThirdAppUse(String s) {
                        Log.e("yby", "打开应用 notifyThirdAppUse --- " + s);
                    // The reported app id replaces SubAppId until mirroring reopens and resets it
                    // to "AF0".
                    SubAppId = s;
            }
            @Override
            public void notifyMirrprUse(int i) {
                        Log.e("yby", "打开镜像  notifyMirrprUse --- " + i);
                if (1 == i ){//打开镜像
                        Log.e("yby", "打开镜像 notifyMirrprUse --- " + i);
                    SubAppId = "AF0";
                }else if (i == 0){//关闭镜像
                        Log.e("yby", "关闭镜像 notifyMirrprUse --- " + i);

                }
            }
        });
    }

    @SuppressLint("NewApi")
    private  static String getHUID(){
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        profile = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                a2dp = null;
            }
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                a2dp = (BluetoothA2dp) proxy;
                List<BluetoothDevice> mDevices = a2dp.getConnectedDevices();
                mAdapter.getBondedDevices();

                //可以得到连接的设备
                StringBuffer deviceSB = new StringBuffer();
                // Addresses are appended with no separator, so two connected devices produce one
                // run-together string of both addresses.
                for (BluetoothDevice da : mDevices) {
                    deviceSB.append("" + da.getAddress());
                }
                BTAddress = deviceSB.toString();
                // With no connected A2DP device the string is empty, so BTAddress falls back to
                // HUID.
                if (BTAddress == null || BTAddress.isEmpty() ){
                    BTAddress = HUID;
                }
            }
        };
            // Profile value 2 is BluetoothProfile.A2DP; the result arrives later through
            // onServiceConnected, not from this call.
            mAdapter.getProfileProxy(context.getApplicationContext(), profile, 2);
        BTAddress = HUID;
        //默认唯一码   ：上传参数
        return  null;
    }
    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * both location runnables run on that thread.
     */
    private static Handler handler = new Handler();

    @SuppressLint("SimpleDateFormat") //0 为End 1为LinkEnd 3为打开应用时 设置HUID
    public static String getCurrentTime(int seleNumber) {

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formats = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");

        Log.i("luning","getCurrentTime --- " + formats.format(date)) ;

        String timeTemp =  "" +System.currentTimeMillis();
        switch (seleNumber){
            case 0:
                End = timeTemp;

                Log.e("uploadend","notok" + End) ;
                if (xmlend != null){
                    Log.e("uploadend","ok" + End) ;
                    xmlend.set("END",End);
                    Log.i("luning", "set END xml --- " + timeTemp) ;
                }
                break;
            case 1:
                LinkEnd = timeTemp;
                if (xmllinkend !=  null){
                    xmllinkend.set("LINKEND",LinkEnd);
                    Log.i("luning", "set xml LinkEnd--- " + timeTemp) ;
                }
                break;
            case 2:
                break;
            case 3://应用打开时更新 HUID
                if (xmlhu != null){
                    xmlhu.set("HU",HU);
                    Log.i("luning", "set xml HU--- " + HU) ;

                }
                if (xmlhuid !=  null){
                    // Reads the "huid" preference and passes the value already stored under "HUID"
                    // as its fallback; the log line prints BTAddress, not the value written.
                    xmlhuid.set("HUID",PreferenceUtil.getString(context,"huid",xmlhuid.get("HUID")));
                    Log.i("luning", "set xml HUID--- " + BTAddress) ;
                }
                if (xmlmodels !=  null){
                    xmlmodels.set("MODELS",Models);
                    Log.i("luning", "set xml Models--- " + Models) ;
                }
                break;
        }
        return timeTemp;

    }
    private static LocationListener locationListenergps = new LocationListener() {
        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location location) {
            // A real fix arrived, so the fallback flag set by requestLocationBygps is cleared.
            needBaidu =false;
            double latitude = location.getLatitude(); //纬度
            double longitude = location.getLongitude(); //经度
            double altitude = location.getAltitude(); //海拔
            float bearing = location.getBearing(); //航向
            float speed = location.getSpeed(); //速度
            float accuracy = location.getAccuracy();//精度
            long time =  location.getTime(); //定位时间
            String provider = location.getProvider();//提供者

            Date date = new Date(time);
            SimpleDateFormat formats = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");

            Altitude = "" + altitude;
            Bearing = "" + bearing;
            Latitude = "" + latitude;
            Longitude = "" + longitude;
            Speed = "" + speed;
            Time = "" + time;

            Log.i("hehe", " 纬度 :" + latitude + "\n 经度 :" + longitude
                    + "\n 高度 :" + altitude + "\n 方向 :" + bearing + "\n 速度 :" + speed
                    + "\n 精度 :" + accuracy + "\n 提供者 :" + provider +  "\n 时间 :" + time
                    + "\n 呵呵 :" + formats.format(date));
            // Every GPS fix schedules requestLocationBygps 3 seconds later, so requests keep being
            // made while fixes arrive.
            handler.postDelayed(runnablegps,3*1000);
        }
        /**
         * Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
        /**
         * Provider被enable时触发此函数，比如GPS被打开
         */
        @Override
        public void onProviderEnabled(String provider) {
            // When GPS is switched back on, updates are requested again right away;
            // onProviderDisabled does nothing.
            requestLocationBygps();
        }
        /**
         * Provider被disable时触发此函数，比如GPS被关闭
         */
        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    /**
     * Mirrors the GPS listener for the network provider, except that its provider callbacks only
     * log and each fix reschedules runnablenet.
     */
    private static LocationListener locationListenernet = new LocationListener() {
            @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("hehe","onStatusChanged---" +provider);
        }
            @Override
        public void onProviderEnabled(String provider) {
                Log.e("hehe","onProviderEnabled---" +provider);
        }
            @Override
        public void onProviderDisabled(String provider) {
                Log.e("hehe","onProviderDisabled---" +provider);
        }
            @Override
        public void onLocationChanged(Location location) {
                Log.e("hehe","onLocationChanged---" + "net" + "---" +"true");
            needBaidu =false;
            double latitude = location.getLatitude(); //纬度
            double longitude = location.getLongitude(); //经度
            double altitude = location.getAltitude(); //海拔
            float bearing = location.getBearing(); //航向
            float speed = location.getSpeed(); //速度
            float accuracy = location.getAccuracy();//精度
            long time =  location.getTime(); //定位时间
            String provider = location.getProvider();//提供者

            Date date = new Date(time);
            SimpleDateFormat formats = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");

            Altitude = "" + altitude;
            Bearing = "" + bearing;
            Latitude = "" + latitude;
            Longitude = "" + longitude;
            Speed = "" + speed;
            Time = "" + time;

            Log.i("hehe", " 纬度 :" + latitude + "\n 经度 :" + longitude
                    + "\n 高度 :" + altitude + "\n 方向 :" + bearing + "\n 速度 :" + speed
                    + "\n 精度 :" + accuracy + "\n 提供者 :" + provider +  "\n 时间 :" + time
                    + "\n 呵呵 :" + formats.format(date));

                handler.postDelayed(runnablenet,3*1000);
        }
    };

    /**
     * Sets needBaidu when the device has no GPS provider or it is disabled; it returns without
     * requesting if context is null or neither location permission is granted.
     */
    private static void requestLocationBygps() {
        if(locationManager.getProvider(LocationManager.GPS_PROVIDER)!=null){
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                Log.e("hehe","requestLocationBygps --- " +"true");
                if(context==null)
                    return;
                //检查权限
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Asks for updates at least 2000 ms apart with a 0 m minimum distance, so any
                // movement or none still produces fixes.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,0, locationListenergps );
            }else{
                Log.e("hehe","requestLocationBygps --- " +"false");
                needBaidu = true;
            }
        }else {
            Log.e("hehe","requestLocationBygps --- " +"null");
            needBaidu = true;
        }
    }
    /**
     * Unlike the GPS path, this does not first check that the network provider exists.
     */
    private static void requestLocationBynet() {
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            Log.e("hehe","requestLocationBynet --- " +"true");
            if(context==null)
                return;
            //检查权限
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2000,0, locationListenernet );
        }else{
            Log.e("hehe","requestLocationBynet --- " +"false");
            needBaidu = true;
        }
    }
    private static Runnable runnablegps = new Runnable() {
        @Override
        public void run() {
            requestLocationBygps();
        }
    };
    private static Runnable runnablenet = new Runnable() {
        @Override
        public void run() {
            requestLocationBynet();
        }
    };
    /**
     * Polls every 3 seconds; an interrupt is only printed and does not stop the loop, so only
     * gpsing ends it.
     */
    private static Thread gpsThread = new Thread(){
        @Override
        public void run() {
            while (gpsing){
                // Latitude and Longitude start as "" and stay so until a listener reports a fix,
                // so nothing is uploaded before the first location.
                if (!"".equals(Latitude) && !"".equals(Longitude)){
                    gpsUpload();
                }
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * True when a location provider was missing or disabled; any fix from either listener sets it
     * back to false.
     */
    private static boolean needBaidu = false;//需要定位

    public static void appEnd(){
    }
    public static void gpsUpload(){
    }
    /*

    对外提供各功能使用接口
     */

    public void setWifiLinkEnd(){
        // Selector 2 only returns the timestamp, so LinkEnd is updated in memory here without
        // being written to the "LINKEND" store.
        LinkEnd = getCurrentTime(2) + "";
    }

    public void getSESSIONID() {

       // Requires context from getInstance; creates the store named "SESSIONID" and copies its
       // "SESSIONID" value into the static sessionId.
       xmlsessionId = new XmlUtil(context,"SESSIONID");
       sessionId = xmlsessionId.get("SESSIONID");
    }
}
