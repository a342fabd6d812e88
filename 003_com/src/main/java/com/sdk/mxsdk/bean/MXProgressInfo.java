/*
 * An immutable pair of done and total amounts for a transfer, passed to
 * MXDownloadCallback.onProgress as the transfer advances.
 */
package com.sdk.mxsdk.bean;

/** How much of a transfer is done. */
public class MXProgressInfo {
    private final int current;
    private final int total;

    public MXProgressInfo(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
