package com.dorrevik.fragment;

/**
 * The page hosting a floating media layout; the layout closes it from its close button.
 */
public interface HostFragment extends MediaFragment {

    /**
     * 关闭宿主页面
     */
    default void close() {
        finish();
    }
}
