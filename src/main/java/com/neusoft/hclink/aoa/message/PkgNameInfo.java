/*
 * Carries a type code and a package name in the 512-byte frame and converts it to and from bytes.
 * getBuffer writes type at 64, pkgNameLength at 68 and the name text from 72, then ret at 192;
 * setValueByBuffer reads the same positions, clamping the length before decoding the name.
 * SetControlSignal copies another instance field by field. The name field is bounded to 100 bytes,
 * which keeps it (72 to 171) clear of ret at 192.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class PkgNameInfo {

	public char[] format = new char[4];
	public byte[] mark = new byte[32];

	public int dataType;
	public int totalsize;
	public int headersize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public int action;

	public int type;
	public int pkgNameLength;
	public String pkgName = "";
	public int ret;
	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	byte[] buffer;

	public PkgNameInfo() {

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

	}

	public void SetControlSignal(PkgNameInfo info) {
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

		this.type = info.type;
		this.pkgNameLength = info.pkgNameLength;
		// Strings are immutable, so sharing the reference is enough; format and mark are copied
		// element by element instead.
		this.pkgName = info.pkgName;
		this.ret = info.ret;

	}

	public byte[] getBuffer() {
		int offset;
		// Zeroing matters here because a name shorter than the previous one would otherwise leave
		// old characters after it.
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

		offset = Utilities.intToByteArray(type, buffer, offset);
		// pkgNameLength is written as stored and is not recomputed from pkgName here.
		offset = Utilities.intToByteArray(pkgNameLength, buffer, offset);

		try {
			// 100 is the byte width given to the name starting at 72, matching the clamp used when
			// parsing.
			Utilities.stringToByteArray(pkgName, buffer, offset, 100);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Utilities.intToByteArray(ret, buffer, 192);
		return buffer;
	}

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

		type = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		pkgNameLength = Utilities.byteArrayToInt(b, offset);
		offset += 4;
		// Bounds the declared length to 0..100 and to the bytes left after offset 72. Example: a
		// declared 150 with a 512-byte b gives min(150, min(100, 440)) = 100; a declared -5 gives
		// 0.
		pkgNameLength = Math.max(0, Math.min(pkgNameLength, Math.min(100, b.length - offset)));
		pkgName = Utilities.byteArray2String(b, pkgNameLength, offset);
		ret = Utilities.byteArrayToInt(b, 192);
	}

}
