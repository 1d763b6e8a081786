/*
 * Turns UI requests into protocol 4100 commands sent through the controller's command handler, and
 * handles the 4100 responses that come back. openChannel and closeChannel register or drop
 * listeners in VideoService. They send connect (sub-protocol 0) or disconnect (sub-protocol 2)
 * only for the first opener or the last closer. A successful connect response stores the server
 * address and credentials as ConnectInfo and starts the stream worker, and the channel's listeners
 * are then told the result. Recording calls pass straight to VideoService.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.ioframe.IOSession;
import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.DefaultCenterHandler;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.monitor.center.outlet.CM_Constants.UI_MODULE_ID;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.CM_Channel.ChannelKey;
import com.mivino.monitor.util.Device;
import com.mivino.net.SGNetResult;

public class VideoManager extends DefaultCenterHandler{

	public String tag = "CM_VideoManager";
	private CenterOutlet controller;
	private VideoService videoService;
	
	/**
	 * Creates the VideoService and starts nThreads decode threads before any channel can be
	 * opened.
	 */
	public VideoManager(CenterOutlet controller, int nThreads){
		this.controller = controller;
		this.videoService = new VideoService(controller);
		this.videoService.startWorkers(nThreads);
	}
	
	public void stop(){
		videoService.stopAll();
	}
	
	public int openChannel(CM_Channel channel, UI_MODULE_ID module, VideoListener listener) {
		assert((channel != null) && (module != null) && (listener != null));
		boolean firstOpen = videoService.openChannel(channel, module, listener);
		// Only the first opener sends a connect request; later openers are attached as listeners
		// and get a success code at once.
		if(true == firstOpen){
			ByteArrayStream os = new ByteArrayStream();
			os.initDefault();
			// The first 4 bytes are reserved and are left out of the length passed to sendCommand,
			// hence position - 4.
			os.skip(4);
		    CM_Protocol rwProtocol = new CM_Protocol(0, module.ordinal());
		    rwProtocol.serializeTo(os);
			ChannelKey waitProcessKey = new ChannelKey(channel);
			waitProcessKey.serializeTo(os);
			// After the channel key come a true flag and then whether the channel is not on the
			// intranet.
			os.writeBoolean(true);
			os.writeBoolean(!channel.isIntranet());
			
			return controller.getCommandHandler().sendCommand
				(
					4100, 
					os.getBuffer(),
					os.getOffset(),
					os.getPosition() - 4
				);
		}
		
		return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
	}
	
	public void closeChannel(final CM_Channel channel, final UI_MODULE_ID module, final VideoListener listener) {
		
		// Recording is stopped before the listener is released, because stopRecording finds
		// nothing once the channel has been removed from VideoService.
		boolean isRecording = controller.getVideoMgr().isRecording(channel.getGlobalId());
		if (isRecording == true) {
			controller.getVideoMgr().stopRecording(channel.getGlobalId());				
		}
		
		// The disconnect decision and the send run on a new thread, so closeChannel returns before
		// the request goes out.
		new Thread(){
			@Override
			public void run(){
				if(videoService.isLastListener(channel.getGlobalId(), listener, module)){
					ByteArrayStream os = new ByteArrayStream();
					os.initDefault();
					os.skip(4);
					CM_Protocol protocol = new CM_Protocol(2, module.ordinal());
					protocol.serializeTo(os);
					ChannelKey waitProcessKey = new ChannelKey(channel);
					waitProcessKey.serializeTo(os);

					ConnectInfo connectInfo = videoService.getConnectInfo(channel.getGlobalId());
					if(connectInfo != null){
						// The auth string from the stored connection info is appended after the
						// channel key.
						os.writeString(connectInfo.getAuthString());
						controller.getCommandHandler().sendCommand
						(
								4100, 
								os.getBuffer(), 
								os.getOffset(), 
								os.getPosition() - 4
						);
						// Local channel state is dropped right after sending, without waiting for
						// the disconnect response.
						videoService.closeChannel(channel.getGlobalId());
					}
				}
			}
		}.start();
		}
	
	/**
	 * Sub-protocol 103 carries device id, channel id, model type ordinal and frame rate; the int
	 * from sendCommand is returned unchanged.
	 */
	public int requestChannelInfo(CM_Channel channel, UI_MODULE_ID module) {
		ByteArrayStream os = new ByteArrayStream();
		os.initDefault();
		os.skip(4);
	    CM_Protocol rwProtocol = new CM_Protocol(103, module.ordinal());
	    rwProtocol.serializeTo(os);
	    os.writeLong(channel.getDevice().getDeviceId());
	    os.writeLong(channel.getChannelId());
	    os.writeInt(channel.getModelType().ordinal());
	    os.writeInt(channel.getFrameRate());
	    
	    return controller.getCommandHandler().sendCommand
		(
			4100, 
			os.getBuffer(),
			os.getOffset(),
			os.getPosition() - 4
		);
		
	}
	
	@Override
	public SGNetResult handle(IOSession ioSession, int nProtocol, byte[] vContent, int offset, int nLength)
	{
		// Protocols other than 4100, and sub-protocols other than 1 and 3, return HR_UNKNOW.
		SGNetResult R = SGNetResult.HR_UNKNOW;
		switch(nProtocol)
		{
		case 4100:
			SerialBuffer is = new SerialBuffer(vContent, offset, nLength, true);
			CM_Protocol rwProtocol = new CM_Protocol();
			rwProtocol.serializeFrom(is);
			int subProtocol = rwProtocol.getSubProtocol();
			switch(subProtocol)
			{
			case 1:
				// The offset passed on skips the CM_Protocol header that has already been read.
				R = onConnectResponse(rwProtocol, ioSession, is.getBuffer(), offset + is.getPosition(), nLength);
				break;
			case 3:
				R = onDisconnectResponse(rwProtocol, ioSession, is.getBuffer(), offset + is.getPosition(), nLength);
				break;
			default:break;
			}
		}
		return R;
	}
	
	/**
	 * SerialBuffer reads sequentially, so the fields below must be read in exactly this order.
	 */
	private SGNetResult onConnectResponse(CM_Protocol protocol, IOSession ioSession, byte[] vContent, int offset, int nLength){
		SerialBuffer is = new SerialBuffer(vContent, offset, nLength, true);
		int result = is.readInt();
		Log.i("devtrace", "onChannelConnectResponse result = " + result);
		ChannelKey waitProcessKey = new ChannelKey();
		waitProcessKey.serializeFrom(is);
		Device device = controller.getDevMgr().getDevice(waitProcessKey.getDeviceId());
		// Responses for an unknown device, channel or module are dropped but still reported as
		// handled.
		if(device == null){
			for(int i = offset; i < nLength + offset; i++){
				
			}
			return SGNetResult.HR_SUCCESS;
		}
		CM_Channel channel = device.findChannel(waitProcessKey.getChannelId());
		if(channel == null)
			return SGNetResult.HR_SUCCESS;
		
		UI_MODULE_ID eCallModule = callModuleOf(protocol);
		if(eCallModule == null)
			return SGNetResult.HR_SUCCESS;
		if(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(result))
		{
	
		    String sProtocol = is.readString();
		    String svrAddr = is.readString();
		    // The port is read as an unsigned short, so it ranges from 0 to 65535.
		    int svrPort = is.readUnsignedShort();
		    // This flag is read only to move past it.
		    is.readBoolean();
		    String userName = is.readString();
		    String password = is.readString();

			ConnectInfo connectInfo = videoService.getConnectInfo(channel.getGlobalId());
			// An existing ConnectInfo is updated in place; otherwise a new one is stored for the
			// channel.
			if(connectInfo != null){
				connectInfo.update(svrAddr, svrPort, sProtocol,
						userName, password);				
			} else {
				ConnectInfo sessionInfo = new ConnectInfo(svrAddr, svrPort, sProtocol,
						userName, password);
				videoService.setConnectInfo(channel.getGlobalId(), sessionInfo);				
			}
			// With connection info in place, the channel's stream worker is asked to connect.
			videoService.resetStream(channel.getGlobalId(), 0);
		}
		
		// Listeners are notified on failure too, so they learn the result either way.
		videoService.notifyConnectResult(result, channel, eCallModule, ioSession);
		
		return SGNetResult.HR_SUCCESS;
	}
	
	private SGNetResult onDisconnectResponse(CM_Protocol protocol, IOSession ioSession, byte[] vContent, int offset, int nLength){
		SerialBuffer is = new SerialBuffer(vContent, offset, nLength, true);
		int result = is.readInt();

		ChannelKey waitProcessKey = new ChannelKey();
		waitProcessKey.serializeFrom(is);
		
		String sProtocol = is.readString();
		
		Device device = controller.getDevMgr().getDevice(waitProcessKey.getDeviceId());
		// Responses for unknown devices are dropped and still reported as handled.
		if(device == null)
			return SGNetResult.HR_SUCCESS;
		CM_Channel channel = device.findChannel(waitProcessKey.getChannelId());
		
		UI_MODULE_ID eCallModule = callModuleOf(protocol);
		CM_DVS_Center_Error.valueOf(result);
		
		return SGNetResult.HR_SUCCESS;
	}
	
	/**
	 * Maps the call module index to the UI_MODULE_ID constant with that ordinal, and gives null
	 * when it is out of range; e.g. with five constants, 4 maps to the last one and 5 to null.
	 */
	private static UI_MODULE_ID callModuleOf(CM_Protocol protocol){
		long index = protocol.getCallModule();
		UI_MODULE_ID[] modules = UI_MODULE_ID.values();
		if(index < 0 || index >= modules.length)
			return null;
		return modules[(int) index];
	}
	
	/**
	 * The recording methods delegate to VideoService, keyed by the channel's global id.
	 */
	public boolean isRecording(long channelKey){
		return videoService.isRecording(channelKey);
	}
	
	public void startRecording(long channelKey, String path){
		videoService.startRecording(channelKey, path);
	}
	
	public void stopRecording(long channelKey){
		videoService.stopRecording(channelKey);
	}
	
	public String getRecordPath(long channelKey){
		return videoService.getRecordPath(channelKey);
	}

}
