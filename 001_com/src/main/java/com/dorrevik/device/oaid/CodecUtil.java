/*
 * Produces request signatures. signParam joins the given strings with "&", appends SIGN_KEY and
 * returns the lowercase hex MD5 of the UTF-8 bytes.
 */
package com.dorrevik.device.oaid;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class CodecUtil {

    public static String encrypt(String origin) {

        String data = origin;
        return data;
    }


    public static String decrypt(String origin) {

        String data = origin;
        return data;
    }

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /******************************
     * 参数签名
     **************************************/
    public static String signParam (String... kvs) {
        // A null or empty argument list gives an empty signature without hashing.
        if (kvs == null || kvs.length == 0) return "";
        String params = TextUtils.join("&", kvs)
                + SIGN_KEY;
        return md5(params);
    }

    private static String md5(final String s) {
        // Both an empty input and a missing MD5 provider give "" instead of a digest.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = digest.digest();

            String md5 = bytesToHex(bytes);
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private final static char[] hexArray = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF keeps negative bytes in 0..255, so byte -1 becomes 255 and maps to
            // "ff". A 16-byte MD5 digest yields 32 characters.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
