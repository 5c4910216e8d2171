/*
 * Runs one USB accessory link: a reader thread pulls 512-byte messages from
 * Config.mAccessoryInput, and messages tagged "!BIN" are sent by their data type to the capture
 * manager, the input control, the application object, listeners and broadcasts; replies go out
 * through Write on Config.mAccessoryOutput. Call setService before SetContext (PkgManager is built
 * from it), set the Scmanager, InputControl, application and callbacks, then call Start; Stop and
 * unregisterContext tear the link down. The reader thread, the watchdog timer and the reply
 * threads share the idle counter count, mScreenHeader, mMirrorType and the encoder fields. Read
 * and Write each lock their own direction, and an I/O failure in either one runs Stop.
 */
package com.neusoft.hclink.aoa;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.neu.ssp.mirror.screencap.managers.MiScreenCommand;
import com.neusoft.hclink.applicationfilter.ApplicationFilter;
import com.neusoft.hclink.aoa.message.AdbCopy;
import com.neusoft.hclink.aoa.message.MirrorSupport;
import com.neusoft.hclink.aoa.message.PhoneClickMirrOff;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryManager {
	private static final String TAG = "hclinkRequest";

	/**
	 * Each direction has its own lock, so a blocking read never holds up a write. Write callers on
	 * several threads (reader, reply threads, outside callers) are kept in order by myWriteLock
	 * alone.
	 */
	private Lock myWriteLock = new ReentrantLock();
	private Lock myReadLock = new ReentrantLock();
	/**
	 * Idle counter shared by the I/O methods and the watchdog timer. Read and Write set it to 0 on
	 * each call while their stream is open, and each timer tick adds one. Ten ticks in a row
	 * without a reset raise Config.usbChargeFlag. It is not synchronized.
	 */
	private int count = 0;
	UpgradeMsgCallback unUpgradeMsgCallback;
	public notifyAdbCopyCarAndPhone notifyAdbCopyCarAndPhone = null;

	/**
	 * Loop flag for the reader thread. Start sets it and Stop clears it. It is checked only
	 * between reads, so a read already blocked returns only when data arrives or when Stop closes
	 * the input stream.
	 */
	private boolean mRunning = true;

	public Monitor monitor = new Monitor();

	private Scmanager mScmanager = null;
	public InputControl mInputControl = null;

	private ScreenHeader mScreenHeader = new ScreenHeader();
	private ControlSignal oControlSignal = new ControlSignal();

	private PkgManager pkgManager;

	private Context context = null;

	/**
	 * Registered in SetContext for the mirror-support result broadcast and removed in
	 * unregisterContext.
	 */
	private MyReceive myh264Receive = new MyReceive();

	private Service service = null;
	private HCLinkApplication hcApplication = null;
	/**
	 * Step applied by drive mode 2, recomputed from each drive-mode message. Drive mode 1 also
	 * recomputes it, but it moves sleepTime by one.
	 */
	private int sleepDelta = 5;
	/**
	 * Shared by two paths: it goes up once for each delivered dataType 3 data message and once for
	 * each UPGRADE_HU_READY status, so its value mixes both counts.
	 */
	int counter = 0;

	/**
	 * A single JSON object reused for every license message. Each message overwrites the same
	 * eight keys and then hands this same object to the application again.
	 */
	private JSONObject licenseInfo = new JSONObject();

	SourceSwicthListener sourceSwicth = null;
	public Timer checkDateTimer = null;
	public TimerTask checkDateTask = null;
	private boolean isStopCheckTimer = false;

	// huimsg
	private AoaDataListener aoaListener = null;
	// huimsg end

	// h264
	private int frameRate = 0;
	/**
	 * These encoder settings are filled only from offsets 64, 68 and 72 of a capture message whose
	 * action is 18. Each later H.264 start or stop broadcast copies them, and they stay 0 until
	 * such a message arrives.
	 */
	private int bitRate = 0;
	private int frameInterval = 0;
	// h264 end

	private static volatile MirrorSupport mirrorSupportCached = null;

	/**
	 * Chosen from the encoding type when a capture start request (action 1 or 16) arrives.
	 * ResetCapture and play reuse it to restart Scmanager, and it is null before the first such
	 * request.
	 */
	private MirrorType mMirrorType;

	String path = Environment.getExternalStorageDirectory() + File.separator + "h264" + File.separator
			+ "mirrorall.HCLinkLog";

	/**
	 * Status codes read from offset 68 of an upgrade message (dataType 5, action 2). READY is
	 * stored in the application, BUSY is ignored, and codes 2 to 5 are passed unchanged to
	 * onResult.
	 */
	public static final int UPGRADE_HU_READY = 0;
	public static final int UPGRADE_HU_BUSY = 1;
	public static final int UPGRADE_CHECK_SUCCESS = 2;
	public static final int UPGRADE_CHECK_FAIL = 3;
	public static final int UPGRADE_TIMEOUT = 4;
	public static final int UPGRADE_STORAGE_ERROR = 5; // upgrade package storage error

	/**
	 * A single Toast is reused, so a new message replaces the text of the one on screen instead of
	 * stacking another toast.
	 */
	private Toast toast = null;

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * this object. Construct it on a thread that has a Looper, such as the main thread; the reader
	 * thread then only posts messages here and never touches the UI itself.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 2 shows fixed text, 3 is posted when a capture start arrives on an SDK below
			// 14, and 4 shows msg.obj, the "action|x|y" touch string, which must then be non-null.
			// Other values are ignored.
			int i = msg.what;
			switch (i) {
			case 2:
				if (toast == null) {
					toast = Toast.makeText(context.getApplicationContext(), "Receive Touch Event", Toast.LENGTH_SHORT);
				} else
					toast.setText("Receive Touch Event");
				toast.show();

				break;

			case 3:
				if (toast == null) {
					toast = Toast.makeText(context.getApplicationContext(), "您的手机版本低于4.0，暂不支持", Toast.LENGTH_LONG);
				} else
					toast.setText("您的手机版本低于4.0，暂不支持");
				toast.show();
				break;
			case 4:
				if (toast == null) {
					toast = Toast.makeText(context.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG);
				} else
					toast.setText(msg.obj.toString());
				toast.show();
				break;
			}
		}
	};



	/**
	 * 读数据线程
	 */
    Thread local_accessory = new Thread() {
        @Override
        public void run() {
            // The first Start uses this thread. Each read is taken as one whole message of up to
            // 512 bytes, and its first four bytes name the parser. A result of -1 (no stream, end
            // of stream or an I/O error) makes the loop sleep 50 ms and retry while mRunning
            // holds.
            byte[] readBuffer = new byte[512];
            while (mRunning) {
                if (isInterrupted()) {
                    break;
                }
                HCLinkLog.v("receive====1", "|" + System.currentTimeMillis());

                int readLen = Read(readBuffer, 0, 512);
                HCLinkLog.v("receive====2", readLen + "|" + System.currentTimeMillis());

                if (readLen == -1) {
                    try {
                        // An interrupt during the sleep clears the thread's interrupt flag, so the
                        // loop then ends only because Stop set mRunning to false before
                        // interrupting.
                        Thread.sleep(50l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                String fileType;
                // The tag match is exact and case-sensitive. A message with any other tag is
                // dropped and gets no reply.
                byte[] dataType = new byte[] { readBuffer[0], readBuffer[1], readBuffer[2], readBuffer[3] };
                fileType = new String(dataType);
                if (fileType.equals("!BIN")) {
                    ResolveFormatBinary(readBuffer, readLen);
                }
                if (fileType.equals("JSON")) {
                    ResolveFormatJSON(readBuffer, readLen);
                }
                if (fileType.equals("!XML")) {
                    ResolveFormatXML(readBuffer, readLen);
                }
            }
            HCLinkLog.e(TAG, "线程是否中断：" + isInterrupted());
        }
    };

	/**
	 * While set, dataType 3 data messages go to this listener instead of being broadcast. Setting
	 * it to null brings back the broadcast path.
	 */
	protected void setDataListener(AoaDataListener aoaListener) {
		HCLinkLog.v("AccessoryManager", "setDataListener");
		this.aoaListener = aoaListener;
	}

	public void setCallback(UpgradeMsgCallback callback) {
		unUpgradeMsgCallback = callback;
	}

	public void setNotifyAdbCopyCarAndPhone(notifyAdbCopyCarAndPhone callback) {
		this.notifyAdbCopyCarAndPhone = callback;
	}

	public void setCallback(SourceSwicthListener callback) {
		sourceSwicth = callback;
	}

	/**
	 * Must be set before any capture, command, license or package message arrives, because the
	 * parser uses it without a null check.
	 */
	public void SetScmanager(Scmanager scmanager) {
		mScmanager = scmanager;
	}

	public void SetInputControl(InputControl inputControl) {
		mInputControl = inputControl;

	}

	/**
	 * PkgManager is built from the service field here, so setService has to run first. Call this
	 * before Start: Start registers a second receiver on this context, and the parsers broadcast
	 * through it.
	 */
	public void SetContext(Context context) {
		this.context = context;
		pkgManager = new PkgManager(service);
		IntentFilter f = new IntentFilter();
		f.addAction("ACTION_MIRROR_SURPPORT_RESULT");
		this.context.registerReceiver(myh264Receive, f);

	}
	/**
	 * Ignores its argument and uses the stored context. myReceiver is registered only by Start, so
	 * call this only after Start; otherwise the platform rejects unregistering a receiver that was
	 * never registered.
	 */
	public void unregisterContext(Context context) {
		
		this.context.unregisterReceiver(myh264Receive);
		this.context.unregisterReceiver(myReceiver);
	}

	public void setService(Service s) {
		service = s;
	}

	/**
	 * The command, data, license, package and upgrade handlers write into this object without a
	 * null check, so it must be set before Start.
	 */
	public void SetApplication(HCLinkApplication s) {
		hcApplication = s;
	}

	/*
	 * 启动线程
	 */
	public void Start() {
		// Stop drops the old thread, and a Java thread can be started only once, so a fresh one is
		// built here when none is held. Priority is raised after start. The stop-mirror receiver
		// is registered and the watchdog restarts with count at its current value.
		mRunning = true;
		if(local_accessory == null){
			newlocal_accessory();
		}
		local_accessory.start();
		local_accessory.setPriority(Thread.MAX_PRIORITY);
		registerReceiverPirated();

		startCheckDataTimer();
	}

	/**
	 * USB放电检查
	 */
	public void startCheckDataTimer() {
		// Cancels any earlier timer and task, then schedules a task that first runs after
		// Config.timeDelay_1000 ms and then every Config.timeDelay_1000 ms. A read that blocks
		// with no incoming data reset count only when it began, so ten ticks with no new Read or
		// Write call raise Config.usbChargeFlag.
		HCLinkLog.v("startCheckDataTimer=======Timer", "");
		try {
			if (checkDateTimer != null) {
				HCLinkLog.v("checkDateTimer=================!=null", "");
				checkDateTimer.cancel();
				checkDateTimer.purge();
				checkDateTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (checkDateTask != null) {
				HCLinkLog.v("checkDateTask=================!=null", "");
				
				checkDateTask.cancel();
				checkDateTask = null;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared before the new schedule so the next stopCheckDataTimer really cancels this
		// timer. If it stayed true, stop would skip the cancel and the task would keep running.
		isStopCheckTimer = false;
		checkDateTimer = new Timer();
		checkDateTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread. When it stops the timer from inside its own
				// task, no further runs happen after this one returns.
				count++;
				HCLinkLog.v("count=======", "count =" + count);
				if (count >= 10) {
					 Config.usbChargeFlag = true;
					 HCLinkLog.v("count=======", "count >=10");
					 stopCheckDataTimer();
				}
			}
		};
		try {
			checkDateTimer.schedule(checkDateTask, Config.timeDelay_1000, Config.timeDelay_1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 定时器取消
	 */
	public void stopCheckDataTimer() {
		// Repeated calls only reset count, because isStopCheckTimer guards the cancel. The flag
		// stays true until startCheckDataTimer clears it. count goes back to 0 on every call.
		HCLinkLog.v("stopCheckDataTimer=======", "isStopCheckTimer:" + isStopCheckTimer);
		if (!isStopCheckTimer) {
			isStopCheckTimer = true;
			try {
				if (checkDateTimer != null) {
					checkDateTimer.cancel();
					checkDateTimer.purge();
					checkDateTimer = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (checkDateTask != null) {
					checkDateTask.cancel();
					checkDateTask = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		count = 0;
	}

	/**
	 * 停止线程
	 */
	public void Stop() {
		// Order: clear the loop flag, stop the watchdog, interrupt the reader and drop it so the
		// next Start builds a new thread, then close both streams. Closing the input stream ends a
		// read the reader is blocked in. Nulling the Config streams makes later Read and Write
		// calls return -1. Read and Write also call this when I/O fails, which can mean the reader
		// thread interrupts itself.
		HCLinkLog.d("accessoryManager", "Stop");
		mRunning = false;
		stopCheckDataTimer();
		try {
			if(local_accessory != null&&local_accessory.isAlive()){
				local_accessory.interrupt();
				local_accessory=null;
				HCLinkLog.i("AccessoryManager", "interrupt======local_accessory");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Config.mAccessoryInput != null) {
			try {
				Config.mAccessoryInput.close();
			} catch (IOException e) {
				e.printStackTrace();
				HCLinkLog.v("exit===3", "mAccessoryInput IOException:" + e.toString());
			}
			Config.mAccessoryInput = null;
			HCLinkLog.v("exit===3", "mAccessoryInput.close()");
		}

		if (Config.mAccessoryOutput != null) {
			try {
				Config.mAccessoryOutput.close();
			} catch (Exception e) {
				e.printStackTrace();
				HCLinkLog.v("exit===3", "mAccessoryOutput IOException:" + e.toString());
			}
			Config.mAccessoryOutput = null;
			HCLinkLog.v("exit===3", "mAccessoryOutput.close()");
		}

	}

	/**
	 * Reads seven 4-byte ints, a 32-byte mark and then 29 more ints, 176 bytes in all, starting at
	 * offset. With offset 4 as the parser passes it, dataType falls at 4, totalsize at 8,
	 * headersize at 12, action at 28, mark at 32 to 63, mCaptureWidth at 64 and mCaptureHeight at
	 * 68. These match the absolute offsets the parser reads directly. buf must hold offset plus
	 * 176 bytes.
	 */
	public ScreenHeader getObjFromBuffer(byte[] buf, int offset) {
		ScreenHeader screenHeader = new ScreenHeader();
		int nPosition = offset;
		screenHeader.dataType = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.totalsize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.headersize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.commonHeaderSize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.requestHeaderSize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.responseHeaderSize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.action = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;

		// Bytes are copied into the mark array the new ScreenHeader already owns, so that array
		// must have at least 32 elements.
		for (int i = 0; i < 32; i++) {
			screenHeader.mark[i] = buf[nPosition + i];
		}
		nPosition = nPosition + 32;
		screenHeader.mCaptureWidth = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.mCaptureHeight = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.mPixelFormat = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.mPixelSize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.mEncodingType = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.mScreenOrientation = Utilities.byteArrayToInt(buf, nPosition);
		nPosition = nPosition + 4;
		screenHeader.mScreenDirect = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;

		screenHeader.oCaptureDataSize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oNo = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oScreenWidth = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oScreenHeight = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oScreenPixelFormat = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oScreenPixelSize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureWidth = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureHeight = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCapturePixelFormat = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCapturePixelSize = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureEncodingType = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oScreenOrientation = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oScreenDirect = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;

		screenHeader.oCaptureDisplayCount = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureWidth0 = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureHeight0 = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureWidth1 = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureHeight1 = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureWidth2 = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureHeight2 = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureWidth3 = Utilities.byteArrayToInt(buf, nPosition);
		nPosition += 4;
		screenHeader.oCaptureHeight3 = Utilities.byteArrayToInt(buf, nPosition);
		return screenHeader;
	}

	/**
	 * 写数据
	 * 
	 * @param outBuf
	 * @param mBuffSize
	 * @return
	 */
	public int Write(byte[] outBuf, int mBuffSize) {

		// Returns mBuffSize on success, because OutputStream.write either writes every requested
		// byte or throws. Returns -1 when there is no output stream or the write throws. A failure
		// runs Stop, which ends the whole link, and raises Config.usbChargeFlag.
		int len =-1;
		long startTime = System.currentTimeMillis();
		
		myWriteLock.lock();
		
		try {
			HCLinkLog.v("hclink write=============", "Write in 1");
			
			if (Config.mAccessoryOutput != null) {
				HCLinkLog.v("hclink write=============", "Write start");
				// A successful start of a write counts as link activity and resets the watchdog.
				count = 0;
				Config.mAccessoryOutput.write(outBuf, 0, mBuffSize);
				len = mBuffSize;
			}
		} catch (Exception e) {
			HCLinkLog.v("hclink write=========write_fail", "write_fail");
			Stop();
			e.printStackTrace();
			Config.mAccessoryOutput = null;
			HCLinkLog.v("hclink write=============", "write fail");
			Config.usbChargeFlag = true;
		}finally{
			
			// The unlock is in finally, so a failed write releases the lock, including one that
			// ran Stop.
			myWriteLock.unlock();
			HCLinkLog.v("hclink write=============", "write finish end len:"+len);
		}
		HCLinkLog.e("hclinkwang", "time:"+(System.currentTimeMillis() - startTime));
		return len;
	}

	/**
	 * 读数据
	 * 
	 * @param cmdBuf
	 * @param offset
	 * @param size
	 * @return
	 */
	public int Read(byte[] cmdBuf, int offset, int size) {
		// Returns the number of bytes read, which can be fewer than size, or -1 when there is no
		// input stream, at end of stream, or on an IOException. An IOException also runs Stop and
		// raises Config.usbChargeFlag.
		int len = -1;
		myReadLock.lock();
		if (Config.mAccessoryInput != null) {

			try {
				count = 0;
				len = Config.mAccessoryInput.read(cmdBuf, offset, size);

			} catch (IOException e) {
				e.printStackTrace();
				Stop();
				Config.mAccessoryInput = null;
				HCLinkLog.v("AccessoryManager", "read fail");
				Config.usbChargeFlag = true;
			}
		}
		myReadLock.unlock();
		return len;
	}

	
	/**
	 * 解析二进制消息
	 */
	private int ResolveFormatBinary(byte[] buf, int size) {
		// The int at offset 4 chooses the handler: 1 capture control, 9 touch, 2 key input, 0
		// commands, 3 data messages, 4 license, 7 package names, 5 upgrade status; other values
		// are ignored. Every path returns 0, including the early exits for bad sizes.
		getObjFromBuffer(buf, 4);
		String string = "";
		int dataType = Utilities.byteArrayToInt(buf, 4);
		HCLinkLog.v("receive====dataType", dataType + "");
		if (dataType == 1) {
			int action = Utilities.byteArrayToInt(buf, 28);
			HCLinkLog.e(TAG, "dataType == DataType.SreenCapture = 1 action:" + action);
			// A message with action 18 carries only encoder settings at 64, 68 and 72. Any other
			// action carries a full header that is parsed into the shared mScreenHeader, and
			// action is then read again from that header.
			if (action != 18) {
				mScreenHeader.setValueByBuffer(buf);
				HCLinkLog.e("wangqicap",
						"car request rgb:oCaptureWidth:" + mScreenHeader.oCaptureWidth + ",oCaptureHeight:"
								+ mScreenHeader.oCaptureHeight + ",oCaptureBitRate:" + mScreenHeader.oCaptureBitRate
								+ ",oCaptureFrameRate:" + mScreenHeader.oCaptureFrameRate
								+ ",oCaptureFrameInterval:" + mScreenHeader.oCaptureFrameInterval
								+ ",oScreenOrientation:" + mScreenHeader.oScreenOrientation + ",oCaptureEncodingType:"
								+ mScreenHeader.oCaptureEncodingType + ",oCapturePixelSize:"
								+ mScreenHeader.oCapturePixelSize + ",oCapturePixelFormat:"
								+ mScreenHeader.oCapturePixelFormat + ",oCaptureDataSize:"
								+ mScreenHeader.oCaptureDataSize + ",oNo:" + mScreenHeader.oNo + ",oScreenWidth:"
								+ mScreenHeader.oScreenWidth + ",oScreenHeight:" + mScreenHeader.oScreenHeight
								+ ",oScreenPixelFormat:" + mScreenHeader.oScreenPixelFormat + ",oScreenPixelSize:"
								+ mScreenHeader.oScreenPixelSize + ",oScreenDirect:" + mScreenHeader.oScreenDirect
								+ ",oCaptureDisplayCount:" + mScreenHeader.oCaptureDisplayCount + ",oCaptureWidth0:"
								+ mScreenHeader.oCaptureWidth0 + ",oCaptureHeight0:" + mScreenHeader.oCaptureHeight0
								+ ",oCaptureWidth1:" + mScreenHeader.oCaptureWidth1 + ",oCaptureHeight1:"
								+ mScreenHeader.oCaptureHeight1 + ",oCaptureWidth2:" + mScreenHeader.oCaptureWidth2
								+ ",oCaptureHeight2:" + mScreenHeader.oCaptureHeight2 + ",oCaptureWidth3:"
								+ mScreenHeader.oCaptureWidth3 + ",oCaptureHeight3:" + mScreenHeader.oCaptureHeight3
								+ ",sendData.screenHeader.totalsize:" + mScreenHeader.totalsize + ",buf.length:"
								+ buf.length + ",size:" + size);
				action = mScreenHeader.action;
				HCLinkLog.v("DataType.SreenCapture action==", action + "");
				switch (action) {
				case 1:
				case 16:
					HCLinkLog.v("time=========getmsgscreen",
							System.currentTimeMillis() + " + " + mScreenHeader.mCaptureWidth + "|"
									+ mScreenHeader.mCaptureHeight);
					HCLinkLog.e("wangqicap", "DataType.SreenCapture mScreenHeader.mCaptureWidth:" + mScreenHeader.mCaptureWidth
							+ ",mScreenHeader.mCaptureHeight:" + mScreenHeader.mCaptureHeight);
					
					// Each zero dimension gets a default of its own in both the request and output
					// fields. For example, a request of 0 by 720 becomes 800 by 720.
					if (mScreenHeader.mCaptureWidth == 0) {
						mScreenHeader.mCaptureWidth = 800;
						mScreenHeader.oCaptureWidth = 800;
						//换成H.264的情况，这里出现截屏长度和宽度为0的情况
					}
					if (mScreenHeader.mCaptureHeight == 0) {
						mScreenHeader.mCaptureHeight = 480;
						mScreenHeader.oCaptureHeight = 480;
					}

					int width = mScreenHeader.mCaptureWidth;
					int height = mScreenHeader.mCaptureHeight;
					// Encoding type 3 means H.264 mirroring and keeps the given size. Any other
					// type captures images and is made portrait: 1280 by 720 becomes width 720 and
					// height 1280, while 480 by 800 stays as it is.
					if(mScreenHeader.getEncodingType()==3){//h264 imitate
						mMirrorType = MirrorType.H264;
						HCLink.capType=3;
						HCLinkLog.e("receive===========", "getEncodingType 3  " + width + "|" + height);
						mScreenHeader.mCaptureWidth = width;
						mScreenHeader.mCaptureHeight = height;
					}else{
						mMirrorType = MirrorType.CAPIMG;
						HCLink.capType = 1;
						HCLinkLog.e("receive===========", "getEncodingType 3.1");
						// 竖屏截图：宽取较小值，高取较大值
						mScreenHeader.mCaptureWidth = width > height ? height : width;
						mScreenHeader.mCaptureHeight = width > height ? width : height;
						
						// The portrait swap is undone when the SDK reaches
						// HCLink.controlAndroidVersion and either controlAndroidVersion is at
						// least controlCapVersion or integratorServer is 2; width and height still
						// hold the sizes from before the swap. The support broadcast is then
						// answered through MyReceive and replyMirrorSurpport.
						if(Build.VERSION.SDK_INT >= HCLink.controlAndroidVersion){
							if(HCLink.controlAndroidVersion >= HCLink.controlCapVersion){
								mScreenHeader.mCaptureWidth = width;
								mScreenHeader.mCaptureHeight = height;
								
								Intent intent = new Intent("ACTION_MIRROR_SURPPORT");
								context.sendBroadcast(intent);


							}else{
								if(HCLink.integratorServer == 2){
									mScreenHeader.mCaptureWidth = width;
									mScreenHeader.mCaptureHeight = height;
									
									Intent intent = new Intent("ACTION_MIRROR_SURPPORT");
									context.sendBroadcast(intent);

								}
								

							}
							
						}
						
					}
					
					HCLinkLog.e("wangqicap", "DataType.SreenCapture width:" +width+",height:"+height);
					// Defaults are a frame rate of 24, an I-frame interval of 4, and a bit rate of
					// three times the output area, for example 800 × 480 × 3 = 1,152,000. The bit
					// rate uses the oCapture sizes, which the portrait swap leaves alone. Defaults
					// are written to the i fields too, so they remain in the header until the next
					// parse.
					if (mScreenHeader.iCaptureFrameRate == 0) {
						mScreenHeader.iCaptureFrameRate = 24;
						mScreenHeader.oCaptureFrameRate = 24;
					} else {
						mScreenHeader.oCaptureFrameRate = mScreenHeader.iCaptureFrameRate;
					}
					if (mScreenHeader.iCaptureBitRate == 0) {
						mScreenHeader.iCaptureBitRate = mScreenHeader.oCaptureWidth * mScreenHeader.oCaptureHeight * 3;
						mScreenHeader.oCaptureBitRate = mScreenHeader.oCaptureWidth * mScreenHeader.oCaptureHeight * 3;
					} else {
						mScreenHeader.oCaptureBitRate = mScreenHeader.iCaptureBitRate;
					}
					if (mScreenHeader.iCaptureFrameInterval == 0) {// i帧间隔
						mScreenHeader.iCaptureFrameInterval = 4;
						mScreenHeader.oCaptureFrameInterval = 4;
					} else {
						mScreenHeader.oCaptureFrameInterval = mScreenHeader.iCaptureFrameInterval;
					}
					HCLinkLog.v("receive===========",
							mScreenHeader.oCaptureWidth + "|" + mScreenHeader.oCaptureHeight + "|"
									+ mScreenHeader.oCaptureFrameRate + "|" + mScreenHeader.oCaptureBitRate + "|"
									+ mScreenHeader.oCaptureFrameInterval + "|" + mScreenHeader.mCaptureWidth + "|"
									+ mScreenHeader.mCaptureHeight);

					// The arguments must reach Scmanager before the monitor starts. Action 16 only
					// updates them; other actions start the monitor on SDK 14 or later, or post
					// the toast otherwise.
					mScmanager.SetSceenCapArgs(mScreenHeader);
					if (action == 16) {
						HCLinkLog.e("receive===========", "action == 10");
					}else if (Build.VERSION.SDK_INT >= 14) {
						monitor.SetScmanager(mScmanager);
						monitor.start(mMirrorType);
						Scmanager.isStartMonitor = true;
					} else {
						Message msg = handler1.obtainMessage();
						msg.what = 3;
						handler1.sendMessage(msg);
					}

					break;
				// For stop, and below for pause (2) and continue (4), the H.264 consumer is told
				// through a broadcast before Scmanager changes state. The encoding type comes from
				// the header parsed just above.
				case 8:
					if(mScreenHeader.getEncodingType()==3){
						HCLinkLog.e("receive===========", "getEncodingType 3.5");
						Intent intent = new Intent();
						intent.setAction("ACTION_MIRROR_H264");
						intent.putExtra("status", "stop");
						context.sendBroadcast(intent);
					}
					
					mScmanager.stop();

					break;
				case 2:

					if(mScreenHeader.getEncodingType()==3){//h264 imitate
						HCLinkLog.e("receive===========", "getEncodingType 3.3");
						Intent intent = new Intent();
						intent.setAction("ACTION_MIRROR_H264");
						intent.putExtra("status", "pause");
						context.sendBroadcast(intent);
					}
					
					mScmanager.mypause();
					break;
				case 4:
					if(mScreenHeader.getEncodingType()==3){
						HCLinkLog.e("receive===========", "getEncodingType 3.4");
						Intent intent = new Intent();
						intent.setAction("ACTION_MIRROR_H264");
						intent.putExtra("status", "continue");
						context.sendBroadcast(intent);
					}
					mScmanager.mycontinue();
					break;
				}
			} else {
				// h264
				frameRate= Utilities.byteArrayToInt(buf, 64);
				bitRate=Utilities.byteArrayToInt(buf, 68);
				frameInterval = Utilities.byteArrayToInt(buf, 72);
				HCLinkLog.e(TAG, "512 新协议 h264截屏参数 frameRate：" + frameRate + ",bitRate:"+bitRate+",frameInterval:"+frameInterval);

			}
			// h264 end
		} else if (dataType == 9) { // 9
			// The whole 512-byte buffer is logged, bytes past size included.
			for (int i = 0; i < buf.length; i++) {
				string += (int)buf[i] + ",";
			}
			HCLinkLog.v("event======", string);
			// Three 16-bit values sit at 66, 68 and 70. Action 0 at x 120 and y 300 becomes the
			// toast "0|120|300" and the broadcast array {0, 120, 300}.
			short eventAction = Utilities.byteArrayToShort(buf, 66);
			short eventX = Utilities.byteArrayToShort(buf, 68);
			short eventY = Utilities.byteArrayToShort(buf, 70);
			HCLinkLog.v("event======", eventAction + "|" + eventX + "|" + eventY);
			Message msg = handler1.obtainMessage();
			msg.what = 4;
			msg.obj = eventAction + "|" + eventX + "|" + eventY;
			handler1.sendMessage(msg);

			Intent intent = new Intent();
			intent.setAction("com.neusoft.hclink.event");
			short[] touch = new short[] { eventAction, eventX, eventY };
			intent.putExtra("com.neusoft.hclink.event.touch", touch);
			context.sendBroadcast(intent);

		} else if (dataType == 2) {// 2
			HCLinkLog.v("KeyEvent======", "control");
			// The raw message and its received length go to InputControl, which must already be
			// set.
			mInputControl.sendEvent(buf, size);
		} else if (dataType == 0) {// 0
			// The action at offset 28 chooses request (1) or response (2), and the command code
			// sits at 68. Unknown codes in either group are ignored.
			int action = Utilities.byteArrayToInt(buf, 28);
			HCLinkLog.v("receive====action", action + "");
			int cmdValue = Utilities.byteArrayToInt(buf, 68);
			HCLinkLog.v("receive====cmd", cmdValue + "");
			int dataBufLength = 0;
			if(action == 1){
				switch (cmdValue) {
				case 3://Version
					// The callback is used without a null check, so setNotifyAdbCopyCarAndPhone
					// must run before any version message. It is notified before the version
					// fields are parsed.
					notifyAdbCopyCarAndPhone.notifyPhoneToCarExit(mScmanager.phoneClickMirrOff);
					HCLinkLog.v("tiVersionme=========getmsgversion", System.currentTimeMillis() + "");
					HCLinkLog.i("Version==", Arrays.toString(buf));
					mScmanager.version.setValueByBuffer(buf);
					// The parsed version fields are copied into the application so other
					// components can read them.
					hcApplication.sethuMsg(1);
					hcApplication.setCarVesion(mScmanager.version.carVersion);
					hcApplication.setCarType(mScmanager.version.carType);
					hcApplication.setIsSleep(mScmanager.version.isSleep);
					hcApplication.setIsOldSSPVER(mScmanager.version.isOldSSPVER);
					HCLinkLog.v("receive====Version", "sendVersion");
					HCLinkLog.v("receive====carType", mScmanager.version.carType + "");
					HCLinkLog.v("receive====carVersion", mScmanager.version.carVersion + "");
					HCLinkLog.v("receive====carSleep", mScmanager.version.isSleep + "");
					HCLinkLog.v("receive====isOldSSPVER", mScmanager.version.isOldSSPVER + "");


					break;
				case 6://ResetCapture
					// A value of 1 restarts capture with the mirror type of the last capture start
					// request.
					mScmanager.resetCapture.setValueByBuffer(buf);
					HCLinkLog.v("receive========ResetCapture", mScmanager.resetCapture.value + "");
					if(mScmanager.resetCapture.value == 1){
						HCLinkLog.v("receive========ResetCapture", "restart");
						mScmanager.start(mMirrorType);
					}
					break;
					case 7://DriveMode
						mScmanager.driveMode.setValueByBuffer(buf);

						HCLinkLog.v("receive========DriveMode", mScmanager.driveMode.value + "");
						// Value 0 resets sleepTime to 10. Value 1 moves it by one toward time3 ==
						// 67 and value 2 moves it by sleepDelta toward time3 == 100; other values
						// change nothing.
						if(mScmanager.driveMode.value == 0 ){
							mScmanager.sleepTime = 10;

						}
						if(mScmanager.driveMode.value == 1){
							int time1 = mScmanager.driveMode.time1;
							int time2 = mScmanager.driveMode.time2;
							int time3 = mScmanager.driveMode.time3;
							HCLinkLog.v("time3===========", time3+"");
							// Example for mode 1: time3 60 adds one, and time3 80 subtracts one
							// only while sleepTime is above 0. time3 67 leaves it as it is.
							sleepDelta = (Math.abs(67-time3))/2;
							if(time3<67){

								mScmanager.sleepTime += 1;
							}else if(time3 > 67 && mScmanager.sleepTime > 0){
								mScmanager.sleepTime -=1;
							}
						}
						if(mScmanager.driveMode.value == 2){
							int time1 = mScmanager.driveMode.time1;
							int time2 = mScmanager.driveMode.time2;
							int time3 = mScmanager.driveMode.time3;
							HCLinkLog.v("time3===========", time1+"|"+time2+"|"+time3);
							// Example for mode 2: time3 80 gives a delta of 10, which is added.
							// time3 130 gives 15, subtracted only if sleepTime is above 15.
							// Integer division makes time3 101 give 0.
							sleepDelta = (Math.abs(100-time3))/2;
							if(time3<100){

								mScmanager.sleepTime += sleepDelta;
							}else if(time3 > 100 && mScmanager.sleepTime > sleepDelta){
								mScmanager.sleepTime -=sleepDelta;
							}
							HCLinkLog.v("time3===========mScmanager.sleepTime", mScmanager.sleepTime+"");
						}

						break;
					case 5://LandMode
						// Value 1 opens land mode and value 2 the screen-on mode, and each sends
						// back its own value. Other values get no reply.
						mScmanager.landMode.setValueByBuffer(buf);
						if(mScmanager.landMode.value == 1)
						{
							HCLinkLog.v("receive====openLandMode", "openLandMode");


							hcApplication.openLandMode();
							mScmanager.landMode.setCallback(1);
							mScmanager.landMode.sendCallback();
							HCLinkLog.v("receive====openLandMode1", "openLandMode");

						}else if(mScmanager.landMode.value == 2){
							HCLinkLog.v("receive====closeLandMode", "closeLandMode");
							hcApplication.openScreenOnMode();
							mScmanager.landMode.setCallback(2);
							mScmanager.landMode.sendCallback();
							HCLinkLog.v("receive====closeLandMode1", "closeLandMode");
						}
						break;
					case 12://0x0C: //播放状态
						// pause  play
						HCLinkLog.v("receive====value", "CommandType.PlayStatus 111");
						// The whole play-status command is skipped while HCLink.serverControl is
						// true.
						if (!HCLink.serverControl) {
							mScmanager.playStatus.setValueByBuffer(buf);
							HCLinkLog.v("receive====value", "CommandType.PlayStatus 222");
							if (mScmanager.playStatus.value == 0) {
								HCLinkLog.v("receive====PlayStatus", "pause");
								// The guard on the stored play status turns a repeated pause into
								// a no-op; play below works the same way.
								if (hcApplication.getPlayStatus() == 1) {
									hcApplication.setPlayStatus(0);
									HCLinkLog.v("receive====pause1", hcApplication.getOoomserverStatus()+"");
									HCLinkLog.v("receive====pause2", mScreenHeader.getEncodingType()+"");

									
									// The stop broadcast for the H.264 consumer carries the
									// current size and the stored encoder settings.
									if(mScreenHeader.getEncodingType()==3){
										HCLinkLog.v("receive====h264", "play status 1");
										Intent intent = new Intent();
										intent.setAction("ACTION_MIRROR_H264");
										intent.putExtra("status", "stop");
										intent.putExtra("width", mScreenHeader.mCaptureWidth);
										intent.putExtra("height", mScreenHeader.mCaptureHeight);
										intent.putExtra("frameRate", frameRate);
										intent.putExtra("bitRate", bitRate);
										intent.putExtra("frameInterval", frameInterval);
										intent.putExtra("capType", HCLink.capType);
										context.sendBroadcast(intent);
									}else{
										HCLinkLog.v("receive====mirror pause1", hcApplication.getPlayStatus()+"");
									}
									// Capture stops first, and then the not-playing status is
									// broadcast.
									mScmanager.stop();//此处关闭投屏
									sendMirrorStatus(context, 0);
								}
							} else if (mScmanager.playStatus.value == 1) {
								HCLinkLog.v("receive====PlayStatus", "play");
								// The status moves from 0 to 1 and the app filter starts; per the
								// comment above, Scmanager.stop() ends the filter.
								if (hcApplication.getPlayStatus() == 0) {
									hcApplication.setPlayStatus(1);
									// the app filter runs while mirroring runs; Scmanager.stop() ends it
									ApplicationFilter.startService(context);
									HCLinkLog.v("receive====play1", hcApplication.getOoomserverStatus()+"");
									HCLinkLog.v("receive====play2", mScreenHeader.getEncodingType()+"");

									// The 800 by 480 defaults are written into the shared header
									// itself, so later stop broadcasts carry them too.
									if(mScreenHeader.getEncodingType()==3){//h264 imitate
										HCLinkLog.v("receive====h264", "play status 1");
										HCLinkLog.v("receive====h264", "context == null"+(context==null));
										Intent intent = new Intent();
										if (mScreenHeader.mCaptureWidth == 0) {
											mScreenHeader.mCaptureWidth = 800;
										}
										if (mScreenHeader.mCaptureHeight == 0) {
											mScreenHeader.mCaptureHeight = 480;
										}
										intent.setAction("ACTION_MIRROR_H264");
										intent.putExtra("status", "start");
										intent.putExtra("width", mScreenHeader.mCaptureWidth);
										intent.putExtra("height", mScreenHeader.mCaptureHeight);
										intent.putExtra("frameRate", frameRate);
										intent.putExtra("bitRate", bitRate);
										intent.putExtra("frameInterval", frameInterval);
										intent.putExtra("capType", HCLink.capType);
										context.sendBroadcast(intent);
										HCLinkLog.v("receive====h264", "context == null end"+(context==null)+",HCLink.capType:"+HCLink.capType);

					
									}else if(Build.VERSION.SDK_INT >= HCLink.controlAndroidVersion){
										HCLinkLog.v("receive====h264cup", "play status 1");
										HCLinkLog.v("receive====h264cup", "context == null"+(context==null));
										Intent intent = new Intent();
										if (mScreenHeader.mCaptureWidth == 0) {
											mScreenHeader.mCaptureWidth = 800;
										}
										if (mScreenHeader.mCaptureHeight == 0) {
											mScreenHeader.mCaptureHeight = 480;
										}
										intent.setAction("ACTION_MIRROR_H264");
										intent.putExtra("status", "start");
										intent.putExtra("width", mScreenHeader.mCaptureWidth);
										intent.putExtra("height", mScreenHeader.mCaptureHeight);
										intent.putExtra("frameRate", frameRate);
										intent.putExtra("bitRate", bitRate);
										intent.putExtra("frameInterval", frameInterval);
										intent.putExtra("capType", HCLink.capType);
										HCLinkLog.e("wangqicap", "capture h264 intent :mScreenHeader.mCaptureWidth:"
												+mScreenHeader.mCaptureWidth+",mCaptureHeight:"+mScreenHeader.mCaptureHeight+",mScreenHeader.iCaptureFrameRate:"+
												mScreenHeader.iCaptureFrameRate+",mScreenHeader.iCaptureBitRate:"+mScreenHeader.iCaptureBitRate+",mScreenHeader.iCaptureFrameInterval:"+
												mScreenHeader.iCaptureFrameInterval+",mScreenHeader.mScreenOrientation:"+mScreenHeader.mScreenOrientation+",HCLink.capType:"+HCLink.capType);
										context.sendBroadcast(intent);
										HCLinkLog.v("receive====h264cup", "context == null end"+(context==null));


									}

										// Scmanager starts only when the application's server
										// status is 1. The playing status is broadcast either way.
										if (hcApplication.getOoomserverStatus() == 1) {
										HCLinkLog.v("receive====mirror play2", ":" + hcApplication.getPlayStatus());
										mScmanager.start(mMirrorType);
									}
									
									sendMirrorStatus(context, 1);

								}
							}

						}

						break;

				case 10:// HeartBeatMsg
					// A value of 1 is answered with 1; other values get no reply.
					mScmanager.heartBeatMsg.setValueByBuffer(buf);
					HCLinkLog.v("receive====heartBeatMsg", "value:" + mScmanager.heartBeatMsg.value);
					if(mScmanager.heartBeatMsg.value == 1){
						mScmanager.heartBeatMsg.setCallback(1);
						mScmanager.heartBeatMsg.sendCallback();
						HCLinkLog.v("receive====heartBeatMsg", "heartBeatMsg end");
					}

					break;
				case 14:// StartApp
					HCLinkLog.v("receive====StartApp", "StartApp");
					mScmanager.startApp.setValueByBuffer(buf);
					HCLinkLog.v("receive====pkgNameLength", mScmanager.startApp.pkgNameLength + "");
					HCLinkLog.v("receive====pkgname", mScmanager.startApp.pkgName);
					String pkgName = mScmanager.startApp.pkgName;
					HCLinkLog.v("receive====pkgName", pkgName);
					// A null name is ignored. The app's own package goes through startAppSelf, and
					// any other package goes through launchApp.
					if (pkgName != null) {
						if (pkgName.equals(context.getPackageName())){
							pkgManager.startAppSelf();
						}else{
							pkgManager.launchApp(pkgName);
						}

					}

					break;
					case 17://H264关键帧请求
						// Parsed for logging; then MiScreenCommand is asked to send the SPS again.
						mScmanager.keyFrameReq.setValueByBuffer(buf);
						HCLinkLog.e("logfilewang", "CommandType.KeyFrameReq mScmanager.KeyFrameReq.cmd:"+mScmanager.keyFrameReq.cmd+",mScmanager.KeyFrameReq.value:"+mScmanager.keyFrameReq.value);
						//重发关键帧
						MiScreenCommand.reSendSps();

						break;
					case 15://SourceSwitch
						// Only value 1 is handled. With a listener set, it stops the source and
						// replies 1; without one, it replies 2.
						mScmanager.sourceSwitch.setValueByBuffer(buf);
						if(mScmanager.sourceSwitch.value==1){
							if (sourceSwicth != null) {
								sourceSwicth.sourceStop();

								mScmanager.sourceSwitch.sendCallback(1);
							}else{
								mScmanager.sourceSwitch.sendCallback(2);
							}

						}

						break;

				case 8://ControlSignal
					dataBufLength = oControlSignal.cmdValue;
					int ControlSignal = oControlSignal.cmdValue;
					break;

				case 4://LockScreen
					// Only value 2 acts: it turns the screen on and replies 2. Values 1 and 3 are
					// only logged.
					mScmanager.lockScreen.setValueByBuffer(buf);
					if(mScmanager.lockScreen.value == 1){
						HCLinkLog.v("receive====lockScreen", "锁屏");
						HCLinkLog.v("receive====lockScreen1", "锁屏");
					}
					if(mScmanager.lockScreen.value == 2){
						HCLinkLog.v("receive====lockScreen", "开屏");
						wakeUpAndUnlock(context);
						mScmanager.lockScreen.setLockScreen(2);
						mScmanager.lockScreen.sendLockScreen();
						HCLinkLog.v("receive====lockScreen1", "开屏");
					}
					if(mScmanager.lockScreen.value == 3){
						HCLinkLog.v("receive====lockScreen", "解锁");
						HCLinkLog.v("receive====lockScreen1", "解锁");
					}

					break;	

					case 9://UsbAudio
					// Value 1 is answered with 1 directly. Value 2 is answered with the result of
					// getUsbAudio, which needs the context set just before.
					mScmanager.usbAudio.setValueByBuffer(buf);
					if(mScmanager.usbAudio.value==1)
					{
						mScmanager.usbAudio.setCallback(1);
						mScmanager.usbAudio.sendCallback();
					}
					if(mScmanager.usbAudio.value==2)
					{
						mScmanager.usbAudio.setContext(context);
						int result = mScmanager.usbAudio.getUsbAudio();
						mScmanager.usbAudio.setCallback(result);
						mScmanager.usbAudio.sendCallback();
					}
					break;
					case 16://16 镜像支持
						MirrorSupport mirrorSup = new MirrorSupport();	
						HCLinkLog.v("receive====sreenCaptureSupport", mirrorSup.toString());
						mirrorSup.setValueByBuffer(buf);
						// Kept in a static volatile field so MyReceive and the reply thread can
						// answer later. Each new support message replaces it.
						mirrorSupportCached = mirrorSup;

						HCLinkLog.v("receive====sreenCaptureSupport", mirrorSup.sreenCaptureSupport + "");
						// 0 is answered yes at once. 3 is answered no when the SDK is below 20 or
						// MiScreenCommand.H264SupportCheck fails; otherwise the answer waits for a
						// broadcast result. Any other value gets no reply.
						if (mirrorSup.sreenCaptureSupport == 0) {
							replyMirrorSurpport(true);
						} else if (mirrorSup.sreenCaptureSupport == 3) {
							HCLinkLog.e(TAG, "Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT+",MiScreenCommand.H264SupportCheck():"+MiScreenCommand.H264SupportCheck());
							if(Build.VERSION.SDK_INT < 20 || !MiScreenCommand.H264SupportCheck()){
								replyMirrorSurpport(false);
							}else{
								Intent intent = new Intent("ACTION_MIRROR_SURPPORT");
								context.sendBroadcast(intent);
							}
						}
						break;
					case 18://adb传输准备完毕信号
						// Parsed and handed to the callback, which must be set.
						mScmanager.adbCopy.setValueByBuffer(buf);
						HCLinkLog.e("logfilewang", "CommandType.AdbCopy mScmanager.adbCopy.cmd:"+mScmanager.adbCopy.cmd+",mScmanager.adbCopy.value:"+mScmanager.adbCopy.value);
						notifyAdbCopyCarAndPhone.notifyPhoneAdbCopy(mScmanager.adbCopy);
						break;
				}
			} else if(action == 2){
				switch (cmdValue) {
					case 13:// 13  升级
						HCLinkLog.v("upgrade====upgradeMsgRespouce", "upgradeMsg");
						mScmanager.upgrade.setValueByBuffer(buf);
						HCLinkLog.v("upgrade====upgradeMsgRespouce", mScmanager.upgrade.ret + "");
						// ret 1 calls onAgree, 2 calls onResult(0) and 0 calls onResult(1000). The
						// callback must be set before an upgrade response arrives.
						if(mScmanager.upgrade.ret==1)
						{
							HCLinkLog.v("upgrade====yes", "yes");
							unUpgradeMsgCallback.onAgree();
						}
						if(mScmanager.upgrade.ret==2)
						{
							HCLinkLog.v("upgrade====no", "no");
							unUpgradeMsgCallback.onResult(0);
						}
						if(mScmanager.upgrade.ret==0)
						{
							HCLinkLog.v("upgrade====response", "| response");
							unUpgradeMsgCallback.onResult(1000);
						}
						break;
						
				}
			}

		} else if (dataType == 3) {// 3
			HCLinkLog.v("humsg=======receTime", System.currentTimeMillis() + "");
			int action = Utilities.byteArrayToInt(buf, 28);
			HCLinkLog.v("humsg======action", action + "");
			// The payload follows the 512-byte header on the stream, so it is taken with further
			// Read calls on this same reader thread.
			if (action == 1) { // 0x00000001
				int totalSize = Utilities.byteArrayToInt(buf, 8);
				int headerSize = Utilities.byteArrayToInt(buf, 12);
				int dataSize = Utilities.byteArrayToInt(buf, 64);
				// A negative header size or a total smaller than the header is dropped before any
				// further read.
				if (headerSize < 0 || totalSize < headerSize) {
					HCLinkLog.e(TAG, "humsg invalid size totalSize:" + totalSize + ",headerSize:" + headerSize);
					return 0;
				}
				// Example: totalSize 612, headerSize 512 and dataSize 80 give a block of 100
				// bytes. All 100 are read to stay aligned with the stream, and the first 80 are
				// delivered. A dataSize of 0 or of 120 is rejected.
				int dataBlockSize = totalSize - headerSize;
				HCLinkLog.v("humsg======", "dataBlockSize" + dataBlockSize);
				HCLinkLog.v("humsg======", "dataSize" + dataSize);
				if (dataSize <= 0 || dataSize > dataBlockSize) {
					HCLinkLog.e(TAG, "humsg invalid size dataSize:" + dataSize + ",dataBlockSize:" + dataBlockSize);
					return 0;
				}
				byte[] dataBuffer = new byte[dataSize];
				byte[] dataBlockBuffer = new byte[dataBlockSize];
				// 读取数据块
				int lenTemp = dataBlockSize;
				int receiveLen = 0;
				int offset = 0;
				// lenTemp shrinks after each partial read, so each Read asks only for the bytes
				// still missing. A result of -1 ends the loop.
				while (offset < dataBlockSize) {
					receiveLen = Read(dataBlockBuffer, offset, lenTemp);
					HCLinkLog.v("humsg======", "receiveLen" + receiveLen);
					if (receiveLen == -1) {
						break;
					}
					offset += receiveLen;
					lenTemp -= receiveLen;
					HCLinkLog.v("humsg======", "offset" + offset);
				}
				// A short block is dropped. The remaining bytes then reach the reader loop as if
				// they were the next message.
				if (offset < dataBlockSize) {
					HCLinkLog.e(TAG, "humsg incomplete data offset:" + offset + ",dataBlockSize:" + dataBlockSize);
					return 0;
				}
				System.arraycopy(dataBlockBuffer, 0, dataBuffer, 0, dataSize);
				HCLinkLog.v("humsg======buffer", dataBuffer[0] + "|" + dataBuffer[dataBuffer.length - 1]);
				String text = "";
				for(int i = 0;i < dataBuffer.length;i++){
					text += (int)dataBuffer[i] + ",";
				}
				HCLinkLog.v("humsg======buffer", text);
				HCLinkLog.v("humsg======counter", counter++ + "");
				// With no listener, the data goes out as a broadcast carrying both the size and
				// the bytes.
				if (aoaListener == null) {
					Intent intent = new Intent();
					intent.setAction("com.neusoft.hclink.humsg");
					intent.putExtra("com.neusoft.hclink.humsg.datasize", dataSize);
					intent.putExtra("com.neusoft.hclink.humsg.databuffer", dataBuffer);
					context.sendBroadcast(intent);
				} else {
					aoaListener.reciveData(dataBuffer, dataSize);
				}
			} else if (action == 2) { // 0x00000002
				// A response carries only a status at offset 68, which is stored in the
				// application.
				int responseStatus = Utilities.byteArrayToInt(buf, 68);
				HCLinkLog.v("humsg======ResponseStatus", responseStatus + "");
				hcApplication.setHuStatus(responseStatus);
			}

		} else if (dataType == 4) { // 0x00000004
			mScmanager.license.setValueByBuffer(buf);
			if (mScmanager.license.MSGType == 0) {// 0x00000000
				int licenseTotalSize = mScmanager.license.totalsize;
				int licenseDataSize = mScmanager.license.dataSize;
				int licenseHeaderSize = mScmanager.license.headersize;
				HCLinkLog.v("license====licenseTotalSize", licenseTotalSize + "");
				HCLinkLog.v("license====licenseDataSize", licenseDataSize + "");
				HCLinkLog.v("license====licenseHeaderSize", licenseHeaderSize + "");
				// The same size checks as for data messages, except that a dataSize of 0 is
				// accepted here.
				if (licenseHeaderSize < 0 || licenseTotalSize < licenseHeaderSize) {
					HCLinkLog.e(TAG, "license invalid size totalSize:" + licenseTotalSize + ",headerSize:" + licenseHeaderSize);
					return 0;
				}
				int dataBlockSize = licenseTotalSize - licenseHeaderSize;
				if (licenseDataSize < 0 || licenseDataSize > dataBlockSize) {
					HCLinkLog.e(TAG, "license invalid size dataSize:" + licenseDataSize + ",dataBlockSize:" + dataBlockSize);
					return 0;
				}
				byte[] dataBuffer = new byte[licenseDataSize];
				byte[] dataBlockBuffer = new byte[dataBlockSize];
				// 读取数据块
				int lenTemp = dataBlockSize;
				int receiveLen = 0;
				int offset = 0;
				// The block is read the same way as for data messages, with each Read asking only
				// for the bytes still missing.
				while (offset < dataBlockSize) {
					receiveLen = Read(dataBlockBuffer, offset, lenTemp);
					if (receiveLen == -1) {
						break;
					}
					offset += receiveLen;
					lenTemp -= receiveLen;
				}
				// The fixed layout spans 308 bytes. The arguments are length then offset, as their
				// sums show: 0 plus 64 is 64, 64 plus 32 is 96, and so on up to 292 plus 16.
				System.arraycopy(dataBlockBuffer, 0, dataBuffer, 0, licenseDataSize);
				mScmanager.license.licenseInfo.vehicleFactoryName = Utilities.byteArray2String(dataBuffer, 64, 0);
				HCLinkLog.v("license=======vehicleFactoryName", mScmanager.license.licenseInfo.vehicleFactoryName);
				mScmanager.license.licenseInfo.vehicleType = Utilities.byteArray2String(dataBuffer, 32, 64);
				HCLinkLog.v("license=======vehicleType", mScmanager.license.licenseInfo.vehicleType);
				mScmanager.license.licenseInfo.headUnitFactoryName = Utilities.byteArray2String(dataBuffer, 64, 96);
				HCLinkLog.v("license=======headUnitFactoryName", mScmanager.license.licenseInfo.headUnitFactoryName);
				mScmanager.license.licenseInfo.headUnitModel = Utilities.byteArray2String(dataBuffer, 64, 160);
				HCLinkLog.v("license=======headUnitModel", mScmanager.license.licenseInfo.headUnitModel);
				mScmanager.license.licenseInfo.headunitType = Utilities.byteArray2String(dataBuffer, 4, 224);
				HCLinkLog.v("license=======headunitType", mScmanager.license.licenseInfo.headunitType);
				mScmanager.license.licenseInfo.productID = Utilities.byteArray2String(dataBuffer, 32, 228);
				HCLinkLog.v("license=======productID", mScmanager.license.licenseInfo.productID);
				mScmanager.license.licenseInfo.license = Utilities.byteArray2String(dataBuffer, 32, 260);
				HCLinkLog.v("license=======license", mScmanager.license.licenseInfo.license);
				mScmanager.license.licenseInfo.vehicleVersion = Utilities.byteArray2String(dataBuffer, 16, 292);
				HCLinkLog.v("license=======vehicleVersion", mScmanager.license.licenseInfo.vehicleVersion);
				mScmanager.license.setContext(context);
				// The context is set just before, since storing the vehicle info uses it.
				mScmanager.license.licenseInfo.storeVehicleInfo();
				// 存储在Application中，做为JSON格式数据进行存储
				try {
					// A JSONException here leaves the keys written so far in the shared object and
					// skips the hand-off to the application.
					licenseInfo.put("vehicleFactoryName", mScmanager.license.licenseInfo.vehicleFactoryName);
					licenseInfo.put("vehicleType", mScmanager.license.licenseInfo.vehicleType);
					licenseInfo.put("headUnitFactoryName", mScmanager.license.licenseInfo.headUnitFactoryName);
					licenseInfo.put("headUnitModel", mScmanager.license.licenseInfo.headUnitModel);
					licenseInfo.put("headunitType", mScmanager.license.licenseInfo.headunitType);
					licenseInfo.put("productID", mScmanager.license.licenseInfo.productID);
					licenseInfo.put("license", mScmanager.license.licenseInfo.license);
					licenseInfo.put("vehicleVersion", mScmanager.license.licenseInfo.vehicleVersion);
					hcApplication.setLicenseInfo(licenseInfo);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
			
		} else if (dataType == 7) { // 获取手机已安装应用包名
			mScmanager.pkgNameInfo.setValueByBuffer(buf);
			HCLinkLog.v("pkname=======dataType", dataType + "");
			String pkgName = mScmanager.pkgNameInfo.pkgName;
			int pkgNameType = mScmanager.pkgNameInfo.type;
			int pkgNameLength = mScmanager.pkgNameInfo.pkgNameLength;
			HCLinkLog.v("pkname=======type", pkgNameType + "");
			HCLinkLog.v("pkname=======len", pkgNameLength + "");
			HCLinkLog.v("pkname=======name", "name:" + pkgName);
			// Only type 0 adds the name to the application's list; other types are ignored.
			if (pkgNameType == 0) {
				hcApplication.addPkgNameToList(pkgName);
			}
			
		} else if (dataType == 5) {// 5
			HCLinkLog.v("upgrade=======receTime", System.currentTimeMillis() + "");
			// Only action 2 is handled; the status at offset 68 selects the branch.
			int action = Utilities.byteArrayToInt(buf, 28);
			HCLinkLog.v("upgrade======action", action + "");
			if (action == 2) {
				HCLinkLog.v("upgradeStatus==", Arrays.toString(buf));
				int upgradeStatus = Utilities.byteArrayToInt(buf, 68);
				HCLinkLog.v("upgrade======upgradeStatus", upgradeStatus + "");
				switch (upgradeStatus) {
				// READY is stored in the application and also bumps the shared counter.
				case UPGRADE_HU_READY:
					hcApplication.setUpgradeStatus(upgradeStatus);
					counter++;
					HCLinkLog.v("upgrade======counter", counter + "");
					break;
				case UPGRADE_HU_BUSY://01

					break;
				case UPGRADE_CHECK_SUCCESS://升级包检查成功//02
					unUpgradeMsgCallback.onResult(2);
					break;
				case UPGRADE_CHECK_FAIL://升级包检查失败//03
					unUpgradeMsgCallback.onResult(3);
					break;
				case UPGRADE_TIMEOUT://04
					unUpgradeMsgCallback.onResult(4);
					break;
				case UPGRADE_STORAGE_ERROR://05
					unUpgradeMsgCallback.onResult(5);
					break;
				}
			}
			
		}

		return 0;
	}


	// 模拟点击事件
	public void myClickEvent(Context context, float x, float y) {

		// context must be an Activity, or the cast throws. The up event's time is 30 ms after the
		// down event's. Both are dispatched straight into that activity's view tree.
		long downTime = SystemClock.uptimeMillis();

		final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
		downTime += 30;
		final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);

		Activity activity = (Activity) context;
		activity.dispatchTouchEvent(downEvent);
		activity.dispatchTouchEvent(upEvent);

	}

	public void setLight(int light) {
		// The value is written to the system setting, read back, and mapped onto the window: 128
		// gives about 0.502. A result outside the range above 0 up to 1, such as 0, leaves the
		// window brightness unchanged. context must be an Activity.
		Settings.System.putInt(context.getContentResolver(), "screen_brightness", light);

		int def = Settings.System.getInt(context.getContentResolver(), "screen_brightness", 0);
		WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
		float tmpFloat = def / 255.0F;
		if (tmpFloat > 0 && tmpFloat <= 1) {
			params.screenBrightness = tmpFloat;
		}
		((Activity) context).getWindow().setAttributes(params);
	}

	/**
	 * Builds a new reader thread with the same loop as the field initializer. Start calls it after
	 * Stop has dropped the old thread, since a thread cannot run twice.
	 */
	private void newlocal_accessory() {
		local_accessory = new Thread() {
			@Override
			public void run() {
				byte[] readBuffer = new byte[512];
				while (mRunning) {
					if (isInterrupted()) {
						break;
					}
					HCLinkLog.v("newlocal_accessory receive====1", "|" + System.currentTimeMillis());
	
					int readLen = Read(readBuffer, 0, 512);
					HCLinkLog.v("newlocal_accessory receive====2", readLen + "|" + System.currentTimeMillis());
	
					if (readLen == -1) {
						try {
							Thread.sleep(50l);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					String fileType;
					byte[] dataType = new byte[] { readBuffer[0], readBuffer[1], readBuffer[2], readBuffer[3] };
					fileType = new String(dataType);
					if (fileType.equals("!BIN")) {
						ResolveFormatBinary(readBuffer, readLen);
					}
					if (fileType.equals("JSON")) {
						ResolveFormatJSON(readBuffer, readLen);
					}
					if (fileType.equals("!XML")) {
						ResolveFormatXML(readBuffer, readLen);
					}
				}
				HCLinkLog.e(TAG, "newlocal_accessory线程是否中断：" + isInterrupted());
			}
		};
	
	}

	/**
	 * 唤醒手机屏幕
	 */
	public static void wakeUpAndUnlock(Context context) {
		 // Only turns the screen on: a wake lock with ACQUIRE_CAUSES_WAKEUP lights the screen when
		 // acquired. The keyguard is not touched.
		 PowerManager pm;

        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        //点亮屏幕
        PowerManager.WakeLock  pl  = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "bright");
        // Releasing right after acquiring hands the screen back to its normal timeout.
        pl.acquire();
        pl.release();
	}

	/**
	 * 发送手机状态
	 * @param context
	 * @param i 0:not playing 1:playing
	 */
	public static void sendMirrorStatus(Context context, int i) {
		// Broadcasts 1 when mirroring plays and 0 when it stops, in the play, pause and stopMirror
		// paths.
		HCLinkLog.v("sendMirrorStatus===", "start");
		Intent intent = new Intent();
		intent.setAction("com.neusoft.hclink.mirror");
		intent.putExtra("com.neusoft.hclink.humsg.mirrorstatus", i);
		context.sendBroadcast(intent);
		HCLinkLog.v("sendMirrorStatus===", "end");
	}

	private int ResolveFormatJSON(byte[] buf, int size) {

		return 0;
	}

	private int ResolveFormatXML(byte[] buf, int size) {

		return 0;
	}

	public void SetAccessoryInput(FileInputStream inputStream) {
	}

	public void SetAccessoryOutput(FileOutputStream outputStream) {
	}

	/**
	 * Returns the same instance the reader thread keeps updating, not a snapshot.
	 */
	public ScreenHeader getScreenHeader() {
		return mScreenHeader;
	}


	public int writeRemoteMirrorResponse(byte[] buf) {

		// The write goes through Write, so it takes the write lock and returns -1 on failure.
		return Write(buf, buf.length);  
	}
	public int writeRemoteMirrorResponse(byte[] buf,int length) {

		return Write(buf, length);  
	}

/**
 * 回复手机镜像支持结果
 * @param b
 */
	public void replyMirrorSurpport(boolean b) {

		// Sets ret to 1 for yes and 2 for no on the last cached support message and sends it back.
		// Nothing is sent if no support message has arrived yet.
		HCLinkLog.e("replyMirror", "replyMirrorSurpport b:"+b);

		if(mirrorSupportCached!=null){
			mirrorSupportCached.ret  = (b?1:2);
			HCLinkLog.e("receive====", "MyReceive 1.2 "+mirrorSupportCached.toString());
			// The write runs on a new thread, so a caller on the main thread, such as MyReceive,
			// never waits for the write lock or the USB write. The thread reads the cached message
			// when it runs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] p = mirrorSupportCached.getBuffer();
					Write(p, p.length);  
				}
			}).start();

		}else{
			HCLinkLog.e("replyMirror", "replyMirrorSurpport mirrorSupportCached == null return");
		}
	}

	/**
	 * Carries the mirror-support answer back to the head unit after the support broadcast.
	 */
	class MyReceive extends BroadcastReceiver {  

		@Override
		public void onReceive(Context context, Intent intent) {  
			HCLinkLog.v("receive====", "MyReceive");
			if(intent == null){  
				return;  
			}  
			HCLinkLog.v("receive====", "MyReceive 1");
			if ("ACTION_MIRROR_SURPPORT_RESULT".equalsIgnoreCase(intent.getAction())) {  
				HCLinkLog.v("receive====", "MyReceive 1.1");
				// A missing result extra counts as false, so the reply is no (ret 2).
				boolean b = intent.getBooleanExtra("result", false);
				replyMirrorSurpport(b);  
				return;  
			}  

		} 
	}

	/**
	 * Does what a pause from play status 0 does, but the broadcast carries only the size. It acts
	 * only while the stored play status is 1.
	 */
	private void stopMirror() {
		HCLinkLog.v("stopMirror()", "start");
		HCLinkLog.v("stopMirror() PlayStatus==", hcApplication.getPlayStatus()+"");

		if (hcApplication.getPlayStatus() == 1) {
			hcApplication.setPlayStatus(0);

			if(mScreenHeader.getEncodingType()==3){

				HCLinkLog.v("stopMirror()====h264", "play status 1");
				Intent intent = new Intent();
				intent.setAction("ACTION_MIRROR_H264");
				intent.putExtra("status", "stop");
				intent.putExtra("width", mScreenHeader.mCaptureWidth);
				intent.putExtra("height", mScreenHeader.mCaptureHeight);
				context.sendBroadcast(intent);
			}else{
				HCLinkLog.v("stopMirror()====mirror pause1", hcApplication.getPlayStatus()+"");
			}
			mScmanager.stop();
			sendMirrorStatus(context, 0);
		}

		HCLinkLog.v("stopMirror()", "end");
		
	}

	/**
	 * Registered by Start and removed by unregisterContext. It handles only the stop-mirror
	 * action.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.neusoft.hclink.aoa.pirated.stopmirror".equalsIgnoreCase(intent.getAction())) {
				HCLinkLog.v("receive====", "com.neusoft.hclink.aoa.pirated.stopmirror");
				stopMirror();
			}

		}
	};

	/**
	 * Uses the stored context, so SetContext must have run before Start.
	 */
	private void registerReceiverPirated() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.neusoft.hclink.aoa.pirated.stopmirror");
		context.registerReceiver(myReceiver, filter);
	}
	
	/**
	 * Replaces any existing file of that name in the external storage root with the whole array.
	 * Errors are only printed.
	 */
	private void createFileWithByte(byte[] bfile, String name) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = Environment.getExternalStorageDirectory();
			file = new File(dir, name);
			if (file.exists()) {
				// 判断文件是否存在，如果存在就删除
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes on a new thread and returns at once, so several calls have no set order. It writes
	 * only while external storage is mounted. An empty dirName means the storage root, and an
	 * empty fileName means app_log.txt. If the directory cannot be created, nothing is written.
	 */
	public static void writeFileToSDCard(final byte[] buf, final String dirName, final String fileName,
			final boolean writeAppend, final boolean isAutoLine) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String path;
					if (TextUtils.isEmpty(dirName)) {
						path = Environment.getExternalStorageDirectory() + File.separator;
					} else {
						path = Environment.getExternalStorageDirectory() + File.separator + dirName + File.separator;
					}
					File dir = new File(path);
					if (!dir.exists()) {
						if (!dir.mkdirs()) {
							return;
						}
					}
					File file;
					if (TextUtils.isEmpty(fileName)) {
						file = new File(path + "app_log.txt");
					} else {
						file = new File(path + fileName);
					}

					RandomAccessFile raf = null;
					FileOutputStream out = null;
					try {
						// Append mode seeks to the current end and can add a newline; otherwise
						// the file is overwritten.
						if (writeAppend) {
							raf = new RandomAccessFile(file, "rw");
							raf.seek(file.length());
							raf.write(buf);
							if (isAutoLine) {
								raf.write("\n".getBytes());
							}
						} else {
							out = new FileOutputStream(file);
							out.write(buf);
							out.flush();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (raf != null) {
								raf.close();
							}
							if (out != null) {
								out.close();
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

/**
 * notifyAdbCopyCarAndPhone
 */
	public interface notifyAdbCopyCarAndPhone
	{
		/**
		 * notifyPhoneAdbCopy receives each AdbCopy command (code 18). notifyPhoneToCarExit runs at
		 * the start of each version command (code 3).
		 */
		public void notifyPhoneAdbCopy(AdbCopy adbCopyResponce);
		public void notifyPhoneToCarExit(PhoneClickMirrOff phoneClickMirrOff);
	}

	/**
	 * UpgradeMsgCallback
	 */
	public interface UpgradeMsgCallback
	{
		/**
		 * Called when an upgrade response carries ret 1.
		 */
		public void onAgree();// acceptable


		/**
		 * Gets 0 or 1000 from upgrade responses, and 2 to 5 from upgrade status messages.
		 */
		public void onResult(int status);// upgrade result
	}


	/**
	 * SourceSwicth
	 */
	public interface SourceSwicthListener
	{
		/**
		 * Called for a source switch with value 1, before the reply 1 is sent.
		 */
		public void sourceStop();

	}

}
