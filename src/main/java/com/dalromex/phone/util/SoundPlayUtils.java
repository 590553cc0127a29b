/*
 * Plays sounds through one static SoundPool, created when the class loads, that allows 10 streams
 * at once on the voice-call stream.
 */
package com.dalromex.phone.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayUtils {
	public static SoundPool mSoundPlayer;
	public static SoundPlayUtils soundPlayUtils;
	static Context mContext;
	static {
		mSoundPlayer = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 5);

	}

	public static SoundPlayUtils init(Context context) {
		if (soundPlayUtils == null) {
			soundPlayUtils = new SoundPlayUtils();
		}
		mContext = context;
		return soundPlayUtils;
	}

	public static void play(int soundID) {
		// Full volume on both channels, priority 0, no looping, normal rate. soundID must come
		// from a load on mSoundPlayer.
		mSoundPlayer.play(soundID, 1, 1, 0, 0, 1);
	}
}
