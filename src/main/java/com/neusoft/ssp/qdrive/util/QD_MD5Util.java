/*
 * Hashes a file by opening a FileInputStream on it and handing the stream to MD5Util.md5sum.
 */
package com.neusoft.ssp.qdrive.util;

import com.neusoft.hclink.vlink.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class QD_MD5Util {
	/** Hex MD5 of a file's content. */
	public static String getFileMD5String(File file) throws IOException {
		return MD5Util.md5sum(new FileInputStream(file));
	}
}
