/*
 * Runs image moderation checks against a remote check service and reports the outcome through a
 * Retrofit callback. Each check first gets a check config, reusing one cached in SdkContext under
 * configKey or fetching it over the network. It then turns the rows into a sorted, signed
 * parameter map and sends either a plain request or a multipart form. The three steps are chained
 * as Task continuations, so the blocking config fetch runs inside the first Callable rather than
 * on the calling thread. Local validation failures surface as FileLocalCheckException with codes
 * 10010 to 10014.
 */
package com.wellevia.cos.antispam;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.progress.ProgressRequestBody;
import com.one.networksdk.utils.Logger;
import com.wp.bolts.Continuation;
import com.wp.bolts.Task;
import com.wellevia.cos.bean.BaseHttpResponse;
import com.wellevia.cos.bean.as.AsImage;
import com.wellevia.cos.bean.as.AsImageResult;
import com.wellevia.cos.bean.as.AsRowImage;
import com.wellevia.cos.bean.as.FileLocalCheckException;
import com.wellevia.cos.manager.CosHelper;
import com.wellevia.cos.manager.SdkContext;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.cos.media.JsonUtils;
import com.wellevia.cos.media.MediaUtils;
import com.wellevia.cos.media.SignUtils;
import com.wellevia.cos.net.service.CosApiService;
import com.wellevia.cos.net.service.DataCheckService;
import com.wellevia.okhttp3.MultipartBody;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Each instance is bound to one business type and object type, and every check it runs uses the
 * config cached for that pair.
 */
public final class AntiSpamChecker implements AntiSpamApi {
    private static final String TAG = "--dcheck--";

    /**
     * Stored by the constructor; none of the shown methods read it.
     */
    private Context context;
    private String businessType;
    private String objectType;
    /**
     * Cache key for the check config, derived once in the constructor from objectType and
     * businessType, so later field changes would not change it.
     */
    private String configKey;

    public AntiSpamChecker(Context context, String businessType, String objectType) {
        this.context = context;
        this.businessType = businessType;
        this.objectType = objectType;
        this.configKey = CosUtils.getConfigKey(objectType, businessType);
    }

    /**
     * Returns a non-null result from SdkContext.getUploader(configKey) unchanged. On a miss it
     * blocks on caller.execute(), so it must run off the main thread, which is why both check
     * methods call it inside a Callable. A fetched config is put into uploaderMap only when the
     * body is non-null, its code is 0 and its result is non-null. Every other outcome, including
     * exceptions, returns a freshly built fallback config that is not cached, so the next call
     * tries the network again.
     */
    final CheckConfigResult loadCheckConfig() {
        CheckConfigResult checkConfigResult = SdkContext.getInstance().getUploader(configKey);
        if (checkConfigResult == null) {
            Logger.d(TAG, "init check config by net");
            Map<String, String> params = new HashMap<>();
            params.put("businessType", businessType);
            params.put("objectType", CosUtils.getObjectTypeParam(objectType));
            CosHelper.addSignedParams(params);
            try {
                // The check config comes from the same endpoint that checks are sent to, passed
                // through CosUtils.getCheckUrl, with signed params added just above.
                Call<BaseHttpResponse<CheckConfigResult>> caller = ApiServiceManager.getInstance().obtainService(CosApiService.class).getCheckConfig(CosUtils.getCheckUrl(SdkContext.getInstance().uploadLimitConfig.endpoint), params);
                Response<BaseHttpResponse<CheckConfigResult>> response = caller.execute();
                BaseHttpResponse<CheckConfigResult> checkConfig = response.body();
                if (checkConfig != null
                        && checkConfig.getCode() == 0
                        && checkConfig.getResult() != null) {
                    checkConfigResult = checkConfig.getResult();
                    SdkContext.getInstance().uploaderMap.put(configKey, checkConfigResult);
                    return checkConfigResult;
                } else {
                    // A null body means the server sent no parseable payload, so the HTTP status
                    // code and message are logged instead; 7002 is only used in this log line.
                    String msg = checkConfig == null ? response.code() + ":" + response.message()
                            : checkConfig.getMessage();
                    int code = (checkConfig == null ? 7002 : checkConfig.getCode());
                    Logger.d(TAG, "init check config by net fail code=" + code + " msg=" + msg);
                }

            } catch (Exception e) {
                Logger.d(TAG, "init check config by net fail e" + e.toString());
            }
            // Reached after any failed fetch or exception. The fallback object is new on each call
            // and is never stored in uploaderMap.
            Logger.d(TAG, "init check config by default");
            CheckConfigResult config = new CheckConfigResult();
            config.appId = "YOUR_APP_ID";
            config.secretKey = "YOUR_ANTISPAM_SECRET_KEY_HERE_00";
            config.imageBizId = "23";
            return config;
        }
        return checkConfigResult;
    }

