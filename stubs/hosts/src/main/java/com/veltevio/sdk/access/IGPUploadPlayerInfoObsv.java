/* Stand-in for the veltevio host SDK that calls the DangLe channel bridge (the host is not part of this program). */
package com.veltevio.sdk.access;

/** Receives the host's result code for one call (0 is success). */
public interface IGPUploadPlayerInfoObsv {
    void onUploadFinish(int resultCode);
}
