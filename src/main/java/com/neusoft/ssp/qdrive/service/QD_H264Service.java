/*
 * Bound service that registers a listener on the SSP_H264_A_API instance and starts its work on
 * each bind, turning its requests into broadcasts and local actions. Capture settings arrive
 * through the SCREEN_CAP callbacks, are kept in fields, and are copied into the
 * ACTION_MIRROR_H264_WIFI broadcasts on play and pause. A START_OMS request queues a message on
 * MyHandler, whose handling builds a new Scmanager, hands it to the Monitor and LinkUtil and
 * starts H264 capture. The same request probes a UDP port and replies 0 or 1. onDestroy takes down
 * the listener, the work and the monitor.
 */
package com.neusoft.ssp.qdrive.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.neu.ssp.mirror.screencap.managers.MiScreenCommand;
import com.neusoft.hclink.aoa.MirrorType;
import com.neusoft.hclink.aoa.Monitor;
import com.neusoft.hclink.aoa.Scmanager;
import com.neusoft.hclink.aoa.ScreenHeader;
import com.neusoft.ssp.api.H264_A_RequestListener;
import com.neusoft.ssp.api.SSP_H264_A_API;
import com.neusoft.ssp.assis2.core.LinkUtil;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;

import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.SocketException;

public class QD_H264Service extends Service {
	/**
	 * Holds the service only weakly, so a queued message does not keep a destroyed service alive;
	 * any message, whatever its what value, leads to startMonitor if the service is still
	 * reachable.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<QD_H264Service> weakReference;

		public MyHandler(QD_H264Service service) {
			this.weakReference = new WeakReference<QD_H264Service>(service);
			QD_LogUtil.e("logudptag MyHandler weakReference != null");
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(this.weakReference != null){
				QD_LogUtil.e("logudptag handleMessage weakReference  != null");
				QD_H264Service service = this.weakReference.get();
				if(service != null){
					QD_LogUtil.e("logudptag QD_H264Service service != null");
					service.startMonitor();
				}
			}else{
				QD_LogUtil.e("logudptag handleMessage weakReference  == null");
			}
		}
	}

	private Context context;
	private SSP_H264_A_API h264_a_api = SSP_H264_A_API.getInstance();
	/**
	 * Capture settings written by the SCREEN_CAP callbacks and read when play or pause is
	 * broadcast; until a callback arrives they stay 0, and the pixel format stays 5.
	 */
	private int mCaptureWidth =0;
	private int mCaptureHeight =0;
	private int mPixelFormat =5;
	private int frameRate = 0;
	private int bitRate = 0;
	private int frameInterval = 0;
	public Monitor monitor;
	private MyHandler mHandler;
	/**
	 * Static and public so other classes can read the outcome of the latest port probe; true means
	 * binding port 1235 failed and the request was answered with 1.
	 */
	public static boolean oomFlag = false;

	public QD_H264Service() {
		this.monitor = new Monitor();
		// Created in the constructor, so the Handler takes the looper of the thread building the
		// service, and startMonitor runs on that thread.
		this.mHandler = new MyHandler(this);
	}