    /**
     * Sends every image inline. Local files are read and Base64-encoded, and the JSON list is
     * placed in the "images" parameter and covered by the signature. The callback gets onFailure
     * with a null Call for local errors, and otherwise whatever the enqueued Retrofit request
     * reports.
     */
    @Override
    public void checkImages(final List<AsRowImage> rows, final Callback<BaseHttpResponse<List<AsImageResult>>> callback) {
        Task.a(new Callable<CheckConfigResult>() {
            @Override
            public CheckConfigResult call() {
                return loadCheckConfig();
            }
        }, com.wellevia.qcloud.a.e.c.e).a(new Continuation<CheckConfigResult, Map<String, String>>() {
            @Override
            public Map<String, String> a(Task task) {
                try {
                    // Accepts 1 to 10 rows inclusive: an empty list or 11 rows fails with 10010
                    // before any file is touched.
                    if (rows.size() == 0 || rows.size() > 10) {
                        throw new FileLocalCheckException(10010, "upload files are empty or more than 10");
                    }
                    List<AsImage> asRowImages = new ArrayList<>();
                    long sumSize = 0L;
                    // Fixed to false here, so file paths always take the read-and-encode branch
                    // below and the "images" JSON is always added to the map.
                    boolean filePath = false;
                    for (AsRowImage aintImage : rows) {
                        AsImage asImage = new AsImage();
                        asImage.setName(aintImage.uniFileName);
                        // A row uses at most one source, in this priority: fileUrl (type 1, URL
                        // sent as data), then filePath, then non-empty bytes (type 2). A row with
                        // none of these is still added, carrying only its name.
                        if (!TextUtils.isEmpty(aintImage.fileUrl)) {
                            // fileUrl
                            asImage.setData(aintImage.fileUrl);
                            asImage.setType(1);
                        } else if (!TextUtils.isEmpty(aintImage.filePath)) {
                            if (filePath) {
                                // by filePath
                                File file = new File(aintImage.filePath);
                                if (!file.exists()) {
                                    throw new FileLocalCheckException(10011, aintImage.filePath + " file size is 0");
                                }
                                sumSize += file.length();
                                Logger.d(TAG, "filePath sumSize=" + sumSize);
                            } else {
                                // A null result from readFileBytes fails the whole batch with
                                // 10011. Base64.DEFAULT output contains line breaks, and these
                                // become part of the JSON and of the signed string.
                                byte[] bytes = MediaUtils.readFileBytes(aintImage.filePath);
                                if (bytes == null) {
                                    throw new FileLocalCheckException(10011, aintImage.filePath + " file size is 0");
                                } else {
                                    // by data
                                    asImage.setData(Base64.encodeToString(bytes, Base64.DEFAULT));
                                    sumSize += bytes.length;
                                    Logger.d(TAG, "data sumSize=" + sumSize);
                                }
                            }
                            asImage.setType(2);
                        } else if (aintImage.bytes != null && aintImage.bytes.length > 0) {
                            asImage.setData(Base64.encodeToString(aintImage.bytes, Base64.DEFAULT));
                            asImage.setType(2);
                            sumSize += aintImage.bytes.length;
                            Logger.d(TAG, "bytes.length sumSize=" + sumSize);
                        }
                        // Order of asRowImages follows the order of rows.
                        asRowImages.add(asImage);
                    }
                    // The value is cast to CheckConfigResult, the type the first step returns, so
                    // appId, secretKey and imageBizId come from either the cached, fetched or
                    // fallback config.
                    CheckConfigResult configResult = (CheckConfigResult) task.d();
                    String appid = configResult.appId;
                    String secretKey = configResult.secretKey;
                    String scene = configResult.imageBizId;

                    long timestamp = System.currentTimeMillis();
                    // A TreeMap keeps keys in ascending String order, which buildSign relies on to
                    // produce a stable query string. Here the order is appId, imageBizId, images,
                    // outDataGroup, outDataId, timestamp.
                    Map<String, String> map = new TreeMap<>();
                    map.put("appId", appid);
                    map.put("imageBizId", scene);
                    // outDataId and outDataGroup are new random UUIDs on every call, so two checks
                    // of the same images never share these values.
                    map.put("outDataId", UUID.randomUUID().toString());
                    map.put("outDataGroup", UUID.randomUUID().toString());
                    if (!filePath) {
                        map.put("images", JsonUtils.toJson(asRowImages));
                    }
                    map.put("timestamp", timestamp + "");
                    // The signature is computed before "sign" is put, so the sign value itself is
                    // not part of the signed string.
                    String sign = AntiSpamChecker.buildSign(map, secretKey);
                    map.put("sign", sign);
                    return map;
                } catch (Throwable e) {
                    // Passes the caught Throwable on unchanged, checked or not, so a
                    // FileLocalCheckException can reach the next step, which tests for that type.
                    throw rethrow(e);
                }
            }
        }, Task.a).a(new Continuation<Map<String, String>, Object>() {
                    @Override
                    public Object a(Task<Map<String, String>> task) {
                        // Only a FileLocalCheckException is reported here. Failures of any other
                        // type fall through to the map read below.
                        if (task.c()) {
                            if (task.e() instanceof FileLocalCheckException) {
                                callback.onFailure(null, task.e());
                                return null;
                            }
                        }
                        Map<String, String> map = task.d();
                        // With a map present the request is enqueued, and its result or network
                        // error goes directly to the caller's callback.
                        if (map != null) {
                            ApiServiceManager.getInstance().obtainService(DataCheckService.class)
                                    .checkData(CosUtils.getCheckUrl(SdkContext.getInstance().uploadLimitConfig.endpoint), map).enqueue(callback);
                        } else {
                            // Code 10013 is used when the second step produced no map.
                            callback.onFailure(null, new FileLocalCheckException(10013, "antispam param empty, generator error"));
                        }
                        return null;
                    }
                }

                , com.wellevia.qcloud.a.e.c.d);
    }

