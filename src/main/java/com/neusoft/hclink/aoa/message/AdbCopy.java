package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

/**
 * cmd 18: the car is ready to copy the helper files over adb. The phone answers (action 2) with
 * copyFlag at 72 (1 = files are in path), pathLen at 76, sdkAbove20 at 80, path at 84 (up to
 * 100 bytes) and ret at 192.
 */
public class AdbCopy {

	public int action;
	public int TimeStamp;
	public int cmd;
	public int value;
	public int pathLen;
	public int sdkAbove20;
	public String path = "";
	public int ret;

	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	public void setValueByBuffer(byte[] b) {
		action = Utilities.byteArrayToInt(b, 28);
		TimeStamp = Utilities.byteArrayToInt(b, 64);
		cmd = Utilities.byteArrayToInt(b, 68);
		value = Utilities.byteArrayToInt(b, 72);
		ret = Utilities.byteArrayToInt(b, 192);
		HCLinkLog.e("AdbCopy", "setValueByBuffer action:" + action + ",cmd:" + cmd + ",value:" + value);
	}

	public byte[] getBuffer() throws UnsupportedEncodingException {
		byte[] buffer = new byte[512];
		buffer[0] = '!';
		buffer[1] = 'B';
		buffer[2] = 'I';
		buffer[3] = 'N';
		int offset = Utilities.intToByteArray(0, buffer, 4);
		offset = Utilities.intToByteArray(512, buffer, offset);
		offset = Utilities.intToByteArray(512, buffer, offset);
		offset = Utilities.intToByteArray(64, buffer, offset);
		offset = Utilities.intToByteArray(128, buffer, offset);
		offset = Utilities.intToByteArray(128, buffer, offset);
		offset = Utilities.intToByteArray(2, buffer, offset);
		for (int i = 0; i < 32; i++) {
			buffer[offset + i] = (byte) (i + 32);
		}
		offset = Utilities.intToByteArray(TimeStamp, buffer, 64);
		offset = Utilities.intToByteArray(18, buffer, offset);
		offset = Utilities.intToByteArray(value, buffer, offset);
		offset = Utilities.intToByteArray(pathLen, buffer, offset);
		offset = Utilities.intToByteArray(sdkAbove20, buffer, offset);
		Utilities.stringToByteArray(path, buffer, offset, 100);
		Utilities.intToByteArray(ret, buffer, 192);
		return buffer;
	}

	/** Fills the answer and sends it to the car. */
	public void setSendToCarValue(int copyFlag, int pathLen, String path, int sdkAbove20) {
		this.value = copyFlag;
		this.pathLen = pathLen;
		this.path = path;
		this.sdkAbove20 = sdkAbove20;
		try {
			byte[] data = getBuffer();
			am.Write(data, data.length);
		} catch (UnsupportedEncodingException e) {
			HCLinkLog.e("AdbCopy", "exception:" + e.toString());
		}
	}
}
