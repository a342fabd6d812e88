/*
 * Encrypts and decrypts files and byte arrays with AES in CBC mode with PKCS5 padding, using a
 * cipher built from a string key. Every public method gets its cipher from createCipher, which
 * pads short keys to 32 characters and uses one fixed IV, so data encrypted here decrypts here
 * with the same key. The file methods stream in 2 KB chunks. Each public method catches its
 * exceptions, logs them through logError and returns null.
 */
package com.wellevia.cos.media;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具
 */
@SuppressWarnings("WeakerAccess")
public class CipherUtils {
    /**
     * Used both as the log tag and as the prefix of every error message.
     */
    private final static String logPrefix = "a --> ";
    private static final Charset charset = StandardCharsets.UTF_8;

    /**
     * 文件解密
     */
    public static File decryptFile(File encryptFile, String decryptFilePath, String key) {
        try {
            File file = new File(decryptFilePath);
            Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
            FileInputStream fileInputStream = new FileInputStream(encryptFile);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);
                byte[] buffer = new byte[1024 * 2];
                int len;
                // read returns -1 only at end of file, so the >= 0 test stops there; a zero-length
                // write changes nothing.
                while((len = fileInputStream.read(buffer)) >= 0) {
                    cipherOutputStream.write(buffer, 0, len);
                    cipherOutputStream.flush();
                }
                // Closing the cipher stream flushes the last block and checks its padding; without
                // it the end of the decrypted file would be missing.
                cipherOutputStream.close();
            } finally {
                closeQuietly(fileInputStream);
                if (fileOutputStream != null) {
                    closeQuietly(fileOutputStream);
                }
            }
            // The source is deleted only when no IOException was thrown above, and the result of
            // delete is ignored.
            encryptFile.delete();
            return file;
        } catch (IOException e) {
            logError(e);
        }
        return null;
    }

    /**
     * 文件加密
     */
    public static File encryptFile(File decryptFile, String encryptFilePath, String fileName, String key) {
        try {
            new File(encryptFilePath).mkdirs();
            File file = new File(encryptFilePath, fileName);

            if(file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(decryptFile);
                CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream, cipher);
                byte[] buffer = new byte[1024 * 2];
                int len;
                // The cipher stream emits the final padded block when the source reaches its end,
                // so the output is a multiple of 16 bytes: a 20-byte file gives 32.
                while ((len = cipherInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    fileOutputStream.flush();
                }
                cipherInputStream.close();
            } finally {
                if (fileInputStream != null) {
                    closeQuietly(fileInputStream);
                }
                closeQuietly(fileOutputStream);
            }
            return file;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * 创建密码器，密钥不足32位时以"0"补齐
     */
    private static Cipher createCipher(String key, int mode) {
        try {
            int keyLength = key.length();
            int patchLength = 32;
            if(keyLength < patchLength) {
                StringBuilder builder = new StringBuilder();
                builder.append(key);
                int addd = patchLength - keyLength;
                for(int index = 0; index < addd; index++) {
                    builder.append("0");
                }
                key = builder.toString();
            }
            // Characters outside ASCII take more than one UTF-8 byte, so a 32-character key can
            // exceed 32 bytes and be rejected.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(charset), "AES");
            // 创建密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Every cipher shares this IV, which is why a buffer encrypted by one call decrypts
            // correctly in another call with the same key.
            IvParameterSpec ivParameterSpec = new IvParameterSpec("WMCOSEncodeIvKey".getBytes(StandardCharsets.UTF_8));
            // 初始化
            cipher.init(mode, keySpec, ivParameterSpec);
            return cipher;
        }catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Close errors are logged and swallowed so that closing one stream in a finally block does not
     * stop the next close.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    private static void logError(Exception e) {
        e.printStackTrace();
        Log.e(logPrefix, logPrefix + e);
    }

    /**
     * AES加密
     * @param rawData 待加密的原始数据
     * @param key 密钥
     */
    public static byte[] encrypt(byte[] rawData, String key) {
        try {
            Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
            return cipher.doFinal(rawData);
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * AES解密
     */
    public static byte[] decrypt(byte[] encryptData, String key) {
        try {
            Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
            return cipher.doFinal(encryptData);
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }
}
