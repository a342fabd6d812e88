/* Stand-in for the AppLog analytics SDK's configuration. */
package com.bytedance.applog;

/**
 * Stores only app ID and channel.
 */
public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }
}
