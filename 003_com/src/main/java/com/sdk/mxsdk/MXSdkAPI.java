/*
 * Lifecycle calls: init with an Android Context, app id, region string and MXConfig, returning a
 * String result through a callback; unInit; and connection listener registration.
 */
package com.sdk.mxsdk;

import android.content.Context;

import com.sdk.mxsdk.bean.MXConfig;

public interface MXSdkAPI extends IProguard {
    void init(Context context, int sdkAppId, String cosRegion, MXConfig config, MXValueCallBack<String> valueCallBack);

    void unInit(MXCallBack callBack);

    void setConnectListener(MXListener.MXConnectListener instance);
}
