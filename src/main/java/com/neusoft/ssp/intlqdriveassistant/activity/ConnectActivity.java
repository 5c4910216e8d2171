/*
 * Runs the entry screen for a USB accessory link: it restores two link settings from the cache,
 * sends any other kind of launch to ActSplash, and asks for storage permissions before bringing up
 * ActMain. Once permission is granted, the inner MyThread copies four helper files into an
 * external cache folder and keeps a key==md5 record of them. It sets isAdbCopy when it copied
 * anything or when the files under /data/local/tmp no longer match that record, then calls
 * QDLinkonCreate. Lifecycle callbacks pass through to the base class's QDLink hooks, and an
 * exit_app broadcast ends the whole process.
 */
package com.neusoft.ssp.intlqdriveassistant.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.ssp.intlqdriveassistant.ActMain;
import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.manager.AdbCopyBean;
import com.neusoft.ssp.intlqdriveassistant.manager.AdbCopyUtils;
import com.neusoft.ssp.intlqdriveassistant.util.ACache;
import com.neusoft.ssp.intlqdriveassistant.util.MD5Generator;
import com.neusoft.ssp.intlqdriveassistant.util.PermissionUtil;
import com.neusoft.ssp.intlqdriveassistant.widget.MConstants;
import com.neusoft.ssp.intlqdriveassistant.widget.MyDialog;
import com.neusoft.ssp.qdrive.QD_H264MirrorActivity;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectActivity extends QD_H264MirrorActivity {

    /**
     * Set by MyThread before it calls QDLinkonCreate. It is true after a first-run copy, after any
     * recopy, or when /data/local/tmp differs from the record. It is false when nothing changed or
     * on API level 30 and above.
     */
    public static boolean isAdbCopy = false;
    /**
     * Folder in the external cache dir that holds the copied helper files and the MD5 record;
     * MyThread assigns it each time it runs.
     */
    public static String filePath = "";
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still points to this instance.
     */
    public static ConnectActivity ma;
    private BroadcastReceiver BaseReceiver;
    /**
     * Set by onActivityResult for request code 123; from then on every onResume brings ActMain
     * forward again.
     */
    private boolean resulted = false;
    /**
     * Target names for the four helper files: findpids, omsm_check, oms_monitor and ooomserver.
     * The _pie and _4x names are the source variants chosen by SDK level, and the last two sources
     * take the SDK number as a suffix.
     */
    private static final String FINDPIDS = "findpids";
    private static final String OMSM_CHECK = "omsm_check";
    private static final String FINDPIDS_PIE = "findpids_pie";
    private static final String OMSM_CHECK_PIE = "omsm_check_pie";
    private static final String FINDPIDS_4X = "findpids_4x";
    private static final String OMSM_CHECK_4X = "omsm_check_4x";
    private static final String ADBCOPY = "adbcopy";
    /**
     * Record file in the adbcopy folder, one "key==md5" line per helper file.
     */
    private static final String adb_md5_value = "adb_md5_value.txt";
    private static final String OMS_MONITOR = "oms_monitor";
    private static final String OOOMSERVER = "ooomserver";
    /**
     * Record parsed from adb_md5_value.txt, keyed by target name; it is rebuilt on each MyThread
     * run.
     */
    private Map<String, String> hashMap = null;
    /**
     * New hashes in fixed order: findpids, omsm_check, oms_monitor, ooomserver. The check against
     * /data/local/tmp reads them by index 0 to 3, so this order must be kept.
     */
    private List<AdbCopyBean> listMd5 = null;

    @Override
    protected void applicationInitConn() {
        super.applicationInitConn();
        QD_LogUtil.i("yby LinkActivity applicationInitConn");
        if (MApplication.getInstance() != null)
            MApplication.getInstance().initConn();
    }

    @Override
    protected void startMainActivity(int ret) {
        QD_LogUtil.i("yby LinkActivity startMainActivity ret==" + ret);

        //启动主界面
        Intent mainIntent = new Intent(this, ActMain.class);
        // REORDER_TO_FRONT brings an existing ActMain to the front instead of stacking a second
        // one; ret is passed as the "result" extra.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainIntent.setAction("ACTION_UPGRADERET_START_MAINA");
        mainIntent.putExtra("result", ret);
        startActivity(mainIntent);
    }

    @Override
    protected void destoryLinkActivity() {
        super.destoryLinkActivity();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        QD_LogUtil.i("yby LinkActivity onSaveInstanceState !!!!!!!!!!!!!!!!!!!!!");
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QD_LogUtil.i("yby LinkActivity onCreate 1");
        try {
            // Restores HCLink.integratorServer and controlAndroidVersion from the cache. A missing
            // key is seeded with the current static value. A value that fails parseInt, such as
            // "abc", jumps to the catch, which sets the pair to 2 and 28.
            MConstants.aCache = ACache.get(this);
            if (MConstants.aCache != null) {
                String integratorServerValue = MConstants.aCache.getAsString("IntegratorServer");
                String controlAndroidVersionValue = MConstants.aCache.getAsString("ControlAndroidVersion");
                if (integratorServerValue != null) {
                    HCLink.integratorServer = Integer.parseInt(integratorServerValue);
                } else {
                    MConstants.aCache.put("IntegratorServer", String.valueOf(HCLink.integratorServer));
                }
                if (controlAndroidVersionValue != null) {
                    HCLink.controlAndroidVersion = Integer.parseInt(controlAndroidVersionValue);
                } else {
                    MConstants.aCache.put("ControlAndroidVersion", String.valueOf(HCLink.controlAndroidVersion));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HCLink.integratorServer = 2;
            HCLink.controlAndroidVersion = 28;
        }

        // From API level 28 up this overrides whatever the cache held; the forced value is not
        // written back, so the cache can still hold another number.
        if (Build.VERSION.SDK_INT >= 28) {
            HCLink.integratorServer = 2;
        }


        // Sends a handled throwable to the crash reporter as a trace that onCreate ran.
        CrashReport.postCatchedException(new Throwable("yby LinkActivity onCreate 1"));
        Build.DEVICE.equals("TEST");
        ma = this;

        MApplication.tempCount = 0;
        // 非USB配件启动时转到启动页
        if (!(UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(getIntent().getAction()) || "ACTION_SURPPORT_START_USBA".equals(getIntent().getAction()))) {
            Intent intent = new Intent(this, ActSplash.class);
            startActivity(intent);
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_app");
        BaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // exit_app is the only action in the filter. It finishes this screen and then
                // kills the process, so code after killProcess is not expected to run.
                switch (action) {
                    case "exit_app":
                        CrashReport.postCatchedException(new Throwable("EXITAPP"));
                        ConnectActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                        System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
                        break;
                }
            }
        };
        registerReceiver(BaseReceiver, filter);

        // 判断SD卡权限
        PermissionUtil.requestPermission(new RxPermissions(this), new PermissionUtil.PermissionListener() {
            @Override
            public void okOnclick() {
                MApplication.getInstance().islink = true;
                // Marks the link as active on the application and brings ActMain up while MyThread
                // copies and checks files in the background.
                startActivity(new Intent(ConnectActivity.this, ActMain.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                MyThread adbcopyThread = new MyThread();
                adbcopyThread.start();
            }

            @Override
            public void onRefusePermission() {

                //如果SD卡无读写权限
                new MyDialog.MyDialogBuilder(ConnectActivity.this)
                        .setContextText(R.string.qingzaixitongshezhizhongshouyu)
                        .setLeftButton(R.string.queding, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //退出程序
                                finish();
                                // Ends the process right after finish(), so no further lifecycle
                                // work is counted on.
                                System.exit(0);
                            }
                        }).create().show();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QD_LogUtil.i("yby LinkActivity onCreate 2");

    }

    // 在子线程中拷贝adb文件并校验MD5，完成后启动连接
    class MyThread extends Thread {

        /**
         * Runs off the main thread. It picks the first-run copy branch or the compare branch by
         * whether the record file exists, and does no copying on API level 30 and above. Every
         * branch ends by calling QDLinkonCreate from this worker thread.
         */
        @Override
        public void run() {
            super.run();
            // Reset so a flag left over from an earlier run does not leak into this one.
            isAdbCopy = false;
            // 初始化文件存放路径
            filePath = getExternalCacheDir() + File.separator + ADBCOPY;
            String filePathName = getExternalCacheDir() + File.separator + ADBCOPY + File.separator + adb_md5_value;
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            // Fresh containers each run, so entries from a previous run cannot shift the indexes
            // that listMd5 relies on.
            hashMap = new HashMap<>();
            listMd5 = new ArrayList<>();
            // 存放手机的文件路径
            String filePathFindpids = "/data/local/tmp/" + FINDPIDS;
            String filePathOmsm = "/data/local/tmp/" + OMSM_CHECK;
            String filePathOms_monitor = "/data/local/tmp/" + OMS_MONITOR;
            String filePathOoomserver = "/data/local/tmp/" + OOOMSERVER;
            if (sdkInt < 30) {
                File adb_md5_valueFile = new File(filePath + File.separator + adb_md5_value);

                // With no record, all four files are copied and hashed, and the record is written
                // from those hashes.
                if (!adb_md5_valueFile.exists()) {
                    AdbCopyBean adbCopyBeanfindpids = new AdbCopyBean();
                    AdbCopyBean adbCopyBeanomsmcheck = new AdbCopyBean();
                    AdbCopyBean adbCopyBeanomsmmonitor = new AdbCopyBean();
                    AdbCopyBean adbCopyBeanomsmooomserver = new AdbCopyBean();
                    //第一次运行没有文件存在，直接拷贝
                    String md5Findpids = "";
                    String md5OmsmCheck = "";
                    String md5Olsmmonitor = "";
                    String md5Ooomserver = "";
                    // Above API level 20 the _pie sources are used, otherwise the _4x ones. Both
                    // are copied under the same target names, so later code never needs to know
                    // which variant was used.
                    if (sdkInt > 20) {
                        AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, FINDPIDS_PIE, FINDPIDS, filePath);
                        AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OMSM_CHECK_PIE, OMSM_CHECK, filePath);
                    } else {
                        AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, FINDPIDS_4X, FINDPIDS, filePath);
                        AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OMSM_CHECK_4X, OMSM_CHECK, filePath);
                    }
                    // 全版本拷贝oms_monitor
                    AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OMS_MONITOR + sdkInt, OMS_MONITOR, filePath);
                    AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OOOMSERVER + sdkInt, OOOMSERVER, filePath);
                    try {
                        // A failed hash leaves "" as the value, which is written as a line like
                        // "findpids==". On the next run that line splits to one element and is
                        // skipped, so the key is missing and that file gets copied again.
                        md5Findpids = MD5Generator.getMD5EncryptedFile(filePath + File.separator + FINDPIDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adbCopyBeanfindpids.setKey(FINDPIDS);
                    adbCopyBeanfindpids.setMd5Value(md5Findpids);
                    listMd5.add(adbCopyBeanfindpids);
                    try {
                        md5OmsmCheck = MD5Generator.getMD5EncryptedFile(filePath + File.separator + OMSM_CHECK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adbCopyBeanomsmcheck.setKey(OMSM_CHECK);
                    adbCopyBeanomsmcheck.setMd5Value(md5OmsmCheck);
                    listMd5.add(adbCopyBeanomsmcheck);
                    try {
                        md5Olsmmonitor = MD5Generator.getMD5EncryptedFile(filePath + File.separator + OMS_MONITOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adbCopyBeanomsmmonitor.setKey(OMS_MONITOR);
                    adbCopyBeanomsmmonitor.setMd5Value(md5Olsmmonitor);
                    listMd5.add(adbCopyBeanomsmmonitor);
                    try {
                        md5Ooomserver = MD5Generator.getMD5EncryptedFile(filePath + File.separator + OOOMSERVER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adbCopyBeanomsmooomserver.setKey(OOOMSERVER);
                    adbCopyBeanomsmooomserver.setMd5Value(md5Ooomserver);
                    listMd5.add(adbCopyBeanomsmooomserver);
                    // 将adb_md5_value.txt文件导出
                    String context = "";
                    // Builds the record text in listMd5 order, one "key==md5" line each.
                    for (int i = 0; i < listMd5.size(); i++) {
                        context += listMd5.get(i).getKey() + "==" + listMd5.get(i).getMd5Value() + "\n";
                    }
                    AdbCopyUtils.writeFileToSDCard(context.getBytes(), ADBCOPY, adb_md5_value, false, true, ConnectActivity.this);
                    // A first run always counts as a copy, whatever the hashes came out as.
                    isAdbCopy = true;
                    Log.e("logfilewang", "no files isAdbCopy:" + isAdbCopy);

                } else {
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(adb_md5_valueFile);
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                        BufferedReader bufReader = new BufferedReader(inputStreamReader);
                        String columnDataMd5 = null;
                        while ((columnDataMd5 = bufReader.readLine()) != null) {
                            // split drops trailing empty strings, so "findpids==abc" gives two
                            // parts and is stored, while "findpids==" gives one part and is
                            // ignored.
                            String[] strs = columnDataMd5.split("==");
                            if (strs != null && strs.length == 2) {
                                Log.e("logfilewang", "strs[0]:" + strs[0] + "====" + "strs[1]:" + strs[1]);
                                hashMap.put(strs[0], strs[1]);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String md5Findpids = "";
                    String md5OmsmCheck = "";
                    String md5Olsmmonitor = "";
                    String md5Ooomserver = "";
                    // These hashes come from the source names, not from the copies in filePath.
                    // They are compared with the recorded values, so a change in a source makes
                    // the matching file get copied again.
                    if (sdkInt > 20) {
                        try {
                            md5Findpids = MD5Generator.getMD5EncryptedFile(ConnectActivity.this, FINDPIDS_PIE);
                            md5OmsmCheck = MD5Generator.getMD5EncryptedFile(ConnectActivity.this, OMSM_CHECK_PIE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            md5Findpids = MD5Generator.getMD5EncryptedFile(ConnectActivity.this, FINDPIDS_4X);
                            md5OmsmCheck = MD5Generator.getMD5EncryptedFile(ConnectActivity.this, OMSM_CHECK_4X);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 全版本oms_monitor
                    try {
                        md5Olsmmonitor = MD5Generator.getMD5EncryptedFile(ConnectActivity.this, OMS_MONITOR + sdkInt);
                        md5Ooomserver = MD5Generator.getMD5EncryptedFile(ConnectActivity.this, OOOMSERVER + sdkInt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdbCopyBean adbCopyBeanfindpids = new AdbCopyBean();
                    AdbCopyBean adbCopyBeanomsmcheck = new AdbCopyBean();
                    AdbCopyBean adbCopyBeanomsmmonitor = new AdbCopyBean();
                    AdbCopyBean adbCopyBeanomsmooomserver = new AdbCopyBean();
                    // If the record file exists but no line parsed, every key misses, so all files
                    // are copied again, the record is rewritten and isAdbCopy is set.
                    if (hashMap != null) {
                        boolean isFindpidsSame = false;
                        boolean isOmsmCheckSame = false;
                        boolean isOlsmmonitorSame = false;
                        boolean isOoomserverSame = false;

                        if (md5Findpids.equals(hashMap.get(FINDPIDS))) {
                            isFindpidsSame = true;
                        } else {
                            if (sdkInt > 20) {
                                AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, FINDPIDS_PIE, FINDPIDS, filePath);
                            } else {
                                AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, FINDPIDS_4X, FINDPIDS, filePath);
                            }
                        }
                        adbCopyBeanfindpids.setKey(FINDPIDS);
                        adbCopyBeanfindpids.setMd5Value(md5Findpids);
                        listMd5.add(adbCopyBeanfindpids);
                        if (md5OmsmCheck.equals(hashMap.get(OMSM_CHECK))) {
                            isOmsmCheckSame = true;
                        } else {
                            if (sdkInt > 20) {
                                AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OMSM_CHECK_PIE, OMSM_CHECK, filePath);
                            } else {
                                AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OMSM_CHECK_4X, OMSM_CHECK, filePath);
                            }
                        }
                        adbCopyBeanomsmcheck.setKey(OMSM_CHECK);
                        adbCopyBeanomsmcheck.setMd5Value(md5OmsmCheck);
                        listMd5.add(adbCopyBeanomsmcheck);
                        // 全版本oms_monitor
                        if (md5Olsmmonitor.equals(hashMap.get(OMS_MONITOR))) {
                            isOlsmmonitorSame = true;
                        } else {
                            AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OMS_MONITOR + sdkInt, OMS_MONITOR, filePath);
                        }
                        adbCopyBeanomsmmonitor.setKey(OMS_MONITOR);
                        adbCopyBeanomsmmonitor.setMd5Value(md5Olsmmonitor);
                        listMd5.add(adbCopyBeanomsmmonitor);
                        // 全版本ooomserver
                        if (md5Ooomserver.equals(hashMap.get(OOOMSERVER))) {
                            isOoomserverSame = true;
                        } else {
                            AdbCopyUtils.copyFileToSDcard(ConnectActivity.this, OOOMSERVER + sdkInt, OOOMSERVER, filePath);
                        }
                        adbCopyBeanomsmooomserver.setKey(OOOMSERVER);
                        adbCopyBeanomsmooomserver.setMd5Value(md5Ooomserver);
                        listMd5.add(adbCopyBeanomsmooomserver);
                        //全部通过代表不需要更新
                        if (isFindpidsSame && isOmsmCheckSame && isOlsmmonitorSame && isOoomserverSame) {
                            Log.e("logfilewang", "不需要更新");
                            try {
                                // Indexes 0 to 3 match the add order above: findpids, omsm_check,
                                // oms_monitor, ooomserver.
                                if (listMd5.get(0).getMd5Value().equals(MD5Generator.getMD5EncryptedFile(filePathFindpids))
                                        && listMd5.get(1).getMd5Value().equals(MD5Generator.getMD5EncryptedFile(filePathOmsm))
                                        && listMd5.get(2).getMd5Value().equals(MD5Generator.getMD5EncryptedFile(filePathOms_monitor))
                                        && listMd5.get(3).getMd5Value().equals(MD5Generator.getMD5EncryptedFile(filePathOoomserver))) {
                                    isAdbCopy = false;
                                } else {
                                    isAdbCopy = true;
                                }
                                Log.e("logfilewang", "sdcard phone no change equals /data/local/tmp isAdbCopy:" + isAdbCopy);
                            } catch (Exception e) {
                                //代表读取/data/local/tmp出现问题了，需要拷贝文件
                                Log.e("logfilewang", "exception iscopy:" + e.toString() + ",isAdbCopy:" + isAdbCopy);
                                // A missing or unreadable file under /data/local/tmp throws out of
                                // the hash call, and it is treated the same as a mismatch.
                                isAdbCopy = true;
                            }
                        } else {
                            Log.e("logfilewang", "需要更新");
                            // At least one file changed, so the whole record is rewritten with the
                            // new hashes and the change is flagged.
                            String context = "";
                            for (int i = 0; i < listMd5.size(); i++) {
                                context += listMd5.get(i).getKey() + "==" + listMd5.get(i).getMd5Value() + "\n";
                            }
                            AdbCopyUtils.writeFileToSDCard(context.getBytes(), ADBCOPY, adb_md5_value, false, true, ConnectActivity.this);
                            isAdbCopy = true;
                            Log.e("logfilewang", "sdcard change isAdbCopy:" + isAdbCopy);
                        }
                    }

                }
            } else {
                Log.e("logfilewang", "android 9.0或者更好版本 等待支持中...");
                isAdbCopy = false;
            }
            // Runs after the flag is settled in every branch, including the API level 30 and above
            // branch that copied nothing.
            QDLinkonCreate();
        }
    }

    @Override
    protected void onDestroy() {
        QD_LogUtil.i("yby LinkActivity onDestroy");
        super.onDestroy();

        Log.e("link", "conact onDestroy");

        QD_LogUtil.i("MainActivity onDestroy");
        // Null when onCreate sent the launch to ActSplash, because the receiver is registered only
        // after that check.
        if (BaseReceiver != null) {
            unregisterReceiver(BaseReceiver);
        }
        // Clears the static handle only if it still points to this instance, so a newer
        // ConnectActivity stays in place.
        if (ma == this) {
            ma = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        QD_LogUtil.i("yby LinkActivity onResume");
        CrashReport.postCatchedException(new Throwable("yby LinkActivity onResume"));
        // Hands the resume on to the mirror base class; once request 123 has returned, every later
        // resume also brings ActMain forward.
        QDLinkonResume();

        if (resulted) {
            startActivity(new Intent(this, ActMain.class));
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        QD_LogUtil.i("ConnectActivity onActivityResult");

        Log.e("link", "conact onActivityResult");
        // Only request code 123 sets the flag; every result, whatever its code, is still passed to
        // QDLinkonActivityResult with the toast text.
        if (requestCode == 123) {
            resulted = true;
        }
        QDLinkonActivityResult(requestCode, resultCode, result, this.getResources().getString(R.string.strToast));


    }

    @Override
    public void onStartMirror() {
        super.onStartMirror();
    }

    @Override
    public void onStopMirror() {
        super.onStopMirror();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QD_LogUtil.i("ConnectActivity onNewIntent");
        // Passes a new intent on the reused instance to the base class; onCreate's launch check is
        // not run again for it.
        QDLinkonNewIntent(intent);

        Log.e("link", "conact onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void startMainActivity(boolean ifsucess) {

    }
}
