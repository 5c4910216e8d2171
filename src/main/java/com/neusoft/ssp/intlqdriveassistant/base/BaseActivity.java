/*
 * Base for the app's screens. On creation it sets a translucent status bar, records the UI
 * language and registers a receiver for "exitapp" and "actionupdate" broadcasts. "exitapp" shuts
 * down the connection and the process, and "actionupdate" opens ActLLSJ. Static flags are shared
 * across every live screen: isExit ends the process on the next resume, and upgradeOpened keeps
 * ActLLSJ from opening twice until it is destroyed. The class also offers usage-access prompt
 * dialogs, animated navigation and back handling that, on ActMain, either sends the task to the
 * background or exits after a double press.
 */
package com.neusoft.ssp.intlqdriveassistant.base;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.intlqdriveassistant.ActMain;
import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.activity.ActLLSJ;
import com.neusoft.ssp.intlqdriveassistant.activity.ConnectActivity;
import com.neusoft.ssp.intlqdriveassistant.activity.UpgradeActivity;
import com.neusoft.ssp.intlqdriveassistant.receiver.NetBroadcastReceiver;
import com.neusoft.ssp.intlqdriveassistant.service.QdriveConnService;
import com.neusoft.ssp.intlqdriveassistant.widget.MyDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Time of the last back press on ActMain, used for the 2-second double-press exit.
     */
    private long mExitTime;
    public static boolean isExit = false;
    private BroadcastReceiver receiver;
    private MyDialog myDialog;
    /**
     * Language at creation; onResume compares it to the current one.
     */
    private String localeLanguage;
    public static boolean isLink = false;
    public static NetBroadcastReceiver.NetEvevt evevt = null;

    /**
     * Per instance: stops this screen from opening ActLLSJ a second time.
     */
    public boolean created=false;
    private static boolean upgradeOpened = false;

    @Override
    protected void onResume() {
        super.onResume();

        // When the language has changed since onCreate, whichever dialog was last built is shown
        // again, if there is one.
        if (!localeLanguage.equals(getResources().getConfiguration().locale.getLanguage())) {
            if (myDialog != null) {
                myDialog.showDialog();
            }
        }
        // The screen is finished before the process is killed; System.exit follows as a second way
        // to end the process.
        if (BaseActivity.isExit) {
            CrashReport.postCatchedException(new Throwable("BASEACTIVITY_EXITAPP"));
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 is the first level that has FLAG_TRANSLUCENT_STATUS.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every received action is reported to crash reporting before the branch.
                CrashReport.postCatchedException(new Throwable("BASE135_EXITAPP" + intent.getAction()));
                // Closes the connection screen, stops ActMain's voice control and uninitialises
                // the connection, passing false; the back-press exit below passes true. Then the
                // process is killed.
                if (intent.getAction().equals("exitapp")) {

                    Log.e("yby", "BaseActivity---EXIT_APP收到断连退出广播");
                    CrashReport.postCatchedException(new Throwable("BASE135_EXITAPP"));
                    if (ConnectActivity.ma != null) {
                        ConnectActivity.ma.finish();

                    }

                    if (ActMain.ma != null) {
                        ActMain.ma.setvicecontrolexit();
                    }
                    if (MApplication.getInstance() != null) {
                        MApplication.getInstance().uninitConn(false);
                    }

                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    // Any other action, here "actionupdate", opens ActLLSJ after one second. The
                    // static upgradeOpened flag limits this to once across all activity instances
                    // until that screen is destroyed.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {

                            // Both flags are checked when the delayed task runs, so a second
                            // broadcast within the second is still caught.
                            if (!created && !upgradeOpened) {
                                created=true;
                                upgradeOpened=true;
                                Intent intent = new Intent(BaseActivity.this, ActLLSJ.class);
                                startActivity(intent);
                            }
                        }
                    }, 1000);

                    return;
                }
            }
        };
        // Each activity instance registers its own receiver, so one broadcast reaches every live
        // screen. It is unregistered in onDestroy. Only senders holding the app's signature
        // permission (the app itself) reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("actionupdate");
        filter.addAction("exitapp");
        registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        // Read after registration and before any onResume, which compares against it.
        localeLanguage = getResources().getConfiguration().locale.getLanguage();

    }

