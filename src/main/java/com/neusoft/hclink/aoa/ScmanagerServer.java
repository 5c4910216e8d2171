/*
 * Runs as a foreground Android service that joins the phone to a head unit through one Scmanager
 * instance. It holds a wake lock and receivers for screen, Bluetooth and custom broadcasts, and
 * pushes the display rotation and real screen pixels to Scmanager on each accelerometer event.
 * Clients bind through ServiceBinder and call connect(). That starts two polling threads, which
 * wait up to 5 s for the head-unit reply flag kept in HCLinkApplication. App messages and upgrade
 * packages are then gated by play, head-unit and upgrade status values in that same application
 * object. Mirror frames arrive through the writeData callbacks, get a ScreenHeader written in
 * front of them, and go out through writeRemoteMirrorResponse. linkStop, which onDestroy also
 * runs, tears all of this down.
 */
package com.neusoft.hclink.aoa;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaCodec;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.neu.ssp.mirror.screencap.interfaces.MiScreenDataTransInterface;
import com.neusoft.hclink.aoa.message.AdbCopy;
import com.neusoft.hclink.aoa.message.PhoneClickMirrOff;
import com.neusoft.hclink.vlink.AppUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class ScmanagerServer extends Service implements SensorEventListener, MiScreenDataTransInterface {

    /**
     * Values stored in screenOrientationTemp and screenOrientation: rotations 0 and 180 map to
     * portrait (0), rotations 90 and 270 map to landscape (1).
     */
    private static int portrait = 0;
    private static int landscape = 1;

    public interface ConnectLisenter {
        void onSuccess();

        void onfail(String str);
    }

    public interface UpdateCallBackListener {
        void onCarVersionAndType(String carVersion, String carType, int is_sleep, int ispendingWord);

        void onStartSendPacakage();

        void onSendCarUpgradeResponse();
    }

    public interface ScmanagerServerNotifyAdbCopy {
        void notifyPhoneAndCarAdbCopy(AdbCopy adbCopy);

        void notifyPhontToCarExit(PhoneClickMirrOff phoneClickMirrOff);
    }

    /**
     * Static, so it is created when the class loads; the no-argument Handler constructor binds it
     * to the Looper of that thread. A message with what == 0 is treated as a failed USB write and
     * reported through the static onfail(), so connect() must already have stored cLisenter before
     * such a message arrives.
     */
    public static Handler usbWriteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                onfail();
                HCLinkLog.i("write fail=========:", "msg=" + msg.what);
            }
            super.handleMessage(msg);
        }
    };

    public ScmanagerServer() {
    }

    public Scmanager myscmanager = null;

    private SensorManager sensorManager;

    private WindowManager mWindow;

    private WindowManager wm;

    private Display display;

    private DisplayMetrics dm;

    /**
     * Display rotation in degrees (0, 90, 180 or 270), taken from the rotation in onSensorChanged.
     * appendBytesRGB565 also overwrites it with the orientation the mirror source passes in.
     */
    private int sensorOrientation = 0;

    /**
     * Last rotation pushed to Scmanager; -1 until the first sensor event, so the first comparison
     * in startSetting always differs.
     */
    private int deviceOrientation = -1;

    // the real screen Orientation
    private int screenOrientationTemp = 0;

    /**
     * Portrait/landscape value last pushed to Scmanager, paired with deviceOrientation; -1 until
     * the first sensor event.
     */
    private int screenOrientation = -1;

    /**
     * Loop condition of the startSetting polling thread; linkStop clears it so that thread ends.
     */
    private boolean flag = true;

    /**
     * Real display size filled by setDevicePixels; stays 0 if reflection fails before any
     * successful read.
     */
    private int widthPixels = 0;
    private int heightPixels = 0;

    byte[] receiveBuffer = new byte[512];

    private ActivityManager am;

    /**
     * Package of the last foreground app seen in onSensorChanged; its starting value only serves
     * as the first comparison, so the first real package found triggers a status send.
     */
    private String tmpPkgName = "TMPAPP";

    /**
     * Replaced in onCreate with this application's package name, which onSensorChanged compares
     * against the foreground package.
     */
    private String myAppPkgNameString = "com.";

    private String topAppPkgNameString = "";

    private MessageManager msgManager = new MessageManager();

    private ScreenBroadcastReceiver mScreenReceiver;

    private BluetoothBroadcastReceiver mbluetoothBroadcastReceiver;

    PowerManager powerManager = null;

    PowerManager.WakeLock wakeLock = null;

    protected BluetoothAdapter adapter = null;

    private Context context;

    private Context instance;

    /**
     * 512 * 1024 = 524288 bytes when play status is 0; 32 * 1024 = 32768 bytes when play status is
     * 1 (see sendAppMsg and sendAppData).
     */
    private final int fullSpeedLimit = 512 * 1024;// max data length for full speed
    private final int mixedLimit = 32 * 1024;// max data length for mixed

    private AccessoryManager accessoryManager;

    String fileString = null;

    private boolean isUpgrade = false;

    /**
     * Upload chunk size of 65536 bytes; each read in startSendmsg fills at most this much before
     * it is sent as one upgrade packet.
     */
    private final int bufferSize = 1024 * 64;

    private Timer screenCheckTimer = null;

    private String md5 = "";

    int counter = 0;

    int count;

    long time;

    /**
     * Timestamps for the 200 ms spacing that sendAppMsg and sendAppData share when play status is
     * 1.
     */
    long lastTime = 0;
    long currentTime = 0;

    /**
     * Volatile because resetXY and the frame builders write them while other threads may read
     * them; the frame builders replace them with InputControl.wi/hi when those are positive.
     */
    private volatile int mHeightPx;
    private volatile int mWidthPx;
    /**
     * Reused frame buffer for appendBytes, allocated lazily and grown only when a frame needs more
     * room.
     */
    private ByteBuffer mBuffer;

    /**
     * Upload worker, run through startSendPkg. It streams fileString to the head unit in 64 KB
     * chunks while isUpgrade stays true, then sends the MD5 string, and reports progress and a
     * final result through sendAppPackageCallback. Setting isUpgrade to false from any thread
     * makes it stop at the next check.
     */
    private Thread startSendmsg = new Thread(new Runnable() {
        @Override
        public void run() {
            long time1 = System.currentTimeMillis();
            try {
                fStream = new FileInputStream(fileString);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                isUpgrade = false;
                sendAppPackageCallback.onSendAppPackageResult(SEND_APP_FAIL);
                return;
            }

            int dataSize = 0;
            try {
                // available() gives the byte count used as the denominator for progress; if it
                // throws, dataSize stays 0.
                dataSize = fStream.available();
                HCLinkLog.v("upgrate===dataSize", "" + dataSize);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            byte[] data = new byte[bufferSize];
            long totolSize = dataSize;
            long currentSize = 0;
            int pkgSize = 0;
            int i = 0;
            // Outer loop: one read per pass; a read error clears isUpgrade and leaves the loop,
            // and end of file (-1) breaks out with isUpgrade still true so the MD5 step follows.
            while (isUpgrade) {
                try {
                    pkgSize = fStream.read(data, 0, data.length);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    isUpgrade = false;
                    break;
                }
                i++;
                HCLinkLog.v("upgrate===dataSize/t", pkgSize + "|" + i);
                if (pkgSize != -1) {
                    int pkgsize = 0;
                    int counter = 0;
                    // Inner loop resends the same chunk until it is accepted: -3 from
                    // sendUpgradeData means the upgrade status is still busy, so it waits 50 ms
                    // and retries, up to 300 times (about 15 s) before giving up.
                    while (isUpgrade) {
                        pkgsize = sendUpgradeData(data, pkgSize);
                        if (pkgsize == -3) {
                            // head unit busy: retry every 50ms, give up after 300 attempts
                            counter++;
                            if (counter >= 300) {
                                isUpgrade = false;
                                break;
                            }

                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                            continue;
                        }
                        // Progress counts accepted bytes, e.g. three full 65536-byte chunks of a
                        // 200000-byte file give 196608 * 100 / 200000 = 98.
                        if (pkgsize == pkgSize) {
                            currentSize = currentSize + pkgsize;
                            int progress = (int) (currentSize * 100 / totolSize);
                            sendAppPackageCallback.onSendAppPackageProgress(progress);
                            break;
                        } else if (pkgsize == -1) {
                            sendAppPackageCallback.onSendAppPackageResult(SEND_APP_FAIL);
                            isUpgrade = false;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }

            try {
                fStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // MD5 phase runs only if all chunks went through. It waits for the upgrade status to
            // return to 0, polling every 50 ms while it is 1, then sends the MD5 text as US-ASCII
            // bytes.
            if (isUpgrade) {
                while (isUpgrade) {
                    //check the currentUpgradeMode flag
                    int flag = myApplication.getUpgradeStatus();
                    if (flag == 0) {
                        try {
                            HCLinkLog.v("md5====", md5);
                            byte[] md5Bytes = md5.getBytes("US-ASCII");
                            byte[] md5bytes = md5Bytes;
                            int ret = myscmanager.sendUpgradeMD5(md5bytes, md5bytes.length);
                            // The MD5 send counts as done only when every byte was accepted; -1
                            // ends with SEND_APP_CANCEL, and any other return repeats the loop and
                            // resends.
                            if (ret == md5bytes.length) {
                                sendAppPackageCallback.onSendAppPackageResult(SEND_APP_SUCCESS);
                                long time2 = System.currentTimeMillis();
                                HCLinkLog.v("upgrade=======time2-time1", "" + (time2 - time1));
                                break;
                            } else if (ret == -1) {
                                sendAppPackageCallback.onSendAppPackageResult(SEND_APP_CANCEL);
                                break;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (flag == 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } else {
                // Reached when the upload stopped early: cancellation, a read error, retries used
                // up or a -1 reply.
                sendAppPackageCallback.onSendAppPackageResult(SEND_APP_CANCEL);
            }
        }
    });
    /**
     * isSend keeps the startActivity loop sending status 1; isTimeOut stays true while the
     * handshake is pending and is cleared on success, timeout or linkStop.
     */
    private boolean isSend = true;
    private boolean isTimeOut = true;
    private String pkgNameString = null;
    /**
     * Alternating guards for the appfilter broadcast: after a pause only a continue acts, and
     * after a continue only a pause acts, so repeated identical broadcasts are ignored; both start
     * true, so either one can act first.
     */
    private boolean pauseStatus = true;
    private boolean continueStatus = true;
    /**
     * Handles the appfilter broadcast only while play status is 1; extra value 1 pauses mirroring
     * and value 2 resumes it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.neusoft.hclink.appfilter")) {
                int flag = intent.getIntExtra("com.neusoft.hclink.appfilter", 0);
                if (myApplication.getPlayStatus() == 1) {
                    if (flag == 1) {
                        // Pause first, wait 100 ms, then start the forbidden state; continue
                        // undoes this in reverse order.
                        if (pauseStatus) {
                            myscmanager.mypause();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            myscmanager.startForbidden();
                            pauseStatus = false;
                            continueStatus = true;
                            HCLinkLog.v("appfilter=======", "pause");
                        }
                    } else if (flag == 2) {
                        // Stops the forbidden state, waits 100 ms, then resumes and calls
                        // continueEvent.
                        if (continueStatus) {
                            myscmanager.stopForbidden();

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            myscmanager.mycontinue();
                            myscmanager.continueEvent();
                            continueStatus = false;
                            pauseStatus = true;

                            HCLinkLog.v("appfilter=======", "continue");
                        }
                    }
                }
            }
        }
    };

    protected void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.neusoft.hclink.appfilter");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Answers a connection-state request broadcast only for one hard-coded package, replying with
     * a connected broadcast that carries screen type 0; requests from other packages get no reply.
     */
    private BroadcastReceiver appBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("HCLink.action.request.connection.state")) {
                String apppkgname = intent.getStringExtra("package");
                HCLinkLog.v("apppkgname==", apppkgname);
                if ("com.sogou.map.android.sogounav".equals(apppkgname)) {
                    Intent intent2 = new Intent();
                    intent2.setAction("HCLink.action.connected");
                    intent2.putExtra("HeadUnit.screen.type", 0);
                    context.sendBroadcast(intent2);
                    HCLinkLog.v("res==com.sogou.map.android.sogounav", "0");
                }
            }
        }
    };

    protected void registerAppBoradcastReceiver() {
        IntentFilter appIntentFilter = new IntentFilter();
        appIntentFilter.addAction("HCLink.action.request.connection.state");
        // 注册广播
        registerReceiver(appBroadcastReceiver, appIntentFilter);
    }

    /**
     * First handshake thread: sends app status 1 to the head unit every ~100 ms until
     * HCLinkApplication reports gethuMsg() == 1 or 5000 ms pass since time was set. Only the first
     * connect uses this instance; later connects build a fresh one with newstartActivity.
     */
    private Thread startActivity = new Thread(new Runnable() {

        @Override

        public void run() {
            time = System.currentTimeMillis();
            HCLinkLog.v("time======sendAppStatus(1)", time + "");
            HCLinkLog.v("time======isSend:", isSend + "");
            while (isSend && !Thread.currentThread().isInterrupted()) {
                HCLinkLog.v("time======start", time + "");
                myscmanager.sendAppStatus(1);
                HCLinkLog.v("time======end", time + "");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                final HCLinkApplication myApplication = HCLinkApplication.getInstance(context);
                // Timeout path; onfail runs only if isTimeOut is still set, so a failure already
                // reported by listenActivity is not repeated.
                if (System.currentTimeMillis() - time >= 5000) {
                    if (isTimeOut) {
                        isTimeOut = false;
                        onfail();
                    }
                    break;
                } else {
                    HCLinkLog.v("timespan======", "" + (System.currentTimeMillis() - time));
                    // Success path: sends Bluetooth info, tells cLisenter, opens screen-on mode
                    // and passes the head unit's version, type, sleep and old-protocol values to
                    // updateListener when one is set.
                    if (myApplication.gethuMsg() == 1) {
                        HCLinkLog.v("timespan======1", "" + (System.currentTimeMillis() - time));
                        myscmanager.sendBluetoothInfo();
                        cLisenter.onSuccess();
                        myApplication.openScreenOnMode();

                        HCLinkLog.v("CarVesion======", myApplication.getCarVesion() + "");
                        HCLinkLog.v("CarType======", myApplication.getCarType() + "");
                        HCLinkLog.v("IsSleep======", myApplication.getIsSleep() + "");
                        HCLinkLog.v("isOldSSPVER======", myApplication.getIsOldSSPVER() + "");
                        if (updateListener != null) {
                            updateListener.onCarVersionAndType(myApplication.getCarVesion(), myApplication.getCarType(), myApplication.getIsSleep(),
                                    myApplication.getIsOldSSPVER());
                        }
                        isTimeOut = false;
                        break;
                    }
                }

            }
        }
    });

    /**
     * Second handshake thread: only watches, polling gethuMsg() every 100 ms for 5000 ms from its
     * own start. It clears isTimeOut on success and calls onfail on timeout unless the flag is
     * already cleared.
     */
    private Thread listenActivity = new Thread(new Runnable() {

        @Override

        public void run() {
            final long listenTime = System.currentTimeMillis();
            HCLinkLog.v("listenTime======1", (System.currentTimeMillis() - time) + "");
            HCLinkLog.v("listenTime======1", isTimeOut + "");
            while (isTimeOut && !Thread.currentThread().isInterrupted()) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final HCLinkApplication myApplication = HCLinkApplication.getInstance(context);
                if (myApplication.gethuMsg() == 1) {
                    isTimeOut = false;
                    HCLinkLog.v("listenActivity======", "break");
                    break;
                } else {
                    // Still inside the 5 s window: nothing to do, the loop sleeps and polls again.
                    if (System.currentTimeMillis() - listenTime < 5000) {

                    } else {
                        HCLinkLog.v("超时======", (System.currentTimeMillis() - time) + "");
                        if (myApplication.gethuMsg() != 1 && isTimeOut) {
                            HCLinkLog.v("listenActivity======", "onfail");
                            isTimeOut = false;
                            onfail();
                        } else {
                            HCLinkLog.v("listenActivity======", "timeout");
                            isTimeOut = false;
                        }
                        break;
                    }
                }

            }
        }
    });

    /**
     * Static, so onfail() and usbWriteHandler can reach it without an instance; connect() sets it
     * and a later connect replaces it.
     */
    static ConnectLisenter cLisenter;

    static UpdateCallBackListener updateListener;

    public ScmanagerServerNotifyAdbCopy scmanagerServerNotifyAdbCopy;

    FileInputStream fStream;

    SendAppPackageCallback sendAppPackageCallback;

    HCLinkApplication myApplication;

    /**
     * Portrait width/height pairs that resetTargetWH maps to a 960 x 1920 target instead of the
     * 1080 x 1920 default.
     */
    private WH[] whArray = new WH[]{new WH(1440, 2678), new WH(1080, 2008), new WH(720, 1339), new WH(720, 1396), new WH(1080, 2094), new WH(1440, 2792),};

    /**
     * Local binder: clients in the same process call getService() to reach this running instance.
     */
    public class ServiceBinder extends Binder {
        public ScmanagerServer getService() {
            return ScmanagerServer.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        HCLinkLog.v("start=================", "serviceonBind" + System.currentTimeMillis());
        return new ServiceBinder();
    }

    String path = Environment.getExternalStorageDirectory() + File.separator + "h264" + File.separator + "header512-mirror.log";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HCLinkLog.v("start=================", "serviceonStartCommand" + System.currentTimeMillis());

        return super.onStartCommand(intent, flags, startId);
    }

    private int versinAndroid;

    @Override
    public void onStart(Intent intent, int startId) {

    }

    /**
     * Sets up the service in a fixed order. The foreground notification comes first. Scmanager
     * gets the application, the service and its callbacks before any pixels are pushed. The
     * screen, Bluetooth, appfilter and connection-state receivers follow, and a full wake lock is
     * held until linkStop.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        versinAndroid = android.os.Build.VERSION.SDK_INT;
        HCLinkLog.v("start=================", "serviceonCreate" + System.currentTimeMillis() + ",versionAndroid:" + versinAndroid);
        instance = this;

        accessoryManager = new AccessoryManager();

        // From Android O a notification needs a channel, so one is created before the foreground
        // notification that uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(HCLink.CHANNEL_ONE_ID, HCLink.CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this).setChannelId(HCLink.CHANNEL_ONE_ID).getNotification();
        } else {
            notification = new Notification();
        }

        // Runs the service in the foreground with HCLink.notificationId so the system is less
        // likely to kill it while linked.
        startForeground(HCLink.notificationId, notification);

        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        myAppPkgNameString = this.getApplication().getPackageName();

        // Resets the shared application state at creation; linkStop clears it again on teardown.
        myApplication = HCLinkApplication.getInstance(context);
        myApplication.clear();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Accelerometer events serve only as a regular trigger: onSensorChanged reads the display
        // rotation, not the sensor values.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        display = mWindow.getDefaultDisplay();

        dm = new DisplayMetrics();
        myscmanager = new Scmanager();
        myscmanager.setApplication(myApplication);
        myscmanager.setService(this);
        // Upgrade messages from the head unit: 0 cancels the upload, UPGRADE_CHECK_SUCCESS (2) is
        // answered with upgrade message 2, UPGRADE_RESPONSE (1000) is forwarded to updateListener
        // and UPGRADE_STORAGE_ERROR (5) fails the upload. onAgree tells updateListener it may
        // start sending the package.
        myscmanager.setCallback(new AccessoryManager.UpgradeMsgCallback() {
            @Override
            public void onResult(int msg) {
                HCLinkLog.v("upgrateret===", msg + "");
                if (msg == 0) {
                    isUpgrade = false;
                    sendAppPackageCallback.onSendAppPackageResult(SEND_APP_CANCEL);
                }
                if (msg == UPGRADE_CHECK_SUCCESS) {
                    myscmanager.sendUpgradeMsg(2);
                }

                if (msg == UPGRADE_RESPONSE) {
                    updateListener.onSendCarUpgradeResponse();
                }
                if (msg == UPGRADE_STORAGE_ERROR) {
                    isUpgrade = false;
                    sendAppPackageCallback.onSendAppPackageResult(SEND_APP_FAIL);
                }
            }

            @Override
            public void onAgree() {
                HCLinkLog.v("upgrade===", "onAgree");
                updateListener.onStartSendPacakage();
            }
        });
        // Forwards ADB copy and exit notices from Scmanager to the listener set through
        // setNotifyAdbCapy; if none is set they are dropped.
        myscmanager.setNotifyAdbCopy(new AccessoryManager.notifyAdbCopyCarAndPhone() {

            @Override
            public void notifyPhoneAdbCopy(AdbCopy adbCopy) {
                HCLinkLog.e("logfile", "运行到 ScmanagerServer");
                if (adbCopy == null) {
                    HCLinkLog.e("logfile", "运行到 ScmanagerServer adbcopy null");
                }
                if (scmanagerServerNotifyAdbCopy != null) {
                    scmanagerServerNotifyAdbCopy.notifyPhoneAndCarAdbCopy(adbCopy);
                }
            }

            @Override
            public void notifyPhoneToCarExit(PhoneClickMirrOff phoneClickMirrOff) {
                if (scmanagerServerNotifyAdbCopy != null) {
                    scmanagerServerNotifyAdbCopy.notifyPhontToCarExit(phoneClickMirrOff);
                }
            }
        });

        // resetXY fills mWidthPx/mHeightPx and setDevicePixels fills widthPixels/heightPixels,
        // which go to Scmanager right away so it has a size before the first sensor event.
        resetXY();
        setDevicePixels();

        int pixelsX = getWidthPixels();
        int pixelsY = getHeightPixels();

        myscmanager.SetPixels(pixelsX, pixelsY);

        // Guarded so a second onCreate on the same object cannot register the screen receiver
        // twice.
        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mScreenReceiver, filter);
        }

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Not reference counted, so the single release in linkStop frees it no matter how often
        // acquire ran.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        adapter = BluetoothAdapter.getDefaultAdapter();

        mbluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();
        // Any Bluetooth on/off change is handled by changeBluetoothState.
        IntentFilter intentfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mbluetoothBroadcastReceiver, intentfilter);

        registerBoradcastReceiver();
        registerAppBoradcastReceiver();
    }

    /**
     * Fills mWidthPx/mHeightPx with the full display size: getRealMetrics from API 17, otherwise
     * Display.getSize.
     */
    private void resetXY(){
        if (versinAndroid >= 17) {
            // 新方法(4.2及以上版本使用),获得的尺寸包含状态栏和导航栏遮住的部分
            DisplayMetrics metrics = new DisplayMetrics();
            mWindow.getDefaultDisplay().getRealMetrics(metrics);
            mHeightPx = metrics.heightPixels;
            mWidthPx = metrics.widthPixels;
        } else {
            // 老方法getSize()
            Point point = new Point();
            display.getSize(point);
            mWidthPx = point.x;
            mHeightPx = point.y;
        }
    }

    /**
     * Cancels and drops the timer if there is one; safe to call repeatedly because the null check
     * skips later calls.
     */
    public void stopScreenCheckTimer() {
        if (screenCheckTimer != null) {
            HCLinkLog.v("stopCheckTimer=================screenCheckTimer", "");
            try {
                screenCheckTimer.cancel();
                screenCheckTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        HCLinkLog.e("orient", "onSensorChanged: mWindow.getDefaultDisplay().getRotation():" + mWindow.getDefaultDisplay().getRotation());
        switch (mWindow.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                sensorOrientation = 0;
                screenOrientationTemp = portrait;
                break;
            case Surface.ROTATION_90:
                sensorOrientation = 90;
                screenOrientationTemp = landscape;
                break;
            case Surface.ROTATION_180:
                sensorOrientation = 180;
                screenOrientationTemp = portrait;
                break;
            case Surface.ROTATION_270:
                sensorOrientation = 270;
                screenOrientationTemp = landscape;
                break;
        }
        // Both fields are overwritten on every event, so the change checks in startSetting rarely
        // fire once sensor events flow.
        deviceOrientation = sensorOrientation;
        screenOrientation = screenOrientationTemp;
        myscmanager.SetDeviceOrientation(deviceOrientation, screenOrientation);
        setDevicePixels();
        int pixelsX = getWidthPixels();
        int pixelsY = getHeightPixels();
        myscmanager.SetPixels(pixelsX, pixelsY);

        if (myApplication.getOoomserverStatus() == 1) {
            topAppPkgNameString = getTopActivity(am);
            // A null result (no foreground app found) leaves tmpPkgName unchanged, so no status is
            // sent.
            if (topAppPkgNameString != null && !tmpPkgName.equals(topAppPkgNameString)) {

                tmpPkgName = topAppPkgNameString;
                if (myAppPkgNameString.equals(tmpPkgName)) {
                    sendAppStatus(3);
                    HCLinkLog.v("app", "APPFOREGROUND");
                } else {
                    sendAppStatus(4);
                    HCLinkLog.v("app", "APPBACKGROUND");
                }
            }
        }
    }

    /**
     * Returns the foreground app's package or process name, or null. Up to API 20 it reads the top
     * task; from API 21 it reads the hidden processState field by reflection and takes the first
     * foreground-importance process whose state equals 2.
     */
    public static String getTopActivity(ActivityManager manager) {
        if (manager == null) {
            return null;
        }
        // getRunningTasks(1) asks only for the most recent task.
        if (Build.VERSION.SDK_INT <= 20) {
            // 5.0以下
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                ComponentName cn = runningTaskInfos.get(0).topActivity;
                if (cn != null) {
                    return cn.getPackageName();
                }
            }
        } else {
            // 5.0+
            String currentPackageName = null;
            Field processStateField;
            try {
                // If the field is not present on this platform, the method gives up and returns
                // null.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo foregroundApp = null;
            if (processes == null || processes.isEmpty()) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process == null) {
                    continue;
                }
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        state = processStateField.getInt(process);
                    } catch (Exception e) {
                        return null;
                    }
                    // The loop stops at the first match; if no process matches, foregroundApp
                    // stays null and null is returned.
                    if (state != null && state == 2) {
                        foregroundApp = process;
                        break;
                    }
                }
            }
            if (foregroundApp != null) {
                currentPackageName = foregroundApp.processName;
            }
            return currentPackageName;
        }
        return null;
    }

    /**
     * Runs the full linkStop teardown before unregistering the sensor listener; linkStop may also
     * have run earlier, and its guarded steps handle that.
     */
    @Override
    public void onDestroy() {
        HCLinkLog.v("exit=================", "serviceOnDestroy" + System.currentTimeMillis());
        linkStop();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    /**
     * Passes the capture parameters to Scmanager, creating a bare Scmanager if none exists yet.
     */
    protected void SetSceenCapArgs(int Width, int Height, int PixelFormat, int EncodingType, int FrameRate, int BitRate, byte[] recvBuffer) {
        if (null == myscmanager) {
            myscmanager = new Scmanager();
        }

        myscmanager.SetSceenCapArgs(Width, Height, PixelFormat, EncodingType, FrameRate, BitRate, recvBuffer);
    }

    public void setAccessoryInput(FileInputStream mInputStream) {
        HCLinkLog.v("=================", "setAccessoryInput");

        myscmanager.SetAccessoryInput(mInputStream);
    }

    public void setAccessoryOutput(FileOutputStream mOutputStream) {
        HCLinkLog.v("=================", "setAccessoryOutput");

        myscmanager.SetAccessoryOutput(mOutputStream);

    }

    public void setSourceSwicthCallback(AccessoryManager.SourceSwicthListener sourceSwicthCallback) {
        myscmanager.setSourceSwicthCallback(sourceSwicthCallback);
    }

    /**
     * Polling thread that, every 500 ms while flag is true, pushes orientation and pixels to
     * Scmanager when the rotation or the portrait/landscape value differs from the last pushed
     * one.
     */
    private void startSetting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (flag) {
                    // Both checks copy the latest rotation and portrait/landscape value together,
                    // so either kind of change resyncs the pair.
                    if (deviceOrientation != sensorOrientation) {
                        deviceOrientation = sensorOrientation;
                        screenOrientation = screenOrientationTemp;
                        myscmanager.SetDeviceOrientation(deviceOrientation, screenOrientation);
                        HCLinkLog.v("v1================================deviceOrientation", "" + deviceOrientation);
                        HCLinkLog.v("v1================================screenOrientation", "" + screenOrientation);
                        setDevicePixels();
                        int pixelsX = getWidthPixels();
                        int pixelsY = getHeightPixels();
                        myscmanager.SetPixels(pixelsX, pixelsY);
                    }

                    if (screenOrientationTemp != screenOrientation) {
                        deviceOrientation = sensorOrientation;
                        screenOrientation = screenOrientationTemp;
                        myscmanager.SetDeviceOrientation(deviceOrientation, screenOrientation);
                        HCLinkLog.v("v2================================deviceOrientation", "" + deviceOrientation);
                        HCLinkLog.v("v2================================screenOrientation", "" + screenOrientation);
                        setDevicePixels();
                        int pixelsX = getWidthPixels();
                        int pixelsY = getHeightPixels();
                        myscmanager.SetPixels(pixelsX, pixelsY);
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    boolean threadDisable;

    /**
     * Tears the link down: marks the link status 0, stops the Scmanager monitor, sender, receiver
     * and check timer, releases the wake lock, unregisters each receiver, ends the polling loops
     * and interrupts the handshake threads. Each step sits in its own try block so one failure
     * does not skip the rest, and calling it twice is tolerated.
     */
    public void linkStop() {
        Scmanager.linkStatus = 0;
        HCLinkLog.v("exit=================", "linkStop");
        myApplication.clear();
        if (null != myscmanager) {
            // These stops run in one try, so an exception from one skips the Scmanager stops after
            // it.
            try {
                myscmanager.stopOoomserverMonitor();
                myscmanager.stop();
                myscmanager.receiveStop();
                myscmanager.stopCheckTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != wakeLock) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        stopScreenCheckTimer();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // happens when linkStop runs again from onDestroy; catching it keeps teardown going.
        if (mScreenReceiver != null) {
            try {
                unregisterReceiver(mScreenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                HCLinkLog.e("linkstop", "linkstop is throw IllegalArgumentException：" + e.toString());
            }
        }
        if (mbluetoothBroadcastReceiver != null) {
            try {
                unregisterReceiver(mbluetoothBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                HCLinkLog.e("linkstop", "linkstop is throw IllegalArgumentException：" + e.toString());
            }
        }
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                HCLinkLog.e("linkstop", "linkstop is throw IllegalArgumentException：" + e.toString());
            }
        }

        // The remaining teardown sits inside this check; appBroadcastReceiver is set at
        // construction and not cleared in this class, so the check passes.
        if (appBroadcastReceiver != null) {
            try {
                unregisterReceiver(appBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                HCLinkLog.e("linkstop", "linkstop is throw IllegalArgumentException：" + e.toString());
            }

            // Clearing these flags ends the startSetting loop and both handshake loops at their
            // next check.
            threadDisable = true;
            flag = false;

            if (null != myApplication) {
                try {
                    myApplication.closeLandMode();
                    myApplication.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isSend = false;
            isTimeOut = false;

            // Threads are nulled after the interrupt so the next connect() builds fresh ones.
            if (startActivity != null) {
                HCLinkLog.v("exit=================end", "interrupt====startActivity.interrupt()");
                try {
                    startActivity.interrupt();
                    startActivity = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listenActivity != null) {
                HCLinkLog.v("exit=================end", "interrupt====listenActivity.interrupt()");
                try {
                    listenActivity.interrupt();
                    listenActivity = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Gives the interrupted threads up to 100 ms to leave their loops before linkStop
            // returns.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            HCLinkLog.v("exit=================end", "linkStop");
        }

    }

    private void linkPause() {
        myscmanager.mypause();
    }

    private void linkContinue() {
        myscmanager.mycontinue();
    }

    protected int getWidthPixels() {
        return widthPixels;
    }

    protected int getHeightPixels() {
        return heightPixels;
    }

    /**
     * Calls Display.getRealMetrics by reflection into dm and copies the result into
     * widthPixels/heightPixels; on any failure the previous values remain.
     */
    private void setDevicePixels() {
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);

            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.context = context;
        myscmanager.setContext(context);
    }

    public void setRevAppMsgListener(AoaDataListener revAppMsgListener) {
        myscmanager.setRevAppMsgListener(revAppMsgListener);
    }

    public void unregisterContext(Context context) {
        myscmanager.unregisterContext(context);
    }

    protected Context getContext() {
        return context;
    }

    protected void sendAppStatus(int appStatus) {
        myscmanager.sendAppStatus(appStatus);
    }

    /**
     * Sends app status 8 to the head unit.
     */
    public void appExit() {
        myscmanager.sendAppStatus(8);
    }

    /**
     * Sends one app message, gated by play status. With status 0 the array may hold up to 524288
     * bytes; with status 1 up to 32768 bytes and sends are spaced at least 200 ms apart. Returns
     * Scmanager's result, -3 while the head-unit status is busy (1), -2 if the array is too long
     * and -1 for any other play or head-unit status. The limit checks the array length, not
     * pkgSize.
     */
    public int sendAppMsg(byte[] pkgName, int pkgSize) {
        HCLinkLog.v("humsg======sendAppMsg", "pkgSize:" + new String(pkgName));
        int play = myApplication.getPlayStatus();
        HCLinkLog.v("play==", "" + play);
        if (play == 0) {
            if (pkgName.length <= fullSpeedLimit) {
                int huStatus = myApplication.getHuStatus();
                HCLinkLog.v("humsg======huStatus", huStatus + "");
                // Sets the head-unit status to busy before sending; nothing in this class sets it
                // back to 0, so the next message waits on whatever clears it.
                if (huStatus == 0) {
                    myApplication.setHuStatus(1);
                    int ret = myscmanager.sendAppMessage(pkgName, pkgSize);
                    counter++;
                    HCLinkLog.v("humsg======sendAppMsgok", "pkgSize:" + ret + "|counter:" + counter);
                    return ret;
                } else if (huStatus == 1) {
                    return -3;
                }
            } else if (pkgName.length > fullSpeedLimit) {
                HCLinkLog.e("hclink", "Exception: The data length is out of range,The maximum value is 512k", new RuntimeException());
                return -2;
            }

        } else if (play == 1) {
            if (pkgName.length <= mixedLimit) {
                int huStatus = myApplication.getHuStatus();
                HCLinkLog.v("humsg======huStatus", huStatus + "");
                if (huStatus == 0) {
                    myApplication.setHuStatus(1);
                    // If the previous send was 50 ms ago this sleeps 200 - 50 = 150 ms; if 200 ms
                    // or more have passed it sends at once.
                    currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime < 200) {
                        try {
                            Thread.sleep(200 - (currentTime - lastTime));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    lastTime = System.currentTimeMillis();
                    int ret = myscmanager.sendAppMessage(pkgName, pkgSize);
                    counter++;
                    HCLinkLog.v("humsg======sendAppMsgok", "pkgSize:" + ret + "|counter:" + counter);
                    return ret;
                } else if (huStatus == 1) {
                    return -3;
                }
            } else if (pkgName.length > mixedLimit) {
                HCLinkLog.e("hclink", "Exception: The data length is out of range,The maximum value is 32k", new RuntimeException());
                return -2;
            }

        }
        return -1;
    }

    /**
     * Like sendAppMsg with the same size limits and 200 ms spacing, but without the head-unit busy
     * check, so it does not set or wait on the head-unit status.
     */
    public int sendAppData(byte[] data, int dataSize) {
        HCLinkLog.v("humsg======sendAppData", "pkgSize:" + new String(data));
        int play = myApplication.getPlayStatus();
        HCLinkLog.v("play==", "" + play);
        if (play == 0) {
            if (data.length <= fullSpeedLimit) {
                int ret = myscmanager.sendAppMessage(data, dataSize);
                counter++;
                HCLinkLog.v("humsg======sendAppData", "pkgSize:" + ret + "|counter:" + counter);
                return ret;
            } else if (data.length > fullSpeedLimit) {
                HCLinkLog.e("hclink", "Exception: The data length is out of range,The maximum value is 512k", new RuntimeException());
                return -2;
            }
        } else if (play == 1) {
            if (data.length <= mixedLimit) {
                currentTime = System.currentTimeMillis();
                if (currentTime - lastTime < 200) {
                    try {
                        Thread.sleep(200 - (currentTime - lastTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                lastTime = System.currentTimeMillis();
                int ret = myscmanager.sendAppMessage(data, dataSize);
                counter++;
                HCLinkLog.v("humsg======sendAppMsgok", "pkgSize:" + ret + "|counter:" + counter);
                return ret;
            } else if (data.length > mixedLimit) {
                HCLinkLog.e("hclink", "Exception: The data length is out of range,The maximum value is 32k", new RuntimeException());
                return -2;
            }

        }

        return -1;
    }

    protected JSONObject getUpgradePkgInfo() {
        return AppUpdate.getUpgradePackageInfo(context);
    }

    /**
     * Result codes passed to SendAppPackageCallback.onSendAppPackageResult.
     */
    public final static int SEND_APP_SUCCESS = 1;
    public final static int SEND_APP_FAIL = -1;
    public final static int SEND_APP_CANCEL = 0;

    /**
     * Codes compared against upgrade messages from the head unit; ready and cancel share the value
     * 0.
     */
    public final static int UPGRADE_HU_READY = 0;
    public final static int UPGRADE_HU_CANCEL = 0;
    public final static int UPGRADE_HU_BUSY = 1;
    public final static int UPGRADE_CHECK_SUCCESS = 2;
    public final static int UPGRADE_CHECK_FAIL = 3;
    public final static int UPGRADE_TIMEOUT = 4;
    public final static int UPGRADE_STORAGE_ERROR = 5;
    public final static int UPGRADE_RESPONSE = 1000;

    /**
     * Starts an upload only if path and md5 are both non-null and non-empty; otherwise nothing
     * happens and no callback fires. It returns 0 in both cases, so results arrive only through
     * the callback.
     */
    public int sendAppPackageToVehicle(String path, String md5, SendAppPackageCallback sendAppPackageCallback) {
        if (path != null && md5 != null && !path.isEmpty() && !md5.isEmpty()) {
            fileString = path;
            this.md5 = md5;
            HCLinkLog.v("filename=====", "upgrade==path:" + fileString);
            HCLinkLog.v("filename=====", "upgrade==md5:" + this.md5);
            this.sendAppPackageCallback = sendAppPackageCallback;
            startSendPkg();
        }
        return 0;
    }

    public void notifyVehicleUpgrade(int type) {
        HCLinkLog.i("notifyVehicleUpgrade==", type + "");
        myscmanager.sendUpgradeMsg(type);
    }

    public void appShowSendVersion() {
        myscmanager.sendVersion();
    }

    /**
     * Sends one upgrade chunk only when the upgrade status is 0, marking it 1 first; returns -3
     * while it is 1 so startSendmsg retries, and -1 for any other status.
     */
    protected int sendUpgradeData(byte[] data, int dataLen) {
        int upgradeFlag = myApplication.getUpgradeStatus();
        HCLinkLog.v("sendUpgradeData upgrade======upgradeStatus", upgradeFlag + "");
        if (upgradeFlag == 0) {
            myApplication.setUpgradeStatus(1);
            int ret = myscmanager.sendUpgradeData(data, dataLen);
            counter++;
            HCLinkLog.v("upgrade======sendupgradeok", "pkgSize:" + ret + "|counter:" + counter);
            return ret;
        } else if (upgradeFlag == 1) {
            return -3;
        }
        return -1;
    }

    /**
     * Wraps startSendmsg in a new Thread so its body can run again for each upload, since a Thread
     * object starts only once; isUpgrade must be true before the worker begins its loop.
     */
    protected void startSendPkg() {
        isUpgrade = true;

        new Thread(startSendmsg).start();
    }

    /**
     * Clearing isUpgrade stops startSendmsg at its next check, and upgrade message 3 goes to the
     * head unit.
     */
    public void cancleSendAppPackage() {
        isUpgrade = false;
        myscmanager.sendUpgradeMsg(3);
    }

    /**
     * True only when the head-unit status is 0, the state in which sendAppMsg sends instead of
     * returning -3.
     */
    public boolean getHuStatus() {
        int ret = myApplication.getHuStatus();
        if (ret == 0) {
            return true;
        }
        return false;
    }

    public void startReceive() {
        myscmanager.receiveInfo();
    }

    /**
     * Sends the Bluetooth info to the head unit once the adapter settles on or off; transitional
     * states are only logged.
     */
    protected void changeBluetoothState() {
        // get the changing blue state
        int state = adapter.getState();
        if (state == BluetoothAdapter.STATE_ON) {
            HCLinkLog.v("blue====", "ON");
            myscmanager.sendBluetoothInfo();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            HCLinkLog.v("blue====", "OFF");
            myscmanager.sendBluetoothInfo();
        } else if (state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_TURNING_OFF) {
            HCLinkLog.v("blue====", "TURNING_ON");
        }
    };

    /**
     * Starts the handshake: stores the listener, resets isSend and isTimeOut, and starts both
     * threads, rebuilding each one that has already run or been nulled by linkStop. A null
     * listener starts nothing.
     */
    public void connect(ConnectLisenter cLisenter) {
        ScmanagerServer.cLisenter = cLisenter;
        HCLinkLog.i("connect", "clisenter===" + ScmanagerServer.cLisenter);
        if (cLisenter != null) {
            isSend = true;
            isTimeOut = true;
            // A Thread can be started only from state NEW, so a used or missing thread is rebuilt
            // before start().
            if (startActivity == null || startActivity.getState() != Thread.State.NEW) {
                newstartActivity();
            }
            startActivity.start();
            HCLinkLog.i("connect", "startActivity===start");

            if (listenActivity == null || listenActivity.getState() != Thread.State.NEW) {
                newlistenActivity();
            }
            listenActivity.start();
            HCLinkLog.i("connect", "listenActivity===start");
        }
    }

    public void setUpdateCallBack(UpdateCallBackListener updateListener) {
        ScmanagerServer.updateListener = updateListener;
    }

    public void setNotifyAdbCapy(ScmanagerServerNotifyAdbCopy scmanagerServerNotifyAdbCopy) {
        this.scmanagerServerNotifyAdbCopy = scmanagerServerNotifyAdbCopy;
    }

    /**
     * Builds a fresh startActivity thread with the same send-and-wait loop as the field
     * initializer; it logs one extra line on timeout.
     */
    private void newstartActivity() {
        startActivity = new Thread(new Runnable() {

            @Override

            public void run() {
                time = System.currentTimeMillis();
                HCLinkLog.v("time======sendAppStatus(1)", time + "");
                HCLinkLog.v("time======isSend:", isSend + "");
                while (isSend && !Thread.currentThread().isInterrupted()) {
                    HCLinkLog.v("time======start", time + "");
                    myscmanager.sendAppStatus(1);
                    HCLinkLog.v("time======end", time + "");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    final HCLinkApplication myApplication = HCLinkApplication.getInstance(context);
                    if (System.currentTimeMillis() - time >= 5000) {
                        HCLinkLog.v("time======sendAppStatus(1)TimeOut", "onfail");
                        if (isTimeOut) {
                            isTimeOut = false;
                            onfail();
                        }
                        break;
                    } else {
                        HCLinkLog.v("timespan======", "" + (System.currentTimeMillis() - time));
                        if (myApplication.gethuMsg() == 1) {
                            HCLinkLog.v("timespan======1", "" + (System.currentTimeMillis() - time));
                            myscmanager.sendBluetoothInfo();
                            cLisenter.onSuccess();
                            myApplication.openScreenOnMode();

                            HCLinkLog.v("CarVesion======", myApplication.getCarVesion() + "");
                            HCLinkLog.v("CarType======", myApplication.getCarType() + "");
                            HCLinkLog.v("IsSleep======", myApplication.getIsSleep() + "");
                            HCLinkLog.v("isOldSSPVER======", myApplication.getIsOldSSPVER() + "");

                            if (updateListener != null) {
                                updateListener.onCarVersionAndType(myApplication.getCarVesion(), myApplication.getCarType(), myApplication.getIsSleep(),
                                        myApplication.getIsOldSSPVER());
                            }
                            isTimeOut = false;
                            break;
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds a fresh listenActivity thread with the same 5 s watch loop as the field initializer.
     */
    private void newlistenActivity() {
        listenActivity = new Thread(new Runnable() {

            @Override

            public void run() {
                final long listenTime = System.currentTimeMillis();
                HCLinkLog.v("listenTime======1", (System.currentTimeMillis() - time) + "");
                HCLinkLog.v("listenTime======1", isTimeOut + "");
                while (isTimeOut && !Thread.currentThread().isInterrupted()) {

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final HCLinkApplication myApplication = HCLinkApplication.getInstance(context);
                    if (myApplication.gethuMsg() == 1) {
                        isTimeOut = false;
                        HCLinkLog.v("listenActivity======", "break");
                        break;
                    } else {
                        if (System.currentTimeMillis() - listenTime < 5000) {

                        } else {
                            HCLinkLog.v("超时======", (System.currentTimeMillis() - time) + "");
                            if (myApplication.gethuMsg() != 1 && isTimeOut) {
                                HCLinkLog.v("listenActivity======", "onfail");
                                isTimeOut = false;
                                onfail();
                            } else {
                                HCLinkLog.v("listenActivity======", "timeout");
                                isTimeOut = false;
                            }
                            break;
                        }
                    }

                }
            }
        });
    }

    /**
     * Reports the fixed timeout message to the static cLisenter; used by both handshake threads
     * and usbWriteHandler.
     */
    public static void onfail() {
        String errMsg = "timeout:can not receive humsg after sendAppMsg";
        cLisenter.onfail(errMsg);
        HCLinkLog.i("onfail========", "str:" + errMsg);
    }

    /**
     * Implemented by the upload caller; progress runs 0 to 100, and the result is one of the
     * SEND_APP_* codes.
     */
    public interface SendAppPackageCallback {
        public void onSendAppPackageResult(int result);

        public void onSendAppPackageProgress(int progress);
    }

    /**
     * Returns the instance stored in onCreate; null before onCreate has run.
     */
    public ScmanagerServer getServiceInstance() {
        return (ScmanagerServer) instance;
    }

    /**
     * Mirrors screen state to the head unit: screen on sends lock value 2 and resumes or pauses
     * the link by play status, screen off sends 1 and pauses, user present sends 3. In land mode
     * (1) it also starts or stops the horizontal-screen service.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override

        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                HCLinkLog.v("screen1===========", "开屏");
                myscmanager.sendLockScreen(2);
                if (myApplication.getPlayStatus() == 1) {
                    linkContinue();
                    HCLinkLog.v("screen1===========", "开屏-linkContinue");
                } else {
                    linkPause();
                    HCLinkLog.v("screen1===========", "开屏-linkPause");
                }

                int mode = myApplication.getlandMode();
                HCLinkLog.v("screen1===========", mode + "");
                if (mode == 1) {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
                    intent2.putExtra("orientation", "Landscape");

                    intent2.setPackage(context.getPackageName());
                    // The intent is made explicit with this app's package so the service can be
                    // started by action.
                    startService(intent2);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                HCLinkLog.v("screen1===========", "锁屏");
                myscmanager.sendLockScreen(1);
                int mode = myApplication.getlandMode();
                HCLinkLog.v("screen1===========", mode + "");
                if (mode == 1) {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");

                    intent2.setPackage(context.getPackageName());
                    stopService(intent2);
                }
                linkPause();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                HCLinkLog.v("screen1===========", "解锁");
                myscmanager.sendLockScreen(3);
            }
        }

    }

    /**
     * Ignores the intent contents and reads the adapter state directly in changeBluetoothState.
     */
    class BluetoothBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            changeBluetoothState();
        }
    }

    /**
     * Sends the whole array to the head unit as it is, with no header added.
     */
    @Override
    public void writeData(byte[] bs) {
        writeDataToCar(bs, bs.length);
    }

    @Override
    public void writeData(byte[] bs, int i, int i1) {
        HCLinkLog.e("mirror", "writeData");
    }

    @Override
    public void writeData(ByteBuffer byteBuffer) {
        HCLinkLog.e("mirror", "writeData2");
    }

    /**
     * The only frame overload that builds a header: i1 is the data size, i2 the end of valid data,
     * i3 the portrait/landscape value and i4 the rotation.
     */
    @Override
    public void writeData(byte[] bs, int i1, int i2, int i3, int i4) {
        HCLinkLog.e("mirror", "writeData i2:" + i3 + ",i3:" + i4);
        write(bs, i1, i2, i3, i4);
    }

    @Override
    public void writeData(byte[] bs, int i1, int i2, int i3, int i4, int i5) {
    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer codecSpecificData, MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer codecSpecificData, int cp) {
    }

    /**
     * Picks the frame format from HCLink.capType: 1 builds an RGB565 frame (only on SDK versions
     * at or above controlAndroidVersion, or when controlAndroidVersion is below controlCapVersion
     * and integratorServer is 2), 3 builds an H.264 frame. Any other case sends nothing.
     */
    private void write(byte[] bs, int i1, int i2, int i3, int i4) {
        if (null == myscmanager) return;
        if (HCLink.capType == 1) {
            if (Build.VERSION.SDK_INT >= HCLink.controlAndroidVersion) {
                byte[] bytes = appendBytesRGB565(bs, i1, i2, i3, i4);
                writeDataToCar(bytes, bytes.length);
            } else if (HCLink.controlAndroidVersion < HCLink.controlCapVersion) {
                if(HCLink.integratorServer == 2){
                    byte[] bytes = appendBytesRGB565(bs, i1, i2, i3, i4);
                    writeDataToCar(bytes, bytes.length);
                }
            }
        } else if (HCLink.capType == 3) {
            byte[] bytes = appendBytesH264(bs, i1, i2, i3, i4);
            writeDataToCar(bytes, bytes.length);
        }
    }

    private void writeDataToCar(byte[] bs, int length) {
        if (myscmanager != null) {
            myscmanager.writeRemoteMirrorResponse(bs, length);
        }
    }

    private void write(Buffer buffer) {
        if (myscmanager != null) {
            myscmanager.writeRemoteMirrorResponse(buffer.bytes, buffer.length);
        }
    }

    private void write(byte[] bs, int length) {
        if (myscmanager != null) {
            myscmanager.writeRemoteMirrorResponse(bs, length);
        }
    }

    /**
     * Chooses the target screen size: if the phone size matches an entry in whArray (in portrait
     * form, or swapped when landscape) it returns 960 x 1920 or 1920 x 960, otherwise 1080 x 1920
     * or 1920 x 1080. For example 1080 x 2008 portrait gives 960 x 1920, 2008 x 1080 landscape
     * gives 1920 x 960, and 1080 x 2340 gives 1080 x 1920.
     */
    public WH resetTargetWH(int oScreenWidth, int oScreenHeight, boolean portait) {
        HCLinkLog.e("mirror", "resetTargetWH w:" + oScreenWidth + " h:" + oScreenHeight + " portait:" + portait);
        for (WH wh : whArray) {
            if (portait) {
                if (wh.width == oScreenWidth && wh.height == oScreenHeight) {
                    HCLinkLog.e("mirror", "resetTargetWH:" + wh.toString());
                    return new WH(960, 1920);
                }
            } else {
                if (wh.width == oScreenHeight && wh.height == oScreenWidth) {
                    HCLinkLog.e("mirror", "resetTargetWH:" + wh.toString());
                    return new WH(1920, 960);
                }
            }
        }
        return portait ? new WH(1080, 1920) : new WH(1920, 1080);
    }

    /**
     * Builds a frame in mBuffer: the header, then oCaptureDataSize bytes copied from bs starting
     * at position 0, then zero padding so the frame size past the header is a multiple of 512.
     * Returns a Buffer over the backing array with the frame length; the array may be longer than
     * that length.
     */
    private Buffer appendBytes(ByteBuffer bs, int oCaptureDataSize) {
        // Padding example: 1000 bytes of data leave 1000 % 512 = 488, so 24 zero bytes are added
        // for 1024; 1024 bytes need no padding.
        int diff = oCaptureDataSize % 512;
        if (diff != 0) {
            diff = 512 - diff;
        }
        ScreenHeader screenHeader = myscmanager.getScreenHeader();
        screenHeader.totalsize = screenHeader.headersize + oCaptureDataSize + diff;
        // mCaptureWidth,mCaptureHeight是裁剪区域，oCaptureWidth，oCaptureHeight是裁剪最终截到的实际图像宽、高，两个一样的。
        screenHeader.oCaptureWidth = screenHeader.mCaptureWidth;
        screenHeader.oCaptureHeight = screenHeader.mCaptureHeight;
        screenHeader.oCaptureWidth0 = 1920;
        screenHeader.oCaptureHeight0 = 1080;
        screenHeader.oCaptureDataSize = oCaptureDataSize;
        screenHeader.oCaptureEncodingType = 3;
        screenHeader.oScreenOrientation = deviceOrientation;

        resetXY();
        // Positive InputControl.wi/hi replace the measured display size; the short side becomes
        // the width in portrait and the long side in any other rotation.
        if (InputControl.wi > 0 && InputControl.hi > 0) {
            mWidthPx = InputControl.wi;
            mHeightPx = InputControl.hi;
            if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
                screenHeader.oScreenWidth = mWidthPx < mHeightPx ? mWidthPx : mHeightPx;
                screenHeader.oScreenHeight = mWidthPx < mHeightPx ? mHeightPx : mWidthPx;
            } else { // 手机横屏
                screenHeader.oScreenWidth = mWidthPx < mHeightPx ? mHeightPx : mWidthPx;
                screenHeader.oScreenHeight = mWidthPx < mHeightPx ? mWidthPx : mHeightPx;
            }
        } else {
            if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
                screenHeader.oScreenWidth = 1080;
                screenHeader.oScreenHeight = 1920;
            } else { // 手机横屏
                screenHeader.oScreenWidth = 1920;
                screenHeader.oScreenHeight = 1080;
            }
        }
        screenHeader.oCaptureWidth0 = screenHeader.oScreenWidth;
        screenHeader.oCaptureHeight0 = screenHeader.oScreenHeight;
        byte[] header = screenHeader.getBuffer();

        // Decodes the header just built, starting 4 bytes in, only to log it.
        ScreenHeader obj = getObjFromBuffer(header, 4);
        HCLinkLog.e("mirror", "appendBytes：" + obj.toString());

        int totalLen = screenHeader.totalsize;
        HCLinkLog.e("mirror", screenHeader.toString());

        // The first frame gets 1024 spare bytes; a larger later frame reallocates to its exact
        // size, and smaller frames reuse the buffer.
        if (null == mBuffer) {
            mBuffer = ByteBuffer.allocate(totalLen + 1024);// 防止溢出，多申请1024
        }
        if (totalLen > mBuffer.capacity()) {
            HCLinkLog.e("mirror", "mBuffer is allocate!");
            mBuffer = ByteBuffer.allocate(totalLen);
        }
        mBuffer.clear();
        mBuffer.put(header);
        // clear() resets the source position to 0 so copying starts at the first captured byte
        // whatever was read before.
        bs.clear();
        for (int i = 0; i < oCaptureDataSize; ++i) {
            mBuffer.put(bs.get());
        }

        for (int i = 0, size = totalLen - header.length - oCaptureDataSize; i < size; ++i) {
            mBuffer.put((byte) 0);
        }
        HCLinkLog.e("mirror", "totalLen:" + totalLen + " cap:" + oCaptureDataSize);
        // The Buffer shares mBuffer's array, so it must be consumed before the next appendBytes
        // call overwrites it.
        return new Buffer(mBuffer.array(), totalLen);
    }

    /**
     * Writes the shared ScreenHeader over the start of bs in place and zeroes bs from i2 to its
     * end, so the caller must leave room for the header at the front of bs. totalsize is the whole
     * array length and oCaptureDataSize is i1.
     */
    private byte[] appendBytesH264(byte[] bs, int i1, int i2, int i3, int i4) {
        ScreenHeader screenHeader = myscmanager.getScreenHeader();
        screenHeader.totalsize = bs.length;
        screenHeader.oCaptureWidth0 = 1920;
        screenHeader.oCaptureHeight0 = 1080;
        screenHeader.oCaptureDataSize = i1;
        screenHeader.oCaptureEncodingType = 3;
        screenHeader.oScreenOrientation = getSensorOrientation();
        int temp_w = screenHeader.mCaptureWidth;
        int temp_h = screenHeader.mCaptureHeight;
        screenHeader.oCaptureWidth = temp_w;
        screenHeader.oCaptureHeight = temp_h;
        // Reorders the shared header's capture size to match the rotation, e.g. 1920 x 1080 in
        // portrait becomes 1080 x 1920; since this takes the min and max, repeated calls on the
        // same header give the same result.
        if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
            screenHeader.mCaptureWidth = temp_w > temp_h ? temp_h : temp_w;// 取宽、高中数值小的那个作为新的显示宽度
            screenHeader.mCaptureHeight = temp_w <= temp_h ? temp_h : temp_w;// 取宽、高中数值大的那个作为新的显示高度
        } else { // 手机横屏
            screenHeader.mCaptureWidth = temp_w > temp_h ? temp_w : temp_h;
            screenHeader.mCaptureHeight = temp_w > temp_h ? temp_h : temp_w;
        }

        resetXY();
        if (InputControl.wi > 0 && InputControl.hi > 0) {
            mWidthPx = InputControl.wi;
            mHeightPx = InputControl.hi;
            if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
                screenHeader.oScreenWidth = mWidthPx < mHeightPx ? mWidthPx : mHeightPx;
                screenHeader.oScreenHeight = mWidthPx < mHeightPx ? mHeightPx : mWidthPx;
            } else { // 手机横屏
                screenHeader.oScreenWidth = mWidthPx < mHeightPx ? mHeightPx : mWidthPx;
                screenHeader.oScreenHeight = mWidthPx < mHeightPx ? mWidthPx : mHeightPx;
            }
        } else {
            // Without InputControl sizes, the target comes from resetTargetWH; both branches then
            // put the target's short side in oScreenWidth, e.g. a landscape target of 1920 x 960
            // yields oScreenWidth 960 and oScreenHeight 1920.
            WH wh = resetTargetWH(mWidthPx, mHeightPx, screenHeader.oScreenOrientation == 0 ? true : false);
            if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
                screenHeader.oScreenWidth = wh.width;
                screenHeader.oScreenHeight = wh.height;
            } else { // 手机横屏
                screenHeader.oScreenWidth = wh.height;
                screenHeader.oScreenHeight = wh.width;
            }
        }
        screenHeader.oCaptureWidth0 = screenHeader.oScreenWidth;
        screenHeader.oCaptureHeight0 = screenHeader.oScreenHeight;
        screenHeader.oScreenOrientation = sensorOrientation;
        //added for head unit reducing portrait/landscape conversion
        screenHeader.oScreenDirect = screenOrientationTemp;

        HCLinkLog.e("sssssssssssss---caph264", screenHeader.oScreenWidth + "|" + screenHeader.oScreenHeight + "\n" + screenHeader.oCaptureWidth0 + "|" + screenHeader.oCaptureHeight0
                + "\n" + screenHeader.mCaptureWidth + "|" + screenHeader.mCaptureHeight + "\n" + screenHeader.oScreenOrientation + "|" + screenHeader.oScreenDirect + "\n"
                + "obj.oCaptureWidth:" + screenHeader.oCaptureWidth + "|obj.oCaptureHeight:" + screenHeader.oCaptureHeight + "\n" + mWidthPx + "|" + mHeightPx + "\n");
        byte[] header = screenHeader.getBuffer();
        // Overwrites the first header.length bytes of the frame; a frame shorter than the header
        // makes arraycopy throw.
        System.arraycopy(header, 0, bs, 0, header.length);
        for (int i = i2; i < bs.length; ++i) {
            bs[i] = 0;
        }
        return bs;
    }

    /**
     * Like appendBytesH264 but for raw RGB565 frames: i4 is the rotation, i3 the
     * portrait/landscape value and i2 the end of valid data. Several header fields are set more
     * than once in this method, and the later assignments decide what is sent.
     */
    private byte[] appendBytesRGB565(byte[] bs, int i1, int i2, int i3, int i4) {
        long time1 = System.currentTimeMillis();
        ScreenHeader screenHeader = myscmanager.getScreenHeader();
        screenHeader.totalsize = bs.length;
        screenHeader.oCaptureDataSize = bs.length;
        screenHeader.oCaptureEncodingType = 0;
        screenHeader.oScreenOrientation = i4;
        int temp_w = screenHeader.mCaptureWidth;
        int temp_h = screenHeader.mCaptureHeight;
        HCLinkLog.e("orient", "width:" + temp_w + ",height:" + temp_h);
        screenHeader.oScreenPixelFormat = 1;
        screenHeader.oScreenPixelSize = 4;
        screenHeader.oCaptureDisplayCount = 1; // 显示屏数量
        // Reorders the shared header's capture size for the rotation, as in appendBytesH264.
        if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
            screenHeader.mCaptureWidth = temp_w > temp_h ? temp_h : temp_w;// 取宽、高中数值小的那个作为新的显示宽度
            screenHeader.mCaptureHeight = temp_w > temp_h ? temp_w : temp_h;// 取宽、高中数值大的那个作为新的显示高度
        } else { // 手机横屏
            screenHeader.mCaptureWidth = temp_w > temp_h ? temp_w : temp_h;
            screenHeader.mCaptureHeight = temp_w > temp_h ? temp_h : temp_w;
        }

        resetXY();
        if (InputControl.wi > 0 && InputControl.hi > 0) {
            mWidthPx = InputControl.wi;
            mHeightPx = InputControl.hi;
            if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
                screenHeader.oScreenWidth = mWidthPx < mHeightPx ? mWidthPx : mHeightPx;
                screenHeader.oScreenHeight = mWidthPx < mHeightPx ? mHeightPx : mWidthPx;
            } else { // 手机横屏
                screenHeader.oScreenWidth = mWidthPx < mHeightPx ? mHeightPx : mWidthPx;
                screenHeader.oScreenHeight = mWidthPx < mHeightPx ? mWidthPx : mHeightPx;
            }
        } else {
            WH wh = resetTargetWH(mWidthPx, mHeightPx, screenHeader.oScreenOrientation == 0 ? true : false);
            if (screenHeader.oScreenOrientation == 0) { // 手机竖屏
                screenHeader.oScreenWidth = wh.width;
                screenHeader.oScreenHeight = wh.height;
            } else { // 手机横屏
                screenHeader.oScreenWidth = wh.height;
                screenHeader.oScreenHeight = wh.width;
            }
        }
        screenHeader.oCaptureWidth0 = screenHeader.oScreenWidth;
        screenHeader.oCaptureHeight0 = screenHeader.oScreenHeight;

        // Overwrites the field that onSensorChanged sets, so getSensorOrientation reports this
        // frame's rotation until the next sensor event.
        sensorOrientation = i4;// 获得手机实际显示的 横/竖 屏幕方向
        if (sensorOrientation == 0 || sensorOrientation == 180) {
            // Capture width and height are swapped into both the capture and the first-display
            // fields; oCaptureWidth and oCaptureHeight are replaced again further down, while the
            // first-display values stay.
            screenHeader.oCaptureWidth = temp_h;
            screenHeader.oCaptureHeight = temp_w;
            screenHeader.oCaptureWidth0 = temp_h;
            screenHeader.oCaptureHeight0 = temp_w;
        } else {
            screenHeader.oCaptureWidth = temp_h;
            screenHeader.oCaptureHeight = temp_w;
            screenHeader.oCaptureWidth0 = temp_h;
            screenHeader.oCaptureHeight0 = temp_w;
        }
        // 屏幕宽高按短边为宽、长边为高发送
        screenHeader.oScreenWidth = mHeightPx;
        screenHeader.oScreenHeight = mWidthPx;
        // Final screen size: the short side of mWidthPx/mHeightPx as width and the long side as
        // height, replacing the values chosen above; e.g. 2340 x 1080 gives 1080 x 2340.
        if (mWidthPx < mHeightPx) {
            screenHeader.oScreenWidth = mWidthPx;
            screenHeader.oScreenHeight = mHeightPx;
        } else {
            screenHeader.oScreenWidth = mHeightPx;
            screenHeader.oScreenHeight = mWidthPx;
        }

        // Fixed capture size of 480 x 800 sent with each RGB565 frame, together with pixel size 2
        // and zero frame rate and interval.
        screenHeader.oCaptureWidth = 480;
        screenHeader.oCaptureHeight = 800;
        //added for head unit reducing portrait/landscape conversion
        screenHeader.oScreenDirect = i3;
        screenHeader.oCaptureFrameRate = 0;
        screenHeader.oCaptureFrameInterval = 0;
        screenHeader.oCapturePixelSize = 2;
        screenHeader.oCapturePixelFormat = 4;
        HCLinkLog.e("caprgb", "car request rgb565:" + "oCaptureWidth:" + screenHeader.oCaptureWidth + ",oCaptureHeight:" + screenHeader.oCaptureHeight + ",oCaptureBitRate:"
                + screenHeader.oCaptureBitRate + ",oCaptureFrameRate:" + screenHeader.oCaptureFrameRate + ",oCaptureFrameInterval:" + screenHeader.oCaptureFrameInterval + ",oScreenOrientation:"
                + screenHeader.oScreenOrientation + ",oCaptureEncodingType:" + screenHeader.oCaptureEncodingType + ",oCapturePixelSize:" + screenHeader.oCapturePixelSize
                + ",oCapturePixelFormat:" + screenHeader.oCapturePixelFormat + ",oCaptureDataSize:" + screenHeader.oCaptureDataSize + ",oNo:" + screenHeader.oNo + "," + "oScreenWidth:"
                + screenHeader.oScreenWidth + ",oScreenHeight:" + screenHeader.oScreenHeight + ",oScreenPixelFormat:" + screenHeader.oScreenPixelFormat + ",oScreenPixelSize:"
                + screenHeader.oScreenPixelSize + ",oScreenDirect:" + screenHeader.oScreenDirect + ",oCaptureDisplayCount:" + screenHeader.oCaptureDisplayCount + ",oCaptureWidth0:"
                + screenHeader.oCaptureWidth0 + ",oCaptureHeight0:" + screenHeader.oCaptureHeight0 + ",oCaptureWidth1:" + screenHeader.oCaptureWidth1 + ",oCaptureHeight1:"
                + screenHeader.oCaptureHeight1 + ",oCaptureWidth2:" + screenHeader.oCaptureWidth2 + ",oCaptureHeight2:" + screenHeader.oCaptureHeight2 + ",oCaptureWidth3:"
                + screenHeader.oCaptureWidth3 + ",oCaptureHeight3:" + screenHeader.oCaptureHeight3 + ",sendData.screenHeader.totalsize:" + screenHeader.totalsize + ",bs.length:" + bs.length
                + ",end length:" + i2);
        HCLinkLog.e("sssssssssssss---cap", screenHeader.oScreenWidth + "|" + screenHeader.oScreenHeight + "\n" + screenHeader.oCaptureWidth0 + "|" + screenHeader.oCaptureHeight0 + "\n"
                + screenHeader.mCaptureWidth + "|" + screenHeader.mCaptureHeight + "\n" + screenHeader.oScreenOrientation + "|" + screenHeader.oScreenDirect + "\n" + mWidthPx + "|"
                + mHeightPx + "\n");
        byte[] header = screenHeader.getBuffer();
        // Same in-place header write and zero fill from i2 as the H.264 path.
        System.arraycopy(header, 0, bs, 0, header.length);
        for (int i = i2; i < bs.length; ++i) {
            bs[i] = 0;
        }
        long time2 = System.currentTimeMillis();
        HCLinkLog.e("orient", "time:" + (time2 - time1));
        return bs;
    }

    // 获得头结构数据：报文直接转换为头结构变量
    public ScreenHeader getObjFromBuffer(byte[] buf, int offset) {
        // Fields are read at a four-byte stride from offset, except the 32-byte mark array; the
        // last int starts 172 bytes after offset, so buf must hold at least offset + 176 bytes.
        ScreenHeader mScreenHeader = new ScreenHeader();
        int temp;

        temp = offset;
        mScreenHeader.dataType = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.totalsize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.headersize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.commonHeaderSize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.requestHeaderSize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.responseHeaderSize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.action = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        // The 32 mark bytes are copied one by one into the header's own array.
        for (int i = 0; i < 32; i++) {
            mScreenHeader.mark[i] = buf[temp + i];
        }
        temp += 32;

        mScreenHeader.mCaptureWidth = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.mCaptureHeight = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.mPixelFormat = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.mPixelSize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.mEncodingType = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.mScreenOrientation = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        //added for head unit reducing portrait/landscape conversion
        mScreenHeader.mScreenDirect = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.oCaptureDataSize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oNo = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.oScreenWidth = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oScreenHeight = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oScreenPixelFormat = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oScreenPixelSize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.oCaptureWidth = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureHeight = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCapturePixelFormat = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCapturePixelSize = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureEncodingType = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oScreenOrientation = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        //added for head unit reducing portrait/landscape conversion
        mScreenHeader.oScreenDirect = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.oCaptureDisplayCount = Utilities.byteArrayToInt(buf, temp);
        temp += 4;

        mScreenHeader.oCaptureWidth0 = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureHeight0 = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureWidth1 = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureHeight1 = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureWidth2 = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureHeight2 = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureWidth3 = Utilities.byteArrayToInt(buf, temp);
        temp += 4;
        mScreenHeader.oCaptureHeight3 = Utilities.byteArrayToInt(buf, temp);

        return mScreenHeader;
    }

    /**
     * Rotation in degrees, from the display rotation or from the last RGB565 frame, whichever came
     * later.
     */
    public int getSensorOrientation() {
        return sensorOrientation;
    }

    /**
     * Plain width/height pair used for the whArray lookup and the results of resetTargetWH.
     */
    private static class WH {
        int width;
        int height;

        public WH(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "WH [width=" + width + ", height=" + height + "]";
        }
    }

    /**
     * Array plus the count of valid bytes at its start; the array may be longer than length, as
     * with appendBytes.
     */
    class Buffer {
        byte[] bytes;
        int length;

        public Buffer(byte[] bytes, int length) {
            this.bytes = bytes;
            this.length = length;
        }
    }
}
