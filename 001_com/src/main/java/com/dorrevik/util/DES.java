/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. A key is built from two strings by getKey, and its eight bytes serve as both the
 * DES key and the IV. Decode must therefore get the same two strings that encode used, and the
 * one-argument decode supplies a fixed pair.
 */
package com.dorrevik.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密解密工具
 */
public class DES {
	private static final char[] suppChar = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h' };

	/**
	 * Joins the two parts and forces the result to eight characters: longer joins are cut and
	 * shorter ones are padded with letters from suppChar, e.g. "12345" becomes "12345abc" and an
	 * empty join becomes "abcdefgh".
	 */
	private static String getKey(String key1, String key2) {
		String source = key1 + key2;
		if (source.length() > 8) {
			// 大于8 截取前8位
			source = source.substring(0, 8);
		} else if (source.length() < 8) {
			// 小于8 末尾补充
			StringBuilder builder = new StringBuilder(source);
			int i = 0;
			do {
				builder.append(suppChar[i]);
				i++;
			} while (builder.length() < 8);
			source = builder.toString();
		}
		return source;
	}

	private static String encodeToString(final byte[] encryptedData) {
		class Local {
			public String encodeToString() {
				return android.util.Base64.encodeToString(encryptedData, android.util.Base64.DEFAULT);
			}
		}

		return new Local().encodeToString();
	}

	private static byte[] decodeToString(final String encryptedData) {
		class Local {
			public byte[] decodeToString() {
				return android.util.Base64.decode(encryptedData, android.util.Base64.DEFAULT);
			}
		}

		return new Local().decodeToString();
	}

	@TargetApi(8)
	public static String encode(String value, String key1, String key2) throws Exception {
		// getKey counts characters, not bytes, so non-ASCII characters can yield more than eight
		// bytes here.
		byte[] iv = getKey(key1, key2).getBytes("UTF-8");
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		DESKeySpec keySpec = new DESKeySpec(iv);
		SecretKey mySecretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mySecretKey, zeroIv);
		byte[] encryptedData = cipher.doFinal(value.getBytes("UTF8"));
		return Build.VERSION.SDK_INT >= 8 ? encodeToString(encryptedData) : Base64.encodeToString(encryptedData, 0);
	}

	@TargetApi(8)
	public static String decode(String value) throws Exception {
		return decode(value, "101", "195");
	}

	@TargetApi(8)
	public static String decode(String value, String key1, String key2) throws Exception {
		byte[] iv = getKey(key1, key2).getBytes("UTF-8");
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		DESKeySpec keySpec = new DESKeySpec(iv);
		SecretKey mySecretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mySecretKey, zeroIv);
		// Both branches call android.util.Base64 with the DEFAULT flag, whose value is 0, so the
		// SDK check does not change the bytes produced.
		byte[] encryptedData = Build.VERSION.SDK_INT >= 8 ? decodeToString(value) : Base64.decode(value, 0);
		byte[] decryptedData = cipher.doFinal(encryptedData);
		return new String(decryptedData, "UTF8");
	}
}
