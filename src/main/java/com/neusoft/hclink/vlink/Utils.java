/*
 * Encrypts and decrypts strings with AES in CBC mode under a key derived from a password,
 * exchanging ciphertext as uppercase hex, and signs strings with an MD5 digest. encrypt and
 * decrypt each derive the key through getSecretKey and then pass it to encrypt1 or decrypt1 as hex
 * text, so both sides must use the same password and the same derivation.
 */
package com.neusoft.hclink.vlink;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
	private static final String ALGORITHMSTR = "AES/ECB/PKCS5Padding";
	private static final String ALGORITHM = "AES";
	private static final int KEY_SIZE = 128;
	/**
	 * Its 16 ASCII characters give the 16-byte block used as the IV in both directions.
	 */
	private static final String VIPARA = "0102030405060708";
	private static final String ALGORITHMTEMP = "AES/CBC/PKCS5Padding";

	/**
	 * AES加密
	 * 
	 * @param content
	 *            加密内容
	 * @param pwd
	 *            加密密码
	 * @return 十六进制编码的加密数据
	 * @throws Exception
	 */
	public static String encrypt(String content, String pwd) throws Exception {
		String key = getSecretKey(pwd);
		byte[] contentBytes = content.getBytes();
		byte[] encryptbt = encrypt1(contentBytes, key);
		String base64 = byteTo16Str(encryptbt);
		return base64;
	}

	/**
	 * AES解密
	 * 
	 * @param content
	 *            十六进制编码的加密内容
	 * @param pwd
	 *            密码
	 * @return 解密后的内容
	 * @throws Exception
	 */
	public static String decrypt(String content, String pwd) throws Exception {
		String key = getSecretKey(pwd);
		byte[] contentBytes = str16ToBytes(content);
		byte[] byt = decrypt1(contentBytes, key);
		return new String(byt);
	}

	/**
	 * 签名
	 * 
	 * @param content
	 * @param pwd
	 * @return
	 */
	public static String sign(String content, String pwd) {
		// The result is 32 lowercase hex characters of MD5 over content, "@" and pwd.
		return md5(content + "@" + pwd);
	}

	/**
	 * 生成key
	 * 
	 * @param strKey
	 * @return
	 * @throws Exception
	 */
	private static String getSecretKey(String strKey) throws Exception {
		KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
		// With a null or empty password, each call draws a fresh random key, so no two calls share
		// a key.
		if (strKey == null || "".equals(strKey)) {
			keyGen.init(KEY_SIZE, new SecureRandom());
		} else {
			// A seeded SHA1PRNG repeats only on the SUN provider (not Conscrypt, not Android), so
			// derive its first KEY_SIZE bits directly: SHA-1(SHA-1(seed)).
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			// Returns 32 hex characters, the same form the random branch returns, so encrypt1
			// treats both alike.
			return byteTo16Str(Arrays.copyOf(sha.digest(sha.digest(strKey.getBytes())), KEY_SIZE / 8));
		}
		SecretKey genKey = keyGen.generateKey();
		byte[] key = genKey.getEncoded();
		return byteTo16Str(key);
	}

	private static byte[] encrypt1(byte[] content, String strKey)
			throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
		// The key bytes are those of the hex text, not the raw key: 16 key bytes become 32
		// characters and therefore a 32-byte AES key.
		SecretKey key = new SecretKeySpec(strKey.getBytes(), ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHMTEMP);
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
		byte[] result = cipher.doFinal(content);
		return result;
	}

	private static byte[] decrypt1(byte[] content, String strKey)
			throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
		SecretKey key = new SecretKeySpec(strKey.getBytes(), ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHMTEMP);
		cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
		byte[] result = cipher.doFinal(content);
		return result;
	}

	private static Key toKey(byte[] key) throws Exception {
		SecretKey secretKey = new SecretKeySpec(key, ALGORITHM);
		return secretKey;
	}

	private static String md5(String str) {
		try {
			// 生成一个MD5加密计算摘要
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 计算md5函数
			md.update(str.getBytes());

			byte[] md5 = md.digest();

			StringBuffer MD5F = new StringBuffer();
			for (int n = 0; n < md5.length; n++)
				MD5F.append(Integer.toHexString(0x0100 + (md5[n] & 0x00ff))
						.substring(1, 3));

			return MD5F.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String byteTo16Str(byte[] b) {
		String hs = "";
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));

			// Pads single digits; for example, 0x05 gives "5" and then "05".
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;

		}

		return hs.toUpperCase();

	}

	private static byte uniteBytes(String src0, String src1) {
		byte b0 = Byte.decode("0x" + src0).byteValue();
		// Shifting the high nibble into a byte can make it negative, but OR with the low nibble
		// still yields the intended bits. For example, "A" and "5": 160 becomes -96, and -96 | 5
		// is -91, which is 0xA5.
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + src1).byteValue();
		byte ret = (byte) (b0 | b1);
		return ret;
	}

	private static byte[] str16ToBytes(String hexString) {
		// An odd trailing character is ignored; for example, "ABC" yields one byte.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = uniteBytes(hexChars[pos] + "", hexChars[pos + 1] + "");
		}
		return d;
	}
}
