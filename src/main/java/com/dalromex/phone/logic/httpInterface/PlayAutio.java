/*
 * Plays the audio at a DownFileData's URL on the shared MediaPlayer held by MYSP. doWork sets the
 * data source, prepares synchronously and starts playback. A completion listener then stops and
 * resets the player so it can accept the next source. An IOException from prepare also resets the
 * player. The other AbstractWork methods return neutral values, and WorkEnd only pauses 200 ms.
 */
package com.dalromex.phone.logic.httpInterface;

import android.media.MediaPlayer;

import com.dalromex.phone.MyPhone.MYSP;

import java.io.IOException;
import java.util.Map;

public class PlayAutio extends AbstractWork {
	private DownFileData FData;

	public PlayAutio(DownFileData aData) {
		FData = aData;
	}

	@Override
	public void doWork() {
		try {
			playFile();
		} catch (IOException e) {
			e.printStackTrace();
			// back to the idle state, so that the next file can be set
			MYSP.getInstance().getMediaPlayer().reset();
		}
	}

	private void playFile() throws IOException {
		MediaPlayer mediaPlayer = MYSP.getInstance().getMediaPlayer();
		// If setting the source fails, the player is left as it is and nothing plays.
		boolean result = SetNetMp3(mediaPlayer);
		if (result) {
			// prepare blocks until the stream is ready, so doWork lasts as long as the source
			// takes to load.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
			});
		}
	}

	@Override
	public void stop() {

	}

	@Override
	public int getErrorType() {
		return 0;
	}

	@Override
	public Map<String, Object> getSendParam() {
		return null;
	}

	@Override
	public String getRest() {
		return null;
	}

	@Override
	public void WorkEnd(int error) {

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean TimeOut() {
		return false;
	}

	@Override
	public CallHttpBack getOnCallHttpBack() {
		return null;
	}

	public boolean SetNetMp3(MediaPlayer mediaPlayer) {
		boolean result = false;
		try {
			// MediaPlayer accepts a source only in its idle state, which is why the player is
			// reset after playback and after errors. In any other state this throws
			// IllegalStateException and the method returns false.
			mediaPlayer.setDataSource(FData.getDownUrl());
			result = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}
}
