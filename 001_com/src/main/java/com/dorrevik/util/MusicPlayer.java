/*
 * Plays one audio URL at a time through a single static MediaPlayer; currentPath records that URL
 * for isPlayingPath and is cleared on stop, completion or a failed load.
 */
package com.dorrevik.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicPlayer {
	public static MediaPlayer player;
	public static String currentPath;
	/**
	 * Releases the previous player before creating a new one; prepare() blocks until the source is
	 * ready, and an IOException releases and nulls the player.
	 */
	public static void play(Context context, String url, final OnCompleteListener listener) {
		stop();
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		currentPath = url;
		try {
			player.setDataSource(url);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					currentPath = null;
					if (listener != null) {
						listener.onComplete();
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			player = null;
			currentPath = null;
		}
	}
	
	public static void stop() {
		if (player != null) {
			player.stop();
			currentPath = null;
		}
	}
	
	public static boolean isPlayingPath(String url) {
		if (currentPath != null) {
			return currentPath.equals(url);
		}
		return false;
	}
	public interface OnCompleteListener {
		void onComplete();
	}
}
