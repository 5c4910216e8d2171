/*
 * Builds the 512-byte message that sends the phone's Bluetooth enabled flag and address to the car
 * unit, and parses the same layout from received bytes. sendBluetoothAddr first refreshes status,
 * address and length from the default adapter via setBluetoothAddr. It then serialises the fields
 * through getBuffer and writes them with the AccessoryManager, which setAccessoryManager must
 * supply beforehand. The header defaults match the package's other messages, with cmd set to 2.
 */
package com.neusoft.hclink.aoa.message;

import android.bluetooth.BluetoothAdapter;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class BluetoothAddr {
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

	/*****************************************************************************************
	 * b 自定义内容 请求头
	 *****************************************************************************************/
	public int action; // Int32 标志
	public int cmd; // Int32 命令

	/*****************************************************************************************
	 * 自定义内容 c 返回信息
	 *****************************************************************************************/
	public String bluetoothAddr = null;
	public int bluetoothStatus;
	public int bluetoothAddrLen;

	// 获得buffer
	byte[] buffer;

	public BluetoothAddr() {
		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType = 0;
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;
		action = 2;
		cmd = 2;
		totalsize = 512;
		headersize = 512;
		buffer = new byte[headersize];
		mark = new byte[32];
		// Fills mark with bytes 32 through 63, one per index; getBuffer writes these to message
		// bytes 32–63.
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (32 + i);
		}

	}

	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	/**
	 * Copies each field, and the address is shared by reference. This is harmless because Java
	 * strings are immutable.
	 */
	public void SetControlSignal(BluetoothAddr control) {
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
		this.bluetoothStatus = control.bluetoothStatus;
		this.bluetoothAddrLen = control.bluetoothAddrLen;
		this.bluetoothAddr = control.bluetoothAddr;
	}

	/**
	 * 将各字段写入512字节的buffer
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getBuffer() throws UnsupportedEncodingException {
		// The one buffer array is cleared and refilled on each call, so the caller gets the same
		// array back each time.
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
		offset = Utilities.intToByteArray(TimeStamp, buffer, offset);
		offset = Utilities.intToByteArray(cmd, buffer, offset);
		// After the common header, status lands at byte 72 and the length at 76. The address text
		// then follows from byte 80, the positions setValueByBuffer reads.
		offset = Utilities.intToByteArray(bluetoothStatus, buffer, offset);
		offset = Utilities.intToByteArray(bluetoothAddrLen, buffer, offset);
		Utilities.stringToByteArray(bluetoothAddr, buffer, offset, 20);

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
		this.bluetoothStatus = Utilities.byteArrayToInt(b, 72);
		// Clamps the received length to the bytes left after offset 80. With a 512-byte b and a
		// declared 1000, it reads min(1000, 432) = 432 bytes, and a negative value becomes 0.
		this.bluetoothAddrLen = Math.max(0, Math.min(Utilities.byteArrayToInt(b, 76), b.length - 80));
		this.bluetoothAddr = Utilities.byteArrayToString(b, 80, bluetoothAddrLen);
	}

	/**
	 * Status is 1 only when an adapter exists and is enabled. An adapter that is present but off
	 * still supplies its address.
	 */
	public void setBluetoothAddr() {

		// Without an adapter the status is 0 and the fallback address is used; getDefaultAdapter
		// returns null when the device has none.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			this.bluetoothStatus = 1;
		} else {
			this.bluetoothStatus = 0;
		}

		if (bluetoothAdapter != null && bluetoothAdapter.getAddress() != null) {
			this.bluetoothAddr = bluetoothAdapter.getAddress();
		} else {
			// Gives a 17-byte ASCII fallback, so bluetoothAddrLen becomes 17 when no address is
			// available.
			this.bluetoothAddr = "00:00:00:00:00:00";
		}

		try {
			// If the encoding lookup throws, bluetoothAddrLen keeps its previous value, which is 0
			// for a new instance.
			this.bluetoothAddrLen = this.bluetoothAddr.getBytes("US-ASCII").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送蓝牙地址给车机
	 * 
	 */
	public void sendBluetoothAddr() {
		// Runs before serialising, so any status or address copied in earlier is replaced by the
		// adapter's current state. am must already be set, or Write throws a NullPointerException.
		setBluetoothAddr();
		try {
			byte[] data = getBuffer();
			am.Write(data, data.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
