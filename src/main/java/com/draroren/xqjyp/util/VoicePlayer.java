/*
 * Streams audio from a url through one MediaPlayer and ties it to a SeekBar in both directions. A
 * main-thread runnable copies the playing position onto the bar every half second, from
 * construction until release. Drags by the user seek the player. play resets and prepares the
 * player, which starts itself in onPrepared. release ends the polling and sets the player to null.
 */
package com.draroren.xqjyp.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * Plays an audio url and keeps a SeekBar at the playing position; dragging the bar seeks.
 */
public class VoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

	public MediaPlayer mediaPlayer;
	private SeekBar progressBar;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null) {
				return;
			}
			if (mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Scales the position to the bar's range in long arithmetic so max times
					// milliseconds cannot overflow. With max 100, position 30000 and duration
					// 120000, this sets 25.
					progressBar.setProgress((int) ((long) progressBar.getMax() * mediaPlayer.getCurrentPosition() / duration));
				}
			}
			// Reposts even while paused, so the loop runs until release removes it or the player
			// is null.
			handler.postDelayed(this, 500);
		}
	};

	public VoicePlayer(SeekBar progress) {
		this.progressBar = progress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser filters out changes made by the updater itself. Progress 50 of max 100
				// on a 120000 ms track seeks to 60000.
				if (fromUser && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
					mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * progress / seekBar.getMax()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		handler.post(progressUpdater);
	}

	/** Loads the url and starts as soon as it is prepared. */
	public void play(String url) {
		try {
			// reset returns a used player to the idle state so a new data source can be set.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void resume() {
		mediaPlayer.start();
	}

	public void release() {
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// never prepared: nothing to stop
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// With max 100, a percent of 40 gives a secondary progress of 40.
		progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
	}
}
