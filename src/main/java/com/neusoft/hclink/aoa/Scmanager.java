package com.neusoft.hclink.aoa;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import com.neu.ssp.mirror.screencap.managers.MiScreenCommand;
import com.neusoft.hclink.applicationfilter.ApplicationFilter;
import com.neusoft.hclink.aoa.message.AdbCopy;
import com.neusoft.hclink.aoa.message.Appstatus;
import com.neusoft.hclink.aoa.message.BluetoothAddr;
import com.neusoft.hclink.aoa.message.DriveMode;
import com.neusoft.hclink.aoa.message.HeartBeatMsg;
import com.neusoft.hclink.aoa.message.KeyFrameReq;
import com.neusoft.hclink.aoa.message.LandMode;
import com.neusoft.hclink.aoa.message.License;
import com.neusoft.hclink.aoa.message.LockScreen;
import com.neusoft.hclink.aoa.message.PhoneClickMirrOff;
import com.neusoft.hclink.aoa.message.PkgNameInfo;
import com.neusoft.hclink.aoa.message.PlayStatus;
import com.neusoft.hclink.aoa.message.ResetCapture;
import com.neusoft.hclink.aoa.message.SourceSwitch;
import com.neusoft.hclink.aoa.message.StartApp;
import com.neusoft.hclink.aoa.message.Upgrade;
import com.neusoft.hclink.aoa.message.UpgradeData;
import com.neusoft.hclink.aoa.message.UsbAudio;
import com.neusoft.hclink.aoa.message.Version;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The link hub: owns the AccessoryManager (reader and writer of the accessory streams), the
 * input forwarding and every message object, and joins them.
 */
public class Scmanager {

	public static int linkStatus = 0;
	public static boolean isStartMonitor = false;

	public HCLinkApplication hcLinkApplication;
	public Context context;
	public InputControl myinputControl = new InputControl();
	public int sleepTime = 10;

	private AccessoryManager am = new AccessoryManager();
	private ScreenHeader screenHeader = new ScreenHeader();

	public Appstatus appstatus = new Appstatus();
	public BluetoothAddr bluetoothAddr = new BluetoothAddr();
	public Version version = new Version();
	public ResetCapture resetCapture = new ResetCapture();
	public DriveMode driveMode = new DriveMode();
	public LandMode landMode = new LandMode();
	public PlayStatus playStatus = new PlayStatus();
	public HeartBeatMsg heartBeatMsg = new HeartBeatMsg();
	public StartApp startApp = new StartApp();
	public KeyFrameReq keyFrameReq = new KeyFrameReq();
	public SourceSwitch sourceSwitch = new SourceSwitch();
	public LockScreen lockScreen = new LockScreen();
	public UsbAudio usbAudio = new UsbAudio();
	public AdbCopy adbCopy = new AdbCopy();
	public Upgrade upgrade = new Upgrade();
	public UpgradeData upgradeData = new UpgradeData();
	public License license = new License();
	public PkgNameInfo pkgNameInfo = new PkgNameInfo();
	public PhoneClickMirrOff phoneClickMirrOff = new PhoneClickMirrOff();

	public Scmanager() {
		am.SetScmanager(this);
		am.SetInputControl(myinputControl);
		appstatus.setAccessoryManager(am);
		bluetoothAddr.setAccessoryManager(am);
		version.setAccessoryManager(am);
		driveMode.setAccessoryManager(am);
		landMode.setAccessoryManager(am);
		playStatus.setAccessoryManager(am);
		heartBeatMsg.setAccessoryManager(am);
		sourceSwitch.setAccessoryManager(am);
		lockScreen.setAccessoryManager(am);
		usbAudio.setAccessoryManager(am);
		adbCopy.setAccessoryManager(am);
		upgrade.setAccessoryManager(am);
		upgradeData.setAccessoryManager(am);
		license.setAccessoryManager(am);
		phoneClickMirrOff.setAccessoryManager(am);
	}

	public void setApplication(HCLinkApplication application) {
		hcLinkApplication = application;
		am.SetApplication(application);
	}

	public void setService(Service service) {
		am.setService(service);
	}

	public void setCallback(AccessoryManager.UpgradeMsgCallback callback) {
		am.setCallback(callback);
	}

	public void setNotifyAdbCopy(AccessoryManager.notifyAdbCopyCarAndPhone callback) {
		am.setNotifyAdbCopyCarAndPhone(callback);
	}

	public void setSourceSwicthCallback(AccessoryManager.SourceSwicthListener listener) {
		am.setCallback(listener);
	}

	public void setRevAppMsgListener(AoaDataListener listener) {
		am.setDataListener(listener);
	}

	public void setContext(Context context) {
		this.context = context;
		license.setContext(context);
		usbAudio.setContext(context);
		am.SetContext(context);
	}

	public void unregisterContext(Context context) {
		am.unregisterContext(context);
	}

