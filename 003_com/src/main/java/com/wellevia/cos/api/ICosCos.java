/*
 * Interface that callers use to work with the storage SDK. initAppConfig sets it up with a context
 * and an AppConfig and returns a boolean result. The other methods upload a file, image or video,
 * given as a local path or as bytes, or download an object to a file or as a byte array. Each
 * transfer method reports its outcome through a CosTaskCallBack whose type parameter is the
 * result: UploadResult, UploadVideoResult, a String or a byte array.
 */
package com.wellevia.cos.api;

import android.content.Context;

import com.wellevia.cos.api.request.DownloadRequestParam;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;
import com.wellevia.cos.config.AppConfig;

/**
 * 请求接口，外部调用使用
 */
public interface ICosCos {

    /**
     * 实现SDK的初始化
     *
     * @param appConfig app对象
     * @return true成功
     */
    boolean initAppConfig(Context context, AppConfig appConfig);

    /**
     * 上传对象文件
     */
    void uploadFile(Context context, UploadRequestParam param, String srtFilePath, CosTaskCallBack<UploadResult> callBack);

    /**
     * Overload that takes the upload content as an in-memory byte array instead of a file path,
     * with the same UploadResult callback type.
     */
    void uploadFile(Context context, UploadRequestParam param, byte[] srcBitmap, CosTaskCallBack<UploadResult> callBack);

    /**
     * 上传对象文件(图片)
     */
    void uploadImage(Context context, UploadRequestParam param, String srtFilePath, CosTaskCallBack<UploadResult> callBack);

    /**
     * Image overload that takes the content as a byte array instead of a file path, still answered
     * through an UploadResult callback.
     */
    void uploadImage(Context context, UploadRequestParam param, byte[] srcBitmap, CosTaskCallBack<UploadResult> callBack);

    /**
     * 上传对象文件(视频文件)
     */
    void uploadVideo(Context context, UploadRequestParam param, String srtFilePath, CosTaskCallBack<UploadVideoResult> callBack);

    /**
     * 下载对象文件
     *
     * @param downloadURL 下载地址
     * @param localDir    本地存放地址
     * @param callback    下载回调
     */
    void downloadFile(Context context, DownloadRequestParam param, String downloadURL, String localDir, CosTaskCallBack<String> callback);

    /**
     * 下载对象文件
     */
    void downloadFile(Context context, DownloadRequestParam param, String downloadURL, CosTaskCallBack<String> callback);

    /**
     * 下载对象字节数组
     */
    void downloadBytes(Context context, DownloadRequestParam param, String downloadURL, String localDir, CosTaskCallBack<byte[]> callback);

    /**
     * 下载对象字节数组
     */
    void downloadBytes(Context context, DownloadRequestParam param, CosTaskCallBack<byte[]> callback);
}
