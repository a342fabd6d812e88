/*
 * Resolves the encryption key for a download from a slash-separated header value. parseDownloadUrl
 * splits the value into uid, object type and business type, builds a unique id and looks it up in
 * ConfigCache. On a miss it calls fetchTmpSecret, which requests a temporary secret synchronously.
 * A successful fetch stores the returned config in both ConfigCache and TmpSecretCache and sets
 * downloadUrl from its encryptKey. Failures reach the callback, and the returned downloadUrl is
 * null or empty whenever no key was obtained.
 */
package com.wellevia.cos.task;

import android.content.Context;
import android.text.TextUtils;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.bean.BaseHttpResponse;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.TmpSecretCache;
import com.wellevia.cos.manager.CosHelper;
import com.wellevia.cos.manager.SdkContext;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.cos.media.ThreadHelper;
import com.wellevia.cos.net.service.CosApiService;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化下载获取ResultTask
 */
public final class DownloadTask<T> {

    Context context;
    /**
     * 失败回调
     */
    CosTaskCallBack<T> callback;

    /**
     * Holds the value from the last cache hit or successful fetch. parseDownloadUrl clears it
     * before a fetch, so a failed fetch leaves it null.
     */
    String downloadUrl;

    public DownloadTask(Context context, CosTaskCallBack<T> callBack) {
        this.context = context;
        callback = callBack;
    }

    public final String parseDownloadUrl(String headerValue) {
        Logger.d("downloadByParam headerValue = " + headerValue);
        String downloadBusiType = "";
        String downloadUId = "";
        String downloadAType = "";
        String uniqueID = "";
        // Three or more parts are read as uid/objectType/businessType, so "42/1/7" gives uid 42,
        // object type 1 and business type 7; any further parts are ignored.
        String[] userParts = headerValue.split("/");
        if (userParts.length >= 3) {
            downloadUId = userParts[0];
            downloadAType = userParts[1];
            downloadBusiType = userParts[2];
            uniqueID = CosUtils.buildUniqueId(downloadAType, downloadBusiType, downloadUId);
        } else if (userParts.length >= 2) {
            downloadUId = userParts[0];
            downloadBusiType = userParts[1];
            uniqueID = CosUtils.buildUniqueId("", downloadBusiType, downloadUId);
            downloadAType = "";
        }
        CosConfig cosConfig = ConfigCache.getInstance().getConfig(uniqueID);
        // A failed fetch has posted its own failure; a config without a key is reported here.
        boolean found = true;
        if (cosConfig == null) {
            //可能存在临时密钥过期情况，需要调一次专门获取临时密钥的接口
            downloadUrl = null;
            found = fetchTmpSecret(uniqueID, downloadUId, downloadBusiType, downloadAType);
        } else {
            //缓存命中则直接取出
            downloadUrl = cosConfig.encryptKey;
        }
        // Unlike the fetch failures, this one is delivered synchronously on the calling thread,
        // and the null or empty value is still returned.
        if (found && TextUtils.isEmpty(downloadUrl)) {
            callback.onFail(7003, String.format("WP_COS: %s is empty", "encryptKey"));
        }
        Logger.d("downloadByParam uniqueID = " + uniqueID);
        return downloadUrl;
    }

    /**
     * 获取临时密钥
     */
    public final boolean fetchTmpSecret(final String uniqueID, final String userId, final String businessType, final String objectType) {

        // The uid goes through CosUtils.formatUid, while businessType and objectType are sent as
        // parsed, possibly empty. addSignedParams comes last, so it sees all three entries.
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", CosUtils.formatUid(userId));
        params.put("businessType", businessType);
        params.put("objectType", objectType);

        CosHelper.addSignedParams(params);

        try {
            CosApiService cosApi = ApiServiceManager.getInstance().obtainService(CosApiService.class);
            Call<BaseHttpResponse<CosConfig>> call = cosApi.getTmpSecret(CosUtils.buildRequestUrl(SdkContext.getInstance().uploadLimitConfig.serverUrl), params);
            // This blocks, so on a cache miss parseDownloadUrl waits for the network before
            // returning.
            Response<BaseHttpResponse<CosConfig>> response = call.execute();
            final BaseHttpResponse<CosConfig> baseResponse = response.body();
            Logger.d("--DownloadImp--", "callGetTmpSync onResponse");
            if (baseResponse != null && baseResponse.getCode() == 0 && baseResponse.getResult() != null) {
                // The key is read first, and the same result object is then stored in both caches
                // under the same unique id.
                downloadUrl = baseResponse.getResult().encryptKey;
                //成功就存入
                ConfigCache.getInstance().putConfig(uniqueID, baseResponse.getResult());
                TmpSecretCache.getInstance().putConfig(uniqueID, baseResponse.getResult());
                Logger.d("--DownloadImp--", "callGetTmpSync onResponse success");
                return true;
            } else {
                final int code;
                final String msg;
                // A missing body reports 7002 with the HTTP status and message. A body with a
                // nonzero code or a null result passes the server's code and message through.
                if (baseResponse == null) {
                    code = 7002;
                    msg = response.code() + ":" + response.message();
                } else {
                    code = baseResponse.getCode();
                    msg = baseResponse.getMessage();
                }
                Logger.d("--DownloadImp--", "callGetTmpSync onFailure");
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(code, "WP_COS: " + msg);
                    }
                });
                return false;
            }
        } catch (final Exception e) {
            //失败处理
            Logger.d("--DownloadImp--", "callGetTmpSync" + e.toString());
            // Any exception, including one from obtainService or from building the URL, becomes
            // 7005 with its toString. It is posted like the other fetch failures.
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(7005, "WP_COS: " + e.toString());
                }
            });
            return false;
        }
    }
}
