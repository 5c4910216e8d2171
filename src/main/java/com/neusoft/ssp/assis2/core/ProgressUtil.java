/*
 * Binds to this package's assistant service when constructed, through one static ServiceConnection
 * shared by every instance. The bound AssisStub is kept in a static field. On connect, it marks
 * AIDL as ready and registers an observer that turns socket errors into callbacks on the AssisApi
 * listeners and closes a started assistant. On service loss, it notifies the link listener and
 * tells the stub the connection failed.
 */
package com.neusoft.ssp.assis2.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.neusoft.ssp.aidl.MyAIDL;
import com.neusoft.ssp.assis2.AssisApi;

public class ProgressUtil {
	public Context thisContext;
	private Toast toast;
	private static final int MSG_CODE_SHOW_TOAST = 0;
	private static final int MSG_CODE_SET_TVP = 1;

	public ProgressUtil(Context context) {
		AssisLog.e("xy","ProgressUtil start");
		thisContext=context;
		String servicename = AssisApi.ACTION_SERVICE;
		AssisLog.e("zhang","servicename:"+servicename+":"+context);
		// setPackage limits the action Intent to this app's own package, and BIND_AUTO_CREATE
		// starts the service if it is not running.
		thisContext.bindService(new Intent(servicename).setPackage(thisContext.getPackageName()),
				serviceConnection, Context.BIND_AUTO_CREATE);
		AssisLog.e("xy", "ProgressUtil end");
	}

	/**
	 * Null until onServiceConnected runs; the disconnect path checks it before use.
	 */
	public static AssisStub assisStub=null;
	 public static ServiceConnection serviceConnection = new ServiceConnection() {
		 @Override
		 public void onServiceDisconnected(ComponentName name) {
		     AssisLog.e("xy", "dis连接 onServiceDisconnected");
            // Each notification has its own try, so an exception from the link listener still lets
            // connectFail run.
            try{
               if(AssisApi.getLinkListener() != null){
                   AssisApi.getLinkListener().disConnect();
               }
            }catch (Exception e){
                e.printStackTrace();
            }

            // 通知服务端连接失败
            try{
                if(assisStub != null) {
                    assisStub.connectFail();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


		 }

		 @Override
		 public void onServiceConnected(ComponentName name, IBinder service) {
			 AssisLog.e("xy", "连接 onServiceConnected");
		     AssisApi.aidlServiceOk = true;

             // The cast holds only when the binder is the in-process AssisStub, for which the AIDL
             // asInterface returns the local object rather than a proxy.
             assisStub = (AssisStub)MyAIDL.Stub.asInterface(service);
             assisStub.setSocketObserver(new SocketStatusObserver() {
                   @Override
                    public void notifyStatusError() {
                     AssisLog.e("xy", "连接断开xxxxxxxxxx");
                     // The Wi-Fi flag reset, connectFail and assistant close all run only when a
                     // link listener is present.
                     if(AssisApi.getLinkListener() != null) {
                         AssisLog.e("xy", "WIFI断开connectFailed");
                         AssisApi.getLinkListener().disConnect();

                         AssisApi.wifiConnectFlag = false;
                         assisStub.connectFail();

                         //退出助手
                         if(AssisApi.isAssistantStart) {
                            if(AssisApi.getAppUseListener() != null) {
                                AssisApi.getAppUseListener().notifyAssistantUse("close");
                                AssisApi.isAssistantStart = false;
                            }
                         }
                     }

                      // Checked separately from the link listener, so one socket error can notify
                      // both the link and the Bluetooth listeners.
                      if(AssisApi.getBTConnectListener() != null) {
                          AssisLog.e("xy", "蓝牙断开connectFailed");
                          AssisApi.getBTConnectListener().connectFailed();
                      }


                   }
             });
             AssisLog.e("xy", "成功开启服务");
		 }
	 };
}
