/*
 * Encodes a string's UTF-8 bytes as Base64 text; BeatMessages uses it to pack the game info JSON.
 */
package com.tortatix.vipimsdk.core.util;

import android.util.Base64;

import com.tortatix.vipimsdk.net.HttpUtils;

/**
 * desc //base64工具类
 */
public final class Base64Util {
    private Base64Util() {
    }

    /**
     * base64编码
     *
     * @param src 源数据
     * @return 编码后的数据, 出错时返回空串
     */
    public static String encodeBase64(String src) {
        String base64Str;
        try {
            // NO_WRAP keeps the output on one line. A null source throws inside the try block and
            // also gives an empty string.
            base64Str = new String(Base64.encode(src.getBytes(HttpUtils.UTF8),
                    Base64.NO_WRAP), HttpUtils.UTF8);
        } catch (Exception e) {
            LogUtil2.error(e, "base64 error");
            base64Str = "";
        }
        return base64Str;
    }
}
