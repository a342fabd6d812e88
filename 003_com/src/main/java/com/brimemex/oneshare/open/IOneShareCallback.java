package com.brimemex.oneshare.open;

/** The outcome of a share, with the platform id it went to. */
public interface IOneShareCallback {
    void onShareSucceed(int platformId);

    void onShareCancelled(int platformId);

    void onShareFailed(int platformId, String msg);

    void onShareFailedWithCode(int platformId, int code, String msg);

    void handleShareException(Exception e);
}
