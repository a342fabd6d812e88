/*
 * Implements the SDK's upload and download entry points by validating arguments and handing valid
 * requests to Downloader or UploadTask. Every public method first calls
 * CosHelper.checkInitialized(callback) and returns at once when it is false. The checks share one
 * pattern: each returns true on success, or calls callback.onFail(7003, message) and returns
 * false, so the caller stops. Size limits are read at call time from the shared SdkContext
 * UploadLimitConfig, which initAppConfig creates and CosManager's setters change.
 */
package com.wellevia.cos.api;

import android.content.Context;
import android.text.TextUtils;

import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.request.DownloadRequestParam;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;
import com.wellevia.cos.config.AppConfig;
import com.wellevia.cos.config.UploadLimitConfig;
import com.wellevia.cos.manager.CosHelper;
import com.wellevia.cos.manager.SdkContext;
import com.wellevia.cos.manager.SdkLogger;
import com.wellevia.cos.media.VideoUtils;
import com.wellevia.cos.task.Downloader;
import com.wellevia.cos.task.UploadTask;

import java.io.File;

/**
 * Holds no state of its own; all configuration lives in SdkContext.
 */
public class CosCosImp implements ICosCos {
    private static final String TAG = "--CcImp--";

    /**
     * 下载
     */
    @Override
    public void downloadBytes(final Context context, final DownloadRequestParam param, CosTaskCallBack<byte[]> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        // Requires a non-null param with a non-empty cosPath. The null save path tells Downloader
        // there is no target file.
        if (downloadSingleParamCheck(param, callback)) {
            Downloader downloader = new Downloader(context, callback);
            downloader.download(param, null);
        }
    }

    /**
     * Only accessUrl is validated. b is passed to the Downloader constructor, and null goes to
     * downloadByPath as its second argument.
     */
    @Override
    public void downloadBytes(Context context, DownloadRequestParam param, String accessUrl, String b, CosTaskCallBack<byte[]> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        // With a String first argument, this call resolves to the (String, CosTaskCallBack)
        // overload, not the DownloadRequestParam one.
        if (downloadSingleParamCheck(accessUrl, callback)) {
            Downloader downloader = new Downloader(context, param, callback, b);
            downloader.downloadByPath(accessUrl, null);
        }
    }

    /**
     * savePath is checked before param, so an empty save path is reported even when param is null.
     */
    @Override
    public void downloadFile(final Context context, final DownloadRequestParam param, String savePath, CosTaskCallBack<String> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        if (downloadSingleParamCheck(param, savePath, callback)) {
            Downloader downloader = new Downloader(context, callback);
            downloader.download(param, savePath);
        }
    }

    /**
     * Requires both accessUrl and b to be non-empty. Unlike the byte variant, b goes to
     * downloadByPath and an empty string goes to the constructor.
     */
    @Override
    public void downloadFile(Context context, DownloadRequestParam param, String accessUrl, String b, CosTaskCallBack<String> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        // Resolves to the (String, String, CosTaskCallBack) overload because accessUrl is a
        // String, so b is validated as the save path.
        if (downloadSingleParamCheck(accessUrl, b, callback)) {
            Downloader downloader = new Downloader(context, param, callback, "");
            downloader.downloadByPath(accessUrl, b);
        }

    }

    /**
     * 初始化
     */
    @Override
    public boolean initAppConfig(Context context, AppConfig appConfig) {
        // Either missing field returns false before SdkContext is touched, so any earlier config
        // stays in place.
        if (TextUtils.isEmpty(appConfig.getAppId())) {
            Logger.e(TAG + "initAppConfig error: appId is null");
            return false;
        }
        if (TextUtils.isEmpty(appConfig.getAppKey())) {
            Logger.e(TAG + "initAppConfig error: appKey is null");
            return false;
        }
        Logger.d(TAG + "initAppConfig: " + appConfig.toString());
        SdkLogger.init();
        // Debug logging is switched on only when the app is debuggable. Nothing here switches it
        // off on a non-debuggable app.
        if (SdkLogger.isDebuggable(context)) {
            SdkLogger.debugMode = true;
            Logger.init(true);
        }
        // Stores the config and a new UploadLimitConfig, which resets any earlier limits or
        // domains to UploadLimitConfig's defaults. CosManager therefore calls this only once.
        SdkContext.getInstance().appConfig = appConfig;
        SdkContext.getInstance().uploadLimitConfig = new UploadLimitConfig();
        return true;
    }

