/*
 * Holds the per-channel state that VideoService keeps in its map: listeners, stream worker,
 * decoder state and decode thread, connection info, and the frame queues shared between the
 * receive path and the encode and record workers.
 */
package com.mivino.monitor.center.videomgr;

import com.mivino.monitor.center.outlet.CM_Constants.UI_MODULE_ID;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChannelInfo {
	public VideoChannelHandler streamWorker;
	public ArrayList<VideoListener> listeners = new ArrayList<VideoListener>();
	public UI_MODULE_ID callModule;
	public ConnectInfo connectInfo;
	public DecoderState videoState;
	public DecodeThread decodeThread;
	public Queue<VideoData> pendingFrames = new ConcurrentLinkedQueue<VideoData>();
	public Queue<VideoData> recordQueue = new ConcurrentLinkedQueue<VideoData>();
	public Queue<VideoData> encodeQueue = null;
	public long channelKey;
	public boolean recording = false;
	/**
	 * Zero-length array used only as the monitor that guards recording and filePath.
	 */
	public byte[] stateLock = new byte[0];
	public String filePath = null;
	public long frameCount = 0;
    public long lastFrameTime = 0;
    public long bytesReceived = 0;
    public long bytesSent = 0;
	public boolean active = true;
	
	public ChannelInfo(long channelKey){
		this.channelKey = channelKey;
	}
}
