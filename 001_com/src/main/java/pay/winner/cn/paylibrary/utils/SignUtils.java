package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing and small text helpers of the pay library.
 * <ul>
 * <li>digest: upper-case MD5 hex of the UTF-8 text.</li>
 * <li>sign: digest of the body followed by "&key=" and the customer id given to init.</li>
 * <li>encrypt: AES (ECB, PKCS5) of the text with the MD5 of customerId + gameId as key, Base64.</li>
 * <li>encode: Base64 (URL-safe, no padding or wrap) of the UTF-8 text.</li>
 * </ul>
 */
public class SignUtils {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String sign(Context context, String content) {
		return digest(content + "&key=" + PaySDK.customerId);
	}

	public static String encrypt(String text) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest((PaySDK.customerId + PaySDK.gameId).getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * @param withLetters true for letters and digits, false for digits only
	 */
	public static String randomString(boolean withLetters, int length) {
		String pool = withLetters ? CHARS : "0123456789";
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(pool.charAt(RANDOM.nextInt(pool.length())));
		}
		return sb.toString();
	}

	/**
	 * The channel id: the manifest meta-data "PAY_CHANNEL_ID" when present, else the id already set
	 * on PaySDK, else "0".
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get("PAY_CHANNEL_ID") != null) {
				return String.valueOf(meta.get("PAY_CHANNEL_ID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(PaySDK.channelId) ? "0" : PaySDK.channelId;
	}

	/**
	 * Server tips carry line breaks as "\n" text or "<br>"; they become real line breaks.
	 */
	public static String formatText(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\\n", "\n").replace("<br>", "\n").replace("<br/>", "\n").trim();
	}
}
