/*
 * Holds one control message and converts it to and from a fixed 512-byte buffer. The layout is
 * four format bytes, seven ints, the 32-byte mark, five more ints, then the string region, which
 * setValueByBuffer reads at offset 84 (4 + 7*4 + 32 + 5*4). The constructor sets the defaults,
 * getBuffer serializes into a reused array and setValueByBuffer parses one. SetControlSignal
 * copies another instance and clearBuffer resets only the per-command fields.
 */
package com.neusoft.hclink.aoa;

import java.io.UnsupportedEncodingException;

public class ControlSignal {
	/**
	 * Set to '!', 'B', 'I', 'N' by the constructor; getBuffer writes these as the first four
	 * bytes, but setValueByBuffer skips them and never updates this array.
	 */
	public char[] format = new char[4];
	public int dataType;
	public int totalsize;
	public int headersize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public int action;
	/**
	 * The constructor fills it with the values 32 to 63; it is copied into and out of bytes 32 to
	 * 63 of the message.
	 */
	public byte[] mark = new byte[32];
	public int TimeStamp;
	public int cmdType;
	public int cmdValue;
	public int ret;
	public int stringLength;
	public String stringValue;

	/**
	 * Allocated once at the constructor's headersize of 512 and reused by every getBuffer call, so
	 * an array returned earlier is overwritten by the next call; changing headersize later does
	 * not resize it.
	 */
	byte[] buffer;

	ControlSignal() {
		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType = 0;
		totalsize = 512;
		headersize = 512;
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;

		buffer = new byte[headersize];

		// A byte counter is enough here: it stops at 32, well below the byte limit of 127.
		for (byte i = 0; i < 32; i++) {
			mark[i] = ((byte) (32 + i));
		}
	}

	/**
	 * Copies every field except buffer. The mark and format contents are copied element by
	 * element, so the two instances share no arrays; stringValue shares the same immutable String.
	 */
	public void SetControlSignal(ControlSignal sh) {

		for (int i = 0; i < 4; i++) {
			format[i] = sh.format[i];
		}

		dataType = sh.dataType;
		totalsize = sh.totalsize;
		headersize = sh.headersize;
		commonHeaderSize = sh.commonHeaderSize;
		requestHeaderSize = sh.requestHeaderSize;
		responseHeaderSize = sh.responseHeaderSize;

		action = sh.action;

		for (int i = 0; i < 32; i++) {
			mark[i] = sh.mark[i];
		}
		TimeStamp = sh.TimeStamp;
		cmdType = sh.cmdType;
		cmdValue = sh.cmdValue;
		ret = sh.ret;
		stringLength = sh.stringLength;
		stringValue = sh.stringValue;
	}

	public byte[] getBuffer() throws UnsupportedEncodingException {
		int index = 0;

		// All 512 bytes are zeroed first, so any bytes after the string, and the rest of the
		// message, go out as 0 rather than data from an earlier message.
		for (int i = 0; i < 512; i++) {
			buffer[i] = 0;
		}

		// Each char is narrowed to its low 8 bits, which is exact for these ASCII characters.
		buffer[index++] = (byte) format[0];
		buffer[index++] = (byte) format[1];
		buffer[index++] = (byte) format[2];
		buffer[index++] = (byte) format[3];

		// Each call writes one int at index and returns the position of the next field; the parser
		// steps 4 bytes per int in the same order.
		index = Utilities.intToByteArray(dataType, buffer, index);
		index = Utilities.intToByteArray(totalsize, buffer, index);
		index = Utilities.intToByteArray(headersize, buffer, index);
		index = Utilities.intToByteArray(commonHeaderSize, buffer, index);
		index = Utilities.intToByteArray(requestHeaderSize, buffer, index);
		index = Utilities.intToByteArray(responseHeaderSize, buffer, index);

		index = Utilities.intToByteArray(action, buffer, index);

		for (int i = 0; i < 32; i++) {
			buffer[index + i] = mark[i];
		}
		index += 32;

		index = Utilities.intToByteArray(TimeStamp, buffer, index);
		index = Utilities.intToByteArray(cmdType, buffer, index);
		index = Utilities.intToByteArray(cmdValue, buffer, index);

		index = Utilities.intToByteArray(ret, buffer, index);
		// stringLength is written as stored and is not recomputed from stringValue, so the caller
		// must keep the two consistent.
		index = Utilities.intToByteArray(stringLength, buffer, index);

		// The string goes into the region starting at offset 84, with 120 passed as the region
		// length.
		Utilities.stringToByteArray(stringValue, buffer, index, 120);

		return buffer;
	}

	/**
	 * Parses in the same order as getBuffer, starting at index 4 past the format bytes; buf must
	 * hold at least the 84 header bytes that come before the string.
	 */
	public void setValueByBuffer(byte[] buf) {
		int index = 4;
		String mStringValue = "";

		dataType = Utilities.byteArrayToInt(buf, index);
		index += +4;
		totalsize = Utilities.byteArrayToInt(buf, index);
		index += +4;
		headersize = Utilities.byteArrayToInt(buf, index);
		index += +4;
		commonHeaderSize = Utilities.byteArrayToInt(buf, index);
		index += +4;
		requestHeaderSize = Utilities.byteArrayToInt(buf, index);
		index += +4;
		responseHeaderSize = Utilities.byteArrayToInt(buf, index);
		index += +4;

		action = Utilities.byteArrayToInt(buf, index);
		index += +4;

		for (int i = 0; i < 32; i++) {
			mark[i] = buf[index + i];
		}
		index += 32;
		TimeStamp = Utilities.byteArrayToInt(buf, index);
		index += +4;
		cmdType = Utilities.byteArrayToInt(buf, index);
		index += +4;
		cmdValue = Utilities.byteArrayToInt(buf, index);
		index += +4;

		ret = Utilities.byteArrayToInt(buf, index);
		index += +4;
		stringLength = Utilities.byteArrayToInt(buf, index);
		index += +4;

		// Clamps the declared length to the bytes actually present. For a 512-byte buf, index is
		// 84 and available is 428: a stringLength of 1000 becomes 428, and -5 becomes 0.
		int available = Math.max(0, buf.length - index);
		if (stringLength < 0) {
			stringLength = 0;
		} else if (stringLength > available) {
			stringLength = available;
		}

		mStringValue = Utilities.byteArrayToString(buf, index, stringLength);
		stringValue = mStringValue;

	}

	/**
	 * Resets only the per-command fields; format, dataType, the size fields, mark and the buffer
	 * keep their values for reuse in the next message.
	 */
	public void clearBuffer() {

		action = 0;
		TimeStamp = 0;
		cmdType = 0;
		cmdValue = 0;
		ret = 0;
		stringLength = 0;
		stringValue = "";
	}
}