	public void SetPixels(int widthPixels, int heightPixels) {
		am.getScreenHeader().widthPixels = widthPixels;
		am.getScreenHeader().heightPixels = heightPixels;
		screenHeader.widthPixels = widthPixels;
		screenHeader.heightPixels = heightPixels;
	}

	public void SetDeviceOrientation(int deviceOrientation, int screenOrientation) {
		screenHeader.oScreenOrientation = deviceOrientation;
		screenHeader.oScreenDirect = screenOrientation;
	}

	/** Keeps a copy of the car's capture request; mirror frames go out with this header. */
	public void SetSceenCapArgs(ScreenHeader header) {
		screenHeader.SeScreenHeader(header);
	}

	public void SetSceenCapArgs(int width, int height, int pixelFormat, int encodingType, int frameRate, int bitRate,
			byte[] recvBuffer) {
		screenHeader.mCaptureWidth = width;
		screenHeader.mCaptureHeight = height;
		screenHeader.mPixelFormat = pixelFormat;
		screenHeader.mEncodingType = encodingType;
		screenHeader.iCaptureFrameRate = frameRate;
		screenHeader.iCaptureBitRate = bitRate;
	}

	public ScreenHeader getScreenHeader() {
		return screenHeader;
	}

	public void SetAccessoryInput(FileInputStream inputStream) {
		am.SetAccessoryInput(inputStream);
	}

	public void SetAccessoryOutput(FileOutputStream outputStream) {
		am.SetAccessoryOutput(outputStream);
	}

	public void receiveInfo() {
		am.Start();
	}

	public void receiveStop() {
		am.Stop();
	}

	public void stopCheckTimer() {
		am.stopCheckDataTimer();
	}

	public void stopOoomserverMonitor() {
		am.monitor.disConnectMonitor();
	}

	/** Starts forwarding the car's input to the helper for the given mirror type. */
	public void start(MirrorType type) {
		linkStatus = 1;
		myinputControl.start(type);
	}

	public void stop() {
		linkStatus = 0;
		myinputControl.stop();
		ApplicationFilter.stopService();
	}

	public void mypause() {
		myinputControl.pauseEvent();
	}

	public void mycontinue() {
		myinputControl.continueEvent();
	}

	/** A forbidden app is in front: the capture is paused until stopForbidden. */
	public void startForbidden() {
		new MiScreenCommand().PauseMirror(new Bundle());
	}

	public void stopForbidden() {
		new MiScreenCommand().RecoverMirror(new Bundle());
	}

	public void continueEvent() {
		myinputControl.continueEvent();
	}

	public void sendAppStatus(int value) {
		appstatus.setAppstatus(value);
		appstatus.sendAppstatus();
	}

	public void sendBluetoothInfo() {
		bluetoothAddr.sendBluetoothAddr();
	}

	public void sendLockScreen(int value) {
		lockScreen.setLockScreen(value);
		lockScreen.setLockScreenAction(2);
		lockScreen.sendLockScreen();
	}

	public void sendVersion() {
		version.setVersion();
		version.action = 2;
		version.cmd = 3;
		version.sendVersion();
	}

	public void sendUpgradeMsg(int value) {
		upgrade.sendUpgradeMsg(value);
	}

	public int sendUpgradeData(byte[] data, int len) {
		return upgradeData.sendUpgradePkg(data, len);
	}

	public int sendUpgradeMD5(byte[] md5, int len) {
		return upgradeData.sendUpgradeMD5(md5, len);
	}

	/**
	 * Sends an app message to the head unit: a dataType-3 header (action 1, dataSize at 64) and
	 * the data after it. Returns len, or -1 when nothing was written.
	 */
	public int sendAppMessage(byte[] data, int len) {
		if (len < 0 || len > data.length) {
			return -1;
		}
		byte[] frame = new byte[512 + len];
		frame[0] = '!';
		frame[1] = 'B';
		frame[2] = 'I';
		frame[3] = 'N';
		int offset = Utilities.intToByteArray(3, frame, 4);
		offset = Utilities.intToByteArray(512 + len, frame, offset);
		offset = Utilities.intToByteArray(512, frame, offset);
		offset = Utilities.intToByteArray(64, frame, offset);
		offset = Utilities.intToByteArray(64, frame, offset);
		offset = Utilities.intToByteArray(0, frame, offset);
		offset = Utilities.intToByteArray(1, frame, offset);
		for (int i = 0; i < 32; i++) {
			frame[offset + i] = (byte) (i + 32);
		}
		Utilities.intToByteArray(len, frame, 64);
		System.arraycopy(data, 0, frame, 512, len);
		return am.Write(frame, frame.length) == frame.length ? len : -1;
	}

	public int writeRemoteMirrorResponse(byte[] buf, int len) {
		return am.writeRemoteMirrorResponse(buf, len);
	}
}