//获取需要开启查看权限得开关的界面
    private boolean isNoOption()
    {
        // The usage-access settings action exists only from API 21. Returns true when some
        // activity can handle that settings screen.
        if (android.os.Build.VERSION.SDK_INT < 21) return false;
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
  //获取权限已经开启得界面
    private boolean isNoSwitch()
    {

        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        if (android.os.Build.VERSION.SDK_INT < 21) return false;
        // Begin time 0 asks for all recorded usage; a null or empty result is taken as usage
        // access not granted.
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, 0, ts);

        if (queryUsageStats == null || queryUsageStats.isEmpty())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Prompts only when the settings screen exists and usage stats come back empty. checkAndShow
     * below prompts whenever the screen exists.
     */
    protected void checkAndShowCommon() {
        if (isNoOption()&&!isNoSwitch())
        {
            if (myDialog != null) {
                // The previous dialog is dismissed before the field is replaced, so it cannot stay
                // on screen with no reference left.
                myDialog.dismiss();
            }
            myDialog = new MyDialog.MyDialogBuilder(this).setContextText(R.string.qingkaiqichakan)

                    .setLeftButton(R.string.dakai, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(intent);
                            myDialog.dismiss();
                        }
                    })
                    .setrightButton(R.string.quxiao, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    })
                    .create();
            myDialog.show();
        }

    }

    /**
     * Same dialog as checkAndShowCommon, but shown without checking whether access is already
     * granted.
     */
    protected void checkAndShow() {
        if (isNoOption()) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            myDialog = new MyDialog.MyDialogBuilder(this).setContextText(R.string.qingkaiqichakan)

                    .setLeftButton(R.string.dakai, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(intent);
                            myDialog.dismiss();
                        }
                    })
                    .setrightButton(R.string.quxiao, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    })
                    .create();
            myDialog.show();
        }
    }

    public void finishByAnim() {
        finish();
        // Called right after finish so the exit uses the slide-out animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void showShortToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // With fragment back-stack entries present, nothing happens here; super is not called, so
        // the stack is not popped either.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (this instanceof ActMain) {
                // While USB-connected, ActMain goes to the background instead of exiting, and the
                // press is passed to the connection screen. Its exceptions are reported, not
                // thrown.
                if (AssisApi.usbConnectFlag) {
                    moveTaskToBack(true);
                    if (ConnectActivity.ma != null) {
                        try {
                            ConnectActivity.ma.onBackPressed();
                        } catch (Exception e) {
                            CrashReport.postCatchedException(new Throwable("ONBACKPRESS" + e.toString()));
                        }
                    }
                } else {
                    // Example: a press at t=0 shows the toast and sets mExitTime=0. A press at
                    // t=1500 exits; a press at t=2500 would show the toast again and reset the
                    // time.
                    if (System.currentTimeMillis() - mExitTime > 2000) {
                        // For Arabic, the app name is appended to the toast text.
                        if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                            Toast.makeText(this, this.getResources().getString(R.string.zaianyicituichumengjia) + " Qdrive ", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.zaianyicituichumengjia, Toast.LENGTH_SHORT).show();
                        }

                        mExitTime = System.currentTimeMillis();
                    } else {
                        // Stops the connection service and uninitialises the connection before
                        // killing the process.
                        Intent intentservice = new Intent(this, QdriveConnService.class);
                        stopService(intentservice);
                        if (MApplication.getInstance() != null) {
                            MApplication.getInstance().uninitConn(true);
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);

                    }
                }

            } else if (this instanceof UpgradeActivity) {
                // Cancels the upgrade. If a type-1 download is running and the phone package needs
                // no update, the folder built from the car factory, car type and download type is
                // deleted.
                if (UpgradeActivity.instance != null) {
                    Log.e("guo", "按下UpgradeActivity返回键UpgradeActivity不为空");
                    UpgradeActivity.instance.cancel();
                    if (UpgradeActivity.isOnLoading) {
                        Log.e("guo", "按下UpgradeActivity返回键UpgradeActivity为isNotDownLoadOK");
                        if (UpgradeActivity.mDownLoadType == 1) {
                            if (!UpgradeActivity.phonePackage.getNeedUpdate()) {
                                Log.e("guo", "按下UpgradeActivity返回键UpgradeActivity删除车机包文件夹");
                                UpgradeActivity.instance.DeleteFolder(UpgradeActivity.instance.generatePath(UpgradeActivity.phonePackage.getCarFactory(), UpgradeActivity.phonePackage.getCarType(), UpgradeActivity.mDownLoadType));
                            }
                        }
                    }
                }
                finishByAnim();

            } else {
                finishByAnim();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        // Clears the shared flag so a later "actionupdate" can open ActLLSJ again.
        if (this instanceof ActLLSJ) {
            upgradeOpened = false;
        }
        Log.e("yby", "destory baseactivity");

    }
}
