/* Stand-in for the JuHe SDK's pay callback. */
package com.sjjh.callback;

public interface OnPayCallBack {
    void onPaySuccess(String msg);

    void onPayFailed(String errorCode, String errorMsg, String ex);
}
