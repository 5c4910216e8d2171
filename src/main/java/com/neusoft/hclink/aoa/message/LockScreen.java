/*
 * Builds and parses a fixed 512-byte frame for a screen event and sends it through an
 * AccessoryManager. The constructor fills a default header, the two setters change value or
 * action, and sendLockScreen serializes with getBuffer and writes the whole frame, so
 * setAccessoryManager must be called before sending. setValueByBuffer reads the same layout back,
 * and SetControlSignal copies another instance's fields. Fields sit at fixed offsets: dataType at
 * 4 through action at 28, mark from 32 to 63, TimeStamp at 64, cmd at 68, value at 72 and ret at
 * 192.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class LockScreen {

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

	/**
	 * Reused by every getBuffer call, so the array returned by an earlier call is overwritten by
	 * the next one.
	 */
	byte[] buffer;

	public LockScreen() {

		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType = 0x0000;
		// 512 sizes the frame; a 64-byte common header plus a 128-byte request header puts the
		// response header at offset 192.
		headersize = 512;
		totalsize = 512;
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;
		action = 2;

		cmd = 4; // 屏幕事件
		buffer = new byte[headersize];
		mark = new byte[32];
		// Fills mark with the values 32 through 63, which getBuffer copies into bytes 32 to 63.
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (i + 32);
		}

	}

	/**
	 * Copies every header and body field from info. mark is copied element by element so the two
	 * instances don't share an array, while buffer and the accessory manager stay this instance's
	 * own.
	 */
	public void SetControlSignal(LockScreen info) {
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

	}

	public byte[] getBuffer() throws UnsupportedEncodingException {
		int offset;
		// Zeroes the whole frame first so bytes from an earlier message don't remain in the gaps,
		// such as 76 to 191.
		for (int i = 0; i < 512; i++) {
			buffer[i] = 0;
		}
		buffer[0] = (byte) format[0];
		buffer[1] = (byte) format[1];
		buffer[2] = (byte) format[2];
		buffer[3] = (byte) format[3];

		// Each intToByteArray call returns the offset after the int it wrote, chaining 4, 8, 12
		// and so on up to 32, where mark begins.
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

		// ret always sits at a fixed position in the response header
		Utilities.intToByteArray(ret, buffer, 192);
		return buffer;
	}

	public void setValueByBuffer(byte[] b) {
		// Starts at 4, so the four format bytes of the input are not read and format keeps its
		// current value; b must hold at least 196 bytes because ret is read at 192.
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
		ret = Utilities.byteArrayToInt(b, 192);
		HCLinkLog.v("write====lockScreen", "屏幕事件" + "dataType："+dataType+
		":totalsize："+totalsize+":headersize："+headersize+":commonHeaderSize："+commonHeaderSize+
		":requestHeaderSize："+requestHeaderSize+":responseHeaderSize："+responseHeaderSize+":action："+action+
		":TimeStamp："+TimeStamp+":cmd："+cmd+":value："+value+":ret："+ret);
	}

	/**
	 * Sets the int carried at offset 72 of the frame.
	 */
	public void setLockScreen(int value) {
		this.value = value;
	}

	public void setLockScreenAction(int action) {
		this.action = action;
	}

	/**
	 * Serializes into the shared buffer and writes all 512 bytes; the log line decodes the raw
	 * frame with the platform default charset.
	 */
	public void sendLockScreen() {
		try {
			byte[] data = this.getBuffer();
			HCLinkLog.v("write====lockScreen", "屏幕事件："+new String(data)+":"+data.length);
			am.Write(data, data.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
