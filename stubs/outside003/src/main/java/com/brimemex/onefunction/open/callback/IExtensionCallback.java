// Stand-in for the OneFunction SDK's extension callbacks (com.brimemex.onefunction).
package com.brimemex.onefunction.open.callback;

public interface IExtensionCallback {
    interface IScanLoginCallback {
        void iScanLoginCallback(boolean isSuccess);
    }
}
