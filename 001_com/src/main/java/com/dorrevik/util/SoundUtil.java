/*
 * Plays one sound at a time through a single static MediaPlayer, from an asset or a file path, and
 * records the path being played so callers can ask isPlaying(path). Every play call first stops
 * and releases any current player. playingPath is cleared on completion, on stop and when loading
 * fails.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundUtil {
    public static MediaPlayer player;
    public static String playingPath;

    /**
     * 播放assets里面的声音文件
     */
    public static void playSoundFromAssets(Context context, String path, final OnCompletionListener listener) {
        // Releases any sound already playing so only one player exists at a time.
        stopSound();
        player = new MediaPlayer();

        playingPath = path;
        try {
            // openFd only works for assets stored uncompressed; otherwise it throws an IOException
            // and the catch below releases the player.
            AssetFileDescriptor afd = context.getResources().getAssets().openFd(path);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has taken it.
            afd.close();
            // prepare is synchronous and blocks the calling thread until the sound is ready.
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing the path on completion makes isPlaying report false for a sound
                    // that has finished.
                    playingPath = null;
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the player is released and both fields are reset, so isPlaying and
            // stopSound see nothing playing.
            player.release();
            player = null;//播放失败置空
            playingPath = null;
        }
    }

    /**
     * 播放指定路径的声音文件
     */
    public static void playSoundFromFile(Context context, String path, final OnCompletionListener listener) {
        stopSound();
        player = new MediaPlayer();
        playingPath = path;
        try {
            // Unlike the asset variant, this loads straight from a file path; an unreadable path
            // ends in the same cleanup.
            player.setDataSource(path);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    playingPath = null;
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;//播放失败置空
            playingPath = null;
        }
    }

    /**
     * 停止播放声音
     */
    public static void stopSound() {
        // Safe to call when nothing is playing; it then does nothing and leaves playingPath as it
        // is.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playingPath = null;
        }
    }

    /**
     * 判断播放的路径是否与正在播放声音文件路径相同
     */
    public static boolean isPlaying(String path) {
        // True only when a sound is active and its path string equals the argument exactly.
        if (playingPath != null) {
            return playingPath.equals(path);
        }
        return false;

    }

    public interface OnCompletionListener {
        void onCompletion();
    }

}
