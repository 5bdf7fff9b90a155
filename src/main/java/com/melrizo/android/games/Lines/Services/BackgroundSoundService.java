package com.melrizo.android.games.Lines.Services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.melrizo.android.games.Lines.R;

public class BackgroundSoundService extends Service {
	private MediaPlayer mMediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means this service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		// Any failure while creating or starting leaves mMediaPlayer null, so onDestroy skips the
		// stop and the release.
		try {
			mMediaPlayer = MediaPlayer.create(this, R.raw.background);
			// Music repeats until the service is destroyed.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		} catch (Exception e) {
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}

}
