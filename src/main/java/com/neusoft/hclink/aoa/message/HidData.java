/*
 * Decodes one 512-byte touch message into public fields. setValueByBuffer reads the shared header
 * (seven ints from offset 4 and reserved bytes 32..63), then four shorts of touch data from offset
 * 64, and a result int at offset 192. The constructor only sets header defaults, and the class has
 * no method that writes the object back into bytes.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.Utilities;

import java.util.Arrays;

public class HidData {
	public char[] format = new char[4];// 该公共结构的起始字段，用于识别该消息类型。数据区保存值为!BIN。
	public int dataType;// 指定数据区内容的格式
	public int totalsize;// 整个消息字节数大小，以字节为单位，注意对齐。
	public int headersize;// 保存此结构体的大小，以字节为单位，主要标示头结构大小
	public int commonHeaderSize;// 公共头结构大小
	public int requestHeaderSize;// 请求头结构大小
	public int responseHeaderSize;// 响应头结构大小
	public int action;// 行为通道
	public byte[] mark = new byte[32];// 保留
	public int ret; //回调

	public short event_number;
	public short event_type;
	public short x;
	public short y;

	byte[] buffer;

	public HidData() {
		format[0] = 0x21;
		format[1] = 0x42;
		format[2] = 0x49;
		format[3] = 0x4E;
		dataType = 0;
		totalsize = 512;//总长度统一为512字节
		headersize = 512;//总长度统一为512字节
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;
		buffer = new byte[headersize];
		mark = new byte[32];
		// Fills the reserved block with the values 32, 33, … 63 (mark[i] = i + 32); the byte
		// counter stops at 32, well inside the byte range.
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (i + 32);
		}
	}
	
	/**
	 * Fields are read from fixed offsets, so data shorter than 64 bytes throws
	 * ArrayIndexOutOfBoundsException in the mark loop; the four format chars are not read and keep
	 * their constructor values.
	 */
	public void setValueByBuffer(byte[] data)
	{
		dataType = Utilities.byteArrayToInt(data, 4);
		totalsize = Utilities.byteArrayToInt(data, 8);
		headersize = Utilities.byteArrayToInt(data, 12);
		commonHeaderSize = Utilities.byteArrayToInt(data, 16);
		requestHeaderSize = Utilities.byteArrayToInt(data, 20);
		responseHeaderSize = Utilities.byteArrayToInt(data, 24);
		action = Utilities.byteArrayToInt(data, 28);
		for (int i = 0; i < 32; i++)
		{
			mark[i] = (byte)data[32 + i];
		}

		//触摸数据
		event_number = Utilities.byteArrayToShort2(data, 64);
		event_type = Utilities.byteArrayToShort2(data, 66);
		x = Utilities.byteArrayToShort2(data, 68);
		y = Utilities.byteArrayToShort2(data, 70);

		ret = Utilities.byteArrayToInt(data, 192);
		// Keeps the caller's array itself rather than a copy, so later changes to data also show
		// up in buffer and in toString.
		buffer = data;
	}
	
	public void setCallback(int res)
	{
		ret = res;
	}

	@Override
	public String toString() {
		return "HidData [format=" + Arrays.toString(format) + ", dataType="
				+ dataType + ", totalsize=" + totalsize + ", headersize="
				+ headersize + ", commonHeaderSize=" + commonHeaderSize
				+ ", requestHeaderSize=" + requestHeaderSize
				+ ", responseHeaderSize=" + responseHeaderSize + ", action="
				+ action + ", mark=" + Arrays.toString(mark) + ", ret=" + ret
				+ ", event_number=" + event_number + ", event_type="
				+ event_type + ", x=" + x + ", y=" + y + ", buffer="
				+ Arrays.toString(buffer) + "]";
	}
}
