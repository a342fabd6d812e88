/*
 * Gates the SDK on initialization and fetches temporary credentials, either by a blocking call or
 * through an asynchronous callback. Request parameters flow through addSignedParams, which adds
 * appId, channel and a timestamp, then signs all of them with buildSignature. A successful result
 * is stored by key in the caches. Failures from the blocking path and from the init check reach
 * the caller's callback through ThreadHelper.post, while the asynchronous callback reports
 * directly.
 */
package com.wellevia.cos.manager;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.CosCallback;
import com.wellevia.cos.api.InnerInterface;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.bean.BaseHttpResponse;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.TmpSecretCache;
import com.wellevia.cos.media.ThreadHelper;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.cos.media.SignUtils;
import com.wellevia.cos.net.service.CosApiService;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CosHelper {
    /**
     * Initialization means only that SdkContext.appConfig is set; nothing else is checked.
     */
    public static boolean isInitialized() {
        if (SdkContext.getInstance().appConfig == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * When uninitialized, this returns false at once and schedules onFail(7001, ...) through
     * ThreadHelper, so callback must be non-null in that case.
     */
    public static boolean checkInitialized(final CosCallback callback) {
        if (!CosHelper.isInitialized()) {
            Logger.e("--CosHelper--", "SDK not init version new");
            ThreadHelper.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onFail(7001, "WP_COS: SDK not init version new");
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * execute() blocks the calling thread until the response arrives. A true result means the body
     * was non-null, had code 0 and carried a result, and that the same CosConfig was stored under
     * uniqueId in both ConfigCache and TmpSecretCache. On success the callback is not called.
     */
    public static boolean requestTmpSecret(String uniqueId, String uid, final String businessType, String objectType, final CosTaskCallBack callback) {
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", CosUtils.toParamValue(uid));
        params.put("businessType", businessType);
        params.put("objectType", objectType);
        // This runs before the try, so an unset appConfig throws to the caller instead of reaching
        // the callback. An unset uploadLimitConfig fails inside the try and is reported as 7005.
        addSignedParams(params);

        try {
            Response<BaseHttpResponse<CosConfig>> response =
                    ApiServiceManager.getInstance().obtainService(CosApiService.class).
                            getTmpSecret(CosUtils.buildUrl(SdkContext.getInstance().uploadLimitConfig.name), params).execute();
            BaseHttpResponse<CosConfig> cosConfigBaseHttpResponse = response.body();
            Logger.d("--CosHelper--", "callGetTmpSync onResponse");
            if (cosConfigBaseHttpResponse != null && cosConfigBaseHttpResponse.getCode() == 0 && cosConfigBaseHttpResponse.getResult() != null) {
                ConfigCache.getInstance().putConfig(uniqueId, (CosConfig)cosConfigBaseHttpResponse.getResult());
                TmpSecretCache.getInstance().putConfig(uniqueId, (CosConfig)cosConfigBaseHttpResponse.getResult());
                Logger.d("--CosHelper--", "callGetTmpSync onResponse:" + cosConfigBaseHttpResponse.getResult());
                return true;
            } else {
                // With a body, the server's code and message are used. Without one, the code is
                // 7002 and the message is the HTTP status and reason, e.g. "500:Internal Server
                // Error".
                int errorCode = cosConfigBaseHttpResponse != null ? cosConfigBaseHttpResponse.getCode() : 7002;
                String message = cosConfigBaseHttpResponse != null ? cosConfigBaseHttpResponse.getMessage() : response.code() + ":" + response.message();
                Logger.d("--CosHelper--", "callGetTmpSync onFailure");
                final int finalErrorCode = errorCode;
                final String finalMessage = message;
                ThreadHelper.post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onFail(finalErrorCode, "WP_COS: " + finalMessage);
                    }
                });
                return false;
            }
        } catch (final Exception e) {
            Logger.d("--CosHelper--", "callGetTmpSync" + e.toString());
            ThreadHelper.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onFail(7005, "WP_COS: " + e.toString());
                }
            });
            return false;
        }

    }

    /**
     * Mutates the caller's map in place. The millisecond timestamp makes each signature differ
     * between calls. sign is added only after the signature is computed, so it is never part of
     * its own input.
     */
    public static void addSignedParams(Map<String, String> params) {
        params.put("appId", CosUtils.toParamValue(SdkContext.getInstance().appConfig.getAppId()));
        params.put("channel", SdkContext.getInstance().appConfig.getChannel());
        params.put("t", String.valueOf(System.currentTimeMillis()));
        String signature = buildSignature(params);
        params.put("sign", signature);
    }

    // Signs the parameter values in key order, followed by the app key.
    private static String buildSignature(Map<String, String> params) {
        // Keys are sorted in natural case-sensitive String order. The request keys appId,
        // businessType, channel, objectType, t and uid sort in exactly that order.
        List<String> paramKeys = new ArrayList<>(params.keySet());
        Collections.sort(paramKeys, new Comparator<String>() {
            @Override
            public final int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        // Only values are joined, with no separators and no key names; a null value counts as
        // empty. For example, values "1", null and "x" with app key K sign "1xK".
        StringBuilder sb = new StringBuilder();
        for (String key : paramKeys) {
            sb.append(params.get(key) == null ? "" : params.get(key));
        }

        sb.append(SdkContext.getInstance().appConfig.getAppKey());

        return SignUtils.sign(sb.toString());
    }

    /**
     * Handler for the asynchronous secret request. On success it rebuilds the cache key from uid,
     * objectType and businessType, optionally transformed. Unlike the blocking path, it stores the
     * config only in ConfigCache, and it calls the callback directly.
     */
    public static final class TmpSecretResponseCallback implements Callback<BaseHttpResponse<CosConfig>> {
        final String uid;
        final String objectType;
        final String businessType;
        final boolean shouldTransformKey;
        final InnerInterface.TmpSrtCallback callback;

        public TmpSecretResponseCallback(String uid, String objectType, String businessType, boolean shouldTransformKey, InnerInterface.TmpSrtCallback callback) {
            this.uid = uid;
            this.objectType = objectType;
            this.businessType = businessType;
            this.shouldTransformKey = shouldTransformKey;
            this.callback = callback;
        }

        @Override
        public final void onFailure(Call<BaseHttpResponse<CosConfig>> call, Throwable error) {
            // A null Throwable yields the fixed "Net Error" message.
            this.callback.onFail(7005, error == null ? "WP_COS: Net Error" : "WP_COS: " + error.getMessage());
        }

        @Override
        public final void onResponse(Call<BaseHttpResponse<CosConfig>> call, Response<BaseHttpResponse<CosConfig>> response) {
            final BaseHttpResponse<CosConfig> cosConfigBaseHttpResponse = response.body();
            if (cosConfigBaseHttpResponse != null && cosConfigBaseHttpResponse.getCode() == 0 && cosConfigBaseHttpResponse.getResult() != null) {
                String cacheKey = CosUtils.buildUniqueId(this.uid, this.objectType, this.businessType);
                if (this.shouldTransformKey) {
                    cacheKey = CosUtils.transformKey(cacheKey);
                }

                // CosServiceFactory reads ConfigCache only when no service is cached for a key.
                // Dropping the cached service here makes the next getOrCreateService build one
                // with the new credentials instead of reusing the old config.
                if (ConfigCache.getInstance().getConfig(cacheKey) != null) {
                    CosServiceFactory.getInstance().removeService(cacheKey);
                }

                ConfigCache.getInstance().currentBusinessType = this.businessType;
                ConfigCache.getInstance().putConfig(cacheKey, (CosConfig)cosConfigBaseHttpResponse.getResult());
                this.callback.onSuccess((CosConfig)cosConfigBaseHttpResponse.getResult());
            } else {
                // Uses the same mapping as the blocking path: the server's code and message, or
                // 7002 with the HTTP status when the body is missing.
                int errCode = cosConfigBaseHttpResponse != null ? cosConfigBaseHttpResponse.getCode() : 7002;
                final String errMsg = cosConfigBaseHttpResponse != null ? cosConfigBaseHttpResponse.getMessage() : response.code() + ":" + response.message();
                this.callback.onFail(errCode, "WP_COS: " + errMsg);
            }
        }
    }
}
