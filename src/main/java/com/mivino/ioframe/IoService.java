/*
 * Abstract core of the session framework. Sessions live in an array of pools, each a map from id
 * to session guarded by its own lock, and a session's id encodes its pool index and type. Each
 * operation checks running, locks the session's pool, looks the session up and calls an abstract
 * do method. A delayed operation instead schedules an event on timerService, keyed by a long built
 * from the session id and an event code. Due events come back through onEvent, which checks the
 * session again under the lock and calls the handler after unlocking. Subclasses set pools and
 * running; the methods here index pools only after running is true.
 */
package com.mivino.ioframe;

import com.mivino.util.Assert;
import com.mivino.util.ByteUtil;
import com.mivino.util.EventCallback;
import com.mivino.util.TimerManager;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

abstract class IoService implements SessionFactory
{
	/**
	 * Delayed sends take codes from Integer.MIN_VALUE+3 to Integer.MIN_VALUE+65538; the three
	 * codes below that are idle, timer and delayed connect, as dispatched in onEvent.
	 */
	static Integer eventIdCounter = new Integer(Integer.MIN_VALUE + 3);
	/**
	 * Starts at a random value in [0, 0xffff) so ids differ between runs.
	 */
	static Integer sessionCounter = new Integer((int) (Math.random() * 0xffff));
	
	protected static int makeSessionId(int type, int poolIndex)
	{
		synchronized (IoService.class) {
			int sessionid = sessionCounter;
			sessionCounter = sessionCounter + 1;
			// The low 16 bits cycle through 0..0xffff: after 0xffff the counter becomes 0x10000
			// and is reset to 0.
			if (sessionCounter < 0 || sessionCounter > 0xffff)
				sessionCounter = 0;

			// Example: poolIndex 2, type 1 and counter 0x10 give 0x02010010.
			return (poolIndex << 24) | (type << 16) | sessionid;
		}
	}

	protected static int getPoolIndex(int idSession)
	{
		// Recovers the poolIndex placed in the top 8 bits by makeSessionId.
		return idSession >> 24;
	}

	protected static int getType(int idSession)
	{
		return (idSession >> 16) & 0xff;
	}
	
	protected class SessionPool
	{
		/**
		 * Each pool's map must be read or changed only while holding that pool's lock.
		 */
		final HashMap<Integer, AbstractSession> sessions = new HashMap<Integer, AbstractSession>();
		final ReentrantLock lock = new ReentrantLock();
	}

	protected TimerManager timer = null;
	/**
	 * Due events go to eventListener, which the constructor sets, and from there to onEvent.
	 */
	protected final TimerManager timerService = new TimerManager();
	protected final ForwardListener forwardListener = new ForwardListener();
	protected final EventListener eventListener = new EventListener();
	protected SessionPool[] pools = null;
	protected volatile boolean running = false;

	public IoService()
	{
		timerService.setListener(eventListener);
	}
	
	@Override
	public IOSession createSession(IOSessionType type, IoHandler handler) {
		return createSession(type, null, 0, handler, 0);
	}
	
	
	abstract boolean doSend(SessionPool pool, AbstractSession ioSession, byte[] buf,
			int offset, int len);
	
	abstract boolean doConnect(SessionPool pool, AbstractSession ioSession, SocketAddress target);
	
	abstract int doSendTo(SessionPool pool, AbstractSession ioSession, SocketAddress target, byte[] buf,
			int offset, int len);

	abstract boolean doSendRudp(SessionPool pool, AbstractSession ioSession, int cmd, byte[] buf,int offset, int len, boolean fromTimeEvent);

	abstract boolean setNoticeLength(int idSession, int noticeLen);
	
	boolean scheduleConnect(int idSession, SocketAddress target, long delay)
	{
		if(!running)
			return false;

		// With no delay the connect runs now; otherwise code Integer.MIN_VALUE+2 (-2147483646) is
		// scheduled with the target as the payload, which onEvent treats as a delayed connect.
		if (delay <= 0) {
			SessionPool pool = pools[getPoolIndex(idSession)];
			pool.lock.lock();
			try {
				AbstractSession ioSession = pool.sessions.get(idSession);
				if (ioSession != null) {
					return doConnect(pool, ioSession, target);
				}
			} finally {
				pool.lock.unlock();
			}
		} else {
			
			
			// onEvent reads the session id back with getLowInt and the event code with getHighInt,
			// so the makeLong arguments must stay in this order.
			return timerService.schedule2(ByteUtil.makeLong(idSession,-2147483646), delay, target, null, 0, false);
		}
		
		// Also reached when the session is no longer in its pool.
		return false;	
	}
	