	public IBinder onBind(Intent intent) {
		QD_LogUtil.e("AssisService AssisService onBind");
		// Set before the listener is registered, because its play and pause handlers send their
		// broadcasts through this context.
		this.context = QD_H264Service.this;
		this.h264_a_api.setContext(this.context);

		H264_A_RequestListener listener = new H264_A_RequestListener() {
			public void notifyH264_SUPPORT_REQ(Object arg0) {
				QD_LogUtil.i("notifyH264_SUPPORT_REQ");
				Intent localIntent = new Intent();
				localIntent.setAction("ACTION_MIRROR_SURPPORT");
				QD_H264Service.this.sendBroadcast(localIntent);

			}

			// Stores only the size; pixel format, rates and interval keep whatever an earlier
			// ten-argument call or the defaults left.
			public void notifySCREEN_CAP_ARGS(Object arg0, int width, int height, int arg3, int arg4, int arg5, int arg6, int arg7) {
				QD_LogUtil.i("notifySCREEN_CAP_ARGS");
				QD_H264Service.this.mCaptureWidth = width;
				QD_H264Service.this.mCaptureHeight = height;
			}
			
			// Example: width 1280, height 720 and framerate 30 are stored here and appear as the
			// width, height and frameRate extras of the next play broadcast.
			public void notifySCREEN_CAP_ARGS_TEN(Object arg0, int width, int height, int pixelFormat, int arg4,
					int arg5, int arg6, int arg7, int framerate, int bitrate, int frameinterval) {
					QD_H264Service.this.mCaptureWidth = width;
					QD_H264Service.this.mCaptureHeight = height;
					QD_H264Service.this.mPixelFormat = pixelFormat;
					QD_H264Service.this.frameRate = framerate;
					QD_H264Service.this.bitRate = bitrate;
					QD_H264Service.this.frameInterval = frameinterval;
					
					QD_LogUtil.e("tentag notifySCREEN_CAP_ARGS_TEN ,QD_H264Service.this.mCaptureWidth:" +QD_H264Service.this.mCaptureWidth 
							+ ",QD_H264Service.this.mCaptureHeight:"+ QD_H264Service.this.mCaptureHeight
							+ ",QD_H264Service.this.mPixelFormat:"+ QD_H264Service.this.mPixelFormat 
							+ ",QD_H264Service.this.frameRate:"+ QD_H264Service.this.frameRate
							+ ",QD_H264Service.this.bitRate:"+ QD_H264Service.this.bitRate
						+",QD_H264Service.this.frameInterval:" + QD_H264Service.this.frameInterval);
			}
			
			public void notifySCREEN_CAP_ARGS_NEW(Object arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
			}
			
			public void notifySendMIRROR_PLAY(Object arg0) {
				QD_LogUtil.i("notifySendMIRROR_PLAY");
				Intent localIntent = new Intent();
				localIntent.setAction("ACTION_MIRROR_H264_WIFI");
				localIntent.putExtra("status", "start");
				localIntent.putExtra("width", QD_H264Service.this.mCaptureWidth);
				localIntent.putExtra("height", QD_H264Service.this.mCaptureHeight);
				localIntent.putExtra("pixelFormat", QD_H264Service.this.mPixelFormat);
				localIntent.putExtra("frameRate", QD_H264Service.this.frameRate);
				localIntent.putExtra("bitRate", QD_H264Service.this.bitRate);
				localIntent.putExtra("frameInterval", QD_H264Service.this.frameInterval);
				QD_H264Service.this.context.sendBroadcast(localIntent);
				// Resume input control only when the capture pipeline is already set up
				if ((QD_H264Service.this.monitor != null) && (QD_H264Service.this.monitor.getmScmanager() != null)
						&& (QD_H264Service.this.monitor.getmScmanager().myinputControl != null)) {
					QD_LogUtil.e("logoomtag is not null");
					QD_H264Service.this.monitor.getmScmanager().myinputControl.start(MirrorType.H264);
				}
			}
			
			public void notifySendMIRROR_PAUSE(Object arg0) {
				QD_LogUtil.i("notifySendMIRROR_PAUSE");

				// Same action as play, but with status pause and no pixelFormat extra.
				Intent localIntent = new Intent();
				localIntent.setAction("ACTION_MIRROR_H264_WIFI");
				localIntent.putExtra("status", "pause");
				localIntent.putExtra("width", QD_H264Service.this.mCaptureWidth);
				localIntent.putExtra("height", QD_H264Service.this.mCaptureHeight);
				localIntent.putExtra("frameRate", QD_H264Service.this.frameRate);
				localIntent.putExtra("bitRate", QD_H264Service.this.bitRate);
				localIntent.putExtra("frameInterval", QD_H264Service.this.frameInterval);
				QD_H264Service.this.context.sendBroadcast(localIntent);
			}
			
			public void notifySTART_OMS_REQ(Object arg0) {
				QD_LogUtil.i("notifySTART_OMS_REQ");
				// The monitor start is only queued, so the port probe and reply below do not wait
				// for capture to begin.
				QD_H264Service.this.mHandler.sendEmptyMessage(0);
				oomFlag = false;
				// Probe whether UDP port 1235 can be bound
				try {
					// Binding succeeds and the socket is closed at once, giving flag false and
					// reply 0; a SocketException, for example when another socket already holds
					// the port, gives flag true and reply 1.
					new DatagramSocket(1235).close();
				} catch (SocketException e) {
					oomFlag = true;
				}
				QD_LogUtil.e("logoomtag oomFlag:" + oomFlag);
				if(oomFlag){
					QD_H264Service.this.h264_a_api.replySTART_OMS_RSP(1);
				}else{
					QD_H264Service.this.h264_a_api.replySTART_OMS_RSP(0);
				}
			}
			
			// Answers a key-frame request only by calling MiScreenCommand.reSendSps; no reply goes
			// back through the API.
			public void notifyKEY_FRAME_REQ(Object arg0) {
				MiScreenCommand.reSendSps();
			}


		};

		// Each bind registers a fresh listener and calls startWork again, then hands out a new
		// MyBinder whose getService gives callers this instance.
		this.h264_a_api.setListener(listener);
		QD_LogUtil.i("aaa dev ssplib come startWork context==aaa" + this.context);

		this.h264_a_api.startWork();
		QD_LogUtil.i("aaa dev ssplib come startWork context==bbb" + this.context);
		return new MyBinder();
	}

	public class MyBinder extends Binder {
		public QD_H264Service getService() {
			return QD_H264Service.this;
		}
	}

	/**
	 * Each call builds a fresh Scmanager with a new ScreenHeader, attaches it to the monitor
	 * before starting it, and then publishes it through LinkUtil.
	 */
	private void startMonitor() {
		Scmanager scmanager = new Scmanager();
		scmanager.SetSceenCapArgs(new ScreenHeader());
		this.monitor.SetScmanager(scmanager);
		this.monitor.start(MirrorType.H264);
		LinkUtil.setScmanager(scmanager);
	}

	/**
	 * Sends the answer to an H264 support request back through the API; the field is set when the
	 * service is constructed.
	 */
	public void replayWifiH264_SUPPORT_RSP(int nSupport)
	{
		if(this.h264_a_api!=null)
		    this.h264_a_api.replyH264_SUPPORT_RSP(nSupport);
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after its process is killed; the intent
	 * itself is not read.
	 */
	public int onStartCommand(Intent paramIntent, int flags, int startId) {
		QD_LogUtil.i("H264Service 后台服务器进程被杀死后自动重启");
		return START_STICKY;
	}

	/**
	 * Ends what the binding started: a queued monitor start, the API's listener and its work, the
	 * monitor and the input of its Scmanager, which LinkUtil lets go of too.
	 */
	public void onDestroy() {
		this.mHandler.removeCallbacksAndMessages(null);
		this.h264_a_api.setListener(null);
		this.h264_a_api.stopWork();
		this.monitor.disConnectMonitor();
		// Only startMonitor attaches an Scmanager in this class, so the stop and the LinkUtil
		// reset run only when one exists.
		if (this.monitor.getmScmanager() != null) {
			this.monitor.getmScmanager().stop();
			LinkUtil.setScmanager(null);
		}
		super.onDestroy();
	}
}
