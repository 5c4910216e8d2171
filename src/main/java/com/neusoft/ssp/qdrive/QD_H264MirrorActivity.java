/*
 * Drives H.264 screen mirroring to the connected car side. A broadcast receiver turns mirror
 * intents into start, pause or stop commands, picks a data channel (a USB server or the wireless
 * stub) and hands it to a MiScreenCastManager and MiScreenCommand pair. Lifecycle work comes
 * through the public QDLinkon* methods, not overrides: create registers the receiver and may start
 * the USB link on a background thread, resume launches the capture request or reports its result,
 * the activity result caches the projection grant, and destroy releases everything. Capture begins
 * only in onStartMirror, once a grant is cached.
 */
package com.neusoft.ssp.qdrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.neu.ssp.mirror.screencap.interfaces.MiScreenDataTransInterface;
import com.neu.ssp.mirror.screencap.interfaces.MiScreenMirrorActionInterface;
import com.neu.ssp.mirror.screencap.managers.MiScreenCastManager;
import com.neu.ssp.mirror.screencap.managers.MiScreenCommand;
import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.ProgressUtil;
import com.neusoft.ssp.qdrive.interfaces.QD_ActivityManagerInterface;
import com.neusoft.ssp.qdrive.interfaces.QD_MirrorData;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;

public class QD_H264MirrorActivity extends FragmentActivity implements MiScreenMirrorActionInterface, QD_ActivityManagerInterface {
	/**
	 * True while mirrorReceiver is registered; registMirror and unregistMirror check it so the
	 * receiver is never registered twice or unregistered when absent.
	 */
	private boolean registMirror = false;
	
	/**
	 * Set from outside through setScmanagerServerForZYHL. When non-null it takes precedence over
	 * the link manager's server, but only for USB requests arriving as ACTION_MIRROR_H264. Being
	 * static, it outlives any one activity instance.
	 */
	private static ScmanagerServer myscmanagerServer;
	public static void setScmanagerServerForZYHL(ScmanagerServer smgs) {
		myscmanagerServer = smgs;
	}
	
	/**
	 * Returns the link manager's server, or null when QD_LinkManager.qdlm is not set; the
	 * two-argument executeMirror receives that null unchanged.
	 */
	private ScmanagerServer getScmanagerServer() {
		if(QD_LinkManager.qdlm != null) {
			return QD_LinkManager.qdlm.getScmanagerServer();
		}
		return null;
	}
	
