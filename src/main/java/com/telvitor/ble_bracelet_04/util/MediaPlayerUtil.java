package com.telvitor.ble_bracelet_04.util;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerUtil {
	private static MediaPlayer mMediaPlayer;

	/**
	 * Plays a raw sound in a loop until stop() is called. A sound still playing is replaced.
	 */
	public static void play(Context context, int rawResId) {
		// Releasing first means at most one player is held.
		releaseMediaPlayer();
		// create() returns null when the sound cannot be opened.
		mMediaPlayer = MediaPlayer.create(context, rawResId);
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
	}

	public static void stop() {
		// A stopped player cannot start again without preparing; play() always creates a new one
		// instead.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	public static void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
