package com.tortatix.vipimsdk.net;

/** One prepared HTTP call; its answer arrives on the main thread. */
public interface Call2 {
    void enqueue(ResponseCallback callback);
}
