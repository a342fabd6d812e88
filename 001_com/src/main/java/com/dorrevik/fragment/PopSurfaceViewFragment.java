/*
 * Shows a full-screen dialog fragment that plays one video item inside a 16:9 surface-view layout.
 * openPopSurfaceView records a static start time, puts the item into an arguments bundle and asks
 * BaseFragment.show to display this class. onCreateView then builds a RelativeLayout holding a
 * PopFullScreenSurfaceViewLayout and gives it a fixed size and position. onActivityCreated
 * initialises the player and onDestroyView stops it, and both rely on the layout field that
 * onCreateView creates.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrevik.data.to.VideoListItemTo;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.util.Util;
import com.dorrevik.widget.media.PopFullScreenSurfaceViewLayout;

/**
 * 消息弹窗-视频播放界面
 */
public class PopSurfaceViewFragment extends BaseFragment {

    /**
     * The layout id comes from the class hash code and the container id is one higher, so the two
     * ids always differ.
     */
    private static final int VIDEO_LAYOUT_ID = PopSurfaceViewFragment.class
            .hashCode();
    private static final int VIDEO_CONTAINER_ID = VIDEO_LAYOUT_ID + 1;
    private static final String VIDEO_BEAN = "bean";
    private PopFullScreenSurfaceViewLayout popFullScreenVideoLayout;
    /**
     * Wall-clock milliseconds of the latest open. The field is static, so the latest call from any
     * instance overwrites it.
     */
    public static long startTime;

    public PopSurfaceViewFragment(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * 打开弹窗-视频播放界面
     */
    public void openPopSurfaceView(Activity activity, VideoListItemTo bean) {
        startTime = System.currentTimeMillis();
        Bundle requestData = new Bundle();
        requestData.putParcelable(VIDEO_BEAN, bean);
        PopSurfaceViewFragment popVideoViewFragment = new
                PopSurfaceViewFragment(new
                SupportV4DialogFragment());
        show(activity, PopSurfaceViewFragment.class, requestData, null);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = container;
        if (contentView == null) {
            RelativeLayout videoContainer = new RelativeLayout
                    (getActivity());
            videoContainer.setId(VIDEO_CONTAINER_ID);
            videoContainer.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                            .LayoutParams
                            .MATCH_PARENT));
            // The item was stored under VIDEO_BEAN by openPopSurfaceView; the video layout
            // receives it together with this fragment.
            VideoListItemTo bean = getArguments().getParcelable
                    (VIDEO_BEAN);
            popFullScreenVideoLayout = new PopFullScreenSurfaceViewLayout
                    (getActivity(), bean, this);
            popFullScreenVideoLayout.setId(VIDEO_LAYOUT_ID);
            videoContainer.addView(popFullScreenVideoLayout);
            contentView = videoContainer;
        }
        //设置视频宽高比例为16:9
        int width = 0;
        // The width is 328 dp in landscape and 288 dp otherwise, converted to pixels by
        // Util.dip2px.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = Util.dip2px(getActivity(), 328);
        } else {
            width = Util.dip2px(getContext(), 288);
        }
        // Integer division gives the 16:9 height: if the width is 576 px, the height is 576 * 9 /
        // 16 = 324 px.
        int height = width * 9 / 16;
        // The top margin below centres the video vertically on the real screen height, for example
        // (1920 - 324) / 2 = 798 px. The left margin is a fixed 56 dp rather than a centred value.
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(width, height);

        //设置视频为屏幕中心
        layoutParams.topMargin = (Util.getRealScreenSize
                (getActivity()).y - height) / 2;
        layoutParams.leftMargin = Util.dip2px(getActivity(), 56);
        popFullScreenVideoLayout.setLayoutParams(layoutParams);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments there is no item to play, so the fragment closes instead of starting
        // the player.
        if (getArguments() != null) {//加载视频
            popFullScreenVideoLayout.initPlayer();
        } else {
            finish();
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping playback here keeps the video from running on after its view has been torn
        // down.
        popFullScreenVideoLayout.stopPlay();
    }

    @Override
    public void finish() {
        super.finish();
    }

}
