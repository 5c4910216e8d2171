/*
 * Shares one input/output stream pair through static fields and writes raw bytes to the output
 * stream. It also supplies the names of two character sets, GB2312 and UTF-8.
 */
package com.neusoft.ssp.assis2.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BTGlobalInfo {

    public static InputStream inputStream = null;
    public static OutputStream outputStream = null;

    // 发送到蓝牙
	public static void output(byte[] strByte,Context context) {
		// outputStream must be assigned before this is called. An IOException here is only logged
		// and is not passed back to the caller.
		try {
			outputStream.write(strByte);
			outputStream.flush();
		} catch (IOException e) {
			AssisLog.e("hangeng","hangeng output error =="+e.getMessage());
			e.printStackTrace();
		}
	}

    // 用于表示编码字符集
    private static final String CHARSET_GBK = "GB2312";

    private static final String CHARSET_UTF_8 = "UTF-8";

    public static String getCharSet() {
        return CHARSET_GBK;
    }

    public static String getCharsetUtf8() {
        return CHARSET_UTF_8;
    }


}
