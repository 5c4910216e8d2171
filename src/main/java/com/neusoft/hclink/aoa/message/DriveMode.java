/*
 * Holds a 512-byte message whose payload is value and three time fields, plus a ret code at a
 * fixed offset. setValueByBuffer fills the fields from received bytes. setCallback sets ret, and
 * sendCallback serialises all fields through getBuffer and writes them with the AccessoryManager
 * given to setAccessoryManager. A reply built on a parsed instance therefore echoes the received
 * header and payload with the new ret.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class DriveMode {

	/**
	 * 数据头的值的定义
	 */
	public char[] format = new char[4]; // 标志位
	public int totalsize; // 总长度
	public int headersize; // 数据头长度
	public int dataType; // 数据类型
	public int commonHeaderSize;// 公共头长度
	public int requestHeaderSize;// 请求头长度
	public int responseHeaderSize;// 回复头长度
	public byte mark[] = new byte[32]; // 标志
	public int TimeStamp; // 时间戳
	public int ret; // 回调

	/*****************************************************************************************
	 * b 自定义内容 请求头
	 *****************************************************************************************/
	public int action; // Int32 标志
	public int cmd; // Int32 命令

	/*****************************************************************************************
	 * 自定义内容 c 返回信息
	 *****************************************************************************************/
	public int value;
	public int time1;
	public int time2;
	public int time3;

	// 获得buffer
	byte[] buffer;

	/**
	 * Unlike the other fields, action and cmd are left at 0 here until setValueByBuffer or
	 * SetControlSignal fills them.
	 */
	public DriveMode() {
		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType = 0;
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;
		totalsize = 512;
		headersize = 512;
		buffer = new byte[headersize];
		mark = new byte[32];
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (32 + i);
		}

	}

	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	/**
	 * Copies header fields, cmd, value and ret. time1 to time3 are not copied and keep this
	 * instance's values.
	 */
	public void SetControlSignal(DriveMode control) {
		for (int j = 0; j < 4; j++) {
			this.format[j] = control.format[j];
		}
		this.dataType = control.dataType;
		this.totalsize = control.totalsize;
		this.headersize = control.headersize;
		this.commonHeaderSize = control.commonHeaderSize;
		this.requestHeaderSize = control.requestHeaderSize;
		this.responseHeaderSize = control.responseHeaderSize;
		this.action = control.action;
		for (int i = 0; i < 32; i++) {
			this.mark[i] = control.mark[i];
		}
		this.TimeStamp = control.TimeStamp;
		this.cmd = control.cmd;
		this.value = control.value;
		this.ret = control.ret;
	}

	
	/**
	 * 将各字段写入512字节的buffer
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getBuffer() throws UnsupportedEncodingException {
		// Clears the shared 512-byte buffer so bytes between offset 88 and the ret slot at 192 are
		// zero on every send.
		for (int j = 0; j < 512; j++) {
			buffer[j] = 0;
		}
		int offset = 0;
		buffer[offset++] = (byte) format[0];
		buffer[offset++] = (byte) format[1];
		buffer[offset++] = (byte) format[2];
		buffer[offset++] = (byte) format[3];
		offset = Utilities.intToByteArray(dataType, buffer, offset);
		offset = Utilities.intToByteArray(totalsize, buffer, offset);
		offset = Utilities.intToByteArray(headersize, buffer, offset);
		offset = Utilities.intToByteArray(commonHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(requestHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(responseHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(action, buffer, offset);
		for (byte i = 0; i < 32; i++) {
			buffer[offset + i] = (byte) mark[i];
		}
		offset = offset + 32;
		// The offset here is 64, so TimeStamp, cmd, value and time1 to time3 land at 64, 68, 72,
		// 76, 80 and 84.
		offset = Utilities.intToByteArray(TimeStamp, buffer, offset);
		offset = Utilities.intToByteArray(cmd, buffer, offset);
		offset = Utilities.intToByteArray(value, buffer, offset);
		offset = Utilities.intToByteArray(time1, buffer, offset);
		offset = Utilities.intToByteArray(time2, buffer, offset);
		offset = Utilities.intToByteArray(time3, buffer, offset);
		// Fixed at 192, which is commonHeaderSize 64 plus requestHeaderSize 128; the running
		// offset is not used for ret.
		offset = Utilities.intToByteArray(ret, buffer, 192);

		return buffer;
	}

	/**
	 * 从byte数组中读取各字段
	 * 
	 * @param b
	 *            接收到的数据
	 */
	public void setValueByBuffer(byte b[]) {
		this.dataType = Utilities.byteArrayToInt(b, 4);
		this.totalsize = Utilities.byteArrayToInt(b, 8);
		this.headersize = Utilities.byteArrayToInt(b, 12);
		this.commonHeaderSize = Utilities.byteArrayToInt(b, 16);
		this.requestHeaderSize = Utilities.byteArrayToInt(b, 20);
		this.responseHeaderSize = Utilities.byteArrayToInt(b, 24);
		this.action = Utilities.byteArrayToInt(b, 28);
		for (int i = 0; i < 32; i++) {
			// b[32, 63] mark
			this.mark[i] = b[32 + i];
		}
		this.TimeStamp = Utilities.byteArrayToInt(b, 64);
		this.cmd = Utilities.byteArrayToInt(b, 68);
		this.value = Utilities.byteArrayToInt(b, 72);
		this.time1 = Utilities.byteArrayToInt(b, 76);
		this.time2 = Utilities.byteArrayToInt(b, 80);
		this.time3 = Utilities.byteArrayToInt(b, 84);
		this.ret = Utilities.byteArrayToInt(b, 192);
	}

	/**
	 * 设置回调值
	 * 
	 */
	public void setCallback(int ret) {
		this.ret = ret;
	}

	/**
	 * Sends whatever fields are current, so setCallback should run first to place the intended
	 * ret. A null am throws, because the catch handles only the encoding exception.
	 */
	public void sendCallback() {
		try {
			byte[] data = getBuffer();
			am.Write(data, data.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}



}
