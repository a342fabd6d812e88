package com.sdk.mxsdk.im.core;

/** Progress of an IM core file transfer. */
public interface MXHttpProgress {
    void onProgress(String cmd, int seq, int code, String result, int done, int total, Object userData);
}
