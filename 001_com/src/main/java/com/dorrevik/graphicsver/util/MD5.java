/*
 * Computes MD5 digests of strings and files and writes them as uppercase hex, 32 characters for
 * the 16-byte digest. Both public methods return an empty string instead of throwing when the
 * input is empty, the path is not a regular file, or hashing fails.
 */
package com.dorrevik.graphicsver.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MD5() {
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // The 0xFF mask turns a signed byte into 0..255. For example, byte -1 becomes 255,
            // whose high nibble 15 and low nibble 15 are written as "FF".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String toMD5(String s) {
        String result = "";
        if (TextUtils.isEmpty(s)) {
            return result;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            byte[] d = s.getBytes();
            md.update(d);
            result = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String getFileMD5(File file) {

        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[4096];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Only the len bytes actually read go into the digest, so a short final chunk is
            // hashed correctly.
            while ((len = in.read(buffer, 0, 4096)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesToHex(digest.digest());
    }
}
