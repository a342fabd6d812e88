/*
 * Shows a list item's video full screen in a dialog and hands the exit back to whoever registered
 * the static exit listener. openVideoFullScreen records startTime and packs the list position,
 * playback position, duration and item into the arguments. onCreateView builds a RelativeLayout
 * holding a FullScreenVideoLayout sized to the screen, and onActivityCreated resumes the player at
 * the passed position. Playback stops when the view is destroyed, and the listener is dropped on
 * destroy unless the activity is only changing configuration.
 */
package com.dorrevik.fragment;

import android.app.Activity;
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
import com.dorrevik.widget.media.FullScreenVideoLayout;

public class FullScreenVideoFragment extends BaseFragment {

    public static final String VIDEO_POSITION = "position";
    public static final String VIDEO_BEAN = "bean";
    public static final String VIDEO_CURRENT_POSITION = "current_position";
    public static final String VIDEO_DURATION = "duration";

    private static final int VIDEO_LAYOUT_ID = FullScreenVideoFragment.class.hashCode();
    private static final int VIDEO_CONTAINER_ID = VIDEO_LAYOUT_ID + 1;
    private FullScreenVideoLayout fullScreenVideoLayout;

    /**
     * Wall-clock milliseconds recorded by openVideoFullScreen; being static, it holds the time of
     * the latest open across all instances.
     */
    public static long startTime;
    public static long loadEndTime;

    /**
     * Static, so whichever instance set it last receives the exit of every full-screen instance.
     * It stays referenced until replaced or until the full-screen fragment is destroyed.
     */
    private static ExitFullScreenListener exitFullScreenListener;

    /**
     * Replaces any listener registered earlier; only one is held at a time.
     */
    public void setExitFullScreen(ExitFullScreenListener listener) {
        FullScreenVideoFragment.exitFullScreenListener = listener;
    }

    public interface ExitFullScreenListener {
        void exit(int position, int currentTime, VideoListItemTo to);
    }


    public FullScreenVideoFragment(IDialogFragmentContainer fragmentContainer) {
        super(fragmentContainer);
    }

    public void openVideoFullScreen(Activity context, int position, int currentTime, int duration, VideoListItemTo to) {
        startTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putInt(VIDEO_POSITION, position);
        // Playback position and duration are stored as ints and read back in onActivityCreated to
        // resume the player.
        bundle.putInt(VIDEO_CURRENT_POSITION, currentTime);
        bundle.putInt(VIDEO_DURATION, duration);
        bundle.putParcelable(VIDEO_BEAN, to);
        new FullScreenVideoFragment(new SupportV4DialogFragment());
        show(context, FullScreenVideoFragment.class, bundle, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is created only when no parent container is supplied, and it receives the
        // list position and item from the arguments.
        if (container == null) {
            container = new RelativeLayout(getActivity());
            container.setId(VIDEO_CONTAINER_ID);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Bundle args = getArguments();
            int position = args.getInt(VIDEO_POSITION);
            VideoListItemTo to = args.getParcelable(VIDEO_BEAN);
            fullScreenVideoLayout = new FullScreenVideoLayout(getActivity(), this, position, to);
            fullScreenVideoLayout.setId(VIDEO_LAYOUT_ID);
            container.addView(fullScreenVideoLayout);
        }

        // The params fill the whole screen from the top-left corner and are applied again on every
        // onCreateView.
        int width = Util.getScreenWidth(getActivity());
        int height = Util.getScreenHeight(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = 0;
        params.leftMargin = 0;
        fullScreenVideoLayout.updateLayoutParam(params);

        // Forwards the layout's request to leave full screen to the static listener; with none
        // registered, the request is dropped.
        fullScreenVideoLayout.setClickToFullScreenListener(new FullScreenVideoLayout.ClickToFullScreenListener() {
            @Override
            public void toExitFullScreen(int position, int currentTime, VideoListItemTo to) {
                if (exitFullScreenListener != null) {
                    exitFullScreenListener.exit(position, currentTime, to);
                }
            }
        });
        return container;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            VideoListItemTo to = args.getParcelable(VIDEO_BEAN);
            // Resumes at the passed playback position with the passed duration, so playback
            // continues from where the caller left off.
            fullScreenVideoLayout.initPlayer(to, args.getInt(VIDEO_CURRENT_POSITION), args.getInt(VIDEO_DURATION));
        } else {
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback once the view goes away, after the base class has torn the view down.
        fullScreenVideoLayout.stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A configuration change keeps the listener for the recreated fragment. A real destroy, or
        // having no activity attached, clears it so it no longer holds its owner.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            exitFullScreenListener = null;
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

}
