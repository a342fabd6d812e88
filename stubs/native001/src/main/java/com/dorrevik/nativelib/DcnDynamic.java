/*
 * Stands in for the SDK's native library libdcn_dynamic.so (loaded by db.DatabaseUtil.load), which
 * cannot be had: request body encryption and decryption, the par_sig / sig parameter signature, the
 * encrypted device info (sinfo) and the udid. Plain Java: AES/CBC/PKCS5Padding with Base64 text for
 * the bodies, HMAC-SHA256 (hex) over the values joined with '|' for the signature, MD5 (hex) for the
 * udid. The SDK API stand-in (stubs/server001) uses this same class to decrypt requests, check
 * signatures and encrypt its replies.
 */
package com.dorrevik.nativelib;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DcnDynamic {
    /** Version of this replacement; the init reply's "sov" names the library version it expects. */
    public static final String VERSION = "java-1.0";

    private static final byte[] BODY_KEY = bytes("dcn-body-key-001");   // 16 bytes: AES-128
    private static final byte[] SDK_KEY = bytes("dcn-sinfo-key-01");
    private static final byte[] IV = bytes("dcn-dynamic-iv01");
    private static final byte[] SIGN_KEY = bytes("dcn-par-sig-key-0001");

    private DcnDynamic() {
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String aes(int mode, byte[] key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(bytes(text)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    /** Encrypts a request or response body; null gives null. */
    public static String encryptBody(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return aes(Cipher.ENCRYPT_MODE, BODY_KEY, plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts what encryptBody made; text that is not such a cipher text is returned as it is. */
    public static String decryptBody(String cipherText) {
        String plain = decryptBodyOrNull(cipherText);
        return plain == null ? cipherText : plain;
    }

    /** Decrypts what encryptBody made; null when the text is not such a cipher text. */
    public static String decryptBodyOrNull(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return null;
        }
        try {
            return aes(Cipher.DECRYPT_MODE, BODY_KEY, cipherText);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Encrypts the device info string (sinfo) with its own key. */
    public static String sdkEncrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return aes(Cipher.ENCRYPT_MODE, SDK_KEY, plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inverse of sdkEncrypt (the server side reads sinfo with it); null when it cannot. */
    public static String sdkDecrypt(String cipherText) {
        try {
            return aes(Cipher.DECRYPT_MODE, SDK_KEY, cipherText);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** Signature of the values in the given order: hex HMAC-SHA256 of the values joined with '|'. */
    public static String signParam(String... values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append('|');
                }
                sb.append(values[i] == null ? "" : values[i]);
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
            return hex(mac.doFinal(bytes(sb.toString())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when sign is the signature of the values. */
    public static boolean verify(String sign, String... values) {
        return sign != null && MessageDigest.isEqual(bytes(sign), bytes(signParam(values)));
    }

    /** A stable 32-hex udid made from the device's identifying values. */
    public static String udid(String... seeds) {
        StringBuilder sb = new StringBuilder("dcn-udid");
        for (String s : seeds) {
            sb.append('|').append(s == null ? "" : s);
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes(sb.toString())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
