package com.sdk.mxsdk;

import com.sdk.mxsdk.bean.MXProgressInfo;

/** A download's progress, then its end (MXCallBack). */
public interface MXDownloadCallback extends MXCallBack {
    void onProgress(MXProgressInfo progressInfo);
}
