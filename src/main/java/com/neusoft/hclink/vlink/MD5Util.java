/*
 * Computes MD5 digests of a string or a file and renders them as 32 lowercase hex characters;
 * algorithm and I/O failures are printed and returned as null.
 */
package com.neusoft.hclink.vlink;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toMD5(String source) {
		String md5Str;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// on another platform.
			md.update(source.getBytes());
			byte tmp[] = md.digest();

			md5Str = toHexString(tmp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			md5Str = null;
		}

		return md5Str;
	}

	public static String md5sum(String filePath) {

		try {
			return md5sum(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Reads 1024-byte chunks until read returns -1, and closes the stream on every path, so the
	 * caller must not reuse it; a null stream returns null.
	 */
	public static String md5sum(FileInputStream stream) {
		String md5Str = null;

		if (stream == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while ((numRead = stream.read(buffer)) > 0) {

				digest.update(buffer, 0, numRead);
			}

			stream.close();
			byte tmp[] = digest.digest();

			md5Str = toHexString(tmp);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			md5Str = null;
		} catch (IOException e) {
			e.printStackTrace();
			md5Str = null;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return md5Str;
	}

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking before the shift keeps the index in the range 0 to 15 even for negative
			// bytes; for example, 0xAB gives 'a' then 'b'.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
