/*
 * Immutable parameters for one download request, assembled through the nested Builder. The builder
 * requires the cos path and unique file name, and its optional setters chain because each returns
 * the builder. build() copies every builder value into a new object, whose getters expose the cut
 * rule, uid and bucket ACL alongside the fields it inherits.
 */
package com.wellevia.cos.api.request;

import android.text.TextUtils;

import com.wellevia.cos.config.RuleConfig;

/**
 * @Describe 下载文件的request描述
 */
public class DownloadRequestParam extends BaseRequestParam {

    private String cutRule;
    private String uid;
    private int bucketAcl;

    private DownloadRequestParam(Builder builder) {
        this.cosPath = builder.cosPath;
        this.businessFolder = builder.businessFolder;
        // An apiType set to null or empty through setApiType falls back to "0" here. The other
        // values are copied exactly as given, so setBusinessFolder(null) yields a null business
        // folder.
        this.apiType = TextUtils.isEmpty(builder.apiType) ? "0" : builder.apiType;
        this.uniFileName = builder.uniFileName;
        this.cutRule = builder.cutRule;
        this.ruleConfig = builder.ruleConfig;
        this.uid = builder.uid;
        this.bucketAcl = builder.bucketAcl;
    }

    public int getBucketAcl() {
        return bucketAcl;
    }

    public String getCutRule() {
        return cutRule;
    }

    public String getUid() {
        return uid;
    }

    /**
     * @Describe builder
     */
    public final static class Builder {

        private String cosPath;   //cos服务器的路径
        private String businessFolder = "0";   //业务类型，记录成文件夹（区分不同的保存文件地址）
        private String apiType = "0";   //访问的类型
        private String uniFileName;
        private String cutRule;  //裁剪规则；
        private RuleConfig ruleConfig;  //规则下载配置
        private String uid; //用来区分不用用户时使用
        /**
         * Stays 0 unless setBucketAcl is called.
         */
        private int bucketAcl;

        /**
         * Only these two values are required, and neither is checked for null or empty.
         */
        public Builder(String cosPath, String uniFileName) {
            this.cosPath = cosPath;
            this.uniFileName = uniFileName;
        }

        public final DownloadRequestParam build() {
            return new DownloadRequestParam(this);
        }

        public final Builder setApiType(String val) {
            apiType = val;
            return this;
        }

        public final Builder setBucketAcl(int bucketAcl) {
            this.bucketAcl = bucketAcl;
            return this;
        }

        public final Builder setBusinessFolder(String val) {
            businessFolder = val;
            return this;
        }

        public final Builder setCutRule(String val) {
            cutRule = val;
            return this;
        }

        public final Builder setRuleConfig(RuleConfig ruleConfig) {
            this.ruleConfig = ruleConfig;
            return this;
        }

        public final Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }
    }
}
