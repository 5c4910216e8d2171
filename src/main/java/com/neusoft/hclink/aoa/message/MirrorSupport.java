/*
 * Holds a screen capture support flag in the common 512-byte frame and converts it to and from
 * bytes, with no sending of its own. getBuffer writes the fields into one reused array and
 * setValueByBuffer reads the same offsets back; toString prints the fields for logging. The
 * constructor leaves action, cmd, timeStamp and ret at zero, so unless they are set they serialize
 * as zero.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.Utilities;

/**
 * Uses the same 512-byte framing as the other messages. sreenCaptureSupport is read and written
 * at 72, after cmd at 68.
 */
public class MirrorSupport {

	public int dataType;
	public int totalsize;
	public int headersize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public char[] format = new char[4];
	public byte[] mark = new byte[32];
	public int action;
	public int timeStamp;
	public int cmd;
	public int sreenCaptureSupport;
	public int ret;
	byte[] buffer;

	public MirrorSupport() {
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
		// One array shared by every getBuffer call; a returned frame changes when getBuffer is
		// called again.
		buffer = new byte[headersize];
		mark = new byte[32];
		// mark gets the values 32 through 63, copied into bytes 32 to 63 of the frame.
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (i + 32);
		}
	}

	/**
	 * Reads from offset 4 onward, leaving format untouched, and stops after sreenCaptureSupport at
	 * 72; ret at 192 is not read here, so it keeps its earlier value.
	 */
	public void setValueByBuffer(byte[] b) {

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

		timeStamp = Utilities.byteArrayToInt(b, offset);
		offset += 4;

		cmd = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		sreenCaptureSupport = Utilities.byteArrayToInt(b, offset);
	}

	public byte[] getBuffer() {

		int offset;

		// Clears all 512 bytes so nothing from an earlier frame remains between 76 and 191 or
		// after 196.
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

		offset = Utilities.intToByteArray(timeStamp, buffer, offset);
		offset = Utilities.intToByteArray(cmd, buffer, offset);
		Utilities.intToByteArray(sreenCaptureSupport, buffer, offset);
		// ret goes at 192, the start of the response header (64 common plus 128 request bytes),
		// independent of the chained offset.
		Utilities.intToByteArray(ret, buffer, 192);
		return buffer;
	}

	@Override
	public String toString() {
		return "MirrorSupport [dataType=" + dataType + ", totalsize="
				+ totalsize + ", headersize=" + headersize
				+ ", commonHeaderSize=" + commonHeaderSize
				+ ", requestHeaderSize=" + requestHeaderSize + ", ret=" + ret
				+ ", responseHeaderSize=" + responseHeaderSize + ", action="
				+ action + ", timeStamp=" + timeStamp + ", cmd=" + cmd
				+ ", sreenCaptureSupport=" + sreenCaptureSupport + "]";
	}

}
