package com.draroren.xqjyp.music;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.util.List;

public class MusicPlayer {
	private static MusicPlayer instance = new MusicPlayer();
	private MediaPlayer mediaPlayer;
	private Context context;

	private List<Music> playlist; //播放列表
	/**
	 * 0 idle, 1 paused, 2 playing; the checks below skip repeated calls to the same state.
	 */
	private int playState = 0; // 0 idle 1 pause 2 play
	private int currentIndex = 0; //播放文件的索引

	public static MusicPlayer getInstance() {
		return instance;
	}

	public void release() { //release the player resource.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			playState = 0;
		}
	}

	public void pause() { // pause the music
		// Assumes mediaPlayer and context were set beforehand; calling this on a fresh instance
		// throws.
		if (playState != 1) {
			mediaPlayer.pause();
			playState = 1;
			context.sendBroadcast(new Intent(
					"net.kymjs.music.music_change")); // 发送广播，通知播放状态已改变
		}
	}

	public Music play() { // start or resume playback, returns the current track
		if (playState != 2) {
			mediaPlayer.start();
			playState = 2;
			context.sendBroadcast(new Intent(
					"net.kymjs.music.music_change")); // 发送广播，通知播放状态已改变
		}

		// Throws when the playlist is null or currentIndex is out of range.
		return playlist.get(currentIndex);
	}

}
