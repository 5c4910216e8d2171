/*
 * Polls a remote switch through DownLoadApi.getDisableValue every five seconds to decide whether
 * the app may keep running. The polling runs on requestServerThread, which startServerControlTread
 * starts. Each successful result is parsed as a boolean and handled on the UI thread of the
 * BaseActivity given to getInstance. A true result broadcasts "piratedaction" if USB is connected;
 * if not, it stops the screen service and kills the process two seconds later. A false result
 * broadcasts Constant.NotPiratedACTION, and both results are copied into HCLink.serverControl and
 * AssisApi.serverControl.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.downloadfile.DownLoadApi;
import com.neusoft.ssp.downloadfile.DownLoadListener;
import com.neusoft.ssp.downloadfile.bean.FirstJsonBean;
import com.neusoft.ssp.intlqdriveassistant.Constant;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class ServerControlUtil {

    private static ServerControlUtil instance;
    /**
     * Static, so it is shared across instances and set by the most recent constructor call. The
     * poll callbacks read it when they run.
     */
    private static BaseActivity context;
    public DownLoadApi downLoadApi;
    /**
     * Last parsed server answer, shared between the success callback and the UI-thread runnable it
     * posts.
     */
    boolean serverResult = false;
    /**
     * Keeps the poll loop running. It is cleared only when a true answer arrives with no USB
     * connection, which ends the loop after its current pass.
     */
    boolean runningFlag = true;
    public XmlUtil xml;

    /**
     * Created along with the object, but it only runs after startServerControlTread. Each pass
     * sleeps 5000 ms first, so the first request goes out about five seconds after start.
     */
    Thread requestServerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            Log.i("zhang", "request=============start");
            while (runningFlag) {
                sleep(5000);
                // A new DownLoadApi is built on every pass, so it uses the current vehicle
                // constants. The request is skipped while either constant is empty.
                downLoadApi = new DownLoadApi(Constant.VEHICLEFACTORYNAME, Constant.VEHICLETYPE);
                Log.i("yby",
                        "request fac==" + Constant.VEHICLEFACTORYNAME + "  type==" + Constant.VEHICLETYPE);
                if (TextUtils.isEmpty(Constant.VEHICLEFACTORYNAME) || TextUtils.isEmpty(Constant.VEHICLETYPE)) {
                    continue;
                }
                downLoadApi.getDisableValue(new DownLoadListener() {
                    @Override
                    public void onSuccess(FirstJsonBean bean) {

                    }

                    @Override
                    public void onSuccess(String result) {

                        Log.i("yby", "request onSuccess=============" + result);
                        // Boolean.parseBoolean returns true only for "true", ignoring case. Any
                        // other text, including null, counts as allowed.
                        serverResult = Boolean.parseBoolean(result);
                        // true 不允许使用，需要退出应用 ，false，允许用
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean isNotNullActivity;
                                if (context != null) {
                                    isNotNullActivity = true;
                                } else {
                                    isNotNullActivity = false;
                                }
                                if (serverResult) {
                                    //不允许使用
                                    if (isNotNullActivity && AssisApi.usbConnectFlag) {
                                        Intent it = new Intent("piratedaction");
                                        context.sendBroadcast(it);
                                    } else if (isNotNullActivity && !AssisApi.usbConnectFlag) {
                                        // After 2 * 1000 = 2000 ms, this runnable reports the exit
                                        // to the crash reporter, stops the screen service and ends
                                        // the process.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                CrashReport
                                                        .postCatchedException(
                                                                new Throwable("SERVERCONTROL_EXITAPP")); // bugly会将这个throwable上报
                                                stopScreenService();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                exit();

                                            }
                                        }, 2 * 1000);
                                        // Stops further polling right away, before the delayed
                                        // exit runs.
                                        runningFlag = false;
                                    }
                                } else {
                                    if (isNotNullActivity ) {
                                        if(!AssisApi.usbConnectFlag){
                                        }
                                    }
                                    //允许使用
                                    Intent it = new Intent(Constant.NotPiratedACTION);
                                    context.sendBroadcast(it);
                                }
                                // Set after either branch, so other components see the latest
                                // answer; in the delayed-exit case this also happens before the
                                // process is killed.
                                HCLink.serverControl = serverResult;
                                AssisApi.serverControl = serverResult;
                                Log.i("zhang",
                                        new StringBuffer()
                                                .append("serverResult : " + serverResult + "\n")
                                                .append("ConnectFlag : " + AssisApi.usbConnectFlag + "\n")
                                                .append("UsbSuccessActivity : " + isNotNullActivity)
                                                .toString());
                            }
                        });

                    }

                    // Failures are ignored, and the loop tries again on its next pass.
                    @Override
                    public void onFailure(String message) {

                    }

                });
            }
        }
    });
    /**
     * Also opens the "is_server_allow" preferences through XmlUtil, and builds a first DownLoadApi
     * from the current constants.
     */
    private ServerControlUtil(BaseActivity context) {
        this.context = context;
        xml = new XmlUtil(context, "is_server_allow");
        downLoadApi = new DownLoadApi(Constant.VEHICLEFACTORYNAME, Constant.VEHICLETYPE);
        Log.i("yby", "ServerControlUtil fac==" + Constant.VEHICLEFACTORYNAME + "  type==" + Constant.VEHICLETYPE);
    }

    /**
     * 获取ServerControlUtil 实例
     *
     * @return
     */
    public static ServerControlUtil getInstance(BaseActivity con) {
        // Every call creates a new object with a new, unstarted thread. It replaces both the
        // shared instance and the static activity.
        instance = new ServerControlUtil(con);
        return instance;
    }


    /**
     * 停止请求线程并结束进程
     */
    public void exit() {
        Log.i("zhang", "ServerControlUtil exit");
        if (requestServerThread != null) {
            // The interrupt wakes the thread from its current sleep, but sleep swallows it, so the
            // loop itself does not stop on it.
            requestServerThread.interrupt();
        }
        requestServerThread = null;
        System.gc();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * Calling start a second time on the same Thread throws IllegalThreadStateException, so this
     * works once per instance.
     */
    public void startServerControlTread(){
        if (requestServerThread != null){
            requestServerThread.interrupt();
            requestServerThread.start();
        }
    }
    private void stopScreenService(){
        Log.v("xy", "usb unconnect stopScreenService start");
        Intent intent = new Intent();
        // Targets the service by explicit action within this app's own package.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
        context.stopService(intent);
    }

    /**
     * Swallows InterruptedException, so an interrupt cuts a sleep short but never ends the poll
     * loop.
     */
    public void sleep(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