	boolean sendAfter(int idSession, byte[] buf, int offset, int len, long delay)
	{
		if(!running)
			return false;
		
		if(delay<=0) {
			SessionPool pool = pools[getPoolIndex(idSession)];
			pool.lock.lock();
			try {
				AbstractSession ioSession = pool.sessions.get(idSession);
				if (ioSession != null) {
					return doSend(pool, ioSession, buf, offset, len);
				}
			} finally {
				pool.lock.unlock();
			}
		} else {
			int id = 0;
			// The class-wide lock keeps concurrent senders from taking the same id; codes run from
			// Integer.MIN_VALUE+3 up to Integer.MIN_VALUE+65538 and then wrap, giving 65536
			// distinct codes.
			synchronized(IoService.class) {
				id = eventIdCounter;
				if(eventIdCounter+1<Integer.MIN_VALUE+3 || eventIdCounter+1>Integer.MIN_VALUE+65538)
					eventIdCounter = Integer.MIN_VALUE+3;
				else
					eventIdCounter++;
			}
			
			// Copies the bytes so the caller can reuse buf before the timer fires.
			byte[] buffer = new byte[len];
			System.arraycopy(buf, offset, buffer, 0, len);
			// Boolean false marks a plain send for onEvent, and makeLong(len, 0) is read back as
			// offset 0 (high int) and length len (low int) in the copy; the final false requests a
			// single firing.
			return timerService.schedule2(ByteUtil.makeLong(idSession,id), delay, buffer, new Boolean(false), ByteUtil.makeLong(len, 0), false);
		}

		return false;
	}
	
	int sendTo(int idSession, SocketAddress target, byte[] buf, int offset, int len)
	{
		// Returns -1 when the service is stopped or the session is gone; otherwise the result of
		// doSendTo.
		if(!running)
			return -1;
		
		SessionPool pool = pools[getPoolIndex(idSession)];
		pool.lock.lock();
		try {
			AbstractSession ioSession = pool.sessions.get(idSession);
			if (ioSession != null) {
				return doSendTo(pool, ioSession, target, buf, offset, len);
			}
		} finally {
			pool.lock.unlock();
		}
		
		return -1;	
	}
	
	
	boolean scheduleEvent(int idSession, int event, int milliseconds, Object data, boolean oneShot)
	{
		if(!running)
			return false;
		
		SessionPool pool = pools[getPoolIndex(idSession)];
		pool.lock.lock();
		try {
			AbstractSession ioSession = pool.sessions.get(idSession);
			if (ioSession != null) {
				// The user's event code becomes the high half of the key, and the final flag is
				// !oneShot, so false means fire once.
				return timerService.schedule2(ByteUtil.makeLong(idSession, event), milliseconds, data, null, 0, !oneShot);
			}
		} finally {
			pool.lock.unlock();
		}
		
		return false;	
	}
	
	boolean scheduleIdleTimer(int idSession, int milliseconds)
	{
		if(!running)
			return false;
		
		SessionPool pool = pools[getPoolIndex(idSession)];
		pool.lock.lock();
		try {
			AbstractSession ioSession = pool.sessions.get(idSession);
			if (ioSession != null) {
				// lParam carries the idle interval; the event is one-shot, and onEvent reschedules
				// it until the interval has fully passed.
				return timerService.schedule2(ByteUtil.makeLong(idSession, Integer.MIN_VALUE), milliseconds, null, null, milliseconds, false);
			}
		} finally {
			pool.lock.unlock();
		}
		
		return false;	
	}
	
	boolean scheduleTimer(int idSession, int milliseconds)
	{
		if(!running)
			return false;
		
		SessionPool pool = pools[getPoolIndex(idSession)];
		pool.lock.lock();
		try {
			AbstractSession ioSession = pool.sessions.get(idSession);
			if (ioSession != null) {
				// Same scheme as the idle timer, under code Integer.MIN_VALUE+1.
				return timerService.schedule2(ByteUtil.makeLong(idSession, Integer.MIN_VALUE+1), milliseconds, null, null, milliseconds, false);
			}
		} finally {
			pool.lock.unlock();
		}
	
		return false;	
	}
	
	boolean cancelEvent(int idSession, int event)
	{
		if(!running)
			return false;
		
		SessionPool pool = pools[getPoolIndex(idSession)];
		pool.lock.lock();
		try {
			AbstractSession ioSession = pool.sessions.get(idSession);
			if (ioSession != null) {
				// Cancels by the same key scheduleEvent builds, so the event code must match the
				// one scheduled.
				return timerService.cancel2(ByteUtil.makeLong(idSession,event));
			}
		} finally {
			pool.lock.unlock();
		}
		
		return false;	
	}
	
