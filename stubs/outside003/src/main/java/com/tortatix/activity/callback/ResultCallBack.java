// Stand-in for the activity web SDK (com.tortatix.activity): the answer to a page's request.
package com.tortatix.activity.callback;

public interface ResultCallBack {
    void onResult(String result);
}
