/*
 * Encrypts and decrypts strings with DESede, using a key built from a text string, and exchanges
 * ciphertext as an upper-case hex string. Encrypt passes the plaintext's UTF-8 bytes through the
 * cipher and then through byte2hex. Decrypt turns the hex text back into bytes with hex2byte,
 * deciphers them and builds a String. Both return null when any step throws.
 */
package com.dorrevik.antiaddiction.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ThreeDESUtil {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private static final String ALGORITHM = "DESede";

    /**
     * init tripleDesKey from key String
     * @return 24bytes key mode DESede need
     */
    private static byte[] build3DesKey(String tripleDesKey) throws UnsupportedEncodingException {
        byte[] key = new byte[24];    //声明一个24位的字节数组，默认里面都是0
        byte[] temp = tripleDesKey.getBytes(DEFAULT_CHARSET);    //将字符串转成字节数组

        /*
         * 执行数组拷贝
         * System.arraycopy(源数组，从源数组哪里开始拷贝，目标数组，拷贝多少位)
         */
        if (key.length > temp.length) {
            //如果temp不够24位，则拷贝temp数组整个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, temp.length);
        } else {
            //如果temp大于24位，则拷贝temp数组24个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        // E.g. a key whose UTF-8 form is 10 bytes fills key[0..9] and leaves the other 14 bytes as
        // they were; a 30-byte key is cut to its first 24 bytes. Multi-byte characters count by
        // bytes, not characters.
        return key;
    }

    /**
     * 字节码转换成16进制字符串
     *
     * @param b
     * @return
     */
    private static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));    //取每一位字节，& 0XFF 的作用是，如果是负数则转成整数展示
            if (stmp.length() == 1) {    //如果只有1位，则在前面补零
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        // E.g. bytes {0x0A, (byte)0xFF} give "0AFF"; each byte becomes exactly two characters, so
        // the output is twice as long as the input.
        return hs.toUpperCase();
    }

    /**
     * 十六进制转换字符串
     *
     * @param b
     * @return
     */
    private static byte[] hex2byte(byte[] b) {
        // Reads each pair of characters as one base-16 byte, e.g. "0AFF" gives {0x0A, (byte)0xFF};
        // a non-hex pair throws NumberFormatException, which the callers catch.
        if ((b.length % 2) != 0) {
            throw new java.lang.IllegalArgumentException("length must be even number");
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) java.lang.Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * 3des加密
     *
     * @param key
     * @param plainText
     * @return
     */
    public static String encrypt(String key, String plainText) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(build3DesKey(key), ALGORITHM);
            // Only the algorithm name is given, so the provider's default mode and padding for
            // DESede apply, and decrypt relies on the same defaults to read this output.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptData = cipher.doFinal(plainText.getBytes(DEFAULT_CHARSET));
            return byte2hex(encryptData);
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
     * 3des解密
     *
     * @param key
     * @param encryptText
     * @return
     */
    public static String decrypt(String key, String encryptText) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(build3DesKey(key), ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // A wrong key or altered ciphertext makes doFinal or hex2byte throw, which ends in a
            // null return.
            byte[] decryptData = cipher.doFinal(hex2byte(encryptText.getBytes(DEFAULT_CHARSET)));
            return new String(decryptData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
