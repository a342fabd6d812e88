/*
 * Encryption hooks for uploads. One method encrypts a byte array with a secret through
 * CipherUtils; the other writes an encrypted copy of a file under the cache directory and returns
 * its path.
 */
package com.wellevia.cos.task;

import com.one.networksdk.utils.Logger;
import com.wellevia.cos.media.CipherUtils;
import com.wellevia.cos.media.IdGenerator;

import java.io.File;

/**
 * @Describe 自定义编码器，对文件和字节数组进行加密
 */
public final class UploadFileEncoder implements com.wellevia.cos.xml.c.a {


    @Override
    public final byte[] a(byte[] bytes, String secret) {
        Logger.d("--upimp--", "doActionForBytes= encode start");
        return CipherUtils.encrypt(bytes, secret);
    }

    @Override
    public final String a(String cacheDir, String filePath, String encryptKey) {
        File file = new File(filePath);
        //构造存放加密文件的路径
        final String downloadPath = cacheDir + "/cos_down/" + IdGenerator.generate();
        final String encodeName = System.currentTimeMillis() + "_" + file.getName();
        Logger.d("--upimp--", "doActionForPath=" + downloadPath + "/" + encodeName);

        // 生成加密文件
        final File encodeFile = CipherUtils.encryptFile(file, downloadPath, encodeName, encryptKey);
        String path;
        // A failed encryption is returned as null rather than thrown, so callers check the path.
        if (encodeFile != null) {
            Logger.d("--upimp--", "doActionForPath= encode success");
            path = encodeFile.getAbsolutePath();
        } else {
            Logger.d("--upimp--", "doActionForPath= encode null");
            path = null;
        }
        return path;
    }
}
