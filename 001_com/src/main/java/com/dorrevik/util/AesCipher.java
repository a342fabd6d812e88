/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one fixed key and
 * IV held by a lazily created shared instance. Ciphertext travels as Base64 text, so the output of
 * encrypt can be passed straight to decrypt. Failures are printed, and then encrypt returns an
 * empty string and decrypt returns null.
 */
package com.dorrevik.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private static AesCipher instance;

	private AesCipher() {
	}

	public static AesCipher getInstance() {
		if (instance == null) {
			instance = new AesCipher();
		}
		return instance;
	}

	/**
	 * Both strings are 16 characters, giving a 16-byte key and a 16-byte IV; AES rejects other key
	 * and IV lengths, so a change in length makes every call fail.
	 */
	private String key = "KEY_PLACEHOLDER_";
	private String iv = "IV_PLACEHOLDER__";

	public String encrypt(String message) {
		String result = "";
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] keyBytes = key.getBytes();
			SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, newKey,
					new IvParameterSpec(iv.getBytes()));
			byte[] results = cipher.doFinal(message.getBytes("utf-8"));
			// Flag 0 is Base64.DEFAULT, which inserts line breaks into long output; decode with
			// the same flag accepts them.
			result = Base64.encodeToString(results, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String decrypt(String code) {
		try {
			byte[] keyBytes = key.getBytes(("ASCII"));
			SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, newKey,
					new IvParameterSpec(iv.getBytes()));
			byte[] results = cipher.doFinal(Base64.decode(code,
					0));
			return new String(results, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
