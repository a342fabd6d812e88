/* Stand-in for the JuHe SDK's init callback (the aggregation SDK is not served anywhere). */
package com.sjjh.callback;

import org.json.JSONObject;

public interface OnInitCallBack {
    void onInitSuccess(JSONObject config);

    void onInitFailed(String errorCode, String msg, String ex);
}
