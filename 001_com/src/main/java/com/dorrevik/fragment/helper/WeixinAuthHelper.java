/*
 * Runs WeChat OAuth for login or binding. The constructor builds the WeChat API client from the
 * app's stored WeChat app ID. login and bind both store the callback and send the same SendAuth
 * request, and onResp reports either the auth code or the error text; destroy unregisters the
 * handler.
 */
package com.dorrevik.fragment.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.base.ISdkWxHandler;
import com.dorrevik.data.to.MaiLiangAppSettingInfo;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.Util;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends WeChat auth requests and receives their responses through the handler registered with
 * Dorrevik.
 */
public class WeixinAuthHelper implements ISdkWxHandler {

    private Activity activity;
    private IWXAPI wxApi;
    /**
     * Only the latest callback is kept, so starting a second request before the first response
     * arrives sends that response to the new callback.
     */
    private WeiXinAuthCallback callback;

    public interface WeiXinAuthCallback {
        /**
         * 授权结果
         * @param result: 0 成功(data为code), 1 失败
         * @param data 成功时为code，失败时为错误信息
         */
        void onAutResult(int result, String data);
    }

    public WeixinAuthHelper(Activity activity) {
        this.activity = activity;
        // Null settings or an empty WeChat app ID fall back to a fixed literal ID in the next
        // step.
        MaiLiangAppSettingInfo info = Util.getMaiLiangAppSettingInfo(activity);
        String appId = "";
        if(info != null) {
            appId = info.getWxAppId();
        }
        wxApi = WXAPIFactory.createWXAPI(activity, TextUtils.isEmpty(appId) ? "YOUR_WX_APP_ID" : appId);
        // The constructor registers this handler. destroy must be called, or the instance stays
        // registered with Dorrevik.
        Dorrevik.getInstance().registerWxHandler(this);
    }

    public void destroy() {
        Dorrevik.getInstance().unregisterWxHandler(this);
    }

    public void login(WeiXinAuthCallback callback) {
        this.callback = callback;
        sendAuth();
    }

    public void bind(WeiXinAuthCallback callback) {
        this.callback = callback;
        sendAuth();
    }

    private void sendAuth() {
        // Without WeChat installed, only a toast is shown and the callback is not invoked.
        if(!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "mlsdk_wechat_login";
        wxApi.sendReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses to other request types are ignored, because only SendAuth responses carry an
        // auth code.
        if(!(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (callback != null) {
            // Result 0 carries the auth code and result 1 the error string; every non-OK error
            // code, including cancel and denial, takes the failure branch.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onAutResult(0, ((SendAuth.Resp)resp).code);
            } else {
                callback.onAutResult(1, resp.errStr);
            }
        }
    }

    @Override
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Passes incoming WeChat intents to the API client, which dispatches them to the given
        // handler.
        wxApi.handleIntent(intent, handler);
    }

}