    /**
     * Generic rethrow idiom: the cast to T is erased at runtime, so any Throwable is thrown
     * without being wrapped or declared. The declared RuntimeException return only lets callers
     * write "throw rethrow(e)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Same config and signing path as checkImages, but image files travel as multipart file parts
     * instead of Base64 JSON. Because filePath is true, rows are only checked for existence, and
     * the "images" field is left out of the map and of the signature.
     */
    @Override
    public void checkImagesMulti(final List<AsRowImage> rows, final Callback<BaseHttpResponse<List<AsImageResult>>> callback) {
        Task.a(new Callable<CheckConfigResult>() {
            @Override
            public CheckConfigResult call() {
                return loadCheckConfig();
            }
        }, com.wellevia.qcloud.a.e.c.e).a(new Continuation<CheckConfigResult, Map<String, String>>() {
            @Override
            public Map<String, String> a(Task task) {
                try {
                    if (rows.size() == 0 || rows.size() > 10) {
                        throw new FileLocalCheckException(10010, "upload files are empty or more than 10");
                    }
                    List<AsImage> asRowImages = new ArrayList<>();
                    long sumSize = 0L;
                    // Fixed to true, so a filePath row only needs an existing file. Its bytes are
                    // not read and its data stays unset, while rows with fileUrl or bytes still
                    // get data set.
                    boolean filePath = true;
                    for (AsRowImage aintImage : rows) {
                        AsImage asImage = new AsImage();
                        asImage.setName(aintImage.uniFileName);
                        if (!TextUtils.isEmpty(aintImage.fileUrl)) {
                            // fileUrl
                            asImage.setData(aintImage.fileUrl);
                            asImage.setType(1);
                        } else if (!TextUtils.isEmpty(aintImage.filePath)) {
                            if (filePath) {
                                // by filePath
                                File file = new File(aintImage.filePath);
                                if (!file.exists()) {
                                    throw new FileLocalCheckException(10011, aintImage.filePath + " file size is 0");
                                }
                                sumSize += file.length();
                                Logger.d(TAG, "filePath sumSize=" + sumSize);
                            } else {
                                byte[] bytes = MediaUtils.readFileBytes(aintImage.filePath);
                                if (bytes == null) {
                                    throw new FileLocalCheckException(10011, aintImage.filePath + " file size is 0");
                                } else {
                                    // by data
                                    asImage.setData(Base64.encodeToString(bytes, Base64.DEFAULT));
                                    sumSize += bytes.length;
                                    Logger.d(TAG, "data sumSize=" + sumSize);
                                }
                            }
                            asImage.setType(2);
                        } else if (aintImage.bytes != null && aintImage.bytes.length > 0) {
                            asImage.setData(Base64.encodeToString(aintImage.bytes, Base64.DEFAULT));
                            asImage.setType(2);
                            sumSize += aintImage.bytes.length;
                            Logger.d(TAG, "bytes.length sumSize=" + sumSize);
                        }
                        asRowImages.add(asImage);
                    }
                    CheckConfigResult configResult = (CheckConfigResult) task.d();
                    String appid = configResult.appId;
                    String secretKey = configResult.secretKey;
                    String scene = configResult.imageBizId;

                    long timestamp = System.currentTimeMillis();
                    Map<String, String> map = new TreeMap<>();
                    map.put("appId", appid);
                    map.put("imageBizId", scene);
                    map.put("outDataId", UUID.randomUUID().toString());
                    map.put("outDataGroup", UUID.randomUUID().toString());
                    // With filePath true this condition is false, so the form carries no "images"
                    // text field. Image content is sent only through the file parts added later.
                    if (!filePath) {
                        map.put("images", JsonUtils.toJson(asRowImages));
                    }
                    map.put("timestamp", timestamp + "");
                    String sign = AntiSpamChecker.buildSign(map, secretKey);
                    map.put("sign", sign);
                    return map;
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }
        }, Task.a)
                .a(new Continuation<Map<String, String>, Object>() {

                    @Override
                    public Object a(Task<Map<String, String>> task) {
                        if (task.c()) {
                            if (task.e() instanceof FileLocalCheckException) {
                                callback.onFailure(null, task.e());
                                return null;
                            }
                        }
                        Map<String, String> map = task.d();
                        // Only rows with a non-empty filePath become file parts. Other rows are
                        // logged at error level and skipped, and the request still goes out with
                        // the remaining files.
                        List<File> files = new ArrayList<>();
                        for (AsRowImage asRowImage : rows) {
                            if (!TextUtils.isEmpty(asRowImage.filePath)) {
                                files.add(new File(asRowImage.filePath));
                            } else {

                                Logger.e(TAG, "should not empty when checkDataByMulti asRowImage filepath is null, asRowImage is " + asRowImage.toString());
                            }
                        }
                        if (map != null) {

                            // Every entry of the signed map, sign included, becomes a plain form
                            // field, added in TreeMap key order.
                            MultipartBody.Builder build = new MultipartBody.Builder();
                            build.setType(MultipartBody.FORM);
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                String k = entry.getKey();
                                String v = entry.getValue();
                                build.addFormDataPart(k, v);
                            }

                            try {
                                // Each file is added as a part named "images" whose filename is
                                // its URL-encoded absolute path. ProgressRequestBody wraps the
                                // File, so the contents are read when the body is written, not
                                // here.
                                for (File file : files) {
                                    ProgressRequestBody bodyFile = new ProgressRequestBody(file);
                                    build.addFormDataPart("images", URLEncoder.encode(file.getAbsolutePath(), "UTF-8"), bodyFile);
                                }
                            } catch (UnsupportedEncodingException e) {
                                // Only an UnsupportedEncodingException from URLEncoder leads here.
                                // It is reported as 10014 and nothing is sent.
                                callback.onFailure(null, new FileLocalCheckException(10014, "files size more than server accept"));
                                return null;
                            }

                            // objectType is passed to checkMultipartData as well as the built
                            // body.
                            ApiServiceManager.getInstance().obtainService(DataCheckService.class)
                                    .checkMultipartData(CosUtils.getCheckUrl(SdkContext.getInstance().uploadLimitConfig.endpoint), build.build(), objectType).enqueue(callback);
                        } else {
                            callback.onFailure(null, new FileLocalCheckException(10013, "antispam param empty, generator error"));

                        }
                        return null;
                    }
                }, com.wellevia.qcloud.a.e.c.d);
    }

