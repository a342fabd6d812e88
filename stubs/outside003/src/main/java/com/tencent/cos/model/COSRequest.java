// Stand-in for the legacy Tencent COS v4 SDK's request base (com.tencent.cos.model).
package com.tencent.cos.model;

import com.tencent.cos.task.listener.ITaskListener;

public class COSRequest {
    protected String bucket = "";
    protected String cosPath = "";
    protected String sign;
    protected ITaskListener listener;
    volatile boolean cancelled;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setListener(ITaskListener listener) {
        this.listener = listener;
    }

    public ITaskListener getListener() {
        return listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
