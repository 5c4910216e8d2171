package com.neusoft.ssp.intlqdriveassistant.manager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the adb copy: the helper binaries from the assets and the md5 record, under the
 * external cache dir.
 */
public class AdbCopyUtils {

    /** Copies assets/assetName to destDir/destFileName, creating destDir. */
    public static void copyFileToSDcard(Context context, String assetName, String destFileName, String destDir) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(destDir);
            dir.mkdirs();
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(new File(dir, destFileName));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            Log.e("logfilewang", "copyFileToSDcard " + assetName + ": " + e);
            if (out != null) {
                close(out);
                new File(destDir, destFileName).delete();
            }
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Writes data to dirName/fileName: under the external cache dir when inCache, else under the
     * files dir; append keeps what the file holds.
     */
    public static void writeFileToSDCard(byte[] data, String dirName, String fileName, boolean append, boolean inCache, Context context) {
        File dir = new File(inCache ? context.getExternalCacheDir() : context.getFilesDir(), dirName);
        dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName), append);
            out.write(data);
        } catch (Exception e) {
            Log.e("logfilewang", "writeFileToSDCard " + fileName + ": " + e);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
