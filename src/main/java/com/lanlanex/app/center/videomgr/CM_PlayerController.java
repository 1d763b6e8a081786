package com.lanlanex.app.center.videomgr;

import android.util.Log;

import com.lanlanex.app.center.videomgr.PlayerData.MonitorStatus;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevResCenter;
import com.mivino.ioframe.IOSession;
import com.mivino.monitor.center.devmgr.CM_Dvs_Data.PTZ_CTL_TYPE;
import com.mivino.monitor.center.outlet.CM_Constants.UI_MODULE_ID;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.monitor.center.videomgr.VideoData;
import com.mivino.monitor.center.videomgr.VideoListener;
import com.mivino.monitor.center.videomgr.VidoeError;
import com.mivino.monitor.util.CM_Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the monitored channels (at most four, one per cell of the 2x2 grid), opens and closes
 * their video through the centre's VideoManager, and draws the decoded frames on the MonitorView
 * each channel is bound to.
 */
public class CM_PlayerController implements VideoListener {

	public static final int MAX_MONITOR_NUM = 4;
	private static final UI_MODULE_ID MODULE = UI_MODULE_ID.CM_CLIENT_UI_ID;
	private final String tag = "CM_PlayerController";

	private final CM_SDKDevResCenter resCenter;
	/**
	 * Copy-on-write, so the engine's callbacks read it without taking this object's lock (the
	 * draw thread calls in holding its decode lock, which openChannel also takes).
	 */
	private final CopyOnWriteArrayList<PlayerData> players = new CopyOnWriteArrayList<PlayerData>();
	private PlayerData current = null;
	private MonitorView currentView = null;
	/** Last frame size per channel; only key frames carry it. */
	private final ConcurrentHashMap<Long, int[]> frameSizes = new ConcurrentHashMap<Long, int[]>();

	public CM_PlayerController(CM_SDKDevResCenter resCenter) {
		this.resCenter = resCenter;
	}

	private CenterOutlet outlet() {
		return resCenter.getCenterOutlet();
	}

	/**
	 * Starts monitoring a channel and makes it the current one. A channel already in the list is
	 * reopened if paused or failed; with four channels open the current one gives its place.
	 */
	public synchronized void openChannel(CM_Channel channel) {
		// Channels are matched by global id, not by object.
		PlayerData data = findPlayer(channel.getGlobalId());
		if (data == null) {
			// Full: the replaced channel is closed and removed, and the new one takes over its
			// view. It is added at the end, so its place in the next displayAllChannel changes.
			if (players.size() >= MAX_MONITOR_NUM) {
				// With no current channel, the first in the list gives way.
				PlayerData replaced = current != null ? current : players.get(0);
				closePlayer(replaced);
				players.remove(replaced);
				data = new PlayerData(channel);
				data.player = replaced.player;
				players.add(data);
			} else {
				data = new PlayerData(channel);
				players.add(data);
			}
		}
		current = data;
		currentView = data.player;
		// CONNECTING and PLAYING are left alone, so opening an open channel only makes it current.
		if (data.status == MonitorStatus.IDLE || data.status == MonitorStatus.PAUSED
				|| data.status == MonitorStatus.FAILED) {
			startPlayer(data);
		}
	}

