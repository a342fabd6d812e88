/*
 * Gives one shared entry point for requests. The holder class creates the single instance on the
 * first getInstance call. submit sends each call as POST through the executor set by
 * setHttpExecutor, or through a DefaultHttpExecutor created on first use.
 */
package com.dorrevik.device.oaid;

import java.util.Map;

/**
 * Http 执行加载
 */
class HttpHelper {
    private IHttpExecutor executor;

    private static class Holder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void submit(String url, Map<String, String> headers, Map<String, String> params, IHttpCallback callback) {
        IHttpExecutor executor = this.getHttpExecutor();
        executor.performRequest(IHttpExecutor.POST, url, headers, params, callback);
    }

    public void setHttpExecutor(IHttpExecutor executor) {
        this.executor = executor;
    }

    private IHttpExecutor getHttpExecutor() {
        if (executor == null) {
            executor = new DefaultHttpExecutor();
        }
        return executor;
    }
}
