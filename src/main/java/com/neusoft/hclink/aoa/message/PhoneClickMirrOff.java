/*
 * Builds a fixed command frame, cmd 19 with action 2, TimeStamp 1 and value 0, and writes it to an
 * AccessoryManager. The constructor sets every field, getBuffer lays them out in the shared
 * 512-byte layout, and send serializes and writes; setAccessoryManager must be called before send.
 * There is no parsing method, so the frame only goes outward.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class PhoneClickMirrOff {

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

	public PhoneClickMirrOff() {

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
		buffer = new byte[headersize];
		mark = new byte[32];
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (i + 32);
		}

		// These values go out unless a caller changes the public fields; TimeStamp lands at 64,
		// cmd at 68, value at 72 and ret at 192.
		TimeStamp = 1;

		action = 2;
		cmd = 19;
		value = 0;
		ret = 0;

		HCLinkLog.e("PhoneClickMirrOff", "PhoneClickMirrOff() 构造函数");
	}

	public byte[] getBuffer() throws UnsupportedEncodingException {

		int offset;

		// Clears the reused buffer so unused bytes go out as zero and nothing from a previous call
		// remains.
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
		HCLinkLog.e("PhoneClickMirrOff", "PhoneClickMirrOff getBuffer action:" + action + ",cmd:" + cmd + ",value" + value
				+ ",ret:" + ret);
		return buffer;
	}

	/**
	 * Writes the full buffer length, 512 bytes; an encoding exception is only logged, and nothing
	 * is written in that case.
	 */
	public void send() {
		HCLinkLog.v("PhoneClickMirrOff", "PhoneClickMirrOff sendCallback");
		try {
			byte[] data = this.getBuffer();
			HCLinkLog.v("PhoneClickMirrOff", "PhoneClickMirrOff sendCallback 1");
			am.Write(data, data.length);
		} catch (UnsupportedEncodingException e) {
			HCLinkLog.v("PhoneClickMirrOff", "PhoneClickMirrOff sendCallback exception");
		}
	}

}
