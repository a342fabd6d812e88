package com.u8.control;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures shared with the YD servers: lower-case hex MD5.
 * getSign covers appId + json + ext + openKey (the raw, not URL-encoded, json and ext);
 * getSign16 is the middle 16 characters of MD5(content + key), content being the
 * PackageUtils.mapToString form of the parameters.
 */
public class SignUtils {

    public static String getSign(String appId, String json, String ext, String openKey) {
        return md5(appId + json + ext + openKey);
    }

    public static String getSign16(String content, String key) {
        return md5(content + key).substring(8, 24);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
