// Stand-in for the LiveShow SDK (com.tortatix.show.sdk): an answer of its service.
package com.tortatix.show.sdk.http;

public interface HttpCallBackListener<T> {
    void success(T result);

    void fail(int code, Throwable tr);
}
