// Stand-in for the OneFunction SDK's settings (com.brimemex.onefunction), written from 003's callers.
package com.brimemex.onefunction.open.config;

public final class FunctionConfig {
    private final int appId;
    private final String appKey;
    private final String appVersion;
    private final int channelId;
    private final FunExtensionConfig extensionConfig;

    private FunctionConfig(Builder b) {
        appId = b.appId;
        appKey = b.appKey;
        appVersion = b.appVersion;
        channelId = b.channelId;
        extensionConfig = b.extensionConfig;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getChannelId() {
        return channelId;
    }

    public FunExtensionConfig getExtensionConfig() {
        return extensionConfig;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int appId;
        private String appKey;
        private String appVersion;
        private int channelId;
        private FunExtensionConfig extensionConfig;

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setExtensionConfig(FunExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
