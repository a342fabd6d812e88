/*
 * Handles the end of one COS transfer for an UploadTask. Both outcomes first call
 * transferListener.a(), which in UploadTask deletes the file whose path is held in d, if any. On
 * failure it removes the local cover file in a video's cover stage, then either requests fresh
 * credentials for an expired unsigned request or reports the error code. On success it builds an
 * UploadResult or UploadVideoResult and rewrites the COS host to the CDN host. It then uploads the
 * extracted video cover as a follow-up task, requests image info, or reports success directly. A
 * non-empty callback.lastAccessUrl is read throughout as the cover stage of a video upload and
 * holds the video's URL.
 */
package com.wellevia.cos.task;

import android.net.Uri;
import android.text.TextUtils;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.api.result.UploadVideoResult;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.RuleConfig;
import com.wellevia.cos.manager.CosHelper;
import com.wellevia.cos.manager.CosServiceFactory;
import com.wellevia.cos.manager.ObjectUploadService;
import com.wellevia.cos.manager.SdkContext;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.cos.media.MediaUtils;
import com.wellevia.cos.net.service.CosApiService;
import com.wellevia.cos.xml.model.a_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class UploadResultListener implements com.wellevia.cos.xml.c.c {
    final UploadTask uploadTask;
    final ObjectUploadService uploadService;
    final boolean allowRetry;

    UploadResultListener(UploadTask uploadTask, ObjectUploadService uploadService, boolean allowRetry) {
        this.uploadTask = uploadTask;
        this.uploadService = uploadService;
        this.allowRetry = allowRetry;
    }

    @Override
    public final void onFail(a_2 cosXmlRawRequest, com.wellevia.cos.xml.b.a cosException, com.wellevia.cos.xml.b.b cocXmlServiceException) {
        // This is called before any branch, so the listener's temporary file is removed on every
        // outcome, including the refresh path that returns early.
        uploadTask.transferListener.a();

        // In the cover stage, filePath is the locally extracted cover image, so it is deleted even
        // though the upload failed.
        if (uploadTask.callback != null && !TextUtils.isEmpty(uploadTask.callback.lastAccessUrl)) {
            // video ,delete local image
            try {
                if (!TextUtils.isEmpty(uploadTask.filePath)) {
                    File imgFile = new File(uploadTask.filePath);
                    if (imgFile.exists()) {
                        MediaUtils.deleteRecursive(imgFile, false);
                        Logger.d("delete video image success:=" + uploadTask.filePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Service errors are checked before client errors. Signed uploads skip the refresh and go
        // straight to onFail.
        if (cocXmlServiceException != null) {
            if (!uploadTask.signed) {
                String uid = ((UploadRequestParam) uploadTask.requestParam).getUid();
                String businessFolder = ((UploadRequestParam) uploadTask.requestParam).getBusinessFolder();
                boolean signed = uploadTask.signed;
                String apiType = ((UploadRequestParam) uploadTask.requestParam).getApiType();
                cocXmlServiceException.printStackTrace();

                // expired credentials: request a new tmp secret and retry
                boolean handled = false;
                // Only a 403 whose text is exactly "Request has expired" is refreshed. The new
                // secret request is enqueued with CosHelper.TmpSecretResponseCallback and the task,
                // and onFail is not called here.
                if (cocXmlServiceException.d == 403 && cocXmlServiceException.c.equals("Request has expired") && allowRetry) {
                    Logger.w("cos service 403 handle,getTmpSecret ");
                    String key = CosUtils.buildConfigKey(apiType, businessFolder, uid);
                    if (signed) {
                        key = CosUtils.toSignedKey(key);
                    }
                    if (ConfigCache.getInstance().getConfig(key) != null) {
                        CosServiceFactory.getInstance().removeService(key);
                    }
                    Map<String, String> params = new HashMap<>();
                    // These are the same parameters requestTmpSecret sends, except that objectType
                    // here is the raw api type rather than CosUtils.toObjectType of it.
                    params.put("uid", CosUtils.encodeUid(uid));
                    params.put("businessType", businessFolder);
                    params.put("objectType", apiType);
                    CosHelper.addSignedParams(params);
                    ApiServiceManager.getInstance().obtainService(CosApiService.class)
                            .getTmpSecret(CosUtils.buildTmpSecretUrl(SdkContext.getInstance().uploadLimitConfig.serverUrl), params)
                            .enqueue(new CosHelper.TmpSecretResponseCallback(apiType, businessFolder, uid, signed, uploadTask));
                    handled = true;
                }

                if (handled) {
                    return;
                }
            }
            // This is reached for signed uploads, for any service error other than the expiry 403,
            // and whenever allowRetry is false, which is the doRequest path.
            uploadTask.callback.onFail(cocXmlServiceException.d, cocXmlServiceException.getMessage());
        } else if (cosException != null) {
            cosException.printStackTrace();
            uploadTask.callback.onFail(cosException.a, cosException.getMessage());
        }
    }

    @Override
    public final void onSuccess(a_2 cosXmlRawRequest, com.wellevia.cos.xml.model.b cosXmlResult) {
        // As in onFail, the temporary file is cleaned up before the result is built.
        uploadTask.transferListener.a();

        Logger.d("cosXmlResult.accessUrl = " + cosXmlResult.d);
        RuleConfig rule = SdkContext.getInstance().getRule(uploadTask.cacheKey);
        // isUpload defaults to 1 when no rule is cached under cacheKey.
        int isUpload = rule != null ? rule.getIsUpload() : 1;
        UploadResult uploadResult;
        // The cover name is uniFileName without its extension plus "_1.jpg", e.g. "clip.mp4" gives
        // "clip_1.jpg". The host is cdnHost alone when it already contains the bucket, the upload's
        // own host when there is no cdnHost, otherwise "<bucket>.<cdnHost>".
        if (uploadTask.mediaType == 1) {
            int dot = uploadTask.uniFileName.lastIndexOf(".");
            String coverName = uploadTask.uniFileName.substring(0, dot == -1 ? uploadTask.uniFileName.length() : dot) + "_1.jpg";
            String videoCover;
            CosConfig config = uploadService.config;
            String cdnHost = config.cdnHost;
            if (cdnHost != null && cdnHost.contains(config.bucket)) {
                videoCover = "https://" + cdnHost + "/" + CosUtils.joinPath(new String[]{((UploadRequestParam) uploadTask.requestParam).getCosPath(), coverName});
            } else if (TextUtils.isEmpty(cdnHost)) {
                videoCover = "https://" + Uri.parse(cosXmlResult.d).getHost() + "/" + CosUtils.joinPath(new String[]{((UploadRequestParam) uploadTask.requestParam).getCosPath(), coverName});
            } else {
                videoCover = "https://" + config.bucket + "." + cdnHost +
                        "/" + CosUtils.joinPath(new String[]{((UploadRequestParam) uploadTask.requestParam).getCosPath(), coverName});
            }
            Logger.d("videoCover = " + videoCover);
            uploadResult = new UploadVideoResult(cosXmlResult.d, isUpload, videoCover);
        } else {
            // In the cover stage, the result's main URL is the earlier video URL and this upload's
            // URL becomes the cover. Otherwise the result is a plain UploadResult.
            uploadResult = !TextUtils.isEmpty(uploadTask.callback.lastAccessUrl) ?
                    new UploadVideoResult(uploadTask.callback.lastAccessUrl, isUpload, cosXmlResult.d)
                    : new UploadResult(cosXmlResult.d, isUpload);
        }

        // realUrl keeps the URL as returned, before any CDN rewrite, and is used later for the
        // cover's image-info request.
        String realUrl = cosXmlResult.d;
        if (TextUtils.isEmpty(uploadTask.callback.lastAccessUrl)) {
            // before get image info, should replace url
            if (!TextUtils.isEmpty(uploadService.config.region) && !TextUtils.isEmpty(uploadService.config.cdnHost)) {
                String touchUrl = "cos.${region}.myqcloud.com".replace("${region}", uploadService.config.region);
                String cdnHost = uploadService.config.cdnHost;
                if (cdnHost != null) {
                    if (cdnHost.contains(uploadService.config.bucket + ".")) {
                        cdnHost = cdnHost.replace(uploadService.config.bucket + ".", "");
                    }
                    uploadResult.accessUrl = cosXmlResult.d = cosXmlResult.d.replaceFirst(touchUrl, cdnHost);
                }
                Logger.d("cosXmlResult.accessUrl afterCdn = " + uploadResult.accessUrl);
                Logger.d("cosXmlResult before get imageInfo cdn");
            }
        } else {
            // In the cover stage, the rewritten URL becomes videoCover. cosXmlResult.d is then
            // reset to the video's URL, so later steps and the raw result point at the video.
            if (!TextUtils.isEmpty(uploadService.config.region) && !TextUtils.isEmpty(uploadService.config.cdnHost)) {
                String touchUrl = "cos.${region}.myqcloud.com".replace("${region}", uploadService.config.region);
                String cdnHost = uploadService.config.cdnHost;
                if (cdnHost != null) {
                    if (cdnHost.contains(uploadService.config.bucket + ".")) {
                        cdnHost = cdnHost.replace(uploadService.config.bucket + ".", "");
                    }
                    ((UploadVideoResult) uploadResult).videoCover = cosXmlResult.d.replaceFirst(touchUrl, cdnHost);
                    cosXmlResult.d = uploadTask.callback.lastAccessUrl;
                }
            }
        }

        // The raw result is attached only when it is a b_2. Otherwise the result goes out without
        // it, and only a log line notes the class.
        if (cosXmlResult instanceof com.wellevia.cos.xml.d.b.b_2) {
            uploadResult.cosXmlResult = (com.wellevia.cos.xml.d.b.b_2) cosXmlResult;
        } else {
            Logger.d("cosXmlResult class wrong = " + cosXmlResult.getClass().getName());
        }

        // A non-empty localVideoCover marks the video stage. The video URL is stored in
        // lastAccessUrl, and the extracted cover is uploaded as a new task named "<base>_0.jpg"
        // (for example "clip.mp4" gives "clip_0.jpg") with needImageInfo set to true. No onSuccess
        // is called from this branch.
        if (!TextUtils.isEmpty(uploadTask.localVideoCover)) {
            uploadTask.callback.lastAccessUrl = cosXmlResult.d;
            TaskHolder holder = new TaskHolder(uploadTask.context, uploadTask.callback);

            String filePath = uploadTask.localVideoCover;
            UploadRequestParam param = (UploadRequestParam) uploadTask.requestParam;
            String fileName = uploadTask.uniFileName;
            int dot = fileName.lastIndexOf(".");
            String coverFileName = fileName.substring(0, dot == -1 ? fileName.length() : dot) + "_0.jpg";
            param = new UploadRequestParam.Builder(param)
                    .setUniFileName(coverFileName)
                    .build();
            // video, upload cover
            new UploadTask<>(holder.context, filePath, holder.callback)
                    .upload(param, true);
        } else if (uploadTask.needImageInfo && !uploadTask.signed && TextUtils.isEmpty(uploadService.config.encryptKey)) {
            // request image info before the callback
            Logger.d("cosXmlResult before get imageInfo");
            // Image info is requested only for unsigned uploads without an encryption key. In the
            // cover stage the local cover is deleted first and the request uses realUrl. Otherwise
            // it uses accessUrl, which was CDN-rewritten only when region and cdnHost are both
            // set.
            if (!TextUtils.isEmpty(uploadTask.callback.lastAccessUrl)) {
                // video, delete local cover
                if (uploadTask.callback != null &&
                        !TextUtils.isEmpty(uploadTask.callback.lastAccessUrl)) {
                    // video ,delete local image
                    try {
                        if (!TextUtils.isEmpty(uploadTask.filePath)) {
                            File imgFile = new File(uploadTask.filePath);
                            if (imgFile.exists()) {
                                MediaUtils.deleteRecursive(imgFile, false);
                                Logger.d("delete video image success:=" + uploadTask.filePath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // video cover, unsigned，request image info
                new ImageInfoFetcher(uploadTask.context, uploadTask.callback)
                        .requestImageInfo(uploadResult, realUrl, (UploadRequestParam) uploadTask.requestParam);
            } else {
                // other, request image info
                new ImageInfoFetcher(uploadTask.context, uploadTask.callback)
                        .requestImageInfo(uploadResult, uploadResult.accessUrl, (UploadRequestParam) uploadTask.requestParam);
            }
            Logger.d("cosXmlResult after get imageInfo");
        } else {
            // others，return result directly
            if (!TextUtils.isEmpty(uploadTask.callback.lastAccessUrl) && !TextUtils.isEmpty(uploadTask.filePath)) {
                // video ,delete local image
                try {
                    File imgFile = new File(uploadTask.filePath);
                    if (imgFile.exists()) {
                        MediaUtils.deleteRecursive(imgFile, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In this branch success is reported at once, after the local cover file is removed in
            // the cover stage.
            uploadTask.callback.onSuccess(uploadResult);
        }
    }
}
