/*
 * Downloads Lottie animation JSON for message types and caches it under the app root directory,
 * naming each file by the MD5 of its URL. The message type list is read from stored data under one
 * key. downloadLottieAnim skips entries without a URL or whose file already exists, and otherwise
 * fetches the text with a Volley request and writes it to disk. The lookup methods rebuild the
 * same path from a URL to find the cached file.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.LottieAnimTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.util.IoUtils;
import com.dorrevik.util.Util;
import com.dorrevik.util.udid.FileUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

public class LottieAnimUtil {

    private static String lottiePath = "/dorrevik/anim/";

    public static void downloadLottieAnimList(Context context) {
        try {
            // Each type is downloaded with no listener; an exception while reading the list is
            // printed and ends the pass.
            List<MsgTypeTo> list = (List<MsgTypeTo>) Util.getObject(context,
                    "dj_KEY_MSG_TYPES",
                    new TypeToken<List<MsgTypeTo>>() {
                    }.getType());
            if (list != null) {
                for (MsgTypeTo msgTypeTo : list) {
                    downloadLottieAnim(context, msgTypeTo, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports "0" when the URL is empty or the request fails, and "1" when the file is already
     * cached or was written; an exception thrown here is printed and no callback fires.
     */
    public static void downloadLottieAnim(Context context, MsgTypeTo msgTypeTo, final OnCallBackListener listener) {
        try {
            String lottieUrl = msgTypeTo.getRemindAnimationUrl();
            if (TextUtils.isEmpty(lottieUrl)) {
                if (listener != null) {
                    listener.onCallBack("0");
                }
                return;
            }
            // Same path that getLottieAnimFromUrl builds: app root, the anim folder, then the MD5
            // of the URL.
            final String filePath = FileUtil.getAppRootDir(context).getAbsolutePath() + lottiePath + getFileName(lottieUrl);
            File file = new File(filePath);
            if (file.exists()) {
                if (listener != null) {
                    listener.onCallBack("1");
                }
                return;
            }
            StringRequest request = new StringRequest(lottieUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Writes the response text when the Volley response arrives, then reports
                    // success.
                    IoUtils.writeFileData(filePath, response);
                    if (listener != null) {
                        listener.onCallBack("1");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onCallBack("0");
                    }
                }
            });
            RequestManager.startRequest(context, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileName(String url) {
        return getMD5Str(url);
    }

    /**
     * Keys are the type id as text; types without an animation URL are left out, and a duplicate
     * id keeps the last entry.
     */
    public static HashMap<String, MsgTypeTo> getLottieAnimMap(Context context) {
        HashMap<String, MsgTypeTo> map = new HashMap<>();
        List<MsgTypeTo> list = (List<MsgTypeTo>) Util.getObject(context,
                "dj_KEY_MSG_TYPES",
                new TypeToken<List<MsgTypeTo>>() {
                }.getType());
        if (list != null) {
            for (MsgTypeTo msgTypeTo : list) {
                if (!TextUtils.isEmpty(msgTypeTo.getRemindAnimationUrl())) {
                    map.put(msgTypeTo.getId() + "", msgTypeTo);
                }
            }
        }
        return map;
    }

    public static LottieAnimTO getLottieAnimFromUrl(Context context, long typeId, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            LottieAnimTO item = new LottieAnimTO();
            // Sets resFrom to 2, and returns null instead when no cached file exists for the URL.
            item.animJson = FileUtil.getAppRootDir(context) + lottiePath + getFileName(url);
            item.resFrom = 2;
            File file = new File(item.animJson);
            if (!file.exists()) {
                item = null;
            }
            return item;
        }
    }

    /**
     * 由路径生成 md5 文件名
     */
    private static String getMD5Str(String spec) {
        // Returns null if the MD5 algorithm or UTF-8 encoding is unavailable.
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(spec.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.i("dorrevik", "NoSuchAlgorithmException caught!");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Each byte becomes two lowercase hex digits, padding single digits with 0, so the
            // 16-byte digest gives a 32-character name.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }

    public interface OnCallBackListener {
        void onCallBack(String msg);
    }
}
