/*
 * Base session that holds an id, a handler and an attribute map, and forwards each operation to
 * its owning IoService by session id. The service then finds the session in its pool before
 * acting. The id carries the session type in bits 16 to 23, as built by IoService.makeSessionId,
 * and getType decodes it. IoService.onEvent reads and resets lastCheckTime and lastTimerTime when
 * it checks idle and timer events. Subclasses supply onClosed.
 */
package com.mivino.ioframe;

import com.mivino.util.Assert;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;

abstract class AbstractSession implements IOSession {
	int sessionId = 0;
	int state = -1;
	/**
	 * Start of the current idle window; IoService.onEvent fires onIdle only once the scheduled
	 * interval has passed since this time, then sets it to now.
	 */
	long lastCheckTime = System.currentTimeMillis();
	/**
	 * Start of the current timer window, handled by IoService.onEvent in the same way for
	 * onTimeout.
	 */
	long lastTimerTime = System.currentTimeMillis();
	int sendCount = 0;
	
	volatile boolean closed = false;
	final HashMap<Object, Object> attributes = new HashMap<Object, Object>();
	final IoService service;
	final IoHandler handler;
	
	
	public AbstractSession(IoService service, int idSession, IoHandler handler) {
		this.service = service;
		this.sessionId = idSession;
		this.handler = handler;		
	}
	
	@Override
	public int getId()
	{
		return sessionId;
	}
	
	public IoHandler getHandler()
	{
		return handler;
	}
	
	SessionFactory getService()
	{
		return service;
	}
	
	@Override
	public  IOSessionType getType()
	{
		// Example: id 0x0301002A gives (id >> 16) & 0xff = 1, which is matched against the enum
		// ordinals; a value matching none of the five listed types yields IST_UNKNOW.
		int type = (sessionId >> 16) & 0xff;
		if (type == IOSessionType.IST_TCP.ordinal())
			return IOSessionType.IST_TCP;
		else if (type == IOSessionType.IST_UDP.ordinal())
			return IOSessionType.IST_UDP;
		else if (type == IOSessionType.IST_ACCEPT_TCP.ordinal())
			return IOSessionType.IST_ACCEPT_TCP;
		else if (type == IOSessionType.IST_RUDP.ordinal())
			return IOSessionType.IST_RUDP;
		else if (type == IOSessionType.IST_ACCEPT_RUDP.ordinal())
			return IOSessionType.IST_ACCEPT_RUDP;
		else
			return IOSessionType.IST_UNKNOW;
	}
	
	@Override
	public boolean connect(String target, int port, long delay)
	{
		Assert.assertTrue(target!=null);
		// Schedules a connect to target:port after delay.
		return service.scheduleConnect(sessionId, new InetSocketAddress(target, port), delay);
	}
	
	@Override
	public boolean setNoticeLength(int noticeLen)
	{
		return service.setNoticeLength(sessionId, noticeLen);
	}
	
	@Override
	public boolean sendBytes(byte[] buf, int offset, int len, long delay)
	{
		// A delay of zero or less sends at once under the pool lock; a positive delay makes
		// IoService copy buf from offset for len bytes, so the caller may reuse buf afterwards.
		return service.sendAfter(sessionId, buf, offset, len, delay);
	}
	
	@Override
	public int sendTo(SocketAddress target, byte[] buf, int offset, int len)
	{
		return service.sendTo(sessionId, target, buf, offset, len);
	}
	
	@Override
	public boolean scheduleEvent(int event, int milliseconds, Object data, boolean oneShot)
	{
		return service.scheduleEvent(sessionId, event, milliseconds, data, oneShot);
	}
	
	/**
	 * Starts the idle check; it is reported through onIdle.
	 */
	@Override
	public boolean scheduleIdleTimer(int milliseconds)
	{
		return service.scheduleIdleTimer(sessionId, milliseconds);
	}
	
	@Override
	public boolean scheduleTimer(int milliseconds)
	{
		// The periodic timer is reported through onTimeout, where the idle timer goes to onIdle.
		return service.scheduleTimer(sessionId, milliseconds);
	}
	
	@Override
	public boolean cancelEvent(int event)
	{
		return service.cancelEvent(sessionId, event);
	}
	
	@Override
	public Object setAttribute(Object key, Object value) 
	{
		return attributes.put(key, value);
	}
	
	@Override
	public Object getAttribute(Object key) 
	{
		return attributes.get(key);
	}
	
	
    @Override
    public int hashCode() {
        // The hash is the session id, which keeps it consistent with equals below.
        return (int)sessionId;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Two AbstractSessions are equal exactly when their ids match; any other object falls back
        // to Object identity.
        if (obj instanceof AbstractSession)
            return (sessionId == ((AbstractSession)obj).sessionId);
        
        return super.equals(obj);
    }
    
	abstract void onClosed();
}
