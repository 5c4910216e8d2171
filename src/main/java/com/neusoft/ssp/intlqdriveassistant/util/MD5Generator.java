/*
 * Computes MD5 digests as 32-character lowercase hex strings for a string, a file path or an asset
 * file. The two file methods read in 1024-byte chunks, feed only the bytes actually read into the
 * digest and close the stream in finally. They encode each byte as two hex digits, while the
 * string method pads the BigInteger hex form to 32 characters.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generator {

    public static String getMD5EncryptedString(String encTarget){
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        }catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        mdEnc.update(encTarget.getBytes());
        // Signum 1 treats the digest as a positive number. toString drops leading zeros, which the
        // loop below adds back.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    public static String getMD5EncryptedFile(String filename) throws Exception {
        InputStream fis =  new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead = 0;

        try {
        do {
            numRead = fis.read(buffer);
            if (numRead > 0){
                complete.update(buffer, 0, numRead);
            }
        }while (numRead != -1);
        } finally {
            fis.close();
        }

        byte[] bytes = complete.digest();

        String result  = "";

        for(byte b : bytes) {
            // Adding 0x100 gives every byte three hex digits and substring(1) keeps the last two,
            // so 0x0a becomes "10a" and then "0a".
            String temp = Integer.toString((b & 0xff) + 0x100, 16).substring(1);
            result += temp;
        }
        return result;
    }




    public static String getMD5EncryptedFile(Context context, String filename) throws Exception {
        // filename is a path inside the app's assets folder; a missing asset throws IOException to
        // the caller.
        InputStream fis =  context.getResources().getAssets().open(filename);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead = 0;

        try {
        do {
            numRead = fis.read(buffer);
            if (numRead > 0){
                complete.update(buffer, 0, numRead);
            }
        }while (numRead != -1);
        } finally {
            fis.close();
        }

        byte[] bytes = complete.digest();

        String result  = "";

        for(byte b : bytes) {
            String temp = Integer.toString((b & 0xff) + 0x100, 16).substring(1);
            result += temp;
        }
        return result;
    }

}
