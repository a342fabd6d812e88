/*
 * Encrypts and decrypts strings with Triple DES (DESede). The key string is fitted to 24 bytes,
 * ciphertext is carried as uppercase hex, and decryption parses that hex back to bytes before
 * deciphering. Each call builds its own Cipher and no state is shared. Any failure is printed and
 * returned as null.
 */
package com.dorrevik.util.crypto;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密的工具类
 */
public class DesCipher {
	
	/**
	 * 
	 * @param key
	 *            加密的key
	 * @param text
	 *            待加密的文本
	 * @return null:加密失败/加密得到的文本
	 */
	public static String encrypt(String key, String text) {
		try {
			// 算法加载key的byte数组
			SecretKeySpec keySpec = new SecretKeySpec(toKeyBytes(key), "DESede");
			Cipher encrypt = Cipher.getInstance("DESede");
			// 设置当前加密方式
			encrypt.init(Cipher.ENCRYPT_MODE, keySpec);

			return toHex(encrypt.doFinal(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null stands for any failure, including a bad key or bad input.
		return null;
	}

	/**
	 * 
	 * @param key
	 *            解密的Key
	 * @param text
	 *            待解密文本
	 * @return null:解密失败/解密得到的原文
	 */
	public static String decrypt(String key, String text) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(toKeyBytes(key), "DESede");
			Cipher decrypt = Cipher.getInstance("DESede");

			decrypt.init(Cipher.DECRYPT_MODE, keySpec);
			// Odd-length hex makes fromHex throw, and the catch below turns that into null.
			return new String(decrypt.doFinal(fromHex(text.getBytes("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据校验需求修改keyBytes的数组长度
	 */
	private static byte[] toKeyBytes(String key)
			throws UnsupportedEncodingException {
		/*
		 * 不管key是多长都固定为24字节长度
		 */
		byte[] keyBytes = new byte[24];
		byte[] srcKeyBytes = key.getBytes("UTF-8");
		// Shorter keys are zero-padded and longer ones truncated: "abc" gives its 3 bytes followed
		// by 21 zero bytes.
		if (keyBytes.length > srcKeyBytes.length) {
			System.arraycopy(srcKeyBytes, 0, keyBytes, 0, srcKeyBytes.length);
		} else {
			System.arraycopy(srcKeyBytes, 0, keyBytes, 0, keyBytes.length);
		}

		return keyBytes;
	}

	// 二进制转字符串
	private static String toHex(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF drops sign extension, so byte -1 becomes "ff"; byte 10 gives "a",
			// which is padded to "0a" below.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				result = result + "0" + hex;
			} else {
				result = result + hex;
			}
		}
		result = result.toUpperCase();
		return result;
	}

	// 字符串转二进制
	private static byte[] fromHex(byte[] hex) {
		if ((hex.length % 2) != 0) {
			throw new IllegalArgumentException("length must be even number");
		}
		byte[] b = new byte[hex.length / 2];

		for (int i = 0; i < hex.length; i += 2) {
			String item = new String(hex, i, 2);
			// Each two hex digits make one byte; "FF" parses to 255, and the cast turns it back to
			// -1.
			b[i / 2] = (byte) Integer.parseInt(item, 16);
		}

		return b;
	}

}
