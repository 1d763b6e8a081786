/*
 * No-op implementation of IoHandler, so a handler can extend it and override only the callbacks it
 * needs.
 */
package com.mivino.ioframe;

import java.net.SocketAddress;

public class IoHandlerAdapter implements IoHandler 
{
	@Override
	public void onOpen(IOError ioerror, IOSession session) {} 
	
	@Override
	public void onError(IOError ioerror, IOSession session) {} 
	
	@Override
	public void onIdle(IOError ioerror, IOSession session) {} 
	
	@Override
	public void onTimeout(IOError ioerror, IOSession session) {} 
	
	@Override
	public void onClosed(IOError ioerror, IOSession session) {} 
	
	@Override
	public void onEvent(IOSession session, int event, Object data) {}
	
	@Override
	public void onAccept(IOError ioerror, IOSession session, IOSession acceptSession) {}
	
	@Override
	public int onRecv(IOError ioerror, IOSession session, byte[] data, int offset, int len) { return len;}
	
	@Override
	public int onRecvCmd(IOError ioerror, IOSession session, int Cmd, byte[] data, int len) { return len;}

	@Override
	public void onRecvFrom(IOError ioerror, IOSession session, byte[] data, int len, SocketAddress addr) {}
}
