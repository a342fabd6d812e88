/*
 * Owns a MediaPlayer whose picture goes to a SurfaceView filling a black layout. surfaceReady and
 * the surface callbacks attach or detach the display, whichever of player creation and surface
 * creation happens first. initPlayer releases any earlier player, creates a new one and prepares
 * it asynchronously. onPrepared marks the player prepared, seeks to the position stored under the
 * item's id in shared preferences, and starts it. stopPlay writes the position back and releases
 * the player. A tap pauses or resumes only once the player is prepared.
 */
package com.dorrevik.widget.media;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrevik.data.to.VideoListItemTo;
import com.dorrevik.fragment.PopSurfaceViewFragment;
import com.dorrevik.util.Util;

/**
 * Pop-up player of a video list item drawn on a SurfaceView by a MediaPlayer. It resumes from
 * the progress saved under the item's id and saves it again when stopped (0 once played to the
 * end). A tap pauses or resumes.
 */
public class PopFullScreenSurfaceViewLayout extends RelativeLayout implements SurfaceHolder.Callback {

    private static final String TAG = "PopSurfaceViewLayout";

    private final Activity activity;
    private final VideoListItemTo bean;
    private final PopSurfaceViewFragment fragment;
    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    /**
     * Tracks whether the surface currently exists. Only the surface callbacks change it.
     */
    private boolean surfaceReady = false;
    /**
     * MediaPlayer rejects start, pause and position queries before preparation, so this flag
     * guards tapping and saving.
     */
    private boolean prepared = false;
    private boolean isPlayEnd = false;

    public PopFullScreenSurfaceViewLayout(Activity activity, VideoListItemTo bean, PopSurfaceViewFragment fragment) {
        super(activity);
        this.activity = activity;
        this.bean = bean;
        this.fragment = fragment;
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(surfaceView, params);
        surfaceView.getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
    }

    /**
     * Prepares the player on the item's url; playback starts once it is prepared.
     */
    public void initPlayer() {
        if (bean == null || TextUtils.isEmpty(bean.getUrl())) {
            return;
        }
        // Releasing first means a repeated initPlayer call does not leave the earlier player
        // running.
        release();
        isPlayEnd = false;
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The key is the item id as a string, and the default 0 means start from the
                // beginning.
                int saved = Util.getFromSharedPreferences(String.valueOf(bean.getId()), activity, 0);
                if (saved > 0) {
                    mp.seekTo(saved);
                }
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion only sets the flag. stopPlay then saves 0, so the next opening starts
                // from the beginning.
                isPlayEnd = true;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "play error " + what + "/" + extra);
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion and isPlayEnd stays false.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(bean.getUrl());
            // If the surface is not there yet, surfaceCreated attaches the display later.
            if (surfaceReady) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failed setup is only logged. prepared stays false, so taps and the progress save
            // do nothing, while release still runs.
            Log.w(TAG, "cannot play " + bean.getUrl(), e);
        }
    }

    private void togglePause() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    /**
     * Saves the progress of a prepared player and releases the player.
     */
    public void stopPlay() {
        // A player that was never prepared saves nothing, which leaves any earlier saved progress
        // in place.
        if (mediaPlayer != null && bean != null && prepared) {
            int position = 0;
            // Stopping at 42000 ms saves 42000. Stopping after playback reached the end saves 0.
            if (prepared && !isPlayEnd) {
                position = mediaPlayer.getCurrentPosition();
            }
            Util.sharedPreferencesSave(String.valueOf(bean.getId()), position, activity);
        }
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in states such as idle. The exception is
                // caught so release always runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not prepared yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset even when there was no player, so a later tap or stopPlay does not act on a
        // released one.
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            // The surface is gone, so output is detached. The player keeps its state and gets the
            // new holder in surfaceCreated.
            mediaPlayer.setDisplay(null);
        }
    }
}
