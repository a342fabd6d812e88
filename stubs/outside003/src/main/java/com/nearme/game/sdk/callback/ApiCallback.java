// Stand-in for the OPPO game centre SDK's callback (com.nearme.game.sdk.callback.ApiCallback).
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String msg, int code);
}
