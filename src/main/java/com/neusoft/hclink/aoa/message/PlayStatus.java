/*
 * Holds a playback status frame in the 512-byte layout, which can be filled from received bytes or
 * another instance and written out with a result code. setValueByBuffer or SetControlSignal fill
 * the fields, setCallback stores the result in ret, and sendCallback serializes with getBuffer and
 * writes all 512 bytes through the AccessoryManager set by setAccessoryManager. Each step logs
 * action, cmd, value and ret, so the flow can be followed in the log. TimeStamp, cmd and value sit
 * at 64, 68 and 72; ret sits at 192.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class PlayStatus {

	public char[] format = new char[4];
	public byte[] mark = new byte[32];

	public int dataType;
	public int totalsize;
	public int headersize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public int action;

	public int TimeStamp;
	public int cmd;
	public int value;
	public int ret;

	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	byte[] buffer;

	public PlayStatus() {

		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType = 0x0000;
		headersize = 512;
		totalsize = 512;
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;
		// Shared output array; getBuffer returns this same instance every time, overwriting the
		// previous contents.
		buffer = new byte[headersize];
		mark = new byte[32];
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (i + 32);
		}
		HCLinkLog.e("PlayStatus", "PlayStatus()构造函数");
	}

	/**
	 * Copies every protocol field from info, including ret, so ret must be reset through
	 * setCallback if the copied result should not go out.
	 */
	public void SetControlSignal(PlayStatus info) {
		for (int i = 0; i < 4; i++) {
			format[i] = info.format[i];
		}
		this.dataType = info.dataType;
		this.totalsize = info.totalsize;
		this.headersize = info.headersize;
		this.commonHeaderSize = info.commonHeaderSize;
		this.requestHeaderSize = info.requestHeaderSize;
		this.responseHeaderSize = info.responseHeaderSize;
		this.action = info.action;

		for (int i = 0; i < 32; i++) {
			this.mark[i] = info.mark[i];
		}

		this.TimeStamp = info.TimeStamp;
		this.cmd = info.cmd;

		this.value = info.value;

		this.ret = info.ret;

		HCLinkLog.e("PlayStatus", "SetControlSignal action:" + action + ",cmd:" + cmd + ",value:" + value + ",ret:" + ret);
	}

	public byte[] getBuffer() throws UnsupportedEncodingException {
		int offset;
		// Zeroes all 512 bytes so gaps such as 76 to 191 go out empty.
		for (int i = 0; i < 512; i++) {
			buffer[i] = 0;
		}
		buffer[0] = (byte) format[0];
		buffer[1] = (byte) format[1];
		buffer[2] = (byte) format[2];
		buffer[3] = (byte) format[3];

		offset = Utilities.intToByteArray(dataType, buffer, 4);
		offset = Utilities.intToByteArray(totalsize, buffer, offset);
		offset = Utilities.intToByteArray(headersize, buffer, offset);
		offset = Utilities.intToByteArray(commonHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(requestHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(responseHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(action, buffer, offset);
		for (int i = 0; i < 32; i++) {
			buffer[offset + i] = mark[i];
		}
		offset += 32;

		offset = Utilities.intToByteArray(TimeStamp, buffer, offset);

		offset = Utilities.intToByteArray(cmd, buffer, offset);
		Utilities.intToByteArray(value, buffer, offset);

		Utilities.intToByteArray(ret, buffer, 192);
		HCLinkLog.e("PlayStatus", "getBuffer action:" + action + ",cmd:" + cmd + ",value:" + value + ",ret:" + ret);
		return buffer;
	}

	public void setValueByBuffer(byte[] b) {
		// Begins at 4, skipping the format bytes; the input must be at least 196 bytes since ret
		// is read from 192.
		int offset = 4;

		dataType = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		totalsize = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		headersize = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		commonHeaderSize = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		requestHeaderSize = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		responseHeaderSize = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		action = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		for (int i = 0; i < 32; i++) {
			mark[i] = b[offset + i];
		}
		offset += 32;

		TimeStamp = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		cmd = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		value = Utilities.byteArrayToInt(b, offset);
		// ret comes from its fixed place at 192, not from the chained offset, which ends at 76.
		ret = Utilities.byteArrayToInt(b, 192);
		HCLinkLog.e("PlayStatus", "setValueByBuffer action:" + action + ",cmd:" + cmd + ",value:" + value + ",ret:" + ret);
	}

	public void setCallback(int ret) {
		// Logs the previous ret before it is replaced.
		HCLinkLog.e("PlayStatus", "setCallback:" + this.ret);
		this.ret = ret;
	}

	/**
	 * Requires setAccessoryManager first; the success log follows the write, and an encoding
	 * exception skips the write and is logged instead.
	 */
	public void sendCallback() {
		try {
			byte[] data = this.getBuffer();
			am.Write(data, data.length);
			HCLinkLog.e("PlayStatus", "sendCallback:");
		} catch (UnsupportedEncodingException e) {
			HCLinkLog.e("PlayStatus", "exception:" + e.toString());
		}
	}
}
