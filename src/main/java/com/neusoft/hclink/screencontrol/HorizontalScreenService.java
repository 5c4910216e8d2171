/*
 * Keeps a started foreground service with a notification and, on each start command, attaches an
 * invisible 100 by 100 overlay window whose layout params carry a requested screen orientation, so
 * the display follows that orientation while the window is shown. onCreate posts the notification
 * once. Each onStartCommand first removes any window it added earlier, then builds a CustomLayout
 * from the intent's orientation extra, picks a window type from build.prop keys and the SDK level,
 * and adds a new View. onStartCommand and onDestroy share the WindowManager and the current View,
 * and onDestroy removes both the View and the notification.
 */
package com.neusoft.hclink.screencontrol;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.hclink.aoa.HCLinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Description: 处理屏幕横竖屏的Service
 */
public class HorizontalScreenService extends Service {

    private static final String TAG = "HorizontalScreenService";

    /**
     * System property keys looked up in build.prop. If any KEY_MIUI_* key is present the overlay
     * gets TYPE_SYSTEM_OVERLAY, and the KEY_OPPO_* keys are checked only when all three are
     * absent.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    private static final String KEY_OPPO_REGION = "persist.sys.oppo.region";
    private static final String KEY_OPPO_VERSION_OPPOROM = "ro.build.version.opporom";
    private static final String KEY_OPPO_THEME_VERSION = "ro.oppo.theme.version";

    /**
     * Both are set on each start command and reused by onDestroy; view is the window this service
     * has added, or null when none is attached.
     */
    private WindowManager localWindowManager;
    private View view;

    /**
     * Layout params for the overlay: a 100 by 100 translucent window at the top edge whose
     * screenOrientation value asks the system to rotate the display. The type and flags set here
     * are only defaults: onStartCommand replaces flags in both paths that add the window, and
     * replaces the type on SDK 26 and above.
     */
    public class CustomLayout extends WindowManager.LayoutParams {
        public CustomLayout(int screenOrientation) {
            super(100, 100, WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            this.gravity = Gravity.TOP;
            HCLinkLog.i(TAG, "screenOrientation==" + screenOrientation);
            this.screenOrientation = screenOrientation;
        }
    }

    /**
     * Returns null, so the service can only be started, not bound, and orientation requests arrive
     * as start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        HCLinkLog.i(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HCLinkLog.i(TAG, "onCreate");

        // Falls back to an empty Intent when the package has no launcher entry, so a PendingIntent
        // can still be built for the notification.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                launchIntent != null ? launchIntent : new Intent(), 0);

        Notification notification = null;
        // From SDK 26 a notification must name a channel, so the channel is created before the
        // notification that refers to it by HCLink.CHANNEL_ONE_ID.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(HCLink.CHANNEL_ONE_ID, HCLink.CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(this).setContentTitle("萌驾")
                    .setContentText("正在镜像至车机").setWhen(System.currentTimeMillis())
                    .setSmallIcon(getDrawableId(this, "qdrive_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            getDrawableId(this, "qdrive_icon")))
                    .setContentIntent(contentIntent)
                    .setChannelId(HCLink.CHANNEL_ONE_ID)
                    .getNotification();
        } else {
            notification = new NotificationCompat.Builder(this).setContentTitle("萌驾")
                    .setContentText("正在镜像至车机").setWhen(System.currentTimeMillis())
                    .setSmallIcon(getDrawableId(this, "qdrive_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            getDrawableId(this, "qdrive_icon")))
                    .setContentIntent(contentIntent).build();
        }
        // Promotes the service to the foreground under HCLink.notificationId; onDestroy removes
        // this notification with stopForeground(true).
        startForeground(HCLink.notificationId, notification);
    }

    /**
     * Looks the name up among this package's mipmap resources; getIdentifier returns 0 when no
     * such resource exists.
     */
    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "mipmap", context.getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HCLinkLog.i(TAG, "onStartCommand");
        // A missing extra is treated as Landscape. An unknown value leaves mLayout null, so the
        // call only removes the previous window: for example, orientation "Reverse" clears the
        // overlay without adding a new one.
        String orient = intent.getStringExtra("orientation");
        HCLinkLog.i(TAG, "orient===" + orient);
        localWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        // The previous window is removed before anything else, so repeated start commands never
        // stack overlays; removeViewImmediate detaches it synchronously.
        if (view != null) {
            localWindowManager.removeViewImmediate(view);
            HCLinkLog.i(TAG, "removeViewImmediate==" + view);
            view = null;
        }
        if (orient == null) {
            orient = "Landscape";
        }

