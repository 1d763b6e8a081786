/*
 * Keeps the registry of open video channels, keyed by channel global id, and routes frames,
 * connect results and errors to each channel's listeners. openChannel builds a ChannelInfo with
 * its own stream worker, decoder state and a decode thread from VideoThreadManager. closeChannel
 * tears it down under that decode thread's lock. Incoming frames reach onVideoData, which feeds
 * the decoder and the record queue that the recording worker drains. Recording is flagged per
 * channel under stateLock, while VideoThreadManager runs the record thread itself.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.ioframe.IoHandler;
import com.mivino.ioframe.SessionFactory;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.monitor.center.outlet.CM_Constants.UI_MODULE_ID;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class VideoService 
{
	private String tag = "CM_VideoService";
	
	/**
	 * The map is a plain HashMap; openChannel, closeChannel, addListener and removeListener are synchronized.
	 */
	private final HashMap<Long, ChannelInfo> channels = new HashMap<Long, ChannelInfo>();
	/**
	 * Set by openSession; closeSession relies on it.
	 */
	private SessionFactory ioService;
	
	/**
	 * Created in startWorkers, which must run before openChannel, since that allocates decode
	 * threads from it.
	 */
	private VideoThreadManager recordThreads;
	
	private CenterOutlet centerController;
	
	public VideoService(CenterOutlet controller){
		this.centerController = controller;
	}
	
	public void startWorkers(int nThreads){
		recordThreads = new VideoThreadManager(this);
		recordThreads.startDecodeThreads(nThreads);
	}
	
	/**
	 * Drops every channel's references and listeners, clears the map, then stops all worker
	 * threads.
	 */
	public void stopAll(){
		Set<Entry<Long, ChannelInfo>> entrys = channels.entrySet();
		Iterator<Entry<Long, ChannelInfo>> iter = entrys.iterator();
		
		while(iter.hasNext()){
			Entry<Long, ChannelInfo> entry = iter.next();
			ChannelInfo infos = entry.getValue();
			infos.listeners.clear();
			if(infos.streamWorker != null) {
				infos.streamWorker.stop();
			}
			infos.decodeThread =  null;
			infos.streamWorker = null;
			infos.listeners = null;
			infos.connectInfo = null;
			infos.callModule = null;
			infos.videoState = null;
		}
		
		channels.clear();
		recordThreads.stopAll2();
	}
	
	/**
	 * A duplicate listener is ignored, and an unknown key does nothing.
	 */
	public synchronized void addListener(long channelKey, VideoListener listener){
		if(channels.get(channelKey)  != null) {
			ChannelInfo infos = channels.get(channelKey);
			if (!infos.listeners.contains(listener)){
				Log.i("", "add channel key ");
				infos.listeners.add(listener);
			}
		}
	}
	
	public synchronized void removeListener(long channelKey, VideoListener listener){
		if(channels.get(channelKey) != null){
			ChannelInfo infos = channels.get(channelKey);
			if(infos.listeners.contains(listener)){
				// Removal happens under the decode thread's lock, the same lock held around map
				// changes in openChannel and closeChannel.
				if(infos.decodeThread != null ){
					infos.decodeThread.lock.lock();
					try{
						infos.listeners.remove(listener);
					}finally{
						infos.decodeThread.lock.unlock();
					}
				} else {
					infos.listeners.remove(listener);
				}
			}
		}
	}
	
	/**
	 * Returns true only when this call created the channel; a later call for the same key just
	 * adds the listener.
	 */
	public synchronized boolean openChannel(CM_Channel channel, UI_MODULE_ID module, VideoListener listener) {
		boolean firstOpen = false;
		long channelKey = channel.getGlobalId();
		if(channels.get(channelKey) == null) {
			firstOpen = true;
			ChannelInfo infos = new ChannelInfo(channelKey);
			infos.callModule = module;
			infos.listeners.add(listener);
			infos.streamWorker = new VideoChannelHandler(this, channelKey);
			infos.videoState = new DecoderState();
			// The decode thread is allocated for this key, and the channel is put into the map
			// while its lock is held.
			infos.decodeThread = recordThreads.allocateDecodeThread(channelKey);
			infos.decodeThread.lock.lock();
			try{
				channels.put(channel.getGlobalId(), infos);
			}finally{
				infos.decodeThread.lock.unlock();
			}
			
		} else
			addListener(channelKey, listener);
		return firstOpen;
	}
	
	public synchronized void closeChannel(long channelKey) {
		ChannelInfo infos = channels.get(channelKey);
		if(infos != null) {
			// release the channel while holding the decode thread's lock
			DecodeThread decode = infos.decodeThread;
			if(decode != null) {
				decode.lock.lock();
				try{
					removeChannel(infos);
				} finally {
					decode.lock.unlock();
				}
			} else 
				removeChannel(infos);

			infos.decodeThread = null;
		}
	}
	
	/**
	 * Removes the channel and releases its worker, listeners and pending frames; an absent key
	 * only prints a message.
	 */
	public void removeChannel(ChannelInfo infos){
		if(channels.containsKey(infos.channelKey)){
			channels.remove(infos.channelKey);

			infos.listeners.clear();
			if(infos.decodeThread != null) {
				infos.decodeThread.removeChannel(infos.channelKey);
			}
			if(infos.streamWorker != null) {
				infos.streamWorker.stop();
				infos.streamWorker = null;
			}
			infos.connectInfo = null;
			infos.callModule = null;
			infos.videoState = null;
			infos.pendingFrames.clear();
		}else{
			System.out.print("videoInfos does nor contains key " + infos.channelKey);
		}
	}
		
	public ConnectInfo getConnectInfo(long chnnelKey) {
		ChannelInfo infos = channels.get(chnnelKey);
		if(infos == null)
			return null;
		return infos.connectInfo;
	}
	
	public void setConnectInfo(long channelKey, ConnectInfo sessionInfo) {
		ChannelInfo infos = channels.get(channelKey);
		if(infos !=  null) {
			infos.connectInfo = sessionInfo;
		}
	}
	
	/**
	 * Starts the stream worker's connection; it is called once connection info has been stored.
	 */
	public void resetStream(long channelKey, long interval){
		ChannelInfo infos = channels.get(channelKey);
		if(infos != null){
			infos.streamWorker.connect(0);
		}
	}
	
	/**
	 * Stores the controller's net client in ioService, which closeSession later uses, so a session
	 * must be opened before one is closed.
	 */
	public IOSession openSession(IoHandler listener) {
		this.ioService = centerController.getNetClient();
		IOSession ioSession = this.ioService.createSession(IOSessionType.IST_TCP, listener);
		return ioSession;
	}
	
	public VideoThreadManager getWorkers(){
		return recordThreads;
	}
	
	public void closeSession(IOSession videoSession){
		this.ioService.removeSession(videoSession);
	}
	
	/**
	 * Frames for unknown or removed channels are ignored, since removeChannel nulls videoState.
	 */
	public void onVideoData(long channelKey, VideoData videoData){
		ChannelInfo infos = channels.get(channelKey);
		if(infos != null && (infos.videoState != null)) {
			// The decoder is opened or restarted only on key frames, and the tracked width and
			// height come only from them.
			if(videoData.keyFrame){
				if( !infos.videoState.decoder.isOpen() ) {
					infos.videoState.decoder.open();
				} else {
					// frame size changed: restart the decoder
					if(videoData.width != infos.videoState.width || videoData.height != infos.videoState.height) {
						infos.videoState.decoder.stop();
						infos.videoState.decoder.open();
					}
				}
				infos.videoState.width = videoData.width;
				infos.videoState.height = videoData.height;
			}
			infos.videoState.frames.add(videoData);
			
			// While recording, every frame with a non-zero size is copied, so the record worker
			// owns its own buffer.
			if(isRecording(channelKey)){
				if (videoData.width != 0 && videoData.height != 0) {
					VideoData recordData = new VideoData();
					recordData.width = videoData.width;
					recordData.height = videoData.height;
					recordData.index = videoData.index;
					recordData.keyFrame = videoData.keyFrame;
		
					recordData.data = new byte[videoData.data.length];
					System.arraycopy(videoData.data, 0, recordData.data, 0, videoData.data.length);
					
					infos.recordQueue.offer(recordData);
					
				} else {
					Log.e(tag, "height error");
				}
			}else{ // 未录像时只保留最新的关键帧
				// Keeping the latest key frame lets a recording start at once, because recordMp4
				// drops frames until a key frame opens the file.
				if(videoData.keyFrame){
					infos.recordQueue.clear();
					
					VideoData recordData = new VideoData();
					recordData.width = videoData.width;
					recordData.height = videoData.height;
					recordData.index = videoData.index;
					recordData.keyFrame = videoData.keyFrame;
		
					recordData.data = new byte[videoData.data.length];
					System.arraycopy(videoData.data, 0, recordData.data, 0, videoData.data.length);
					
					infos.recordQueue.offer(recordData);
				}
			}
		}
	}
	
	/**
	 * Every listener of the channel gets the same result, whichever module made the request.
	 */
	public void notifyConnectResult(int result, CM_Channel channel, UI_MODULE_ID callModule, IOSession ioSession) {
		ChannelInfo infos = channels.get(channel.getGlobalId());
		if(infos != null){
			for(int i = 0; i < infos.listeners.size(); i++){
				infos.listeners.get(i).onChannelConnectResponse(result, channel.getGlobalId(), channel, callModule, ioSession);
			}
		}
	}

	public void notifyChannelError(Long channelKey, VidoeError errorCode) {
		ChannelInfo infos = channels.get(channelKey);
		if(infos != null) {
			for(int i = 0; i < infos.listeners.size(); i++) {
				infos.listeners.get(i).onChannelError(channelKey, errorCode);
			}
		}
	}
	
	public void notifyVideoData(long channelKey, VideoData vData) {
		ChannelInfo infos = channels.get(channelKey);
		if(infos != null) {
			for(int i = 0; i < infos.listeners.size(); i++) {
				infos.listeners.get(i).onNotifyVideoData(channelKey, vData);
			}
		}
	}
	
	public ChannelInfo getChannelInfo(long channelKey){
		return channels.get(channelKey);
	}
	
	/**
	 * True only when this listener is the sole one and connect info exists; without connect info
	 * a sole listener's channel is closed here at once.
	 */
	public boolean isLastListener(long channelKey, VideoListener listener, UI_MODULE_ID callModule){
		boolean lastListener = false;
		ChannelInfo infos = channels.get(channelKey);
		if(infos != null && infos.listeners.contains(listener)) {
			// e.g. one listener and no connection info: the channel is closed here and false is
			// returned, so closeChannel sends no disconnect command.
			if(infos.connectInfo == null && infos.listeners.size() <= 1) {
				lastListener = false;
				closeChannel(channelKey);
			} else if(infos.listeners.size() > 1){
				listener.onChannelDisconnetResponse(
					CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS), channelKey, callModule);
				removeListener(channelKey, listener);
				lastListener = false;
			}
			else
				lastListener = true;
		} else {
			lastListener = false;
		}
		return lastListener;
	}
	
	public DecodeThread getDecodeThread(long channelKey){
		ChannelInfo infos = channels.get(channelKey);
		if(infos == null){
			System.out.print(tag + "getThreadDecode infos==null");
			return null;
		}
		return infos.decodeThread;
	}
	
	/**
	 * Reading under stateLock keeps the flag consistent with startRecording and stopRecording.
	 */
	public boolean isRecording(long channelKey) {
		boolean result = false;
		ChannelInfo videoInfos = getChannelInfo(channelKey);
		if (videoInfos != null) {
			synchronized(videoInfos.stateLock){
				result = videoInfos.recording;
			}
		}
		
		return result;
	}
	
	public void startRecording(long channelKey, String path){
		ChannelInfo videoInfos = getChannelInfo(channelKey);
		if(videoInfos != null) {
			synchronized(videoInfos.stateLock){
				// The flag is set before the record thread starts, so onVideoData queues every
				// frame from this point on.
				videoInfos.recording = true;
				videoInfos.filePath = path;
			}
			recordThreads.startRecord(channelKey, path);
		}
	}
	
	public void stopRecording(long channelKey){
		ChannelInfo videoInfos = getChannelInfo(channelKey);
		if (videoInfos != null) {
			synchronized(videoInfos.stateLock){	
				// Stopping only while recording makes a repeated call do nothing.
				if(videoInfos.recording){
					recordThreads.stopRecord(channelKey);
					videoInfos.recording = false;
				}
			}
		}
	}
	
	public String getRecordPath(long channelKey){
		ChannelInfo videoInfos = getChannelInfo(channelKey);
		if (videoInfos != null) {
			// The path is kept after stopRecording, so it still names the last recording.
			return videoInfos.filePath;
		} else {
			return null;
		}
	}
}
