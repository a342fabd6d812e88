// Stand-in for the activity web SDK's settings (com.tortatix.activity), written from 003's callers.
package com.tortatix.activity;

import com.tortatix.activity.dfga.IDfgaInterface;

import java.util.HashMap;
import java.util.Map;

public final class ActivityConfig {
    final Map<String, String> signInfos;
    final ActivitySDK.OnJsActionListener jsActionListener;
    final ActivitySDK.OnWebCloseListener webCloseListener;
    final IDfgaInterface dfga;
    final boolean debug;
    final int width, height, x, y;
    final String[] domains;

    private ActivityConfig(Builder b) {
        signInfos = b.signInfos;
        jsActionListener = b.jsActionListener;
        webCloseListener = b.webCloseListener;
        dfga = b.dfga;
        debug = b.debug;
        width = b.width;
        height = b.height;
        x = b.x;
        y = b.y;
        domains = b.domains;
    }

    public static final class Builder {
        private final Map<String, String> signInfos = new HashMap<>();
        private ActivitySDK.OnJsActionListener jsActionListener;
        private ActivitySDK.OnWebCloseListener webCloseListener;
        private IDfgaInterface dfga;
        private boolean debug;
        private int width = -1, height = -1, x = -1, y = -1;
        private String[] domains;

        public Builder addSignInfo(String key, String value) {
            signInfos.put(key, value);
            return this;
        }

        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener l) {
            jsActionListener = l;
            return this;
        }

        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener l) {
            webCloseListener = l;
            return this;
        }

        public Builder setDfgaImpl(IDfgaInterface impl) {
            dfga = impl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setWebSecurityDomains(String[] domains) {
            this.domains = domains;
            return this;
        }

        public ActivityConfig build() {
            return new ActivityConfig(this);
        }
    }
}
