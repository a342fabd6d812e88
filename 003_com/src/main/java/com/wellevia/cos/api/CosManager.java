/*
 * Gives the app a single shared entry point for the SDK, forwarding every upload and download call
 * to one CosCosImp instance. Initialization runs at most once successfully, and after that it also
 * sets up the network module that the upload, download and check requests use. The optional
 * setters change the shared SdkContext UploadLimitConfig that initAppConfig creates. They do
 * nothing until the SDK reports itself initialized, so they must be called after initAppConfig.
 */
package com.wellevia.cos.api;

import android.content.Context;
import android.text.TextUtils;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.InitConfig;
import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.request.DownloadRequestParam;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;
import com.wellevia.cos.config.AppConfig;
import com.wellevia.cos.manager.CosHelper;
import com.wellevia.cos.manager.SdkContext;
import com.wellevia.cos.manager.SdkLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class CosManager {
    private static final String TAG = "--CosManager--";
    /**
     * Created eagerly when the class loads, and the private constructor prevents any other
     * instance.
     */
    private static CosManager cosManager = new CosManager();
    /**
     * Set only after a successful init, so a failed attempt can be retried.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);

    public static CosManager getInstance() {
        return cosManager;
    }

    /**
     * Every public operation forwards to this one instance. Per-call state lives in the Downloader
     * and UploadTask objects it creates.
     */
    private ICosCos cosCos = new CosCosImp();


    private CosManager() {
    }

    public void downloadBytes(Context context, DownloadRequestParam param, CosTaskCallBack<byte[]> callback) {
        cosCos.downloadBytes(context, param, callback);

    }

    public void downloadBytes(Context context, DownloadRequestParam param, String accessUrl, String b, CosTaskCallBack<byte[]> callback) {
        cosCos.downloadBytes(context, param, accessUrl, b, callback);

    }

    public void downloadFile(Context context, DownloadRequestParam param, String savePath, CosTaskCallBack<String> callback) {
        cosCos.downloadFile(context, param, savePath, callback);
    }

    public void downloadFile(Context context, DownloadRequestParam param, String accessUrl, String b, CosTaskCallBack<String> callback) {
        cosCos.downloadFile(context, param, accessUrl, b, callback);
    }

    public boolean initAppConfig(Context context, AppConfig appConfig) {
        // Once the flag is set, later calls return false without touching the stored config, so a
        // second AppConfig is ignored rather than applied.
        if (!isInited.get()) {
            boolean initAppConfig = cosCos.initAppConfig(context, appConfig);
            if (initAppConfig) {
                // Runs after cosCos.initAppConfig, which sets up SdkLogger, so the network module
                // picks up the debug mode decided there.
                initNetMoudle(context);
                Logger.d(TAG, "CosManager initialized suc first time");
                isInited.set(true);
            } else {
                Logger.d(TAG, "CosManager initialized failed first time");
            }
            return initAppConfig;
        } else {
            Logger.d(TAG, "CosManager has been initialized suc return false");
            return false;
        }
    }

    /**
     * Builds the network InitConfig with the current SdkLogger debug mode and initializes
     * ApiServiceManager with the application context rather than the caller's context.
     */
    private void initNetMoudle(Context context) {
        // 初始化网络模块
        InitConfig initConfig = new InitConfig.Builder().setDebugMode(SdkLogger.isDebugMode()).build();
        ApiServiceManager.getInstance().init(context.getApplicationContext(), initConfig);
    }

    public boolean isInitSDK() {
        return isInited.get();
    }

    public void uploadFile(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callback) {
        cosCos.uploadFile(context, param, filePath, callback);

    }

    public void uploadFile(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callback) {
        cosCos.uploadFile(context, param, data, callback);
    }

    public void uploadImage(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadResult> callback) {
        cosCos.uploadImage(context, param, filePath, callback);
    }

    public void uploadImage(Context context, UploadRequestParam param, byte[] data, CosTaskCallBack<UploadResult> callback) {
        cosCos.uploadImage(context, param, data, callback);
    }

    public void uploadVideo(Context context, UploadRequestParam param, String filePath, CosTaskCallBack<UploadVideoResult> callback) {
        cosCos.uploadVideo(context, param, filePath, callback);
    }

    // 非必须的init方法

    public void setLogDebug(boolean debug) {
        // Changes logging only, and can be called before or after init.
        SdkLogger.setDebugMode(debug);
    }

    public void setDomain(String domain) {
        if (isValidConfig(domain)) {
            // Writes the name field of the shared limit config. The value is not validated beyond
            // being non-empty.
            SdkContext.getInstance().uploadLimitConfig.name = domain;
        }
    }

    public void setCheckDomain(String domain) {
        if (isValidConfig(domain)) {
            // Writes endpoint, the value AntiSpamChecker passes to CosUtils.getCheckUrl for config
            // fetches and image checks. It affects only calls made after it returns.
            SdkContext.getInstance().uploadLimitConfig.endpoint = domain;
        }
    }

    /**
     * Shared guard for both domain setters. Each failure is only logged, and the setter then
     * returns without any change.
     */
    private boolean isValidConfig(String domain) {
        if (!CosHelper.isInitialized()
                || SdkContext.getInstance().uploadLimitConfig == null) {
            Logger.e(TAG, "setCustomConfig failed because sdk has not been initialized");
            return false;
        } else if (TextUtils.isEmpty(domain)) {
            Logger.e(TAG, "setCustomConfig failed customConfig is empty");
            return false;
        }
        return true;
    }

    /**
     * @param maxSize MB单位的文件大小
     */
    public void setFileMaxSize(int maxSize) {
        // Changes multipartThreshold, the limit uploadFile checks. Zero or negative sizes are
        // stored as given, and then every non-empty upload fails the size check.
        if (!CosHelper.isInitialized()
                || SdkContext.getInstance().uploadLimitConfig == null) {
            Logger.e(TAG, "setFileMaxSize failed because sdk has not been initialized");
            return;
        }
        // Converted in long arithmetic: 10 gives 10485760 bytes.
        SdkContext.getInstance().uploadLimitConfig.multipartThreshold = maxSize * 1024L * 1024L;
    }

    /**
     * @param maxSize MB单位的文件大小
     */
    public void setVideoMaxSize(int maxSize) {
        if (!CosHelper.isInitialized()
                || SdkContext.getInstance().uploadLimitConfig == null) {
            Logger.e(TAG, "setVideoMaxSize failed because sdk has not been initialized");
            return;
        }
        // Changes maxChunkSize, the limit uploadVideo checks. For example, 50 gives 52428800
        // bytes.
        SdkContext.getInstance().uploadLimitConfig.maxChunkSize = maxSize * 1024L * 1024L;
    }

    /**
     * @param maxSize MB单位的文件大小
     */
    public void setImageMaxSize(int maxSize) {
        if (!CosHelper.isInitialized()
                || SdkContext.getInstance().uploadLimitConfig == null) {
            Logger.e(TAG, "setImageMaxSize failed because sdk has not been initialized");
            return;
        }
        // Changes singleFileLimit, the limit both uploadImage variants check.
        SdkContext.getInstance().uploadLimitConfig.singleFileLimit = maxSize * 1024L * 1024L;
    }
}
