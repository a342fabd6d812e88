/*
 * Runs as the first step of the chain started by UploadTask.upload and decides whether a usable
 * credential config is already cached for the task. The config is looked up under the task's
 * configKey when a sign result is present, and otherwise under a key rebuilt from api type,
 * business folder and uid. Unsigned uploads also need the config to fall inside its start and
 * expiry window, with a margin that depends on file size. Any failed check triggers a blocking
 * fetch through requestTmpSecret. The Boolean result is handed to TmpSecretContinuation, and on
 * success a rule config is fetched if none is cached.
 */
package com.wellevia.cos.task;

import android.text.TextUtils;

import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.manager.SdkContext;
import com.wellevia.cos.media.CosUtils;

import java.util.concurrent.Callable;

final class ConfigCheckCallable implements Callable {
    final UploadTask uploadTask;

    ConfigCheckCallable(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public final Object call() {
        String configKey = null;

        // With a sign result, upload() has already set configKey, and it is in signed form when an
        // absolute path was also given. Without one, the key is rebuilt and is never the signed
        // form.
        if (!TextUtils.isEmpty(((UploadRequestParam) uploadTask.requestParam).getSignResult())) {
            configKey = uploadTask.configKey;
        }

        String uid = ((UploadRequestParam) uploadTask.requestParam).getUid();
        String objectType = ((UploadRequestParam) uploadTask.requestParam).getApiType();
        String businessType = ((UploadRequestParam) uploadTask.requestParam).getBusinessFolder();
        boolean signed = uploadTask.signed;
        long fileSizeMb = uploadTask.fileSizeMb;

        CosConfig config;
        if (configKey == null) {
            config = ConfigCache.getInstance().getConfig(CosUtils.buildConfigKey(objectType, businessType, uid));
        } else {
            config = ConfigCache.getInstance().getConfig(configKey);
        }
        boolean isInitCosService = true;
        if (config == null) {
            Logger.d("--CosHelper--", "cosConfig is empty, uid is " + uid);
            isInitCosService = false;
        } else if (TextUtils.isEmpty(config.bucket)) {
            Logger.d("--CosHelper--", "CosServiceMsg.getInstance().getBucket() is empty, this should not happen");
            isInitCosService = false;
        } else if (!signed) {
            long devicetime = com.wellevia.qcloud.a.c.d.a();
            Logger.d("--CosHelper--", "isValidByFileSize.fileSize=" + fileSizeMb);
            // fileSizeMb is clamped to the range 60..500 and subtracted from expiredTime as a
            // margin. A 10 MB or byte-array upload (size 0) therefore needs 60 units left before
            // expiry, and a 900 MB file needs 500.
            if (fileSizeMb <= 60) {
                fileSizeMb = (int) 60;
            } else if (fileSizeMb > 500) {
                fileSizeMb = (int) 500;
            }

            boolean valid = true;
            if (devicetime < config.startTime || devicetime > (config.expiredTime - fileSizeMb)) {
                valid = false;
            }
            if (!valid) {
                Logger.d("--CosHelper--", "--time invalid-- HttpConfiguration.getDeviceTimeWithOffset() = " +
                        com.wellevia.qcloud.a.c.d.a()
                        + " CosServiceMsg.getInstance().getExpiredTime() = " + config.expiredTime);
                isInitCosService = false;
            }
        }

        // check cos config
        if (!isInitCosService) {
            // The blocking fetch's outcome becomes this step's result. When it fails,
            // requestTmpSecret has already posted onFail.
            isInitCosService = uploadTask.requestTmpSecret();
        } else {
            Logger.d("--upimp--", "isInitCosService is true");
        }

        // fetchRuleConfig(false) runs only when credentials are usable and no rule is cached under
        // cacheKey.
        if (isInitCosService && SdkContext.getInstance().getRule(uploadTask.cacheKey) == null) {
            uploadTask.fetchRuleConfig(false);
        }

        return isInitCosService;
    }
}
