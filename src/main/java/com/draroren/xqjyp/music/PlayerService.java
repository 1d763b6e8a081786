/*
 * Foreground service that pauses the shared MusicPlayer singleton during phone calls and resumes
 * it when the call state returns to idle. The call receiver is registered in onBind, and onDestroy
 * unregisters it, releases the player and leaves the foreground.
 */
package com.draroren.xqjyp.music;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * 处理音乐播放的服务
 * 
 */
public class PlayerService extends Service {
	private final MusicPlayer player = MusicPlayer.getInstance();
	private final PlayerBinder binder = new PlayerBinder();
	private SystemReceiver phoneStateReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		IntentFilter intentFilter = new IntentFilter();
		phoneStateReceiver = new SystemReceiver();
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The receiver exists only once a client has bound, which is the only place it is created.
		registerReceiver(phoneStateReceiver, intentFilter);
		return binder;
	}

	public class PlayerBinder extends Binder {
	}

	/***主要用于来电处理此处未处理来短信**/
	public class SystemReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An outgoing call pauses at once, without checking the call state.
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				pausePlayback();
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);

				// Ringing and off-hook both pause, and idle resumes, so playback restarts after a
				// call ends.
				switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING:
						pausePlayback();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						pausePlayback();
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						resumePlayback();
						break;
				}
			}

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 将该Service设置为前台Service
		startForeground(1, new Notification());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		player.release(); //释放播放器资源
		unregisterReceiver(phoneStateReceiver); // 取消监听来电
		stopForeground(true); //取消前台Service
	}

	/**
	 * 暂停音乐
	 */
	public void pausePlayback() {
		player.pause();
	}

	/**
	 * 重新播放音乐
	 */
	public void resumePlayback() {
		player.play();
	}

}
