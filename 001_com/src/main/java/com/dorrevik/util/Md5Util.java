/*
 * Computes MD5 digests of strings and files and renders them as upper-case hex. Both public
 * methods return an empty string instead of throwing when the input is empty, missing or
 * unreadable.
 */
package com.dorrevik.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算字符串和文件的Md5值.
 */
public class Md5Util {

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static String toHex(byte[] bytes) {

        final int len = bytes.length;
        final char[] chars = new char[len * 2];

        for (int i = 0; i < len; ++i) {

            // Masking turns a signed byte into 0..255. For example, byte 0xAB gives 171, whose
            // high nibble 10 maps to 'A' and low nibble 11 to 'B'.
            final int bt = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[bt >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[bt & 0x0F];

        }

        return new String(chars);

    }
    
    /**
     * 计算字符串MD5
     * @param input  输入字符串
     * @return       字符串的md5
     */
    public static String md5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        MessageDigest digester = null;
        String output = "";
        try {
            digester = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            digester.update(input.getBytes());
            output = toHex(digester.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }

    
    /**
     * 计算文件Md5值
     * @param file               输入文件
     * @return                   Md5值
     */
    public static String md5File(File file) {
        if (!file.isFile()) {
            return "";
        }
        int len = 0;
        byte buffer[] = new byte[4096];
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                // The file is streamed in 4 KB chunks, so a large file needs only the buffer in
                // memory; any read error returns "".
                while ((len = in.read(buffer, 0, 1024 * 4)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Upper-case hex, 32 characters with leading zeros, as md5() gives; callers compare
        // ignoring case.
        return toHex(digest.digest());
    }
}