    /**
     * 上传
     */
    @Override
    public void uploadFile(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        if (uploadSingleParamCheck(param, callback)) {
            // Generic files are capped by multipartThreshold, which CosManager.setFileMaxSize
            // sets.
            if (filePathCheck(filePath, SdkContext.getInstance().uploadLimitConfig.multipartThreshold, callback)) {
                UploadTask<UploadResult> upload = new UploadTask<>(context, filePath, callback);
                // The false flag here, against true in uploadImage, is the only difference the two
                // paths hand to UploadTask, apart from the size limit.
                upload.upload(param, false);
            }
        }
    }

    @Override
    public void uploadFile(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        if (uploadSingleParamCheck(param, callback)) {
            // Same as the path variant, but the limit applies to data.length, and a null or empty
            // array fails.
            if (fileDataCheck(data, SdkContext.getInstance().uploadLimitConfig.multipartThreshold, callback)) {
                UploadTask<UploadResult> upload = new UploadTask<>(context, data, callback);
                upload.upload(param, false);
            }
        }
    }

    @Override
    public void uploadImage(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        if (uploadSingleParamCheck(param, callback)) {
            // Images are capped by singleFileLimit, which CosManager.setImageMaxSize sets.
            if (filePathCheck(filePath, SdkContext.getInstance().uploadLimitConfig.singleFileLimit, callback)) {
                UploadTask<UploadResult> upload = new UploadTask<>(context, filePath, callback);
                upload.upload(param, true);
            }
        }
    }

    @Override
    public void uploadImage(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        if (uploadSingleParamCheck(param, callback)) {
            if (fileDataCheck(data, SdkContext.getInstance().uploadLimitConfig.singleFileLimit, callback)) {
                UploadTask<UploadResult> upload = new UploadTask<>(context, data, callback);
                upload.upload(param, true);
            }

        }
    }

    @Override
    public void uploadVideo(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadVideoResult> callback) {
        if (!CosHelper.checkInitialized(callback)) return;
        if (uploadSingleParamCheck(param, callback)) {
            // Videos are capped by maxChunkSize, which CosManager.setVideoMaxSize sets.
            if (videoPathCheck(filePath, SdkContext.getInstance().uploadLimitConfig.maxChunkSize, callback)) {
                UploadTask<UploadVideoResult> upload = new UploadTask<>(context, filePath, callback);
                // mediaType must be set before upload is called, because the task is started on
                // the next line.
                upload.mediaType = 1;
                upload.upload(param, false);
            }
        }
    }


    /**
     * Checks run in this order: non-empty path, a type accepted by VideoUtils.isSupportedVideo,
     * then an existing, non-empty regular file, then size. Only the first failure is reported, so
     * an unsupported path that also does not exist fails as an unsupported type.
     */
    private boolean videoPathCheck(String filePath, long limit, CosTaskCallBack callback) {
        String errMsg = null;
        if (TextUtils.isEmpty(filePath)) {
            errMsg = String.format("WP_COS: %s is empty", "videoPath");
        } else {
            if (!VideoUtils.isSupportedVideo(filePath)) {
                errMsg = String.format("WP_COS: %s", "not support this type video");
            } else {
                File file = new File(filePath);
                if (!file.exists() || !file.isFile() || file.length() == 0) {
                    errMsg = String.format("WP_COS: %s", filePath + " is not exit or is dir or is empty");
                } else {
                    // The limit is inclusive: with a limit of 10485760, a file of exactly 10485760
                    // bytes passes and one of 10485761 fails.
                    if (file.length() > limit) {
                        errMsg = String.format("WP_COS: %s", filePath + " size " + file.length() + " more than maxSize " + limit);
                    } else {
                        return true;
                    }
                }
            }
        }
        callback.onFail(7003, errMsg);
        return false;
    }

