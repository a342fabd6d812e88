/*
 * Sends every request as a POST through one shared HttpHelper to a replaceable executor. If no
 * executor has been set, the first submit creates a DefaultHttpExecutor and keeps it.
 * setHttpExecutor can replace it at any later time.
 */
package com.dorrevik.graphicsver.util;

import com.dorrevik.graphicsver.net.DefaultHttpExecutor;
import com.dorrevik.graphicsver.net.IHttpCallback;
import com.dorrevik.graphicsver.net.IHttpExecutor;

import java.util.Map;

public class HttpHelper {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and exactly once under the JVM's class-initialization lock.
     */
    private static class Holder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return Holder.INSTANCE;
    }

    private IHttpExecutor executor;

    /**
     * Every request is sent as POST, and params, headers and callback go to the executor
     * unchanged.
     */
    public void submit(String url, Map<String, String> params, Map<String, String> headers, IHttpCallback callback){
        getHttpExecutor().performRequest(IHttpExecutor.POST, url, params, headers, callback);

    }
    public void setHttpExecutor(IHttpExecutor executor){
        this.executor = executor;
    }

    private IHttpExecutor getHttpExecutor(){
        if(executor == null){
            executor = new DefaultHttpExecutor();
        }
        return executor;
    }

}
