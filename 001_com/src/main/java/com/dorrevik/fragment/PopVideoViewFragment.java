/*
 * Shows a dimmed, full-screen dialog fragment that plays one video item in a 16:9 video-view
 * layout and closes when tapped. openPopVideoView records a static start time, puts the item into
 * the arguments and asks BaseFragment.show to display this class. onCreateView builds the
 * container and the video layout, sizes it, and installs a click handler. That handler stores the
 * playback position for the item's id in shared preferences, stops the play-count countdown and
 * finishes. onActivityCreated starts playback through the same layout field.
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
import com.dorrevik.widget.media.PopFullScreenVideoViewLayout;

/**
 * 消息弹窗-视频播放界面
 */
public class PopVideoViewFragment extends BaseFragment {

    /**
     * The layout id comes from the class hash code and the container id is one higher, so the two
     * ids always differ.
     */
    private static final int VIDEO_LAYOUT_ID = PopVideoViewFragment.class
            .hashCode();
    private static final int VIDEO_CONTAINER_ID = VIDEO_LAYOUT_ID + 1;
    private static final String VIDEO_BEAN = "bean";
    private PopFullScreenVideoViewLayout popFullScreenVideoLayout;
    /**
     * Wall-clock milliseconds of the latest open. The field is static, so the latest call from any
     * instance overwrites it.
     */
    public static long startTime;

    public PopVideoViewFragment(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * 打开弹窗-视频播放界面
     */
    public void openPopVideoView(Activity activity,final VideoListItemTo bean) {
        startTime = System.currentTimeMillis();
        Bundle requestData = new Bundle();
        requestData.putParcelable(VIDEO_BEAN, bean);
        PopVideoViewFragment popVideoViewFragment = new
                PopVideoViewFragment(new
                SupportV4DialogFragment());
        show(activity, PopVideoViewFragment.class, requestData, null);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The item is read before the container check and kept final, because the click handler
        // below uses its id as the preference key.
        final VideoListItemTo bean = getArguments().getParcelable
                (VIDEO_BEAN);
        View contentView = container;
        if (contentView == null) {
            RelativeLayout videoContainer = new RelativeLayout
                    (getActivity());
            videoContainer.setId(VIDEO_CONTAINER_ID);
            videoContainer.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                            .LayoutParams
                            .MATCH_PARENT));
            popFullScreenVideoLayout = new PopFullScreenVideoViewLayout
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
        // The top margin below centres the video vertically, for example (1920 - 324) / 2 = 798 px
        // on a 1920 px screen. The left margin is a fixed 56 dp.
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(width, height);

        //设置视频为屏幕中心
        layoutParams.topMargin = (Util.getRealScreenSize
                (getActivity()).y - height) / 2;
        layoutParams.leftMargin = Util.dip2px(getActivity(), 56);
        popFullScreenVideoLayout.setLayoutParams(layoutParams);
        // The whole container listens for taps, so touching anywhere in the popup saves progress
        // and closes it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is saved under the item id as a string. It is 0 when isPlayEnd is
                // set, so the next play starts over; otherwise it is the video view's current
                // position. Nothing is saved when the video view or the item is null.
                int sharedCurrentPosition = 0;
                if (popFullScreenVideoLayout.videoView != null) {
                    if (bean != null) {
                        if (popFullScreenVideoLayout.isPlayEnd) {//重置进度为0
                            Util.sharedPreferencesSave(String.valueOf(bean.getId()), sharedCurrentPosition, getActivity());
                        } else {
                            //保存播放的进度
                            sharedCurrentPosition = popFullScreenVideoLayout.videoView.getCurrentPosition();
                            Util.sharedPreferencesSave(String.valueOf(bean.getId()), sharedCurrentPosition, getActivity());
                        }
                    }
                }
                // The countdown is stopped before finishing, whether or not a position was saved.
                popFullScreenVideoLayout.stopStatisticsPlayCountDown();
                finish();
            }
        });
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments there is no item to play, so the fragment closes instead of starting
        // playback.
        if (getArguments() != null) {//加载视频
            popFullScreenVideoLayout.play();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        // The dim level handed to BaseFragment for the area behind the popup.
        return 0.4f;
    }

}
