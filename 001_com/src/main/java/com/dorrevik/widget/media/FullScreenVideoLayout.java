/*
 * Lays out a black, full-size VideoView with the platform media controller and a white text button
 * in the top-right corner for leaving full screen. A video loads only after initPlayer runs, which
 * clamps the start time, seeks there once the player is prepared, and starts playback. Exiting
 * pauses the video, passes the list position, the time reached and the item to the listener, then
 * finishes the hosting fragment. stopPlay is a separate path that hides the controller and stops
 * playback.
 */
package com.dorrevik.widget.media;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrevik.data.to.VideoListItemTo;
import com.dorrevik.fragment.FullScreenVideoFragment;
import com.dorrevik.util.Util;

/**
 * Full-screen player of a video list item: plays from a given time; its "exit full screen"
 * button hands the item and the time reached back through ClickToFullScreenListener.
 */
public class FullScreenVideoLayout extends RelativeLayout {

    private final Activity activity;
    private final FullScreenVideoFragment fragment;
    /**
     * Index of the item in the caller's list. It is only passed back unchanged on exit.
     */
    private final int position;
    private VideoListItemTo videoTo;
    private final VideoView videoView;
    private final MediaController controller;
    private ClickToFullScreenListener clickToFullScreenListener;
    /**
     * Clamped start point in ms, kept so getCurrentTime can fall back to it before the player
     * reports a position.
     */
    private int startTime = 0;

    public FullScreenVideoLayout(Activity activity, FullScreenVideoFragment fragment, int position, VideoListItemTo to) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.position = position;
        this.videoTo = to;
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(activity);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);
        controller = new MediaController(activity);
        // Anchoring the controller to this layout places it over the full-screen area instead of
        // over the VideoView alone.
        controller.setAnchorView(this);
        videoView.setMediaController(controller);

        TextView exit = new TextView(activity);
        exit.setText("退出全屏");
        exit.setTextColor(Color.WHITE);
        exit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = Util.dip2px(activity, 12);
        exit.setPadding(pad, pad, pad, pad);
        LayoutParams exitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        exitParams.addRule(ALIGN_PARENT_TOP);
        exitParams.addRule(ALIGN_PARENT_RIGHT);
        addView(exit, exitParams);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullScreen();
            }
        });
    }

    public void updateLayoutParam(LayoutParams params) {
        setLayoutParams(params);
    }

    public void setClickToFullScreenListener(ClickToFullScreenListener listener) {
        this.clickToFullScreenListener = listener;
    }

    /**
     * Starts the item's video at currentTime (ms). duration is the length the list already knows,
     * used until the player has its own.
     */
    public void initPlayer(VideoListItemTo to, final int currentTime, int duration) {
        // A null argument keeps the item given to the constructor.
        if (to != null) {
            videoTo = to;
        }
        if (videoTo == null || TextUtils.isEmpty(videoTo.getUrl())) {
            return;
        }
        // Clamps the start into 0..duration. currentTime 90000 with duration 60000 gives 60000,
        // and -5 gives 0. A duration of 0 or less sets no upper bound, so 90000 is kept.
        startTime = Math.max(0, Math.min(currentTime, duration > 0 ? duration : Integer.MAX_VALUE));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting at 0 skips the seek.
                if (startTime > 0) {
                    videoView.seekTo(startTime);
                }
                videoView.start();
            }
        });
        // Setting the URI begins asynchronous preparation, so the prepared listener is registered
        // first.
        videoView.setVideoURI(Uri.parse(videoTo.getUrl()));
        videoView.requestFocus();
    }

    public int getCurrentTime() {
        int current = videoView.getCurrentPosition();
        // Before playback, getCurrentPosition reports 0, so the clamped start is returned instead.
        // Exiting quickly therefore hands back the start time, not 0.
        return current > 0 ? current : startTime;
    }

    private void exitFullScreen() {
        // The position is read before pausing, and the listener receives it before the fragment is
        // finished.
        int current = getCurrentTime();
        videoView.pause();
        if (clickToFullScreenListener != null) {
            clickToFullScreenListener.toExitFullScreen(position, current, videoTo);
        }
        if (fragment != null) {
            fragment.finish();
        }
    }

    public void stopPlay() {
        controller.hide();
        videoView.stopPlayback();
    }

    public interface ClickToFullScreenListener {
        void toExitFullScreen(int position, int currentTime, VideoListItemTo to);
    }
}
