/*
 * Drives one upload of a file path or byte array to COS for a CosTaskCallBack. upload() checks the
 * file and derives the rule key, config key, COS path and file name. For signed requests it also
 * seeds the rule and config caches from the request. It then chains ConfigCheckCallable and
 * TmpSecretContinuation on two executors. doUpload reuses or builds the ObjectUploadService cached
 * for configKey and installs a listener that wires progress and UploadResultListener onto the
 * request. It optionally extracts a video cover and then starts the byte or file transfer. Fields
 * such as signed, configKey, fileSizeMb and uniFileName are set by upload() and read by the helper
 * classes, so upload() must run first.
 */
package com.wellevia.cos.task;

import android.content.Context;
import android.text.TextUtils;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.utils.Logger;
import com.wp.bolts.Task;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.request.BaseRequestParam;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.bean.BaseHttpResponse;
import com.wellevia.cos.bean.CosXmlResultListenerProxy;
import com.wellevia.cos.bean.as.AsImageLabel;
import com.wellevia.cos.bean.as.AsImageResult;
import com.wellevia.cos.bean.as.FileLocalCheckException;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.manager.CosHelper;
import com.wellevia.cos.manager.CosHelper$5;
import com.wellevia.cos.manager.CosServiceFactory;
import com.wellevia.cos.manager.ObjectUploadService;
import com.wellevia.cos.manager.SdkContext;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.cos.media.MediaUtils;
import com.wellevia.cos.media.ThreadHelper;
import com.wellevia.cos.net.service.CosApiService;
import com.wellevia.cos.xml.CosXmlServiceConfig;
import com.wellevia.cos.xml.CosXmlSimpleService;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class UploadTask<T> extends BaseCosTask {
    private static final String TAG = "--upimp--";
    /**
     * configKey is the key into ConfigCache and the service cache. It is built from api type,
     * business folder and uid, and replaced by its toSignedKey form in signed mode.
     */
    String configKey;
    /**
     * localVideoCover is set by doUpload for unsigned, unencrypted videos. When non-empty, it
     * tells UploadResultListener to upload the cover after the video.
     */
    String localVideoCover;
    /**
     * signed is true only when both an absolute path and a sign result are given. It skips the
     * time-window check in ConfigCheckCallable and the credential refresh in UploadResultListener.
     */
    boolean signed;
    private boolean isArchive;
    /**
     * needImageInfo gates both the anti-spam check and the image-info request after upload.
     */
    boolean needImageInfo;
    String filePath;
    byte[] fileBytes;
    String uniFileName;
    /**
     * A new transferListener is created by each doUpload call, and UploadResultListener calls its
     * a() on both outcomes.
     */
    com.wellevia.cos.xml.c.d transferListener;
    /**
     * A mediaType of 1 selects the video path, which covers cover extraction and setting e on the
     * listener.
     */
    public int mediaType;
    /**
     * fileSizeMb is a whole number of megabytes, truncated. It stays 0 for byte uploads, so
     * ConfigCheckCallable then uses its 60 minimum.
     */
    long fileSizeMb;

    /**
     * The suffix is the text after the last dot, or the whole path when the dot is missing or
     * last. For example, "a/b.zip" gives "zip" and is an archive, while "a/b." is not. The match
     * is case-sensitive, so ".ZIP" does not count.
     */
    public UploadTask(Context context, String filePath, CosTaskCallBack<T> cosTaskCallBack) {
        this.filePath = filePath;
        String suffix = filePath;
        if (filePath != null && filePath.length() > 0) {
            int dot = filePath.lastIndexOf('.');
            if ((dot >= 0) && (dot < filePath.length() - 1)) {
                suffix = filePath.substring(dot + 1);
            }
        }
        this.isArchive = "zip".equals(suffix) || "rar".equals(suffix) || "7z".equals(suffix);
        this.callback = cosTaskCallBack;
        this.context = context;
    }

    /**
     * This constructor leaves filePath null, so isArchive stays false and uniFileName falls back
     * to fileNameFromBytes.
     */
    public UploadTask(Context context, byte[] bytes, CosTaskCallBack<T> cosTaskCallBack) {
        this.fileBytes = bytes;
        this.callback = cosTaskCallBack;
        this.context = context;
    }

    /**
     * Blocking credential fetch, run from ConfigCheckCallable. On success it removes any service
     * cached for configKey and stores the new config under configKey. On any failure it posts
     * onFail through ThreadHelper and returns false.
     */
    final boolean requestTmpSecret() {

        Map<String, String> params = new HashMap<>(6);
        params.put("uid", CosUtils.encodeUid(((UploadRequestParam) requestParam).getUid()));
        params.put("businessType", ((UploadRequestParam) requestParam).getBusinessFolder());
        params.put("objectType", CosUtils.toObjectType(((UploadRequestParam) requestParam).getApiType()));
        CosHelper.addSignedParams(params);
        try {
            Call<BaseHttpResponse<CosConfig>> call = ApiServiceManager.getInstance().obtainService(CosApiService.class)
                    .getTmpSecret(CosUtils.buildTmpSecretUrl(SdkContext.getInstance().uploadLimitConfig.serverUrl), params);
            Response<BaseHttpResponse<CosConfig>> response = call.execute();
            BaseHttpResponse<CosConfig> body = response.body();
            Logger.d(TAG, "callGetTmpSync onResponse");
            if (body == null || body.getCode() != 0 || body.getResult() == null) {

                // A missing body gives 7002 with the HTTP status and message. A non-zero code is
                // passed through as is, and a body with code 0 but no result is reported with code
                // 0.
                int code = body == null ? 7002 : body.getCode();
                String msg = body == null ? response.code() + ":" + response.message() : body.getMessage();
                Logger.d(TAG, "callGetTmpSync onFailure");
                ThreadHelper.post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onFail(code, "WP_COS: " + msg);
                    }
                });
                return false;
            } else {
                if (ConfigCache.getInstance().getConfig(configKey) != null) {
                    CosServiceFactory.getInstance().removeService(configKey);
                }
                // 缓存当前上传用户
                ConfigCache.getInstance().currentBusinessType = ((UploadRequestParam) requestParam).getUid();
                ConfigCache.getInstance().putConfig(configKey, body.getResult());
                Logger.d(TAG, "callGetTmpSync onResponse:" + body.getResult());
                return true;
            }
        } catch (Exception e) {
            // Any exception, including a network failure in execute(), is reported as 7005.
            Logger.d(TAG, "callGetTmpSync" + e);
            ThreadHelper.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onFail(7005, "WP_COS: " + e);
                }
            });
            return false;
        }
    }

    /**
     * This returns false only for a path that is missing (7009) or unreadable (7008), after
     * reporting it. An empty path, as in a byte upload, returns true, and so does any exception.
     * The size is floored, so 1.5 MB gives 1.
     */
    private boolean checkLocalFile(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (!file.exists()) {
                    callback.onFail(7009, "file not found");
                    return false;
                }
                if (!file.canRead()) {
                    callback.onFail(7008, "no permission to read file");
                    return false;
                }
                fileSizeMb = file.length() / 1024 / 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * requestByHand is true when reached through the upload chain or the anti-spam callback and
     * false from doRequest, and it becomes UploadResultListener's allowRetry. A service cached
     * under configKey is reused. Otherwise one is built with a fresh transfer config and the
     * config's encryption key and is cached.
     */
    final void doUpload(UploadRequestParam requestParam, final boolean requestByHand) {

        ObjectUploadService uploadService;
        CosServiceFactory serviceFactory = CosServiceFactory.getInstance();
        if (TextUtils.isEmpty(requestParam.getSignResult()) || TextUtils.isEmpty(requestParam.getAbsolutePath())) {
            if (serviceFactory.serviceCache.get(configKey) == null) {
                com.wellevia.cos.xml.d.g transferConfig = new com.wellevia.cos.xml.d.g.a().a();
                ObjectUploadService newService = new ObjectUploadService(
                        serviceFactory.createCosService(context, configKey, null), transferConfig);
                // A config must already be cached under configKey, because cosConfig.encryptKey is
                // read unconditionally.
                CosConfig cosConfig = ConfigCache.getInstance().getConfig(configKey);
                newService.setConfigKey(configKey);
                newService.setEncryptor(cosConfig.encryptKey, new FileEncryptor());
                serviceFactory.serviceCache.put(configKey, newService);
            }
            uploadService = serviceFactory.serviceCache.get(configKey);
        } else {
            // With both a sign result and an absolute path, a new service is built from the
            // request itself. An existing one is refreshed with the latest cached config and
            // region and then re-cached.
            if (serviceFactory.serviceCache.get(configKey) == null) {
                com.wellevia.cos.xml.d.g transferConfig = new com.wellevia.cos.xml.d.g.a().a();
                uploadService = new ObjectUploadService(
                        serviceFactory.createCosService(context, configKey, requestParam), transferConfig);
                CosConfig cosConfig = ConfigCache.getInstance().getConfig(configKey);
                uploadService.setConfigKey(configKey);
                uploadService.setEncryptor(cosConfig.encryptKey, new FileEncryptor());
                serviceFactory.serviceCache.put(configKey, uploadService);
            } else {
                uploadService = serviceFactory.serviceCache.get(configKey);
                if (ConfigCache.getInstance().getConfig(configKey) != null) {
                    // refresh the cached service with the latest config and region
                    CosConfig cosConfig = uploadService.config = ConfigCache.getInstance().getConfig(configKey);
                    CosXmlSimpleService cosService = uploadService.getCosService();
                    if (cosService != null) {
                        CosXmlServiceConfig serviceConfig = cosService.a();
                        if (serviceConfig != null) {
                            String region = cosConfig.region;
                            CosXmlServiceConfig.Builder builder = serviceConfig.a();
                            builder.a = region;
                            cosService.a(builder.a());
                            uploadService.setCosService(cosService);
                        }
                    }
                    serviceFactory.serviceCache.put(configKey, uploadService);
                }
            }
        }
        final ObjectUploadService finalService = uploadService;
        transferListener = new com.wellevia.cos.xml.c.d() {
            @Override
            public final void a() {
                if (!TextUtils.isEmpty(d)) {
                    Task.a(new Callable<Object>() {
                        @Override
                        public final Object call() {
                            try {
                                Logger.d(TAG, "has encrypt file");
                                // d is cleared before the delete, so a later call finds nothing to
                                // remove. The delete runs on the given executor, not on the
                                // caller's thread.
                                String fileToDelete = d;
                                d = null;
                                File encryptFile = new File(fileToDelete);
                                if (encryptFile.exists()) {
                                    Logger.d(TAG, "encrypt file to delete:" + encryptFile.length());
                                    Logger.d(TAG, "encrypt file delete success is:" + encryptFile.delete());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }, com.wellevia.qcloud.a.e.c.c);
                }
            }

            @Override
            public final void a(com.wellevia.cos.xml.d.b cosXmlRawRequest) {
                // Each request gets the progress relay and a result listener bound to this task,
                // the chosen service and requestByHand.
                cosXmlRawRequest.a(new ProgressAdapter(UploadTask.this));
                cosXmlRawRequest.a(new CosXmlResultListenerProxy(new UploadResultListener(UploadTask.this, finalService, requestByHand)));
            }

            @Override
            public final void a(String key) {
                // The transfer layer reports an empty key here as 7003.
                callback.onFail(7003, String.format("WP_COS: %s is empty", key));
            }
        };

        if (mediaType == 1 || isArchive) {
            transferListener.e = true;
        }

        // A local cover is extracted only for unsigned videos without an encryption key. If none
        // is obtained, the upload ends with 7007 before any transfer starts.
        if (mediaType == 1 && !signed &&
                TextUtils.isEmpty(uploadService.config.encryptKey)) {
            localVideoCover = MediaUtils.getVideoCover(context, filePath);
            Logger.d(TAG, "localVideoCover=" + localVideoCover);
            if (TextUtils.isEmpty(localVideoCover)) {
                callback.onFail(7007, "get video cover exception");
                return;
            }
        }

        com.wellevia.cos.xml.c.d transferListener = this.transferListener;
        // The object key is cosPath joined with uniFileName, and filePath wins over bytes.
        // Unsigned uploads pass a null sign array. Signed ones pass the sign result and, when file
        // common info exists, its Base64 as the second element, which otherwise stays null.
        if (TextUtils.isEmpty(requestParam.getSignResult())) {
            if (TextUtils.isEmpty(filePath)) {
                uploadService.uploadBytes(CosUtils.joinPath(new String[]{requestParam.getCosPath(), uniFileName}), fileBytes, null, transferListener);
            } else {
                uploadService.uploadFile(CosUtils.joinPath(new String[]{requestParam.getCosPath(), uniFileName}), filePath, null, transferListener);
            }

        } else {
            String[] signResults = new String[2];
            signResults[0] = requestParam.getSignResult();
            if (requestParam.getFileCommonInfo() != null) {
                signResults[1] = requestParam.getFileCommonInfo().getFileBase64();
            }
            if (TextUtils.isEmpty(filePath)) {
                uploadService.uploadBytes(CosUtils.joinPath(new String[]{requestParam.getCosPath(), uniFileName}), fileBytes, signResults, transferListener);
            } else {
                uploadService.uploadFile(CosUtils.joinPath(new String[]{requestParam.getCosPath(), uniFileName}), filePath, signResults, transferListener);
            }
        }
    }


    /**
     * This is the entry point. It returns early when checkInitialized fails or checkLocalFile
     * rejects the file. needImageInfo enables both the anti-spam check and the image-info request.
     */
    public final void upload(UploadRequestParam requestParam, boolean needImageInfo) {
        if (!CosHelper.checkInitialized(callback))
            return;
        this.requestParam = requestParam;
        this.needImageInfo = needImageInfo;

        //检查文件长度limit
        if (!checkLocalFile(filePath)) {
            return;
        }

        // assembly cache parameters
        cacheKey = CosUtils.buildRuleKey(requestParam.getApiType(), requestParam.getBusinessFolder());
        configKey = CosUtils.buildConfigKey(requestParam.getApiType(), requestParam.getBusinessFolder(), requestParam.getUid());
        uniFileName = requestParam.getUniFileName();
        {
            if (!TextUtils.isEmpty(requestParam.getAbsolutePath())) {
                try {
                    URI uri = new URI(requestParam.getAbsolutePath());
                    String path = uri.getPath();
                    if (TextUtils.isEmpty(path)) {
                        path = "/";
                    }
                    if (path != null && path.startsWith("/") && path.length() >= 2) {
                        path = path.substring(1, path.length());
                    }
                    this.requestParam = new UploadRequestParam.Builder(requestParam)
                            .setCosPath(path)
                            .build();
                } catch (URISyntaxException e) {
                    callback.onFail(7003, "WP_COS: " + String.format("WP_COS: %s", "absoulute is invalid"));
                    e.printStackTrace();
                    return;
                }

                // Signed mode needs a rule config with a region, and that rule is cached under
                // cacheKey. A config with empty credentials, built from the rule's bucket, CDN
                // host and region, is cached under the signed key, where ConfigCheckCallable finds
                // it.
                if (!TextUtils.isEmpty(((UploadRequestParam) this.requestParam).getSignResult())) {
                    signed = true;
                    configKey = CosUtils.toSignedKey(configKey);
                    if (((UploadRequestParam) this.requestParam).getRuleConfig() != null) {
                        if (TextUtils.isEmpty(((UploadRequestParam) this.requestParam).getRuleConfig().getRegion())) {
                            callback.onFail(7003, "WP_COS: " + String.format("WP_COS: %s is empty", "region"));
                            return;
                        }
                        SdkContext.getInstance().putRule(cacheKey, ((UploadRequestParam) this.requestParam).getRuleConfig());
                        UploadRequestParam uploadRequestParam = (UploadRequestParam) this.requestParam;
                        CosConfig cosConfig = new CosConfig();
                        cosConfig.sessionToken = "";
                        cosConfig.tmpSecretId = "";
                        cosConfig.tmpSecretKey = "";
                        cosConfig.bucket = uploadRequestParam.getRuleConfig().getBucket();
                        cosConfig.cdnHost = uploadRequestParam.getRuleConfig().getCndHost();
                        cosConfig.region = uploadRequestParam.getRuleConfig().getRegion() != null ?
                                uploadRequestParam.getRuleConfig().getRegion() : "";
                        ConfigCache.getInstance().putConfig(configKey, cosConfig);
                    } else {
                        callback.onFail(7003, "WP_COS: " + String.format("WP_COS: %s is empty", "rule config"));
                        return;
                    }
                }
            }
            // Without a supplied name, the name comes from the path or, failing that, the bytes.
            // With neither, it stays empty and only an error is logged.
            if (TextUtils.isEmpty(uniFileName)) {
                if (!TextUtils.isEmpty(filePath)) {
                    uniFileName = CosUtils.fileNameFromPath(filePath);
                } else if (fileBytes == null) {
                    Logger.e(TAG, "init unifile name error, filePath and bytes all empty");
                } else {
                    uniFileName = CosUtils.fileNameFromBytes(fileBytes);
                }
            }
        }

        // Step 1: check config， request tmp secret if need
        Task.a(new ConfigCheckCallable(this), com.wellevia.qcloud.a.e.c.e)

                // Step 2: check content security
                .a(new TmpSecretContinuation(this, needImageInfo), com.wellevia.qcloud.a.e.c.d);

    }

    /**
     * This restarts the transfer directly, skipping the config and anti-spam steps. allowRetry is
     * false, so an expired 403 goes to onFail instead of triggering a refresh.
     */
    @Override
    final void doRequest(BaseRequestParam param) {
        doUpload((UploadRequestParam) param, false);
    }

    /**
     * Only the first result is read. A checkResult of 0 starts doUpload with retry allowed. Any
     * other value fails with 7004, appending each label followed by ";", so labels A and B end the
     * message with "A;B;". A null body posts CosHelper$5 with the callback. An empty or missing
     * result list passes the server's code and message to onFail.
     */
    final class ImageCheckCallback implements Callback<BaseHttpResponse<List<AsImageResult>>> {
        @Override
        public final void onResponse(Call<BaseHttpResponse<List<AsImageResult>>> call, Response<BaseHttpResponse<List<AsImageResult>>> response) {

            if (response.body() == null) {
                Logger.e("--CosHelper--", "ResponseBody is null ");
                ThreadHelper.post(new CosHelper$5(callback));
                return;
            }

            List<AsImageResult> results = response.body().getResult();
            if (results == null || results.size() <= 0) {
                callback.onFail(response.body().getCode(), response.body().getMessage());
                return;
            }

            if (results.get(0).getCheckResult() == 0) {
                doUpload((UploadRequestParam) requestParam, true);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("WP_COS: ");
                List<AsImageLabel> labels = results.get(0).getLabels();
                stringBuilder.append("file check failed. The reason is: ");
                for (AsImageLabel label : labels) {
                    stringBuilder.append(label.getLabel());
                    stringBuilder.append(";");
                }
                String temp = stringBuilder.toString();
                Logger.e(TAG, temp);
                callback.onFail(7004, temp);
            }
        }

        @Override
        public final void onFailure(Call<BaseHttpResponse<List<AsImageResult>>> call, Throwable t) {
            // A FileLocalCheckException with no call keeps its own code and message. Any other
            // failure becomes 7005.
            if (call == null && t instanceof FileLocalCheckException) {
                FileLocalCheckException exception = (FileLocalCheckException) t;
                callback.onFail(exception.getCode(), exception.getMessage());
                Logger.e(TAG, "FileLocalCheckException = " + exception.getMessage());
            } else {
                callback.onFail(7005, "WP_COS: " + t.getMessage());
            }
        }
    }
}
