// Stand-in for the OneFunction SDK's extension settings (com.brimemex.onefunction), written from 003's callers.
package com.brimemex.onefunction.open.config;

public final class FunExtensionConfig {
    private FunExtensionConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public FunExtensionConfig build() {
            return new FunExtensionConfig();
        }
    }
}