    /**
     * Builds "key=value" pairs joined by "&" in map iteration order, for example
     * "appId=A&imageBizId=B&outDataGroup=G&outDataId=D&timestamp=T". Only the signed copy of an
     * "images" value is cut to its first 500 characters, and the full value is still sent. The
     * signing key is 16 characters taken from secretKey slices [2,5), [10,16), [18,20) and
     * [14,19), where the last slice overlaps the second. secretKey therefore needs at least 20
     * characters, or substring throws StringIndexOutOfBoundsException.
     */
    private static String buildSign(Map<String, String> map, String secretKey) {
        // step0 得到查询字符串 images参数截取前500个字符
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // The counter puts "&" before every pair except the first, so the string has no leading or
        // trailing separator.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (i++ > 0) {
                sb.append("&");
            }
            String value = entry.getValue();
            // The key match ignores case, but the map only ever holds the lowercase "images" key.
            if ("images".equalsIgnoreCase(entry.getKey())) {
                if (value.length() > 500) {
                    sb.append(entry.getKey()).append("=");
                    value = value.substring(0, 500);
                } else {
                    sb.append(entry.getKey()).append("=");
                }
            } else {
                sb.append(entry.getKey()).append("=");
            }
            sb.append(value);
        }
        // step1 生成第一密钥
        String key1 = secretKey.substring(2, 5)
                + secretKey.substring(10, 16)
                + secretKey.substring(18, 20)
                + secretKey.substring(14, 19);
        // step2 对查询字符串加密
        String sign = SignUtils.sign(key1, sb.toString());
        return sign;
    }
}
