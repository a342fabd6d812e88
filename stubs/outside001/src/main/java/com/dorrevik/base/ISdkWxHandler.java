/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik.base;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** The host's WeChat entry activity hands WeChat's intents and responses to the registered handler. */
public interface ISdkWxHandler {
    void handleIntent(Intent intent, IWXAPIEventHandler handler);

    void onResp(BaseResp resp);
}
