package com.lanlanex.app.center.videomgr;

import com.mivino.monitor.util.CM_Channel;

/**
 * One monitored channel and the view it is drawn on (null while no monitor screen shows it).
 */
public class PlayerData {

	public static enum MonitorStatus {
		IDLE,		// 无通道
		CONNECTING,	// 正在连接
		PLAYING,	// 正在播放
		PAUSED,		// 已暂停
		FAILED		// 连接失败
	}

	/**
	 * Volatile because it is set on one thread and read on others.
	 */
	public volatile MonitorView player = null;
	public CM_Channel channel = null;
	/**
	 * Starts at IDLE; volatile so a change made on one thread is seen by the others.
	 */
	public volatile MonitorStatus status = MonitorStatus.IDLE;

	public PlayerData(CM_Channel channel) {
		this.channel = channel;
	}
}
