/*
 * Polls a server on a background loop to learn whether the app should be treated as pirated, and
 * passes each answer to the link manager's listener. When the answer is true and the assist API is
 * present, it also tells the car unit to show its piracy page. One instance is shared through
 * getInstance, which keeps the first Context and QD_LinkManager it is given.
 * startServerControlTread runs the loop on a new thread. The loop first waits 30 seconds, then
 * checks every 5 minutes while runningFlag stays true.
 */
package com.neusoft.ssp.qdrive.util;

import android.content.Context;

import com.neusoft.ssp.downloadfile.DownLoadApi;
import com.neusoft.ssp.downloadfile.DownLoadListener;
import com.neusoft.ssp.downloadfile.bean.FirstJsonBean;
import com.neusoft.ssp.qdrive.QD_LinkManager;

public class QD_ServerControlUtil {
	private static Context context;
	private static QD_ServerControlUtil instance;
	/**
	 * Makes only the first pass of the loop use the short 30-second delay; after that each pass
	 * waits 5 minutes.
	 */
	private boolean firstSleep = true;
	/**
	 * Last answer parsed from the server, starting as false; the failure path reports this stored
	 * value again instead of a fresh one.
	 */
	boolean serverResult = false;
	boolean runningFlag = true;
	private QD_LinkManager lm;
	public DownLoadApi downLoadApi;
	/**
	 * Used only as a Runnable: startServerControlTread wraps it in a new Thread, so each call
	 * starts another loop sharing these same fields.
	 */
	Thread requestServerThread = new Thread(new Runnable() {
		@Override
		public void run(){
			QD_LogUtil.i("dev request=============start");
			while (runningFlag) {
				if (firstSleep) {
					sleep(30000); // 第一次延迟30秒判断
					firstSleep = false;
				} else {
					sleep(5 * 60 * 1000); // 5分钟判断一次是否含盗版
				}
				// The DownLoadApi is rebuilt on every pass from the static factory name and
				// vehicle type, so changes to those fields between passes are picked up.
				String vehicleFacName = specialCheryfac(QD_LinkManager.VEHICLEFACTORYNAME);//解决Chery和CAQC问题
				downLoadApi = new DownLoadApi(vehicleFacName,QD_LinkManager.VEHICLETYPE);
				QD_LogUtil.i("dev request fac=="+vehicleFacName +"  type=="+QD_LinkManager.VEHICLETYPE);
				downLoadApi.getDisableValue(new DownLoadListener() {
					@Override
					public void onFailure(String message) {
						QD_LogUtil.e(
								"dev onFailure(String arg0) requestServerThread serverResult："
										+ serverResult);
						if (lm != null && lm.getListener() != null) {
							// On failure the listener still receives serverResult, which is false
							// before any success, or the previous successful answer.
							lm.getListener().notifyPirate(serverResult);
							if (serverResult && (null!= lm.assisApi)) {// 发送协议，通知车机显示盗版页
								QD_LogUtil.e("dev 返回true 通知车机 显示盗版页");
								lm.assisApi.replyPhoneToCarPiracy();
							}
						}
					}

					@Override
					public void onSuccess(FirstJsonBean bean) {
					}

					@Override
					public void onSuccess(String result) {
						// parseBoolean gives true only for "true" in any letter case; "1", an
						// empty string or null all give false.
						serverResult = Boolean.parseBoolean(result);
						QD_LogUtil.i("dev request onSuccess============="+result +",serverResult:  "+serverResult);
						if (lm!=null) {
							if (lm.getListener()!=null) {
								lm.getListener().notifyPirate(serverResult);
								if (serverResult && (null!= lm.assisApi)) {// 发送协议，通知车机显示盗版页
									QD_LogUtil.e("dev 返回true 通知车机 显示盗版页");
									lm.assisApi.replyPhoneToCarPiracy();
								}
							}
						}
						QD_LogUtil.i("dev serverResult : "+serverResult);
					}

				});
			}
		}
		
		
	});

	private QD_ServerControlUtil(Context c, QD_LinkManager lm) {
		QD_ServerControlUtil.context = c;
		// The constructor builds an initial downLoadApi, but the loop replaces it on each pass.
		this.lm = lm;
		
		String vehicleFacName = specialCheryfac(QD_LinkManager.VEHICLEFACTORYNAME);//解决Chery和CAQC问题
		downLoadApi = new DownLoadApi(vehicleFacName,QD_LinkManager.VEHICLETYPE);
		QD_LogUtil.i("dev ServerControlUtil fac=="+vehicleFacName +"  type=="+QD_LinkManager.VEHICLETYPE);
	}

	public static QD_ServerControlUtil getInstance(Context c, QD_LinkManager lm) {
		// Later calls return the first instance and ignore their arguments.
		if (instance == null) {
			instance = new QD_ServerControlUtil(c, lm);
		}
		return instance;
	}

	public static void exit() {
		// Process.killProcess(pid)，传入的是应用程序进程PID
		android.os.Process.killProcess(android.os.Process.myPid());
		// 如果虚拟机没有退出在调用此方法后虚拟机会退出
		System.exit(0);
	}

	/**
	 * 开启线程定时向服务器发送请求判断手机应用是否含有盗版
	 */
	public void startServerControlTread() {
		new Thread(requestServerThread).start();
	}
	
	
	
	public void sleep(int time) {
		try {
			// An interrupt is only printed and then swallowed, so the loop goes straight on to its
			// next server request.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解决Chery和CAQC：CAQC按Chery处理
	 */
	private String specialCheryfac(String s){
		// Compares without case, so "caqc" also becomes "Chery"; a null name is returned unchanged
		// because equalsIgnoreCase(null) is false.
		if("CAQC".equalsIgnoreCase(s)){
			s = "Chery";
		}
		return s;
	}
}
