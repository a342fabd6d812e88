/*
 * Shows a black, full-size VideoView with the platform media controller. play reads the stored
 * progress for the item, seeks there once prepared, and starts a one-second tick on the main
 * thread. Each tick adds to playedSeconds only while the video is playing, so paused or
 * not-yet-started time is not counted. Counting stops through stopStatisticsPlayCountDown,
 * stopPlay or detachment from the window. isPlayEnd is public so callers can read it.
 */
package com.dorrevik.widget.media;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorrevik.data.to.VideoListItemTo;
import com.dorrevik.fragment.PopVideoViewFragment;
import com.dorrevik.util.Util;

/**
 * Pop-up player of a video list item on a VideoView. It resumes from the progress saved under the
 * item's id (PopVideoViewFragment saves it on close) and counts the seconds actually played
 * until stopStatisticsPlayCountDown.
 */
public class PopFullScreenVideoViewLayout extends RelativeLayout {

    public VideoView videoView;
    /** Set when the video played to its end. */
    public boolean isPlayEnd = false;

    private final Activity activity;
    private final VideoListItemTo bean;
    private final PopVideoViewFragment fragment;
    /**
     * Bound to the main looper, so every tick runs on the UI thread, where VideoView.isPlaying is
     * read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Nothing in this class resets it, so it accumulates across repeated play calls.
     */
    private int playedSeconds = 0;
    private boolean counting = false;

    private final Runnable playCountDown = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                playedSeconds++;
            }
            // The tick reposts itself every time, playing or not, so it keeps running until
            // removeCallbacks cancels it.
            handler.postDelayed(this, 1000);
        }
    };

    public PopFullScreenVideoViewLayout(Activity activity, VideoListItemTo bean, PopVideoViewFragment fragment) {
        super(activity);
        this.activity = activity;
        this.bean = bean;
        this.fragment = fragment;
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoView, params);
        MediaController controller = new MediaController(activity);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlayEnd = true;
            }
        });
    }

    /**
     * Plays the item from its saved progress.
     */
    public void play() {
        if (bean == null || TextUtils.isEmpty(bean.getUrl())) {
            return;
        }
        isPlayEnd = false;
        // Read before preparation starts. A stored 0, or no stored value, means playback starts
        // from the beginning.
        final int savedPosition = Util.getFromSharedPreferences(String.valueOf(bean.getId()), activity, 0);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (savedPosition > 0) {
                    videoView.seekTo(savedPosition);
                }
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(bean.getUrl()));
        videoView.requestFocus();
        // Counting starts right after the URI is set, but ticks before start add nothing because
        // isPlaying is still false.
        startStatisticsPlayCountDown();
    }

    private void startStatisticsPlayCountDown() {
        // Without this flag, a second play call would post a second runnable and add 2 per second.
        if (!counting) {
            counting = true;
            handler.postDelayed(playCountDown, 1000);
        }
    }

    public void stopStatisticsPlayCountDown() {
        counting = false;
        // Clearing the flag lets a later play call start counting again.
        handler.removeCallbacks(playCountDown);
    }

    /** Seconds the video was actually playing while counted. */
    public int getPlayedSeconds() {
        return playedSeconds;
    }

    public void stopPlay() {
        stopStatisticsPlayCountDown();
        videoView.stopPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window, so the handler does not keep reposting
        // for it.
        stopStatisticsPlayCountDown();
    }
}
