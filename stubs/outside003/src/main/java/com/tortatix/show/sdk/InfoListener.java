// Stand-in for the LiveShow SDK (com.tortatix.show.sdk): its notification codes and listener.
package com.tortatix.show.sdk;

public interface InfoListener {
    int INFO_PLAY_START = 1;
    int INFO_PLAY_PAUSE = 2;
    int INFO_PLAY_RESUME = 3;
    int INFO_PLAY_STOP = 4;
    int INFO_CHAT_RECEIVED = 5;
    int INFO_ERROR = 99;

    void onInfo(int code, Object... objects);
}