	void onEvent(long eventId, Object oParam1, Object oParam2, long lParam)
	{
		if(!running)
			return;
		
		// Splits the key the way the schedule methods built it: session id in the low int, event
		// code in the high int.
		int idSession = ByteUtil.getLowInt(eventId);
		int event = ByteUtil.getHighInt(eventId);
		boolean isCallback = false;
		AbstractSession ioSession = null;
		SessionPool pool = pools[getPoolIndex(idSession)];
		pool.lock.lock();
		try {
			ioSession = pool.sessions.get(idSession);
			// A session removed since scheduling makes the event be dropped.
			if(ioSession==null)
				return;
			
			
			if(event==Integer.MIN_VALUE)									//IDLE事件
			{
				long curTime = System.currentTimeMillis();
				long nextDelay = curTime - ioSession.lastCheckTime;
				
				// Example: interval 5000 ms with 2000 ms elapsed reschedules after 3000 ms; once
				// 5000 ms have passed the window restarts and onIdle fires, and that branch does
				// not reschedule, so each scheduleIdleTimer call yields at most one onIdle.
				if(nextDelay>=lParam) {
					ioSession.lastCheckTime = curTime;
					isCallback = true;
				}
				else {
					nextDelay = lParam - nextDelay;
					//continue next check
					timerService.schedule2(eventId,  nextDelay, oParam1, oParam2, lParam, false);
				}
			}
			else if(event==Integer.MIN_VALUE+1)										//定时器事件
			{
				long curTime = System.currentTimeMillis();
				long nextDelay = curTime - ioSession.lastTimerTime;
	
				if(nextDelay>=lParam) {
					ioSession.lastTimerTime = curTime;
					isCallback = true;
				}
				else {
					nextDelay = lParam - nextDelay;
					//continue next check
					timerService.schedule2(eventId,  nextDelay, oParam1, oParam2, lParam, false);
				}
				
			}
			else if(event==Integer.MIN_VALUE+2)										//延迟连接
			{
				// oParam1 is the target address that scheduleConnect stored.
				doConnect(pool, ioSession, (SocketAddress) oParam1);
			}
			else if(event>=Integer.MIN_VALUE+3 && event<=Integer.MIN_VALUE+65538)
			{
				//delayed sending event: plain buffer or RUDP
				Boolean isRudp = (Boolean)oParam2;
				// The RUDP branch reads the command from the high int and the length from the low
				// int of lParam, and sends from offset 0.
				if(!isRudp) {
					doSend(pool, ioSession, (byte[])oParam1, ByteUtil.getHighInt(lParam), ByteUtil.getLowInt(lParam));
				}
				else {
					doSendRudp(pool, ioSession, ByteUtil.getHighInt(lParam),(byte[])oParam1, 0, ByteUtil.getLowInt(lParam), true);
				}
			}
			else if(event<=Integer.MAX_VALUE) 										//自定义的用户事件
			{
				// Any other code is a user event from scheduleEvent.
				isCallback = true;
			}
		}
		finally {
			pool.lock.unlock();
		}
		
		
		// Handlers run after the pool lock is released, so no handler holds it while it works.
		if(isCallback)
		{
			Assert.assertTrue(ioSession != null);
			if(event==Integer.MIN_VALUE) {
				if(ioSession.getType() == IOSessionType.IST_TCP)
					System.out.println("Tcp Channel UNRECV_TIME_EVENT errorXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
				// An idle timeout is reported through onIdle, the periodic timer through onTimeout.
				ioSession.getHandler().onIdle(IOError.SUCCESS, ioSession);
				return;
			}
			if(event==Integer.MIN_VALUE+1) {
				ioSession.getHandler().onTimeout(IOError.SUCCESS, ioSession);
				return;
			}
			

			if(event<=Integer.MAX_VALUE) {
				ioSession.getHandler().onEvent(ioSession, event, oParam1);
				return;
			}
		}
	}
	
	void onForward(long eventId, Object oParam1, Object oParam2, long lParam)
	{
		
	}
	
	/**
	 * Returns the first empty pool in [startPos, endpos), or else the one with the fewest
	 * sessions, with ties going to the lower index. Example: sizes [3, 1, 1] give 1. An empty
	 * range returns 0.
	 */
	int findLeastLoadedPool(int startPos, int endpos) {
		// Serializes concurrent selections; each pool's lock is held only while its size is read.
		synchronized (pools) {
			int index = 0;
			int max_value = Integer.MAX_VALUE;
			for (int i = startPos; i < endpos; ++i) {
				SessionPool poolInfo = pools[i];
				poolInfo.lock.lock();
				try {
					if (poolInfo.sessions.size() == 0) {
						index = i;
						break;
					}

					if (poolInfo.sessions.size() < max_value) {
						max_value = poolInfo.sessions.size();
						index = i;
					}
						
				} finally {
					poolInfo.lock.unlock();
				}
			}
	
			return index;
		}
	}

	
	/**
	 * Bridges the TimerManager callback to onEvent on this service.
	 */
	private class EventListener implements EventCallback
	{
		@Override
		public void onDataEvent(long eventId, Object oParam1, Object oParam2, long lParam)
		{
			// Runs on whatever thread timerService delivers from, so onEvent does its own locking.
			IoService.this.onEvent(eventId, oParam1, oParam2, lParam);
		}			
	}
	
	
	private class ForwardListener implements EventCallback
	{
		@Override
		public void onDataEvent(long eventId, Object oParam1, Object oParam2, long lParam)
		{
			IoService.this.onForward(eventId, oParam1, oParam2, lParam);
		}		
	}
}
