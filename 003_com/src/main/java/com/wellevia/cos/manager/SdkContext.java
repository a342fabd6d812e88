/*
 * Process-wide holder of the app config, upload limits, named rules and uploaders. CosHelper
 * treats a non-null appConfig as initialized and reads uploadLimitConfig when building the request
 * URL. None of the fields or maps are synchronized.
 */
package com.wellevia.cos.manager;

import com.wellevia.cos.antispam.CheckConfigResult;
import com.wellevia.cos.config.AppConfig;
import com.wellevia.cos.config.RuleConfig;
import com.wellevia.cos.config.UploadLimitConfig;

import java.util.HashMap;
import java.util.Map;

public final class SdkContext {
    private static SdkContext instance = new SdkContext();
    public Map<String, CheckConfigResult> uploaderMap = new HashMap<>();
    public AppConfig appConfig;
    private Map<String, RuleConfig> ruleMap = new HashMap<>();
    public UploadLimitConfig uploadLimitConfig;


    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return instance;
    }

    public final RuleConfig getRule(String name) {
        return ruleMap.get(name);
    }

    public final void putRule(String name, RuleConfig rule) {
        ruleMap.put(name, rule);
    }

    /**
     * Returns null when no uploader is registered under owner.
     */
    public final CheckConfigResult getUploader(String owner) {
        return uploaderMap.get(owner);
    }
}
