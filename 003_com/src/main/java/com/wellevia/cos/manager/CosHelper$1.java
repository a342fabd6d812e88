package com.wellevia.cos.manager;

import com.wellevia.cos.api.InnerInterface;
import com.wellevia.cos.bean.BaseHttpResponse;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;

/**
 * Async Retrofit callback for a temporary credential request. On success it caches the config and
 * replaces any service built for the same key.
 */
public final class CosHelper$1 implements Callback<BaseHttpResponse<CosConfig>> {
    final String uid;
    final String objectType;
    final String businessType;
    final boolean shouldTransformKey;
    final InnerInterface.TmpSrtCallback callback;

    public CosHelper$1(String uid, String objectType, String businessType, boolean shouldTransformKey, InnerInterface.TmpSrtCallback callback) {
        this.uid = uid;
        this.objectType = objectType;
        this.businessType = businessType;
        this.shouldTransformKey = shouldTransformKey;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call<BaseHttpResponse<CosConfig>> call, Throwable error) {
        this.callback.onFail(7005, error == null ? "WP_COS: Net Error" : "WP_COS: " + error.getMessage());
    }

    @Override
    public final void onResponse(Call<BaseHttpResponse<CosConfig>> call, Response<BaseHttpResponse<CosConfig>> response) {
        final BaseHttpResponse<CosConfig> cosConfigBaseHttpResponse = response.body();
        if (cosConfigBaseHttpResponse != null && cosConfigBaseHttpResponse.getCode() == 0 && cosConfigBaseHttpResponse.getResult() != null) {
            // The key comes from uid, objectType and businessType and is transformed when
            // shouldTransformKey is set, so lookups must build it the same way.
            String cacheKey = CosUtils.buildUniqueId(this.uid, this.objectType, this.businessType);
            if (this.shouldTransformKey) {
                cacheKey = CosUtils.transformKey(cacheKey);
            }

            // An existing entry means a service may hold the old credentials. Removing it makes
            // getOrCreateService rebuild from the new config.
            if (ConfigCache.getInstance().getConfig(cacheKey) != null) {
                CosServiceFactory.getInstance().removeService(cacheKey);
            }

            // Process-wide value that holds the business type of the last successful request.
            ConfigCache.getInstance().currentBusinessType = this.businessType;
            ConfigCache.getInstance().putConfig(cacheKey, (CosConfig)cosConfigBaseHttpResponse.getResult());
            this.callback.onSuccess((CosConfig)cosConfigBaseHttpResponse.getResult());
        } else {
            // Same mapping as requestTmpSecret: a null body gives 7002 with the HTTP status text.
            int errCode = cosConfigBaseHttpResponse != null ? cosConfigBaseHttpResponse.getCode() : 7002;
            final String errMsg = cosConfigBaseHttpResponse != null ? cosConfigBaseHttpResponse.getMessage() : response.code() + ":" + response.message();
            this.callback.onFail(errCode, "WP_COS: " + errMsg);
        }
    }
}
