/*
 * Every request goes through the one shared instance. submit always passes POST and hands the rest
 * to whichever executor is current at call time. The default executor is created only on the first
 * request that finds none set.
 */
package com.dorrevik.antiaddiction.util;

import com.dorrevik.antiaddiction.net.DefaultHttpExecutor;
import com.dorrevik.antiaddiction.net.IHttpCallback;
import com.dorrevik.antiaddiction.net.IHttpExecutor;

import java.util.Map;

/**
 * Sends every anti-addiction request as a POST through the game's executor
 * (AntiAddictionSdk.setHttpExecutor) or, when none is set, a DefaultHttpExecutor.
 */
public class HttpHelper {
    private IHttpExecutor executor;

    /**
     * The holder class is loaded, and the instance created, on the first getInstance call; JVM
     * class initialisation makes that creation happen once.
     */
    private static class Holder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void submit(String url, Map<String, String> headers, Map<String, String> params, IHttpCallback callback) {
        getHttpExecutor().performRequest(IHttpExecutor.POST, url, headers, params, callback);
    }

    /**
     * A new executor replaces the current one, including a default already made, and is used from
     * the next submit on; requests already started are not affected.
     */
    public void setHttpExecutor(IHttpExecutor executor) {
        this.executor = executor;
    }

    /**
     * Synchronized, so requests racing on the first call create a single default executor.
     */
    private synchronized IHttpExecutor getHttpExecutor() {
        if (executor == null) {
            executor = new DefaultHttpExecutor();
        }
        return executor;
    }
}
