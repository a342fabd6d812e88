/*
 * An immutable pair of network mode and locale mode that a channel builds with Builder and returns
 * from initOneSDKDevEnv. onesdkInit applies the pair to DownloadParams and OneSDKLocalConfig.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;

/** The network and locale a channel runs the OneSDK in. */
public final class OneSDKDevConfig {
    private final DownloadParams.NetMode netMode;
    private final OneSDKLocalConfig.LocaleMode localeMode;

    private OneSDKDevConfig(Builder builder) {
        this.netMode = builder.netMode;
        this.localeMode = builder.localeMode;
    }

    public DownloadParams.NetMode getNetMode() {
        return netMode;
    }

    public OneSDKLocalConfig.LocaleMode getLocaleMode() {
        return localeMode;
    }

    public static final class Builder {
        private final DownloadParams.NetMode netMode;
        /**
         * Stays MAINLAND unless localeMode is called.
         */
        private OneSDKLocalConfig.LocaleMode localeMode = OneSDKLocalConfig.LocaleMode.MAINLAND;

        /**
         * The net mode is required up front and cannot be changed afterwards; only the locale has
         * a setter.
         */
        public Builder(DownloadParams.NetMode netMode) {
            this.netMode = netMode;
        }

        public Builder localeMode(OneSDKLocalConfig.LocaleMode localeMode) {
            // Returns the builder so calls chain. Passing null stores null, which setLocaleMode
            // treats like MAINLAND.
            this.localeMode = localeMode;
            return this;
        }

        public OneSDKDevConfig build() {
            return new OneSDKDevConfig(this);
        }
    }
}
