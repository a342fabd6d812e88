/*
 * Runs after ConfigCheckCallable in the chain built by UploadTask.upload and chooses what happens
 * next. When task.c() holds, the task fails with 7005. When task.d() holds, the file either goes
 * to the anti-spam checker, whose ImageCheckCallback starts the upload only once the check passes,
 * or goes straight to doUpload. Otherwise only a log line is written, leaving any error report to
 * requestTmpSecret.
 */
package com.wellevia.cos.task;

import android.text.TextUtils;

import com.one.networksdk.utils.Logger;
import com.wp.bolts.Continuation;
import com.wp.bolts.Task;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.bean.as.AsRowImage;
import com.wellevia.cos.antispam.AntiSpamApi;
import com.wellevia.cos.antispam.AntiSpamChecker;
import com.wellevia.cos.config.RuleConfig;
import com.wellevia.cos.manager.SdkContext;

import java.util.ArrayList;
import java.util.List;

final class TmpSecretContinuation implements Continuation<Boolean, Object> {
    final UploadTask uploadTask;
    final boolean needImageInfo;

    TmpSecretContinuation(UploadTask uploadTask, boolean needImageInfo) {
        this.uploadTask = uploadTask;
        this.needImageInfo = needImageInfo;
    }

    @Override
    public final Object a(Task<Boolean> task) {
        if (task.c()) {
            uploadTask.callback.onFail(7005, "WP_COS: " + task.e().toString());
            return null;
        }

        if (task.d()) {
            RuleConfig rule = SdkContext.getInstance().getRule(uploadTask.cacheKey);
            // When no rule is cached, isSpam defaults to 1, so the check runs whenever
            // needImageInfo is set. A cached rule with any value other than 1 skips the check.
            int isSpam = rule != null ? rule.getIsSpam() : 1;
            if (isSpam == 1 && needImageInfo) {
                AsRowImage asRowImage = new AsRowImage();
                asRowImage.filePath = uploadTask.filePath;
                asRowImage.bytes = uploadTask.fileBytes;
                asRowImage.uniFileName = uploadTask.uniFileName;

                List<AsRowImage> images = new ArrayList<>(1);
                images.add(asRowImage);

                AntiSpamApi api = new AntiSpamChecker(uploadTask.context,
                        ((UploadRequestParam) uploadTask.requestParam).getBusinessFolder(),
                        ((UploadRequestParam) uploadTask.requestParam).getApiType());
                // A file path takes precedence over bytes. If both are missing, neither a check
                // nor an upload starts, and nothing is reported to the callback from here.
                if (!TextUtils.isEmpty(uploadTask.filePath)) {
                    // 基于本地文件
                    api.checkImagesMulti(images, uploadTask.new ImageCheckCallback());
                } else if (uploadTask.fileBytes != null) {
                    // 基于byte
                    api.checkImages(images, uploadTask.new ImageCheckCallback());
                }
            } else {
                // Passing true as requestByHand becomes UploadResultListener's allowRetry, which
                // enables its refresh path for an expired 403.
                uploadTask.doUpload((UploadRequestParam) uploadTask.requestParam, true);
            }
        } else {
            Logger.d("--upimp--", "requestTmpSecret return false!");
        }
        return null;
    }
}
