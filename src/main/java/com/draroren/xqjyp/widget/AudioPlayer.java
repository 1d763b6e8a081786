/*
 * Wraps one MediaPlayer per source and hides its asynchronous preparation. setSource releases the
 * previous player and starts preparing. play either starts at once or sets playWhenPrepared so
 * that onPrepared starts it, and pause clears that request. The prepared, playWhenPrepared and
 * finished flags track the player, and release clears all three. The seek bar works in
 * milliseconds, with the duration as its maximum. A main-thread runnable refreshes it every 500 ms
 * while isPlaying holds.
 */
package com.draroren.xqjyp.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

/**
 * Plays one audio stream at a time from a URL, showing its progress on a PlayerUnableSeekBar.
 * When playback completes (or fails), the status icon is set to the given resource.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "AudioPlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerUnableSeekBar seekBar;
    private ImageView statusView;
    private int stoppedRes;
    /**
     * onPrepared sets this, and play, pause and the updater check it before touching the player.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean finished;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && seekBar != null) {
                seekBar.setMax(mediaPlayer.getDuration());
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }
            // Stops rescheduling itself once playback pauses or ends. play and onPrepared post it
            // again.
            if (isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public AudioPlayer() {
    }

    /** Loads a new stream; the previous one is released. */
    public void setSource(String url, PlayerUnableSeekBar bar) {
        // Clears the flags and frees the old player before the new one is made.
        release();
        seekBar = bar;
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            // On a bad url the new player is dropped again, so a later play only sets the stopped
            // icon.
            release();
        }
    }

    /** The icon that is set to {@code resWhenStopped} when playback completes. */
    public void setStatusView(ImageView icon, int resWhenStopped) {
        this.statusView = icon;
        this.stoppedRes = resWhenStopped;
    }

    public void play() {
        // There is no player when no source was set, the source failed to load, or release was
        // called.
        if (mediaPlayer == null) {
            if (statusView != null) {
                statusView.setImageResource(stoppedRes);
            }
            return;
        }
        finished = false;
        if (prepared) {
            // After completion, start plays the stream again from the beginning, as MediaPlayer
            // allows from its completed state.
            mediaPlayer.start();
            handler.post(progressUpdater);
        } else {
            playWhenPrepared = true;
        }
    }

    public void pause() {
        // Also cancels a start that is still waiting for preparation.
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /** True while playing, or while waiting for the stream to start. */
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        // Counts a pending start as playing, so togglePlay during preparation cancels it instead
        // of asking to start again.
        return playWhenPrepared || (prepared && mediaPlayer.isPlaying());
    }

    /** True once playback has completed. */
    public boolean isFinished() {
        return finished;
    }

    public void release() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
        finished = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (seekBar != null) {
            // The bar gets its range here, before playback starts.
            seekBar.setMax(mp.getDuration());
        }
        if (playWhenPrepared) {
            playWhenPrepared = false;
            mp.start();
            handler.post(progressUpdater);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finished = true;
        // prepared stays set, so a later play restarts without preparing again.
        playWhenPrepared = false;
        handler.removeCallbacks(progressUpdater);
        if (seekBar != null) {
            seekBar.setProgress(seekBar.getMax());
        }
        if (statusView != null) {
            statusView.setImageResource(stoppedRes);
        }
    }
}