	/**
	 * Each caller holds the controller's lock.
	 */
	private void startPlayer(PlayerData data) {
		// Set before asking the centre, so frames that come back are not dropped as IDLE.
		data.status = MonitorStatus.CONNECTING;
		showText(data, data.channel.toString() + " 正在连接...");
		int rc = outlet().getVideoMgr().openChannel(data.channel, MODULE, this);
		// Only an immediate refusal is handled here; later failures come through
		// onChannelConnectResponse or onChannelError.
		if (CM_DVS_Center_Error.valueOf(rc) != CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {
			data.status = MonitorStatus.FAILED;
			showText(data, data.channel.toString() + " 连接失败");
		}
	}

	private void closePlayer(PlayerData data) {
		// PAUSED and FAILED channels were closed in the video manager already, and IDLE ones were
		// never opened.
		if (data.status == MonitorStatus.CONNECTING || data.status == MonitorStatus.PLAYING) {
			outlet().getVideoMgr().closeChannel(data.channel, MODULE, this);
		}
		// Audio is stopped whatever the status.
		if (outlet().getAudioMgr().isListening(data.channel)) {
			outlet().getAudioMgr().stopListen(data.channel, MODULE);
		}
		// Callers may overwrite this, as pauseAllChannel does with PAUSED.
		data.status = MonitorStatus.IDLE;
	}

	private PlayerData findPlayer(long globalId) {
		for (PlayerData data : players) {
			if (data.channel.getGlobalId() == globalId)
				return data;
		}
		return null;
	}

	private PlayerData findPlayer(MonitorView view) {
		if (view == null)
			return null;
		for (PlayerData data : players) {
			if (data.player == view)
				return data;
		}
		return null;
	}

	/**
	 * A channel with no view bound loses its text.
	 */
	private void showText(PlayerData data, String text) {
		MonitorView view = data.player;
		if (view != null)
			view.setText(text);
	}

	/**
	 * Binds the channels in order to the views of the grid (row by row, keys 1..2) and clears
	 * the views left over; the current channel's view becomes the current view.
	 */
	public synchronized void displayAllChannel(HashMap<Integer, HashMap<Integer, MonitorView>> views) {
		// Cells are taken row by row, column 1 before 2; missing rows or cells are skipped, so the
		// list has no gaps. Channels past the last cell keep their old view.
		ArrayList<MonitorView> cells = new ArrayList<MonitorView>();
		for (int row = 1; row <= 2; row++) {
			HashMap<Integer, MonitorView> cols = views.get(row);
			for (int col = 1; col <= 2; col++) {
				MonitorView view = cols == null ? null : cols.get(col);
				if (view != null)
					cells.add(view);
			}
		}
		for (int i = 0; i < cells.size(); i++) {
			MonitorView view = cells.get(i);
			if (i < players.size()) {
				PlayerData data = players.get(i);
				data.player = view;
				// Cleared first so the previous channel's last frame is not drawn.
				view.clear();
				view.setText(statusText(data));
			} else {
				view.clear();
			}
		}
		if (current != null && current.player != null) {
			currentView = current.player;
		} else if (!cells.isEmpty()) {
			// When the current channel has no view, the first cell is chosen.
			currentView = cells.get(0);
		}
	}

	private String statusText(PlayerData data) {
		switch (data.status) {
		case CONNECTING:
			return data.channel.toString() + " 正在连接...";
		case FAILED:
			return data.channel.toString() + " 连接失败";
		case PAUSED:
			return data.channel.toString() + " 已暂停";
		default:
			return data.channel.toString();
		}
	}

	/**
	 * PAUSED, FAILED and IDLE channels are not counted.
	 */
	public synchronized int monitoringNum() {
		int num = 0;
		for (PlayerData data : players) {
			if (data.status == MonitorStatus.CONNECTING || data.status == MonitorStatus.PLAYING)
				num++;
		}
		return num;
	}

	public synchronized MonitorStatus currentStatus() {
		PlayerData data = currentPlayerData();
		return data == null ? MonitorStatus.IDLE : data.status;
	}

	/**
	 * The current view wins over current: a view bound to no channel gives null even while current
	 * is set.
	 */
	public synchronized PlayerData currentPlayerData() {
		if (currentView != null)
			return findPlayer(currentView);
		return current;
	}

	public synchronized MonitorView getCurrentMonitorView() {
		return currentView;
	}

	public synchronized void setCurrentMonitorView(MonitorView view) {
		// current changes only when the view is bound to a channel.
		currentView = view;
		PlayerData data = findPlayer(view);
		if (data != null)
			current = data;
	}

	public synchronized CM_Channel currentChannel() {
		PlayerData data = currentPlayerData();
		return data == null ? null : data.channel;
	}

	public synchronized void closeAllMonitor() {
		for (PlayerData data : players) {
			closePlayer(data);
			if (data.player != null)
				data.player.clear();
		}
		// currentView is left set; with the list empty, currentPlayerData then gives null.
		players.clear();
		current = null;
	}

	public synchronized void closeCurrentMonitor() {
		PlayerData data = currentPlayerData();
		if (data == null)
			return;
		closePlayer(data);
		if (data.player != null)
			data.player.clear();
		players.remove(data);
		// The first remaining channel becomes current.
		current = players.isEmpty() ? null : players.get(0);
	}

	/** Stops the video of every channel but keeps them in the list, to be reopened later. */
	public synchronized void pauseAllChannel() {
		for (PlayerData data : players) {
			closePlayer(data);
			// Set after closePlayer, which leaves IDLE; PAUSED makes openChannel and
			// reConnectAllChannel start the channel again and makes onNotifyVideoData drop late
			// frames.
			data.status = MonitorStatus.PAUSED;
		}
	}

	/** After a new login to the centre, reopens every channel that is not playing. */
	public synchronized void reConnectAllChannel() {
		for (PlayerData data : players) {
			// IDLE, PAUSED and FAILED channels are started again.
			if (data.status != MonitorStatus.CONNECTING && data.status != MonitorStatus.PLAYING)
				startPlayer(data);
		}
	}

	/** 0 普清, 1 清晰, 2 高清: sets the channel's stream and model, then asks the centre for it. */
	public synchronized void SetCurrentChannelModel(int flag) {
		CM_Channel channel = currentChannel();
		if (channel == null)
			return;
		// The change is made on the channel object itself before the centre is asked for the
		// channel's info.
		channel.updateFromFlag(flag);
		outlet().getVideoMgr().requestChannelInfo(channel, MODULE);
	}

	public synchronized void SetCurrentChannelFrameRate(int fps) {
		CM_Channel channel = currentChannel();
		if (channel == null)
			return;
		channel.setFrameRate(fps);
		outlet().getVideoMgr().requestChannelInfo(channel, MODULE);
	}

	/**
	 * Sends the PTZ command for the current channel as a channel control (type = the PTZ wire
	 * code, default intensity).
	 */
	public synchronized void controlCurrentPTZ(PTZ_CTL_TYPE type) {
		CM_Channel channel = currentChannel();
		if (channel == null)
			return;
		outlet().getDevMgr().sendChannelIntensity(channel, PTZ_CTL_TYPE.valueOf(type), 0);
	}

	/** True while any channel is being monitored. */
	public synchronized boolean isMonitorInBackground() {
		return monitoringNum() > 0;
	}

	public synchronized boolean isListenning() {
		CM_Channel channel = currentChannel();
		return channel != null && outlet().getAudioMgr().isListening(channel);
	}

	public synchronized boolean isRecording() {
		CM_Channel channel = currentChannel();
		return channel != null && outlet().getVideoMgr().isRecording(channel.getGlobalId());
	}

	public synchronized boolean isRealMonitor(long channelGlobalId) {
		PlayerData data = findPlayer(channelGlobalId);
		return data != null
				&& (data.status == MonitorStatus.CONNECTING || data.status == MonitorStatus.PLAYING);
	}

	/* ------------------------- VideoListener ------------------------- */

	@Override
	public void onChannelError(long channelKey, VidoeError errorCode) {
		Log.i(tag, "onChannelError " + channelKey + " " + errorCode);
		// The status test makes a repeated error close the channel only once.
		PlayerData data = findPlayer(channelKey);
		if (data != null && data.status != MonitorStatus.FAILED) {
			data.status = MonitorStatus.FAILED;
			showText(data, data.channel.toString() + " 连接失败");
			// Drops the channel from the video service, so that it can be opened again.
			outlet().getVideoMgr().closeChannel(data.channel, MODULE, this);
		}
	}

	@Override
	public void onNotifyVideoData(long channelKey, VideoData vData) {
		PlayerData data = findPlayer(channelKey);
		// Frames for PAUSED or IDLE channels, e.g. ones arriving after a close, are dropped; any
		// other status becomes PLAYING on the first frame.
		if (data == null || data.status == MonitorStatus.PAUSED || data.status == MonitorStatus.IDLE)
			return;
		data.status = MonitorStatus.PLAYING;
		// Frames without a size use the last key frame's; until one has come, nothing is drawn.
		int[] size = frameSizes.get(channelKey);
		if (vData.width > 0 && vData.height > 0) {
			size = new int[] { vData.width, vData.height };
			frameSizes.put(channelKey, size);
		}
		MonitorView view = data.player;
		if (size != null && view != null)
			view.showFrame(vData.data, size[0], size[1]);
	}

	@Override
	public void onChannelConnectResponse(int result, long channelKey, CM_Channel channel,
			UI_MODULE_ID callModule, IOSession ioSession) {
		Log.i(tag, "onChannelConnectResponse " + result + " " + channelKey);
		if (CM_DVS_Center_Error.valueOf(result) != CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {
			// A failed connect is handled as a channel error: marked FAILED and closed.
			onChannelError(channelKey, null);
		}
	}

	/**
	 * Nothing to do: closePlayer and onChannelError set the status themselves.
	 */
	@Override
	public void onChannelDisconnetResponse(int result, long channelKey, UI_MODULE_ID callModule) {
	}
}
