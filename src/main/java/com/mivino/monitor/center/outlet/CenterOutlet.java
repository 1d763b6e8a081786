/*
 * Acts as the hub that builds and links the center's components. init lazily creates a command
 * channel handler, a no-op event listener, a network session factory and five modules: client,
 * response handler, device, video and audio managers. The modules are kept in a list in that
 * order. dispatchPacket resolves the session for each incoming packet and hands the packet to
 * every module in turn. Login settings are stored here as plain fields, and shutdown tears the
 * components down again.
 */
package com.mivino.monitor.center.outlet;

import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.NioIOFrame;
import com.mivino.ioframe.SessionFactory;
import com.mivino.monitor.center.CenterHandler;
import com.mivino.monitor.center.client.CenterClient;
import com.mivino.monitor.center.audiomgr.AudioManager2;
import com.mivino.monitor.center.account.CenterResponseHandler;
import com.mivino.monitor.center.command.CommandChannelHandler;
import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.center.videomgr.VideoManager;
import com.mivino.net.SGNetResult;
import com.mivino.util.EventCallback;

import java.util.ArrayList;

public class CenterOutlet {
	private ArrayList<CenterHandler> modules = null;
	private SessionFactory netClient = null;
	private NoOpEventListener eventListener = null;
    private String loginName = "";
    private String loginPassword = "";
    private String loginServerIP = "";
    private short loginPort = 0;
	private CommandChannelHandler commandHandler = null;
	private CenterClient centerClient = null;
	private CenterResponseHandler responseHandler = null;
	private DeviceManager devMgr = null;
	private VideoManager videoMgr = null;
	private AudioManager2 audioMgr = null;
	
	/**
	 * Each component is created only while its field is null, so a second call keeps the existing
	 * objects. Because netClient is already set on that call, it returns false.
	 */
	synchronized public boolean init(int workThreadNums, int video_threadCount)
	{
		boolean nRetVal = false;
		
		// The list must exist before any module is added below; the add order is the order
		// dispatchPacket uses.
		if( modules == null )
		{
			modules = new ArrayList<CenterHandler>();
		}
		if( commandHandler == null )
		{
			commandHandler = new CommandChannelHandler(this);
		}
		if( centerClient == null )
		{
			centerClient = new CenterClient(this);
			modules.add(centerClient);
		}
		if( responseHandler == null )
		{
			responseHandler = new CenterResponseHandler(this);
			modules.add(responseHandler);
		}
		if( devMgr == null )
		{
			devMgr = new DeviceManager(this);
			modules.add(devMgr);
		}
		if( videoMgr == null )
		{
			videoMgr = new VideoManager(this, video_threadCount);
			modules.add(videoMgr);
		}
		if( audioMgr == null )
		{
			audioMgr = new AudioManager2(this);
			modules.add(audioMgr);
		}
		if( eventListener == null )
		{
			eventListener = new NoOpEventListener();
		}
		if( netClient == null )
		{
			// The session factory comes from the NioIOFrame factory, and start's result
			// becomes init's return value.
			netClient = NioIOFrame.FACTORY.getService();
			nRetVal = netClient.start(workThreadNums, false, 0);
		}
		return nRetVal;
	}
	
	/**
	 * init must have run first, since the video manager, command handler and netClient are
	 * dereferenced without checks. Video is stopped before the command handler is reset and the
	 * network stops.
	 */
	public void shutdown()
	{
		videoMgr.stop();
		stopCommandHandler();
		netClient.stop();
	}
	public String getVersion()
	{
        return CM_Constants.version;
	}
	public SessionFactory getNetClient()
	{
		return netClient;
	}
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    public String getLoginName() {
        return loginName;
    }
    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }
    public String getLoginPassword() {
        return loginPassword;
    }
    
    public void setLoginServerIP(String loginServerIP) {
		this.loginServerIP = loginServerIP;
	}
    
    public void setLoginPort(short loginPort) {
		this.loginPort = loginPort;
	}
    
    public void stopCommandHandler()
    {
    	getCommandHandler().reset();
    }
	public CommandChannelHandler getCommandHandler()
	{
		return commandHandler;
	}
	public CenterClient getCenterClient()
	{
		return centerClient;
	}
	public CenterResponseHandler getResponseHandler()
	{
		return responseHandler;
	}
	public DeviceManager getDevMgr()
	{
		return devMgr;
	}
	public VideoManager getVideoMgr() {
		return videoMgr;
	}
	
	public AudioManager2 getAudioMgr() {
		return audioMgr;
	}
	
	public SGNetResult dispatchPacket(int sessionId, int cmdID, byte[] data, int offset, int len)
	{
		IOSession session = netClient.getSession(sessionId);
		// Every registered module is called for every packet whatever the cmdID, so any filtering
		// by command is left to each module's handle.
		for( int i = 0; i < modules.size(); ++i )
		{
			modules.get(i).handle(session, cmdID, data, offset, len);
		}
		// The result is HR_SUCCESS even if a module's handling did nothing with the packet.
		return SGNetResult.HR_SUCCESS;
	}
	
	/**
	 * Ignores every data event.
	 */
	class NoOpEventListener implements EventCallback{ 
		
		@Override
		public void onDataEvent(long lEvent, Object oParam1, Object oParam2, long lParam3) {
		}
	}
}
