package com.neusoft.hclink.aoa;

import java.io.UnsupportedEncodingException;

/**
 * Packs ints, shorts and fixed-width strings into the 512-byte "!BIN" frames. All numbers are
 * little-endian on the wire; strings are UTF-8, NUL-padded to their field width.
 */
public class Utilities {

	public static int intToByteArray(int value, byte[] buf, int offset) {
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >> 8);
		buf[offset + 2] = (byte) (value >> 16);
		buf[offset + 3] = (byte) (value >> 24);
		return offset + 4;
	}

	public static int byteArrayToInt(byte[] buf, int offset) {
		return (buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8 | (buf[offset + 2] & 0xff) << 16
				| (buf[offset + 3] & 0xff) << 24;
	}

	public static int shortToByteArray(short value, byte[] buf, int offset) {
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >> 8);
		return offset + 2;
	}

	public static short byteArrayToShort(byte[] buf, int offset) {
		return (short) ((buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8);
	}

	/** The same short in the other (big-endian) byte order. */
	public static short byteArrayToShort2(byte[] buf, int offset) {
		return (short) ((buf[offset] & 0xff) << 8 | (buf[offset + 1] & 0xff));
	}

	/** Writes at most maxLen bytes of s and returns the offset after the whole field. */
	public static int stringToByteArray(String s, byte[] buf, int offset, int maxLen)
			throws UnsupportedEncodingException {
		if (s != null) {
			byte[] b = s.getBytes("UTF-8");
			System.arraycopy(b, 0, buf, offset, Math.min(b.length, maxLen));
		}
		return offset + maxLen;
	}

	/** Reads len bytes from offset, up to the first NUL. */
	public static String byteArrayToString(byte[] buf, int offset, int len) {
		int end = offset;
		while (end < offset + len && buf[end] != 0) {
			end++;
		}
		try {
			return new String(buf, offset, end - offset, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(buf, offset, end - offset);
		}
	}

	public static String byteArray2String(byte[] buf, int len, int offset) {
		return byteArrayToString(buf, offset, len);
	}
}
