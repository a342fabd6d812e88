package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

/**
 * Holds the channel the game runs on. initOneSDKAPI creates it (the channel class built into the
 * game, com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel) and binds it to the activity;
 * the API getters hand it out.
 */
public enum OneSDKManagerAPI {
    INSTANCE;

    private static final String TAG = "OneSDKManagerAPI";
    static final String CHANNEL_CLASS = "com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel";

    private OneSDKChannelBase channel;

    public synchronized void initOneSDKAPI(Activity activity) {
        if (channel == null) {
            try {
                channel = (OneSDKChannelBase) Class.forName(CHANNEL_CLASS).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("OneSDK channel " + CHANNEL_CLASS + " not found", e);
            }
        }
        LogUtil.d(TAG, "initOneSDKAPI: " + channel.getChannelName() + " " + channel.getChannelVersion());
        channel.attach(activity);
    }

    public IOneSDKAPI getOneSDKAPI() {
        return getOneSDKAPI(OneSDKAPIType.BaseAPI);
    }

    public IOneSDKAPI getOneSDKAPI(OneSDKAPIType type) {
        if (channel == null) {
            throw new IllegalStateException("initOneSDKAPI has not run");
        }
        return channel;
    }

    public IOneSDKAPIAdvanced getOneSDKAPIAdvanced() {
        return (IOneSDKAPIAdvanced) getOneSDKAPI(OneSDKAPIType.AdvancedAPI);
    }
}
