/*
 * Shared base for tasks that hold a request param, a context and a result callback. It also serves
 * as the temporary-secret callback: success runs the subclass's doRequest on the stored param, and
 * failure goes straight to the task callback. Subclasses call fetchRuleConfig to fetch the rule
 * configuration synchronously. On success it caches the configuration under cacheKey and returns
 * it; otherwise it returns null, after optionally posting the failure.
 */
package com.wellevia.cos.task;

import android.content.Context;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.utils.Logger;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.InnerInterface;
import com.wellevia.cos.api.request.BaseRequestParam;
import com.wellevia.cos.bean.BaseHttpResponse;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.RuleConfig;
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
 * @Describe task的基类
 */
public abstract class BaseCosTask<T, S extends BaseRequestParam> implements InnerInterface.TmpSrtCallback {

    /**
     * 这个key用于缓存配置时使用
     */
    protected String cacheKey;
    /**
     * task的请求参数
     */
    protected S requestParam;
    /**
     * task的上下文
     */
    protected Context context;

    /**
     * task的结果回调
     */
    protected CosTaskCallBack<T> callback;

    /**
     * 从服务器获取RuleConfig
     *
     * @param notifyFailure 失败需要回调
     * @return 规则配置
     */
    protected final RuleConfig fetchRuleConfig(final boolean notifyFailure) {

        // The business folder is sent as businessType, and the api type, converted by
        // CosUtils.toObjectType, as objectType. addSignedParams runs after these puts, so it sees
        // both entries.
        Map<String, String> params = new HashMap<>(6);
        params.put("businessType", requestParam.getBusinessFolder());
        params.put("objectType", CosUtils.toObjectType(requestParam.getApiType()));

        CosHelper.addSignedParams(params);

        try {
            CosApiService cosApi = ApiServiceManager.getInstance().obtainService(CosApiService.class);
            Call<BaseHttpResponse<RuleConfig>> call = cosApi.getRuleConfig(CosUtils.buildRequestUrl(SdkContext.getInstance().uploadLimitConfig.serverUrl), params);
            // execute() blocks the calling thread until the response arrives, so callers wait for
            // the network round trip.
            Response<BaseHttpResponse<RuleConfig>> response = call.execute();
            final BaseHttpResponse<RuleConfig> baseResponse = response.body();

            // Success requires a body, code 0 and a non-null result; only then is the result
            // cached and returned.
            if (baseResponse != null && baseResponse.getCode() == 0 && baseResponse.getResult() != null) {
                //成功就缓存并返回配置
                SdkContext.getInstance().putRule(cacheKey, baseResponse.getResult());
                return baseResponse.getResult();
            } else {
                final int code;
                final String msg;
                // A missing body gives code 7002 and a message built from the HTTP status and
                // message, such as "500:Internal Server Error". Otherwise the server's own code
                // and message pass through.
                if (baseResponse == null) {
                    code = 7002;
                    msg = response.code() + ":" + response.message();
                } else {
                    code = baseResponse.getCode();
                    msg = baseResponse.getMessage();
                }
                Logger.d("--Abcc--", "callGetRuleConfig onFailure code=" + code + " msg=" + msg);
                //这个规则配置接口获取失败
                if (notifyFailure) {
                    // Failures are posted through ThreadHelper instead of being called inline, so
                    // the callback runs where ThreadHelper dispatches it.
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(code, "WP_COS: " + msg);
                        }
                    });
                }

            }
        } catch (final Exception e) {
            //失败处理
            Logger.d("--Abcc--", "callGetRuleConfig" + e.toString());
            if (notifyFailure) {
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(7005, "WP_COS: " + e.toString());
                    }
                });
            }
        }
        // Every failure path ends here, reported or not, so callers treat null as "no config".
        return null;
    }


    abstract void doRequest(S request);


    @Override
    public void onSuccess(CosConfig config) {
        //成功就启动请求
        doRequest(requestParam);
    }

    /**
     * Unlike the posted failures in fetchRuleConfig, this one is forwarded on the calling thread.
     */
    @Override
    public void onFail(int errCode, String msg) {
        //失败则回调出去
        callback.onFail(errCode, msg);
    }
}
