/*
 * Computes MD5 digests of strings and files and renders them as uppercase hexadecimal. It returns
 * an empty string, rather than throwing, when the input is empty, is not a regular file, or cannot
 * be read.
 */
package com.dorrevik.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具
 */
public class MD5 {
	private MD5() {
	}

	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two characters, high nibble first, so a 16-byte digest gives 32
	 * characters; e.g. byte -1 masks to 255 and becomes "FF".
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static String toMD5(String origin) {
		if (TextUtils.isEmpty(origin)) {
			return "";
		}
		String result = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Encodes with the platform default charset rather than a named one.
			messageDigest.update(origin.getBytes());
			result = bytesToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return "";
		}
		MessageDigest mDigest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[BUFFER_SIZE];
		int len;
		try {
			mDigest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads 4096-byte chunks and feeds only the len bytes actually read, so a short final
			// read does not hash leftover buffer contents.
			while ((len = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
				mDigest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bytesToHex(mDigest.digest());
	}

	private static final int BUFFER_SIZE = 4096;
}