    /**
     * Rejects an empty path, a missing path, a directory and a zero-length file, then any file
     * longer than limit. A limit of 0 therefore rejects every file.
     */
    private boolean filePathCheck(String filePath, long limit, CosTaskCallBack<UploadResult> callback) {
        String errMsg = null;
        if (TextUtils.isEmpty(filePath)) {
            errMsg = String.format("WP_COS: %s is empty", "filePath");
        } else {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile() || file.length() == 0) {
                errMsg = String.format("WP_COS: %s", filePath + " is not exit or is dir or empty");
            } else {
                if (file.length() > limit) {
                    errMsg = String.format("WP_COS: %s", filePath + " size " + file.length() + " more than maxSize " + limit);
                } else {
                    return true;
                }
            }
        }
        callback.onFail(7003, errMsg);
        return false;
    }

    /**
     * A null array and an empty array get the same message. The size test is strict, so
     * data.length equal to limit passes.
     */
    private boolean fileDataCheck(byte[] data, long limit, CosTaskCallBack<UploadResult> callback) {
        String errMsg = null;
        if (data == null || data.length == 0) {
            errMsg = String.format("WP_COS: %s is empty", "byte[] data");
        } else {
            if (data.length > limit) {
                errMsg = String.format("WP_COS: %s", "data size " + data.length + " more than maxSize " + limit);
            } else {
                return true;
            }
        }
        callback.onFail(7003, errMsg);
        return false;

    }

    /**
     * Requires a non-null param with a non-empty uid. Nothing else in UploadRequestParam is
     * checked here.
     */
    private boolean uploadSingleParamCheck(UploadRequestParam param, CosTaskCallBack callback) {
        String errMsg = null;
        if (param == null) {
            errMsg = String.format("WP_COS: %s is empty", "UploadRequestParam");
        } else {
            if (TextUtils.isEmpty(param.getUid())) {
                errMsg = String.format("WP_COS: %s is empty", "uid in UploadRequestParam");
            } else {
                return true;
            }
        }
        callback.onFail(7003, errMsg);
        return false;
    }


    /**
     * Fails when param is null or its cosPath is empty. No other field is checked.
     */
    private boolean downloadSingleParamCheck(final DownloadRequestParam param, CosTaskCallBack callback) {
        String errMsg = null;
        if (param == null || TextUtils.isEmpty(param.getCosPath())) {
            errMsg = String.format("WP_COS: %s is empty", "DownloadRequestParam or it's cosPath or uniFileName");
        } else {
            return true;
        }
        callback.onFail(7003, errMsg);
        return false;
    }

    /**
     * Checks savePath first, then delegates to the single-param check, which reports its own
     * failure, so onFail is called at most once.
     */
    private boolean downloadSingleParamCheck(final DownloadRequestParam param, String savePath, CosTaskCallBack callback) {
        String errMsg = null;
        if (TextUtils.isEmpty(savePath)) {
            errMsg = String.format("WP_COS: %s is empty", "savaPath");
        } else {
            return downloadSingleParamCheck(param, callback);
        }
        callback.onFail(7003, errMsg);
        return false;
    }

    /**
     * Called with an access URL as the first argument, so the message text names savaPath even
     * when that URL is what is empty.
     */
    private boolean downloadSingleParamCheck(String savePath, CosTaskCallBack callback) {
        String errMsg = null;
        if (TextUtils.isEmpty(savePath)) {
            errMsg = String.format("WP_COS: %s is empty", "savaPath");
        } else {
            return true;
        }
        callback.onFail(7003, errMsg);
        return false;
    }

    /**
     * accessUrl is checked before savePath, and only the first empty value is reported.
     */
    private boolean downloadSingleParamCheck(String accessUrl, String savePath, CosTaskCallBack callback) {
        String errMsg = null;
        if (TextUtils.isEmpty(accessUrl)) {
            errMsg = String.format("WP_COS: %s is empty", "accessUrl");
        } else if (TextUtils.isEmpty(savePath)) {
            errMsg = String.format("WP_COS: %s is empty", "savaPath");
        } else {
            return true;
        }
        callback.onFail(7003, errMsg);
        return false;
    }
}
