/*
 * Stand-in for the request-security library the anti-addiction and OAID-certificate clients use
 * (not served anywhere): a real parameter signature (MD5 over the values, in order, with a key per
 * version) and AES decryption of Base64 response bodies. The stand-in servers use encrypt() with the same
 * key to answer.
 */
package io.dgames.oversea.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DgamesCodecUtil {
    private DgamesCodecUtil() {
    }

    private static byte[] key(int version) throws Exception {
        return MessageDigest.getInstance("MD5").digest(("codec-key-v" + version).getBytes(StandardCharsets.UTF_8));
    }

    public static String signParam(int version, String[] values) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (String v : values) {
                md5.update((v == null ? "" : v).getBytes(StandardCharsets.UTF_8));
            }
            md5.update(key(version));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, int version) throws Exception {
        byte[] k = key(version);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    public static String encrypt(int version, String plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, version).doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of a Base64 AES body; a body that is not one comes back as it is. */
    public static String decrypt(int version, String body) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, version).doFinal(Base64.decode(body, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return body;
        }
    }
}