        CustomLayout mLayout = null;
        // Portrait passes the raw value 1, while Landscape and ScreenOn use the ActivityInfo
        // constants; ScreenOn requests SCREEN_ORIENTATION_UNSPECIFIED.
        if ("Portrait".equals(orient)) {
            mLayout = new CustomLayout(1);
            HCLinkLog.i(TAG, "i==" + orient);

        } else if ("Landscape".equals(orient)) {
            mLayout = new CustomLayout(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            HCLinkLog.i(TAG, "i==" + orient);

        } else if ("ScreenOn".equals(orient)) {
            mLayout = new CustomLayout(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            HCLinkLog.i(TAG, "i==" + orient);
        }
        if (null != mLayout) {
            // If build.prop cannot be opened or parsed, the exception is caught below and the type
            // stays TYPE_TOAST.
            try {
                //通过直接读取build.prop来判断是否为miui或OPPO
                Properties properties = new Properties();
                FileInputStream propStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                try {
                    properties.load(propStream);
                } finally {
                    propStream.close();
                }
                // When all three KEY_MIUI_* keys are absent, any one KEY_OPPO_* key selects
                // TYPE_PHONE; with none of them, TYPE_TOAST stays.
                if (properties.getProperty(KEY_MIUI_VERSION_CODE, null) == null &&
                        properties.getProperty(KEY_MIUI_VERSION_NAME, null) == null &&
                        properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null) {
                    if (properties.getProperty(KEY_OPPO_REGION, null) != null ||
                            properties.getProperty(KEY_OPPO_VERSION_OPPOROM, null) != null ||
                            properties.getProperty(KEY_OPPO_THEME_VERSION, null) != null) {
                        HCLinkLog.i(TAG, "is OPPO !!!");
                        mLayout.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    HCLinkLog.i(TAG, "is MI !!!");
                    mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //8.0及以上需要悬浮窗权限
            if (Build.VERSION.SDK_INT >= 26) {
                // On SDK 26 and above the build.prop choice is discarded for
                // TYPE_APPLICATION_OVERLAY, and the window is added only when overlay permission
                // has been granted. Without that permission this call adds nothing and view stays
                // null.
                HCLinkLog.e(TAG, "Build.VERSION.SDK_INT >= 26" + Build.VERSION.SDK_INT);
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    view = new View(this);
                    // flags is replaced, not OR-ed, so only FLAG_NOT_FOCUSABLE remains of the
                    // constructor's flag set.
                    mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    localWindowManager.addView(view, mLayout);
                }
            } else {
                HCLinkLog.e(TAG, "Build.VERSION.SDK_INT < 26" + Build.VERSION.SDK_INT);
                // Below SDK 26 the window is added without a permission check, using whichever
                // type the build.prop probe chose. FLAG_NOT_TOUCH_MODAL lets touches outside the
                // small window reach the windows behind it.
                view = new View(this);
                mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                localWindowManager.addView(view, mLayout);
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until another start command arrives, so the overlay is not restored on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HCLinkLog.i(TAG, "onDestroy");
        // The null check covers cases where no window was ever added, such as a denied overlay
        // permission. Keep-screen-on is cleared before the view is detached.
        if (view != null) {
            view.setKeepScreenOn(false);
            localWindowManager.removeViewImmediate(view);
            HCLinkLog.i(TAG, "removeViewImmediate==" + view);
            view = null;
        }

        HCLinkLog.i(TAG, "onDestroy remove view");
        // Removes the foreground notification posted in onCreate.
        stopForeground(true);
    }
}
