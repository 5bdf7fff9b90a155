/*
 * Holds one shared SoundPool of up to four concurrent streams, with maps from the caller's index
 * to a loaded sample id and to its latest stream id. initSounds must come before every other call,
 * and after cleanup sets the pool to null, initSounds is needed again.
 */
package com.melrizo.android.games.Lines.Sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	// stream ids returned by play(), needed to stop a playing sound
	private static HashMap<Integer, Integer> mStreamMap;
	private static Context mContext;

	private SoundManager() {
	}

	public static void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mStreamMap = new HashMap<Integer, Integer>();
	}

	public static void addSound(int Index, int SoundID) {
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	public static void playSound(int index, boolean looping) {
		// A loop value of -1 repeats until stopped and 0 plays once; replaying an index overwrites
		// its stream id, so stopSound reaches only the newest stream.
		int streamId = mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, looping ? -1 : 0, 1f);
		mStreamMap.put(index, streamId);
	}

	public static void stopSound(int index) {
		// A sound that was never played has no stream to stop.
		Integer streamId = mStreamMap.get(index);
		if (streamId != null)
			mSoundPool.stop(streamId);
	}

	public static void cleanup() {
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mStreamMap.clear();
	}
}
