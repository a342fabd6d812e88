package com.wellevia.cos.api;

import com.wellevia.cos.antispam.CheckConfigResult;
import com.wellevia.cos.config.CosConfig;

/**
 * 内部接口定义
 */
public interface InnerInterface {

    /**
     * 获取临时密钥的内容
     */
    interface TmpSrtCallback {
        /**
         * 成功
         *
         * @param config 临时密钥数据
         */
        void onSuccess(CosConfig config);

        /**
         * 失败
         *
         * @param errCode int 错误码
         * @param msg     String 错误信息
         */
        void onFail(int errCode, String msg);
    }

    /**
     * 检验业务功能的内容
     */
    interface CheckConfigCallBack {
        /**
         * 成功
         */
        void onSuccess(CheckConfigResult result);

        /**
         * 失败
         *
         * @param errCode int 错误码
         * @param msg     String 错误信息
         */
        void onFail(int errCode, String msg);
    }

}
