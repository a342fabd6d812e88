package com.dorrevik.fragment;

/**
 * A page that plays media; the media controller closes it when playback is closed.
 */
public interface MediaFragment {

    void finish();

    /**
     * 关闭播放页面
     */
    default void closeMedia() {
        finish();
    }
}
