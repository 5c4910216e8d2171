/*
 * Runs as an Android service that polls the foreground app and broadcasts a list-type code for it.
 * startService records the context and marks the service active. onStartCommand then looks up the
 * shared application data and starts the polling thread. While the play status is 1, that thread
 * broadcasts WHITE_LIST or BLACK_LIST for the top task's package. stopService clears the active
 * mark and context, and onDestroy clears the loop flag so the thread stops.
 */
package com.neusoft.hclink.applicationfilter;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.neusoft.hclink.aoa.HCLinkApplication;
import com.neusoft.hclink.aoa.HCLinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 *该类用于实现应用过滤功能：轮询前台应用包名，根据其是否在过滤列表中，
 *广播是否允许对当前应用截屏
 */
public class ApplicationFilter extends Service {

	private final static String TAG = "applicationFilter";
	
	/**
	 * Static so the static stopService can reach the context given to startService; null means no
	 * start is recorded.
	 */
	private static Context context;
	
	private static boolean isActive;
	
	// 创建一个全局数据类的实例，用于获取应用包名列表
	HCLinkApplication hcLinkApplication;

	// 应用包名过滤列表
	private static ArrayList<String> appFilterList;

	private static int listType;

	/** 白名单 */
	public static final int WHITE_LIST = 1;

	/** 黑名单 */
	public static final int BLACK_LIST = 2;

	String pkgNameString = null;

	boolean perssionStatus = true;

	/**
	 * Volatile so the false written in onDestroy on the main thread is seen by the polling thread,
	 * which exits at its next loop check.
	 */
	volatile boolean flag = true;

	public static ComponentName startService(Context context) {
		ComponentName serviceResult = context.startService(new Intent(context,ApplicationFilter.class));
		ApplicationFilter.context = context;
		isActive = true;
		HCLinkLog.v("server=========", "StartService");
		return serviceResult;
	}

	/**
	 * Stop the service, if it was previously started.  Nothing
	 * happens if the service has not yet been started.
	 */
	public static boolean stopService() {
		boolean stopServiceResult = false;
		if (context != null) {
			isActive = false;
			stopServiceResult = context.stopService(new Intent(context, ApplicationFilter.class));
			context = null;
			listType = 0;
		}
		return stopServiceResult;
	}

	@Override
	public IBinder onBind(Intent intent) {
		HCLinkLog.i(TAG, "onBind");
		HCLinkLog.v("server=========", "onBind");
		return null;
	}

	Thread filterThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Each pass sleeps 50 ms, ignoring an interrupt. It then re-reads the package list, so
			// list changes apply within one pass, and asks for only the top running task.
			while(flag){
				try {

					Thread.sleep(50);

				} catch (InterruptedException e1) {
				}
				//获取最新所有的应用包名列表
				appFilterList = hcLinkApplication.getappPkgNameList();
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// The first in the list of RunningTasks is always the front application 
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				// When no task is reported, the pass is skipped with no broadcast.
				if (tasks.isEmpty()) {
					continue;
				}
				ComponentName topRunningTask = tasks.get(0).topActivity;
				HCLinkLog.v("pkg====",topRunningTask.getPackageName());
				pkgNameString = topRunningTask.getPackageName();
				if (hcLinkApplication.getPlayStatus()==1) {
					// A package in the list waits one second and then broadcasts BLACK_LIST; any
					// other package broadcasts WHITE_LIST at once. Both broadcasts use
					// com.neusoft.hclink.appfilter as the action and the extra key.
					if(appFilterList.contains(pkgNameString)){

						try {

							Thread.sleep(1000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						intent.setAction("com.neusoft.hclink.appfilter");
						intent.putExtra("com.neusoft.hclink.appfilter", BLACK_LIST);
						sendBroadcast(intent);
						HCLinkLog.v("pkg====","允许截屏");
					}else{
						Intent intent = new Intent();
						intent.setAction("com.neusoft.hclink.appfilter");
						intent.putExtra("com.neusoft.hclink.appfilter", WHITE_LIST);
						sendBroadcast(intent);
						HCLinkLog.v("pkg====","禁止截屏");
					}
				}
			}
		}
	});


	@Override
	public void onCreate() {
		HCLinkLog.i(TAG, "onCreate");
		HCLinkLog.v("server=========", "onCreate");
		super.onCreate();
		flag = true;
	}

	@Override
	public void onDestroy() {
		HCLinkLog.i(TAG, "onDestroy");
		HCLinkLog.v("server=========", "onDestroy");
		super.onDestroy();
		flag = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HCLinkLog.i(TAG, "onStartCommand");
		HCLinkLog.v("server=========", "onStartCommand");
		// Next, the shared application data is looked up from the static context. When isActive is
		// false, because startService was not called or stopService has run, the command returns
		// without starting the thread.
		super.onStartCommand(intent, flags, startId);
		//创建其全局数据类的对象
		hcLinkApplication = HCLinkApplication.getInstance(context);
		//判断服务是否已经启动，没有启动执行结束，不是的话继续

		if(!isActive){
			HCLinkLog.i("--->","service is not alive");
			return START_NOT_STICKY;
		}
		if (appFilterList != null) {
			for(int i = 0;i<appFilterList.size();i++){
				HCLinkLog.v("appFilterList======",""+appFilterList.get(i));
			}
		}
		// A second start of the running service must not start the thread again.
		if (filterThread.getState() == Thread.State.NEW) {
			filterThread.start();
		}
		return START_NOT_STICKY;
	}

}
