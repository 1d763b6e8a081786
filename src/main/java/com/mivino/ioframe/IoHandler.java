/*
 * Callback interface through which the I/O framework reports session lifecycle, timers, custom
 * events and received data; IoService.onEvent calls onIdle, onTimeout and onEvent after releasing
 * the pool lock.
 */
package com.mivino.ioframe;

import java.net.SocketAddress;

public interface IoHandler 
{
	void onOpen(IOError ioerror, IOSession session);
	void onError(IOError ioerror, IOSession session);
	void onIdle(IOError ioerror, IOSession session);
	void onTimeout(IOError ioerror, IOSession session);
	void onClosed(IOError ioerror, IOSession session);
	/**
	 * event is the code given to scheduleEvent, and data is the object scheduled with it.
	 */
	void onEvent(IOSession session, int event, Object data);
	void onAccept(IOError ioerror, IOSession session, IOSession acceptSession);	
	
	//return the size of the data you want to receive;
	int onRecv(IOError ioerror, IOSession session, byte[] data, int offset, int len);	
	int onRecvCmd(IOError ioerror, IOSession session, int Cmd, byte[] data, int len);
	
	void onRecvFrom(IOError ioerror, IOSession session, byte[] data, int len, SocketAddress addr);
}
