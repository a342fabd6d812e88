package com.tortatix.push.base;

import android.content.Context;

/**
 * One push channel (the vendor's push, or the SDK's own). A channel reports its device token, or
 * why it has none, through the TokenListener PushAgent sets.
 */
public abstract class PushClient {
    protected Context context;
    protected String appId;
    private TokenListener tokenListener;

    public interface TokenListener {
        void onToken(int platform, String token);

        void onTokenFailure(int platform, String msg);
    }

    public PushClient(Context context) {
        this.context = context;
    }

    public abstract boolean isAvailable(Context context);

    public abstract void init(Context context, String appId, String secretId);

    public abstract void openPush(PushCallback callback);

    /** A message the channel received for the app. */
    public abstract void onNotifyMessage(String message);

    public void setTokenListener(TokenListener listener) {
        this.tokenListener = listener;
    }

    protected void onTokenReceived(int platform, String token) {
        if (tokenListener != null) tokenListener.onToken(platform, token);
    }

    protected void onFailure(int platform, String msg) {
        if (tokenListener != null) tokenListener.onTokenFailure(platform, msg);
    }
}