	/**
	 * Handles three actions. The USB and wireless mirror requests need API 21 or higher and
	 * otherwise only show a toast. The upgrade-result action forwards its result to
	 * startMainActivity(int).
	 */
	private BroadcastReceiver mirrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			QD_LogUtil.i("mirrorReceiver main onReceive");
			if (intent != null) {
				String action = intent.getAction();
				QD_LogUtil.i("mirrorReceiver main action:" + action);
				if ("ACTION_MIRROR_H264".equalsIgnoreCase(action)) {
					if(Build.VERSION.SDK_INT < 21) {
						Toast.makeText(context, "镜像要求系统版本5.0以上", Toast.LENGTH_LONG).show();
					} else {
						
						String status = intent.getStringExtra("status");
						QD_LogUtil.i("mirrorReceiver main onReceive "+ status);
						int wi = intent.getIntExtra("width", 800);
						int he = intent.getIntExtra("height", 480);
						int frameRate = intent.getIntExtra("frameRate", 24);
						// With no extras this is 800 × 480 × 3 = 1,152,000. It uses the values
						// before the swap, but the product does not depend on their order.
						int bitRate = intent.getIntExtra("bitRate", wi * he * 3);
						int frameInterval = intent.getIntExtra("frameInterval", 1);
						int capType = intent.getIntExtra("capType", 3);
						int tmpwi = wi;
						QD_LogUtil.i(wi + "|"+ he);
						// the longer side is sent as width
						wi = wi > he ? wi : he;
						he = he < tmpwi ? he : tmpwi;
						
						// Only a start request fills md.bundle; for pause, stop, continue or any
						// other status it is not set here.
						QD_MirrorData md = new QD_MirrorData();
						md.status = status;
						if ("start".equalsIgnoreCase(status)) {
							QD_LogUtil.i("mirrorReceiver main onReceive start");
							Bundle bundle = new Bundle();
							bundle.putInt("CLIENT_WIDTH", wi);
							bundle.putInt("CLIENT_HEIGHT", he);
							bundle.putInt("CLIENT_FRAME_RATE", frameRate);
							bundle.putInt("CLIENT_BITRATE", bitRate);
							bundle.putInt("CLIENT_FRAME_INTERVAL", frameInterval);
							// Only capType 1 and 3 map to a capture type; any other value leaves
							// CLIENT_SCREEN_CAP_TYPE out of the bundle.
							switch(capType) {
							case 1:
								bundle.putInt("CLIENT_SCREEN_CAP_TYPE", 983042);
								break;
							case 3:
								bundle.putInt("CLIENT_SCREEN_CAP_TYPE", 983041);
								break;
							}
							md.bundle = bundle;
							QD_LogUtil.i("mirrorReceiver main onReceive start usb "+ "wi = " + wi + " he = " + he+ " frameRate = " + frameRate +" bitRate = "
									+ bitRate+ " frameInterval = " + frameInterval);
						}
						// Over USB the externally set server wins. Without USB the request goes
						// through ProgressUtil.assisStub, whatever the wireless flag says.
						if (AssisApi.usbConnectFlag) {
							if (myscmanagerServer != null) {
								QD_LogUtil.i("myscmanagerServer != null" + " usb" + "...zylink");
								executeMirror(md, myscmanagerServer);
							} else {
								QD_LogUtil.i("myscmanagerServer == null" + " usb" + "...internation");
								executeMirror(md, getScmanagerServer());
							}
						} else {
							executeMirror(md, ProgressUtil.assisStub);
						}
					}
				} else if ("ACTION_MIRROR_H264_WIFI".equalsIgnoreCase(action)) {
					if(Build.VERSION.SDK_INT < 21) {
						Toast.makeText(context, "镜像要求系统版本5.0以上", Toast.LENGTH_LONG).show();
					} else {
						
						String status = intent.getStringExtra("status");
						int wi = intent.getIntExtra("width", 800);
						int he = intent.getIntExtra("height", 480);
						int pixelFormat = intent.getIntExtra("pixelFormat",5);
						int frameRate = intent.getIntExtra("frameRate", 24);
						int bitRate = intent.getIntExtra("bitRate", wi * he * 3);
						// The wireless path defaults to an interval of 4 rather than the USB
						// path's 1, and reads pixelFormat instead of capType.
						int frameInterval = intent.getIntExtra("frameInterval", 4);
						int tmpwi = wi;
						QD_LogUtil.i(wi + "|"+ he);
						// the longer side is sent as width
						wi = wi > he ? wi : he;
						he = he < tmpwi ? he : tmpwi;
						
						QD_LogUtil.i("mirrorReceiver main onReceive "+ status);
						QD_MirrorData md = new QD_MirrorData();
						md.status = status;
						if ("start".equalsIgnoreCase(status)) {
							QD_LogUtil.i("mirrorReceiver main onReceive start"
									+" wifi "
									+ "wi = " + wi 
									+ " he = " + he 
									+ ",pixelFormat= "+pixelFormat
									+ " frameRate = " + frameRate 
									+" bitRate = "
									+ bitRate 
									+ " frameInterval = " + frameInterval);
							Bundle bundle = new Bundle();
							bundle.putInt("CLIENT_WIDTH", wi);
							bundle.putInt("CLIENT_HEIGHT", he);
							bundle.putInt("CLIENT_FRAME_RATE", frameRate);
							bundle.putInt("CLIENT_BITRATE", bitRate);
							bundle.putInt("CLIENT_FRAME_INTERVAL", frameInterval);
							// pixelFormat 6 selects a separate capture type. Every other value,
							// including the default 5, uses the same type as USB capType 3.
							if(pixelFormat == 6) {
								bundle.putInt("CLIENT_SCREEN_CAP_TYPE", 983043);
							} else {
								bundle.putInt("CLIENT_SCREEN_CAP_TYPE", 983041);
							}
							md.bundle = bundle;
						}
						
						// Unlike the USB action, this path never consults myscmanagerServer.
						if (AssisApi.usbConnectFlag) {
							executeMirror(md, getScmanagerServer());
						} else {
							executeMirror(md, ProgressUtil.assisStub);
						}
					}
				} else if ("ACTION_UPGRADERET_START_MAINA".equalsIgnoreCase(action)) {
					// Without a result extra, 5 is passed on.
					int ret = intent.getIntExtra("result", 5);
					startMainActivity(ret);
				}
			} else {
				QD_LogUtil.i("intent is null !!!");
			}
		}
	};
	
	/**
	 * Always resolves the server from the link manager and returns early when it is null.
	 * Otherwise it applies the same status handling as the two-argument form.
	 */
	private void executeMirror(QD_MirrorData md) {
		ScmanagerServer scmanagerServer = getScmanagerServer();
		if(scmanagerServer == null) {
			QD_LogUtil.i("scmanagerServer is null");
			return ;
		}
		if(md != null) {
			QD_LogUtil.i("executeMirror " + md.toString());
			if ("start".equalsIgnoreCase(md.status)) {
				QD_LogUtil.i("mirrorReceiver start");
				if(isStartMirror) {
					QD_LogUtil.i("is StartMirror ed !!!");
					return;
				}
				prepareMirror(scmanagerServer, md.bundle);

			} else if ("pause".equalsIgnoreCase(md.status)) {
				QD_LogUtil.i("mirrorReceiver pause");
				stopMirror();
			} else if ("continue".equalsIgnoreCase(md.status)) {

			} else if ("stop".equalsIgnoreCase(md.status)) {
				QD_LogUtil.i("mirrorReceiver stop");
				stopMirror();
				
			}
		} else {
			QD_LogUtil.i("MirrorData is null !!!");
		}
	}
	
	/**
	 * Dispatches on md.status, case-insensitively. Start prepares mirroring unless one is already
	 * running, pause and stop both tear it down with stopMirror, and continue does nothing.
	 * Unknown statuses are ignored.
	 */
	private void executeMirror(QD_MirrorData md, MiScreenDataTransInterface miScreenDataTrans) {
		QD_LogUtil.i("wifi写入--- executeMirror(MirrorData md) ");
		if (md != null) {
			
			QD_LogUtil.i("wifi写入--- " + md.status);
			QD_LogUtil.i("MirrorData is not null");
			if ("start".equalsIgnoreCase(md.status)) {
				if (isStartMirror) {
					QD_LogUtil.i("wifi写入--- isStartMirror");
					QD_LogUtil.i("isStartMirror");
					return;
				}
				QD_LogUtil.i("mirrorReceiver start");	

				prepareMirror(miScreenDataTrans, md.bundle);
				QD_LogUtil.i("wifi写入--- h264prepareMirror(ProgressUtil.assisStub, md.bundle)");

			} else if ("pause".equalsIgnoreCase(md.status)) {
				QD_LogUtil.i("mirrorReceiver pause");
				stopMirror();
			} else if ("continue".equalsIgnoreCase(md.status)) {
			} else if ("stop".equalsIgnoreCase(md.status)) {
				QD_LogUtil.i("mirrorReceiver stop");
				stopMirror();
				
			}
		} else {
			QD_LogUtil.i("MirrorData is null");
		}
	}
	
	
	private MiScreenCastManager mScreenCastManager;
	private MiScreenCommand mScreenCommand;
	/**
	 * Reuses the cast manager, or creates one with this activity as its
	 * MiScreenMirrorActionInterface handler. It then rebinds the manager to the given channel, so
	 * a later start can switch between USB and wireless. Preparing does not start capture; that
	 * happens in onStartMirror.
	 */
	private void prepareMirror(MiScreenDataTransInterface miScreenDataT, Bundle bundle) {
		QD_LogUtil.i("prepareMirror");

		if (mScreenCastManager == null) {
			QD_LogUtil.i("prepareMirror new");
			mScreenCastManager = new MiScreenCastManager(this);
			mScreenCastManager.setOnStopMirrorImpl(this);
		}
		mScreenCastManager.setScreenDataT2USB(miScreenDataT);
		if (mScreenCommand == null) {
			mScreenCommand = new MiScreenCommand();
		}
		mScreenCommand.PrepareMirror(bundle);
	}
	
	/**
	 * Stops the command and clears isStartMirror so a new start is accepted. It also drops the
	 * cast manager so the next prepareMirror builds a fresh one. The receiver stays registered.
	 */
	private void stopMirror() {
		QD_LogUtil.i("stopMirror");
		if (mScreenCommand != null) {
			mScreenCommand.StopMirror();
		}
		isStartMirror = false;
		if (mScreenCastManager != null) {
			mScreenCastManager.onDestroy();
			mScreenCastManager = null;
		}
	}
	
	/**
	 * Reached from QDLinkonResume when the startScreenCapture flag was set. It creates the cast
	 * manager if needed and asks it to launch the capture request.
	 */
	private void startScreenCaptureIntent() {
		QD_LogUtil.i("startScreenCaptureIntent start");
		if (mScreenCastManager == null) {
			QD_LogUtil.i("startScreenCaptureIntent ininin");
			mScreenCastManager = new MiScreenCastManager(this);
			mScreenCastManager.setOnStopMirrorImpl(this);
		}
		mScreenCastManager.startScreenCaptureIntent();
		QD_LogUtil.i("startScreenCaptureIntent end");
	}

	/**
	 * Projection grant cached by QDLinkonActivityResult; onStartMirror needs dataCached to be
	 * non-null.
	 */
	private int resultCodeCached;
	private Intent dataCached;
	/**
	 * Set only in onStartMirror and cleared by stopMirror and relese; while true, start requests
	 * are dropped.
	 */
	private boolean isStartMirror;
	/**
	 * Starts capture only when a grant is cached and mirroring is not already running; otherwise
	 * it returns with no effect. It uses mScreenCastManager and mScreenCommand directly, so
	 * prepareMirror must have created them first.
	 */
	@Override
	public void onStartMirror() {
		QD_LogUtil.i("onStartMirror start");
		
		if(isStartMirror)return;
		
		if (dataCached != null) {
			QD_LogUtil.i("onStartMirror=="+resultCodeCached);
			mScreenCastManager.prepareMediaProjection(resultCodeCached, dataCached);
			mScreenCommand.StartMirror();
            isStartMirror = true;
            return;
		}
		QD_LogUtil.i("onStartMirror end");
	}
	/**
	 * Sends phoneClickMirrOff when it is set and stops screen capture. It does not clear
	 * isStartMirror or drop the manager; that waits for a pause, a stop or a release.
	 */
	@Override
	public void onStopMirror() {
		QD_LogUtil.i("onStopMirror start");
		// the user stopped mirroring on the phone: tell the car (USB only)
		if (QD_LinkManager.phoneClickMirrOff != null) {
			QD_LinkManager.phoneClickMirrOff.send();
		}
		if (mScreenCastManager != null) {
			mScreenCastManager.stopScreenCapture();
		}
		QD_LogUtil.i("onStopMirror end");
	}
	
	/**
	 * Last instance that ran QDLinkonCreate, exposed statically.
	 */
	public static QD_H264MirrorActivity qda;
	
	
	
	/**
	 * Runs on its own thread from onMirror264. It polls every 50 ms until QD_LinkManager.initok is
	 * true, waits one more second if isSleep2SendState is set, then starts the link if qdlm
	 * exists. Both branches end in the same steps; the first just skips the polling.
	 */
	private Runnable usbRunnable = new Runnable() {
		
		@Override
		public void run() {
			QD_LogUtil.i("prepareUSBLink start");
			if(QD_LinkManager.initok) {
				QD_LogUtil.i("prepareUSBLink initok");
				try {
					QD_LogUtil.i("prepareUSBLink initok isSleep2SendState=="+QD_LinkManager.isSleep2SendState);
					if(QD_LinkManager.isSleep2SendState) {
						Thread.sleep(1000);
					}
					if (QD_LinkManager.qdlm != null) {
						QD_LogUtil.i("prepareUSBLink startLink");
						QD_LinkManager.qdlm.startLink();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				QD_LogUtil.i("prepareUSBLink initok false");
				// wait until the link manager has finished initializing
				while(!QD_LinkManager.initok) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				QD_LogUtil.i("prepareUSBLink initok !!!");
				try {
					QD_LogUtil.i("prepareUSBLink initok isSleep2SendState=="+QD_LinkManager.isSleep2SendState);
					if(QD_LinkManager.isSleep2SendState) {
						Thread.sleep(1000);
					}
					if (QD_LinkManager.qdlm != null) {
						QD_LogUtil.i("prepareUSBLink startLink");
						QD_LinkManager.qdlm.startLink();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private boolean startScreenCapture = false;
	/**
	 * Acts only when neither USB nor wireless is connected. It then registers the receiver and,
	 * for a USB accessory attach, calls applicationInitConn and starts usbRunnable. With a link
	 * already up, an attach intent starts no second thread.
	 */
	private void onMirror264(boolean isOnNewIntent, Intent intent) {
		QD_LogUtil.i("onMirror264 onNewIntent " + isOnNewIntent);
	    QD_LogUtil.i("usbConnectFlag==" + AssisApi.usbConnectFlag);
	    QD_LogUtil.i("wifiConnectFlag==" + AssisApi.wifiConnectFlag);
	    boolean startMain = false;
		if (!AssisApi.usbConnectFlag && !AssisApi.wifiConnectFlag) {
			startMain = true;
			registMirror();
		}
	
		if(intent == null) {
			QD_LogUtil.i("Intent is null");
			return ;
		}
		QD_LogUtil.i("onMirror264 Action==" + intent.getAction());
		if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equalsIgnoreCase(intent.getAction())) {
			QD_LogUtil.i("is start by usb");
			if (startMain) {
				QD_LogUtil.i("start");
				applicationInitConn();
				new Thread(usbRunnable).start();
			}
		}
		
	}
	
	/**
	 * Protected hooks with log-only bodies here; a subclass can override them to act on connection
	 * setup, the main screen or link teardown.
	 */
	protected void applicationInitConn() {
		QD_LogUtil.i("applicationInitConn");
	}
	
	protected void startMainActivity(boolean ret) {
		QD_LogUtil.i("startMainActivity retbo=="+ret);
	}
	
	protected void startMainActivity(int ret) {
		QD_LogUtil.i("startMainActivity ret=="+ret);
		
	}
	
	protected void destoryLinkActivity() {
		QD_LogUtil.i("destoryLinkActivity");
	}
	
	/**
	 * Accessory detached: releases mirroring and the receiver but keeps the link, since isDestroy
	 * is false.
	 */
	@Override
	public void onUsbAccessoryRelease() {
		QD_LogUtil.i("onUsbAccessoryRelease");
		relese(false);
	}
	@Override
	public void onManagerInitOK() {
		QD_LogUtil.i("onManagerInitOK");
	}
	
	/**
	 * Unregisters the receiver, stops the command, clears isStartMirror and destroys the cast
	 * manager, catching failures there. stopLink runs only when isDestroy is true, which is the
	 * QDLinkonDestroy path.
	 */
	private void relese(boolean isDestroy) {
		QD_LogUtil.i("relese start");
		unregistMirror();
		if (mScreenCommand != null) {
			mScreenCommand.StopMirror();
		}
		isStartMirror = false;
		if (mScreenCastManager != null) {
			try {
				mScreenCastManager.onDestroy();
				mScreenCastManager = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(isDestroy) {
			if(QD_LinkManager.qdlm != null) {
				QD_LinkManager.qdlm.stopLink();
			}
		}
	}
	
	/**
	 * Registers one receiver for all three actions; the flag makes repeat calls from
	 * QDLinkonCreate and onMirror264 harmless.
	 */
	private void registMirror() {
		QD_LogUtil.i("registMirror start");
		if(!registMirror) {
			QD_LogUtil.i("registMirroring...");
			registMirror = true;
			IntentFilter ai = new IntentFilter();
			ai.addAction("ACTION_MIRROR_H264");
			ai.addAction("ACTION_MIRROR_H264_WIFI");
			ai.addAction("ACTION_UPGRADERET_START_MAINA");
			registerReceiver(mirrorReceiver, ai);
		}
		QD_LogUtil.i("registMirror end");
	}
	
	/**
	 * Clears the flag before unregistering and catches any exception from unregisterReceiver, so
	 * the state reads unregistered even if that call fails.
	 */
	private void unregistMirror() {
		QD_LogUtil.i("unregistMirror start --- "+registMirror);
		if(registMirror) {
			registMirror = false;
			try {
				unregisterReceiver(mirrorReceiver);
			} catch (Exception de) {
				de.printStackTrace();
			}
		}
		QD_LogUtil.i("unregistMirror end");
	}

	
	/**
	 * Plain public methods, not lifecycle overrides, so each runs only when the hosting code calls
	 * it. Create registers the receiver, records whether the intent asks for screen capture, then
	 * checks for a USB attach.
	 */
	public void QDLinkonCreate() {
		QD_LogUtil.i("onCreate");
		qda = this;
		registMirror();
		startScreenCapture(getIntent());
		onMirror264(false, getIntent());
	}
	/**
	 * The capture launch takes priority. If both flags are set, the pending support result is
	 * reported on a later resume.
	 */
	public void QDLinkonResume() {
		QD_LogUtil.i("onResume");
		if (startScreenCapture) {
	        startScreenCapture = false;
	        startScreenCaptureIntent();
		} else if(startMainBySupportResult) {
			startMainBySupportResult = false;
			QD_LogUtil.i("startMainBySupportResult "+supportResult);
			startMainActivity(supportResult);
		}
	}
	public void QDLinkonDestroy() {
		QD_LogUtil.i("onDestroy");
		relese(true);
	}
	/**
	 * Runs the same intent checks as create, for an intent delivered to an existing instance.
	 */
	public void QDLinkonNewIntent(Intent intent) {
		QD_LogUtil.i("onNewIntent");
		startScreenCapture(intent);
		onMirror264(true, intent);
	}
	
	/**
	 * Only sets a flag; the capture request is launched on the next QDLinkonResume.
	 */
	private void startScreenCapture(Intent intent) {
		if(intent != null)
			QD_LogUtil.i("Action=="+intent.getAction());
		if(intent != null && "ACTION_SURPPORT_START_USBA".equals(intent.getAction())) {
			QD_LogUtil.i("ACTION_SURPPORT_START_USBA !!!");
			startScreenCapture = true;
		}
	}

	/**
	 * Handles request code 123 only. A null data shows err_msg and leaves supportResult false.
	 * Otherwise the grant is cached and H.264 support is reported to the link manager at most
	 * once. Either way, the next resume calls startMainActivity with the outcome.
	 */
	public void QDLinkonActivityResult(int requestCode, int resultCode, Intent data, String err_msg) {
		QD_LogUtil.i("EVENT_SCREEN_CAPTRURE_ACT_RES:123");
		if (requestCode == 123) {
			QD_LogUtil.i("h264 req");
			supportResult = false;
			if (data == null) {
				Toast.makeText(this, err_msg, Toast.LENGTH_LONG).show();
			} else {
				QD_LogUtil.i("h264 true");
				resultCodeCached = resultCode;
				dataCached = data;
				supportResult = true;
				
				if(!sendSurportH264 && QD_LinkManager.qdlm != null) {
					QD_LinkManager.qdlm.replyH264Support(true);
					sendSurportH264 = true;
				}
			}
			startMainBySupportResult = true;
			QD_LogUtil.i("resultCodeCached=="+resultCodeCached);
		}
		
	}
	/**
	 * Set only after a successful replyH264Support, so that reply goes out at most once per
	 * activity instance.
	 */
	private boolean sendSurportH264 = false;
	/**
	 * Set by the activity result and consumed, together with supportResult, by QDLinkonResume.
	 */
	private boolean startMainBySupportResult = false;
	private boolean supportResult = false;

}
