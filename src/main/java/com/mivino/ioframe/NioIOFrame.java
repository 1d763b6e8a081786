/*
 * Runs a non-blocking socket service on Java NIO. start builds one selector pool per work thread
 * plus a final pool for UDP sessions, each served by its own thread. Sessions go into a pool's
 * session map under that pool's lock, and their id encodes type and pool index so later calls can
 * find the pool again. Other threads never touch a pool's selection keys directly: they queue
 * RegEvents and wake the selector, which applies them after each select. TCP connects run on
 * short-lived threads, received bytes are buffered until the handler's notice length is met, and
 * RUDP work is passed to RudpIoService.
 */
package com.mivino.ioframe;

import com.mivino.util.Assert;
import com.mivino.util.ThreadPool;
import com.mivino.util.TimerManager;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NioIOFrame extends IoService {

    /**
     * Shared provider; each getService call builds a new, unstarted instance.
     */
    public static ServiceProvider FACTORY = new ServiceProvider() {
		@Override
		public SessionFactory getService() { 
			return new NioIOFrame();
		}
    };

    /**
     * Owns the selector threads and the UDP receive thread, and routes each one back into
     * runThread.
     */
    private final WorkThread workThread = new WorkThread();
    /**
     * Holds the live connect threads so stop can interrupt them; each thread adds and removes
     * itself.
     */
    private final CopyOnWriteArrayList<ConnectThread> connectThreads = 
    		new CopyOnWriteArrayList<>(); 
    /**
     * Set only when start is asked to use RUDP, and reset to null on every start; RUDP calls fall
     * back to null or false while it is unset.
     */
    private RudpIoService rudpFrame = null;

    public NioIOFrame() {
    	// The timer is built once here and reused across start and stop cycles; its events go to
    	// the inherited forwardListener.
    	timer = new TimerManager();
    	timer.setListener(forwardListener);
    }

    @Override
    public boolean start(int workThreadNums, boolean isUseRudp, int rudpWorkThreadNums) {

    	// A second start while running is refused, so pools and threads are never built twice.
    	if(running) { 
    		return false;
    	}

    	running = true;
        System.setProperty("java.net.preferIPv6Addresses","false");
    	// Any pools and RUDP service from an earlier run are dropped before new ones are made.
    	pools = null;
    	rudpFrame = null;

    	// one selector pool per work thread, the last pool holds the UDP sessions
    	pools = new SessionPool[workThreadNums + 1];
    	// Example with workThreadNums 2: pools 0 and 1 get a regQueue, a selector and a type-100
    	// thread named ChannelMgr_Selector0 and ChannelMgr_Selector1, each with its index as
    	// lParam, while pool 2 gets only a type-101 UDP thread.
    	for(int i = 0; i < workThreadNums + 1; ++i) {
    		pools[i] = new PoolInfo(); 
    		if(i != workThreadNums) {
	    		((PoolInfo)pools[i]).regQueue = new ConcurrentLinkedQueue<RegEvent>();
	    		try {
					((PoolInfo)pools[i]).selector = Selector.open();
				} catch (IOException ex) {

					ex.printStackTrace();
					// The method returns at this point without starting the timers or RUDP.
					return false;
				}
    			workThread.startThread(100, "ChannelMgr_Selector" + Integer.toString(i), null, i);
    		}
    		else {
    			workThread.startThread(101, "ChannelMgr_UdpReceive", null, 0);
    		}
    	}
    	
    	timerService.setListener(eventListener);
		timerService.start();
		timer.start();

		// RUDP shares this service and its timer, so it must start after the timer.
		if(isUseRudp) {  
			rudpFrame = new RudpIoService(); 
			rudpFrame.start(rudpWorkThreadNums, this, timer);
		}

		return running;
    }

    @Override
    public void stop() {
    	if(!running) {
    		return;
    	}

    	// Clearing running first makes the selector and UDP loops leave at their next check.
    	running = false;

    	if(rudpFrame != null) {
    		rudpFrame.stop();
    	}

    	timerService.stop();
    	timer.stop();
    	
    	
    	// Connect threads may still be inside doConnect, so they are interrupted before the pools
    	// are torn down.
    	for(ConnectThread t : connectThreads) {
    		t.interrupt();
    	}
    	connectThreads.clear();

    	// Only the selector pools are visited here; the last, UDP pool has no queue or selector.
    	for(int i = 0; i < pools.length - 1; ++i) {
	    	PoolInfo poolInfo = (PoolInfo)pools[i];
	
	    	poolInfo.lock.lock();
	    	try {
	    		// Pending register, write, read and close events are dropped so the selector
	    		// thread does no further work on them.
	    		poolInfo.regQueue.clear();
	    		if(poolInfo.selector != null) {
	    			try {
	    				if(!poolInfo.selector.isOpen()) {
	    					Selector.open();
	    				}
	    				// Wakes a selector blocked in select so its loop can see running is false
	    				// and close it.
	    				poolInfo.selector.wakeup();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}
	    	finally {
	    		poolInfo.lock.unlock();
	    	}
    	}
    	// Runs only after every selector has been woken, so each selector thread can leave its
    	// loop.
    	workThread.stopAll();

    	// Every pool, the UDP one included, has each remaining session told it is closed before
    	// the map is emptied.
    	for(int i = 0; i < pools.length; ++i) { 
    		SessionPool poolInfo = pools[i];
    		poolInfo.lock.lock();
    		try {
    			Set<Map.Entry<Integer, AbstractSession>> entries = poolInfo.sessions.entrySet();
        		for (Iterator<Map.Entry<Integer, AbstractSession>> iter = entries.iterator(); iter.hasNext();) {
        			Map.Entry<Integer, AbstractSession> entry = iter.next();
        			AbstractSession session = (AbstractSession)entry.getValue();
        			// closed is cleared before onClosed, which matches removeSession; the UDP loop
        			// delivers data only while the flag is true.
        			session.closed = false;
        			session.onClosed();
        		}
        		poolInfo.sessions.clear();
    		}
    		finally {
    			poolInfo.lock.unlock();
    		}
    	}
    }

    @Override
    public IOSession createSession(IOSessionType type, String ipString, int port, IoHandler handler, int typeRudpChannel) {
    	
    	if(!running) { 
    		return null;
    	}

    	if(type == IOSessionType.IST_TCP) {  
    		// TCP sessions are placed by findLeastLoadedPool, called with the UDP pool's index as
    		// its upper argument; -1 means no pool was found.
    		int index = findLeastLoadedPool(0, pools.length - 1);
			if(index == -1) {  
				return null;
			}
			// The id carries the type ordinal and pool index, which getPoolIndex and getType read
			// back later.
			int idSession = makeSessionId(type.ordinal(), index);
			SessionPool poolInfo = pools[index]; 
			TcpSession tcpSession;
			
			try {
				// The session is built outside the lock, so a failed constructor leaves the pool
				// unchanged.
				tcpSession = new TcpSession(this, idSession, handler);
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
			
			poolInfo.lock.lock();
			try { 
				poolInfo.sessions.put(idSession, tcpSession);
				// closed is set true once the session is in the map; removeSession and stop set it
				// back to false.
				tcpSession.closed = true; 
			}
			finally { 
				poolInfo.lock.unlock();
			}
			return tcpSession;
		} 
		else if(type == IOSessionType.IST_ACCEPT_TCP) {  
			// A listening session goes into a selector pool just as a TCP session does.
			int index = findLeastLoadedPool(0, pools.length - 1);
			if(index == -1) {  
				return null;
			}
			int idSession = makeSessionId(type.ordinal(), index);
			SessionPool poolInfo = pools[index];
			ServerSocketSession acceptSession;
			try {
				// With no address string, the socket binds to the port on the wildcard address.
				if(ipString != null) {
					acceptSession = new ServerSocketSession(this, idSession, handler, new InetSocketAddress(ipString, port));
				}
				else {
					acceptSession = new ServerSocketSession(this, idSession, handler, new InetSocketAddress(port)); 
				}
			} catch (IOException ex) {

				ex.printStackTrace();
				return null;
			}

			poolInfo.lock.lock();
			try { 
				poolInfo.sessions.put(idSession, acceptSession);
				acceptSession.closed = true;
			}
			finally { 
				poolInfo.lock.unlock();
			}
			return acceptSession;
		}
		else if(type == IOSessionType.IST_UDP) {
			// UDP sessions always go into the last pool, which the UDP receive thread polls.
			int index = pools.length - 1;
			if(index < 0) {  
				return null;
			}
			SessionPool poolInfo = pools[index];
			int idSession = makeSessionId(type.ordinal(), index);
			
			UdpSession session = null;
			try {
				if(ipString != null) {
					session = new UdpSession(this, idSession, handler, new InetSocketAddress(ipString, port));
				}
				else {
					session = new UdpSession(this, idSession, handler, new InetSocketAddress(port)); 
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
			// A null session here means the socket could not be made; the error was already
			// printed.
			if(session == null) {
				return null;
			}

			poolInfo.lock.lock();
			try {
				// State 3 is the open state used across this class; UDP needs no connect step to
				// reach it.
				session.state = 3;
				poolInfo.sessions.put(idSession, session);
				session.closed = true;
			}
			finally { 
				poolInfo.lock.unlock();
			}
			return session;
		}
		else if(type == IOSessionType.IST_RUDP || 
				type == IOSessionType.IST_ACCEPT_RUDP) { 
			// Both RUDP session types are delegated whole, and typeRudpChannel is used only on
			// this path.
			if(rudpFrame != null) {
				return rudpFrame.createSession(type, ipString, port, handler, typeRudpChannel);
			}
			return null;
		}
		else {
			// An unknown type fails the assertion and, when the assertion does not throw, yields
			// null.
			Assert.assertFalse(true);
			return null;
		}
    }
    
    @Override
    public void removeSession(IOSession session) {
    	
    	if(!running) {
    		return;
    	}

    	if(session == null) {
    		return;
    	}

    	IOSessionType type = session.getType(); 
    	// RUDP sessions live in rudpFrame, not in these pools.
    	if(type == IOSessionType.IST_ACCEPT_RUDP ||
    			type == IOSessionType.IST_RUDP) {
    		if(rudpFrame != null) {
    			rudpFrame.removeSession(session); 
    		}
    		return; 
    	}

		// The pool comes from the id alone, so the session object passed in only has to carry the
		// right id.
		PoolInfo pool = (PoolInfo)pools[getPoolIndex(session.getId())];
		pool.lock.lock();
		try {
			AbstractSession ioSession = (AbstractSession)pool.sessions.get(session.getId());
			if(ioSession != null) {
				
				// Clearing closed first stops the UDP loop and onAccept from treating this session
				// as live.
				ioSession.closed = false;
				// Timers keyed on this session's id are cancelled before the session leaves the
				// map.
				timerService.cancelByHalfId(session.getId(), false);

				pool.sessions.remove(session.getId()); 

				if(type == IOSessionType.IST_ACCEPT_TCP ||
						type == IOSessionType.IST_TCP) {
					// TCP sessions are closed by their selector thread
					RegEvent regEvent = new RegEvent(); 
					// The selector thread runs onClosed and cancels the key for event 3, so the
					// key is only touched on the thread that owns it.
					regEvent.session = (TcpSession)ioSession;
					regEvent.eventType = 3;
					pool.regQueue.add(regEvent);
					pool.selector.wakeup(); 
				}
				else {
					// Other types are closed at once, while the pool lock is still held.
					ioSession.onClosed(); 
				}
			} 
		}
		finally {
			pool.lock.unlock();
		}
	}


    @Override
    public IOSession getSession(int idSession) { 
    	
    	IOSession session = null;
    	if(!running) {
    		return session;
    	}
    	
    	// The type is read from the id, so RUDP lookups never touch the local pools.
    	int type = getType(idSession);

    	if(type == IOSessionType.IST_RUDP.ordinal() || 
				type == IOSessionType.IST_ACCEPT_RUDP.ordinal()) {
    		if(rudpFrame != null) {
    			return rudpFrame.getSession(idSession);
    		}
    		return session;
    	}

		SessionPool pool = pools[getPoolIndex(idSession)]; 
		pool.lock.lock();
		try {
			
			session = (IOSession)pool.sessions.get(idSession);
		}
		finally {
			pool.lock.unlock();
		}
		return session;
    }

    
    @Override
    boolean doConnect(SessionPool pool, AbstractSession ioSession, SocketAddress target) {

    	boolean result = false;
    	// A TCP connect may block, so it runs on its own thread and this call returns true once
    	// that thread starts; the outcome reaches the handler through onOpen.
    	if(ioSession.getType() == IOSessionType.IST_TCP) {  
    		ConnectParam param = new ConnectParam();
    		param.session = (TcpSession)ioSession;
    		param.target = target;

    		ConnectThread connectThread = new ConnectThread(); 
    		connectThread.param = param;
    		connectThread.start();  
    		result = true;
    	}
    	else if(ioSession.getType() == IOSessionType.IST_UDP) {
    		UdpSession udpSession = (UdpSession)ioSession;
    		// UDP connect only sets the peer on the socket, so it is done inline and its result is
    		// returned directly.
    		result = udpSession.connect(target); 
    	} 
    	return result;
    }
    
    @Override
    boolean setNoticeLength(int idSession, int noticeLen){
    	
    	boolean result = false;
    	if (!running) {
    		return result;
    	}
    	SessionPool pool = pools[getPoolIndex(idSession)];
    	pool.lock.lock();

    	AbstractSession ioSession = (AbstractSession)pool.sessions.get(idSession);
    	// Only an existing session in state 3 can take a notice length.
    	if(ioSession == null || ioSession.state != 3) {
    		pool.lock.unlock();
    		return result;
    	}
   
    	if(ioSession instanceof TcpSession) {
    		
    		TcpSession tcpSession = (TcpSession)ioSession;
    		// A nonzero sendCount is a request still pending, so a second request is refused until
    		// that one is delivered.
    		if(tcpSession.sendCount > 0) {
    			pool.lock.unlock();
    			return result;
    		}
    		tcpSession.sendCount = noticeLen;
    		// Zero clears the request and arms nothing.
    		if(noticeLen == 0) {
    			pool.lock.unlock();
    			result = true;
    		}
    		else {
	    		// registered is true while onRecvData is inside the handler; that loop reads the
	    		// new sendCount itself when the callback returns, so nothing is armed here.
	    		if(tcpSession.registered) {
	    			pool.lock.unlock();
	    			result = true;
	    		}
	    		else {
	        		// Buffered bytes already exceed the request, so they are delivered now.
	        		// Example: readPos 12 with noticeLen 8 goes straight to onRecvData with no new
	        		// bytes; the lock is released first because onRecvData takes it again.
	        		if(tcpSession.readPos > noticeLen) {
	        			pool.lock.unlock();
	        			onRecvData(tcpSession, null, 0);
	        		}
	        		else {
	        			// On the selector thread the read interest is changed directly; from any
	        			// other thread event 2 is queued for the selector to apply.
	        			if(Thread.currentThread().getId() == ((PoolInfo)pool).threadId) {
	            			tcpSession.selectionKey.interestOps(tcpSession.selectionKey.interestOps() | SelectionKey.OP_READ);      			
	            		}
	        			else {

	        				RegEvent regEvent = new RegEvent(); 
	        				regEvent.session = (TcpSession)ioSession;
	        				regEvent.eventType = 2; 
	        				((PoolInfo)pool).regQueue.add(regEvent);     					
	        			}
	        			pool.lock.unlock();
	        		}
	        		result = true;
	    		}
    		}
    	}
    	else if(ioSession instanceof UdpSession) {
    		
    		UdpSession udpSession = (UdpSession)ioSession;
    		// For UDP the value is only stored; the UDP receive loop does not read it.
    		udpSession.sendCount = noticeLen;
    		pool.lock.unlock();
    		result = true;
    	}
    	else {
    		pool.lock.unlock();
    	}
    	return result;
    }
 
    @Override
    boolean doSend(SessionPool pool, AbstractSession ioSession, byte[] buf, int offset, int len) { 

    	boolean result = false;

    	// TCP sends are queued and written later by the selector thread in onWritable.
    	if(ioSession instanceof TcpSession) {
    		if(ioSession.state != 3) { 
    			return result;
    		}
    		TcpSession tcpSession = (TcpSession)ioSession;
			if(!tcpSession.channel.isOpen() || !tcpSession.isConnected()) { 
				return result;
			} 

			// The bytes are copied, so the caller may reuse buf as soon as this returns.
			byte[] sendBuf = new byte[len];
			System.arraycopy(buf, offset, sendBuf, 0, len);
			tcpSession.sendQueue.add(sendBuf);

			// Write interest is requested only when it is not already set; once set, onWritable
			// keeps draining the queue until it is empty.
			if((tcpSession.selectionKey.interestOps() & SelectionKey.OP_WRITE) == 0) {
 
				// Off the selector thread the change is queued as event 1 and the selector woken
				// so it applies the change on its next pass.
				if(Thread.currentThread().getId() != ((PoolInfo)pool).threadId) {
					RegEvent regEvent = new RegEvent(); 
					regEvent.session = tcpSession;
					regEvent.eventType = 1;
					((PoolInfo)pool).regQueue.add(regEvent);
					((PoolInfo)pool).selector.wakeup();
				}
				else {
					tcpSession.selectionKey.interestOps(tcpSession.selectionKey.interestOps() | SelectionKey.OP_WRITE);
				}
			} 
			result = true;
		} 
		else if(ioSession instanceof UdpSession) {
			UdpSession udpSession = (UdpSession)ioSession;
			if(!udpSession.isConnected() || !udpSession.isOpen()) {
				return result;
			}
			// UDP sends go straight to the socket on the calling thread.
			result = udpSession.send(buf, offset, len);
		}
    	return result;
    }

    @Override
    boolean doSendRudp(SessionPool pool, AbstractSession ioSession, int cmd, byte[] buf, int offset, int len, boolean isArrived) {
		// Always returns false.
		return false;
    }
    
    @Override
    int doSendTo(SessionPool pool, AbstractSession ioSession, SocketAddress target, byte[] buf, int offset, int len) {
    	
    	int result = -1;
		// Only UDP sessions can send to an explicit address; any other type gets -1.
		if(!(ioSession instanceof UdpSession)) {
			return result;
		}
		UdpSession udpSession = (UdpSession)ioSession;
		result = udpSession.sendTo(buf, offset, len, target);
    	return result;
    }



    // thread type 100 runs a selector pool, 101 polls the UDP sessions
    public int runThread(Thread thread, int threadType, Object oParam, long lParam) {

    	if(threadType == 100) {
    		// lParam carries the pool index given at start.
    		return selectLoop(thread, threadType, oParam, lParam);
    	}
    	else if(threadType == 101) {
    		return udpReceiveLoop(thread, threadType, oParam, lParam);
    	}
    	else {
    		return -1;
    	}
    }

    private int udpReceiveLoop(Thread thread, int threadType, Object oParam, long lParam) {

    	// This loop always serves the last pool.
    	PoolInfo poolInfo = (PoolInfo)pools[pools.length - 1];
    	Queue<UdpSession> queueTemp = new LinkedList<>();
    	while(running) {

    		poolInfo.lock.lock();
			try {
				// Sessions are copied out under the lock, so the receive calls and handler
				// callbacks below run without holding it.
				Set<Map.Entry<Integer, AbstractSession>> entries = poolInfo.sessions.entrySet();
	    		for (Iterator<Map.Entry<Integer, AbstractSession>> iter = entries.iterator(); iter.hasNext();) {
	    			Map.Entry<Integer, AbstractSession> entry = iter.next();
	    			UdpSession session = (UdpSession)entry.getValue();
	    			queueTemp.add(session); 
	    		}
    		}
    		finally {
    			poolInfo.lock.unlock();
    		}

        	while(!queueTemp.isEmpty() && running) {
        		UdpSession session = queueTemp.remove();
        		UdpSession.DatagramBuffer recvInfo = session.receive();
        		if(recvInfo != null) {
        			// Data is delivered only while closed is still true, so a session removed
        			// after the copy gets nothing.
        			if(session.closed) {
        				// valid selects the callback: onRecvFrom carries the sender address, and
        				// onRecv carries only bytes from offset 0.
        				if(recvInfo.valid) {
	        				session.handler.onRecvFrom(IOError.SUCCESS, session, recvInfo.data, recvInfo.length, recvInfo.sender);
	        			}
	        			else {
	        				session.handler.onRecv(IOError.SUCCESS, session, recvInfo.data, 0, recvInfo.length);
	        			}
        			}
        		}
        	}
        	try {
				// A 1 ms pause after each sweep keeps the loop from spinning when no data arrives.
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
    	}
    	return 0;
    }
    
    private int selectLoop(Thread thread, int threadType, Object oParam, long lParam) { 
    
    	// The index must name a selector pool; the last, UDP pool has no selector.
    	if(lParam < 0 || lParam >= pools.length - 1) { 
    		return -1;
    	}
    	   
    	PoolInfo poolInfo = (PoolInfo)pools[(int)lParam];
    	// Other threads compare against this id to decide whether they may change this pool's keys
    	// directly.
    	poolInfo.threadId = Thread.currentThread().getId();

    	while (running) {
    		 
    		int keysNum;
    		try {
				// Blocks until a key is ready or another thread calls wakeup.
				keysNum = poolInfo.selector.select();
			} catch (IOException e1) {
				e1.printStackTrace();
				break;
			} 
    		 
    		// Queued events are applied after every select, including a select that was only
    		// woken, which is how a wakeup from another thread takes effect.
    		processRegEvents((int)lParam); 
  
    		if (keysNum == 0) { 
    			continue;
    		}
 
 			Iterator<SelectionKey> keyIterator = poolInfo.selector.selectedKeys().iterator(); 
    		
       		// Each key is handled for one readiness per pass, checked in the order connect, write,
       		// read, accept; any other ready operation waits for a later select.
       		while(keyIterator.hasNext() && running) {
       			SelectionKey key = keyIterator.next();
       			if(key.isValid()) {
       					if(key.isConnectable()) { 
       						onConnect(key);
       					}
       					else if(key.isWritable()) {
       						onWritable(key); 
       					}
       					else if(key.isReadable()) {
       						onReadable(key); 
       					}
       					else if(key.isAcceptable()) {
       						onAccept(key); 
       					}
       			} 
       			// Removing the key from the selected set keeps the next select from reporting it
       			// again.
       			keyIterator.remove(); 
       		} 
     	} 
    	
    	// The selector is closed by the thread that used it, after its loop ends.
    	try {
    		poolInfo.selector.close();
		} catch (IOException e) {
		}
    	return 0;
    }


    private void processRegEvents(int i) { 
   
    	PoolInfo poolInfo = (PoolInfo)pools[i];
 
    	while(true) {
    		// The queue is drained completely each time it is processed.
    		RegEvent regEvent = poolInfo.regQueue.poll();
    		if(regEvent == null) {
    			break;
    		}
    		else if(regEvent.eventType == 3) {
    			// Close events skip the session-map check because removeSession has already taken
    			// the session out of the map.
    			regEvent.session.onClosed();
    			if(regEvent.session.selectionKey != null && regEvent.session.selectionKey.isValid()) {
    				regEvent.session.selectionKey.cancel();
    			}
    			continue;
    		}
    		
    		poolInfo.lock.lock();
    		try {
    			// Events for sessions no longer in the map are dropped.
    			if(poolInfo.sessions.containsKey(regEvent.session.getId())) {

	        		// Event 0 registers for connect completion, but only while the session is
	        		// still in connect state 2.
	        		if(regEvent.eventType == 0 &&
	        				regEvent.session.state == 2) {

	        			regEvent.session.selectionKey = regEvent.session.register(poolInfo.selector, SelectionKey.OP_CONNECT, regEvent.session);
	        		}
	        		else if(regEvent.eventType == 1 &&
	        				regEvent.session.state == 3) {
	        			// Write and read events add interest to a valid key, or register the
	        			// channel if it has no key yet; a key that exists but is no longer valid
	        			// is left alone.
	        			if(regEvent.session.selectionKey != null && regEvent.session.selectionKey.isValid()) {
	        				regEvent.session.selectionKey.interestOps(regEvent.session.selectionKey.interestOps() | SelectionKey.OP_WRITE);        				
	        			}
	        			else if(regEvent.session.selectionKey == null) {
	        				regEvent.session.selectionKey = regEvent.session.register(poolInfo.selector, SelectionKey.OP_WRITE, regEvent.session);
	        			}
	        		}
	        		else if(regEvent.eventType == 2 &&
	        				regEvent.session.state == 3) {
	        			if(regEvent.session.selectionKey != null && regEvent.session.selectionKey.isValid()) {
	        				regEvent.session.selectionKey.interestOps(regEvent.session.selectionKey.interestOps() | SelectionKey.OP_READ);	        				
	        			}
	        			else if(regEvent.session.selectionKey == null) {
	        				regEvent.session.selectionKey = regEvent.session.register(poolInfo.selector, SelectionKey.OP_READ, regEvent.session);
	        			}
	        		}
	        		else if(regEvent.eventType == 4 &&
	        				regEvent.session.state == 3) {

	        			// Event 4 registers a listening channel for incoming connections.
	        			regEvent.session.selectionKey = regEvent.session.register(poolInfo.selector, SelectionKey.OP_ACCEPT, regEvent.session); 
	        		}
	        	}
    		}
    		finally {
    			poolInfo.lock.unlock();
    		}

    	}
    }
    
    private void onAccept(SelectionKey key) {
    	
    	ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key.channel(); 
    	ServerSocketSession acceptSession = (ServerSocketSession)key.attachment();
    	// A listening session that has been removed, so closed is false, takes no new connections.
    	if(!acceptSession.closed) { 
    		return;
    	}
    	
    	try {
    		SocketChannel socketChannel = serverSocketChannel.accept();
			// Each accepted socket gets its own least loaded selector pool, which need not be the
			// listener's pool.
			int index = findLeastLoadedPool(0, pools.length - 1);

			int idSession = makeSessionId(IOSessionType.IST_TCP.ordinal(), index);

			PoolInfo poolInfo = (PoolInfo)pools[index];
			TcpSession newSession;
			poolInfo.lock.lock();
			try {
				newSession = new TcpSession(this, idSession, acceptSession.handler, socketChannel);
				// Accepted sessions start open in state 3, since their socket is already
				// connected.
				newSession.state = 3;
    		    poolInfo.sessions.put(idSession, newSession);
			}
			finally {
				poolInfo.lock.unlock();
			}

			if(newSession != null) {
				// The handler is called after the lock is released, so it can call back into this
				// service.
				newSession.handler.onAccept(IOError.SUCCESS, newSession, acceptSession);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}  
    }
    
    private void onConnect(SelectionKey key) {
    	 
		SocketChannel socketChannel = (SocketChannel) key.channel(); 
		NioSession nioSession = (NioSession)key.attachment();

		PoolInfo poolInfo = (PoolInfo)pools[getPoolIndex(nioSession.getId())];
		boolean isConnectSuccess = false;

		// finishConnect is tried only while a connect is pending; if it throws, the connect counts
		// as failed.
		if (socketChannel.isConnectionPending()) {
		    try {
		        isConnectSuccess = socketChannel.finishConnect();
		    } catch (IOException e1) {
		        e1.printStackTrace();
		    }
		}

		boolean isCallback = false;
		IOError error = IOError.FAIL;
		poolInfo.lock.lock();
		try {
			// A session removed while connecting gets no callback.
			if(!poolInfo.sessions.containsKey(nioSession.getId())) {
				return;
			}
		    // State 2 means the connect was in progress: it becomes 3 on success or -1 on failure,
		    // and both timestamps restart.
		    if(nioSession.state == 2) {
		    	nioSession.state = isConnectSuccess ? 3 : -1;
		    	nioSession.lastCheckTime = nioSession.lastTimerTime = System.currentTimeMillis(); 
		    	isCallback = true;
		    	if(isConnectSuccess) {
		    		error = IOError.SUCCESS;
		    	}
		    }
		    else if(nioSession.state == 4) { 
		    	isCallback = true;
		    	nioSession.state = -1;
		    	error = IOError.TIMEOUT;
		    } 
		}
		finally {
			poolInfo.lock.unlock();
		} 
		
		if(isCallback) {
			nioSession.handler.onOpen(error, nioSession);
		}
		// A failed connect cancels the key; a successful one keeps the key and clears only the
		// connect interest.
		if(key.isValid()) {
			if(!isConnectSuccess) {
				key.cancel();
			}
			else {

				key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
			}
		}
		return;
     }

    private void onWritable(SelectionKey key) {
		
		// readBuffer serves here as the outgoing buffer: the remaining bytes of the current entry
		// from sendQueue.
		NioSession nioSession = (NioSession)key.attachment();

		PoolInfo poolInfo = (PoolInfo)pools[getPoolIndex(nioSession.getId())];
		boolean isError = false;
		boolean isCallback = false;
		poolInfo.lock.lock();
		try {
			if(!poolInfo.sessions.containsKey(nioSession.getId())) {
				return;
			} 
			
			if(nioSession.state != 3) {
				return;
			}

			// With nothing left to send, the handler is called back as in the drained case below.
			if(!nioSession.readBuffer.hasRemaining() && nioSession.sendQueue.isEmpty()) {
				isCallback = true;
			} 
			else {
				// When the current buffer is used up, the next queued entry is taken, so entries
				// go out in the order they were queued.
				if(!nioSession.readBuffer.hasRemaining()) { 
					nioSession.readBuffer = ByteBuffer.wrap(nioSession.sendQueue.remove());
				}
				// One write per writable event; any remainder waits for the next one.
				int sendlen = nioSession.readFrom(nioSession.readBuffer);
				if(sendlen < 0) {
					System.out.println("Tcp Channel processWrite errorXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
					isError = true;
					((Buffer)nioSession.readBuffer).clear();
					// A negative count is a write failure: the buffer is emptied, the session
					// moves to state -1, and onError follows outside the lock.
					nioSession.state = -1;
				} 
				else {
					
					if(sendlen != 0) { 
						nioSession.lastTimerTime = System.currentTimeMillis(); 
					} 
					
					// Once both buffer and queue are empty, write interest is removed so the
					// selector stops reporting the channel as writable.
					if(!nioSession.readBuffer.hasRemaining() && nioSession.sendQueue.isEmpty()) {
						if(key.isValid()) {
							key.interestOps(key.interestOps() &  ~SelectionKey.OP_WRITE);				
						}
						isCallback = true;
					}
				}
			} 
		}
		finally {
		    poolInfo.lock.unlock();
		}

		if(isError) {
			nioSession.handler.onError(IOError.FAIL, nioSession);
		}
		else if(isCallback) {
			// A drained send queue is reported through handler.onClosed with SUCCESS.
			nioSession.handler.onClosed(IOError.SUCCESS, nioSession);
		} 
	}

    private void onReadable(SelectionKey key) {

		NioSession nioSession = (NioSession)key.attachment(); 
		PoolInfo poolInfo = (PoolInfo)pools[getPoolIndex(nioSession.getId())];
		poolInfo.lock.lock();		 
		if (poolInfo.sessions.containsKey(nioSession.getId())) {

			if(nioSession.state != 3) {
				poolInfo.lock.unlock();
			}
			else {
				// Read interest is dropped before reading, so the channel is not reported again
				// while data waits for the handler; it is re-armed only when onRecvData asks for
				// more.
				nioSession.selectionKey.interestOps(nioSession.selectionKey.interestOps() & ~SelectionKey.OP_READ);
				// At most 4096 bytes are read per event.
				byte[] buffer = new byte[4096];
				ByteBuffer recvByteBuffer = ByteBuffer.wrap(buffer);
				((Buffer)recvByteBuffer).clear();
				int readlen = nioSession.writeTo(recvByteBuffer);
				
		        if(readlen > 0) {
		        	nioSession.lastCheckTime = System.currentTimeMillis();
		        	// The lock is released because onRecvData takes it itself and calls the
		        	// handler.
		        	poolInfo.lock.unlock();
		        	if(onRecvData(nioSession, buffer, readlen)) {
		        		poolInfo.lock.lock();
		        		try {
		        			if (poolInfo.sessions.containsKey(nioSession.getId())) {
		        				if(nioSession.state == 3) {
		        					nioSession.selectionKey.interestOps(nioSession.selectionKey.interestOps() | SelectionKey.OP_READ);
		        				}
		        			}
		        		}
		        		finally {
		        			poolInfo.lock.unlock();
		        		}
		        	}
		        }
		        else {

		            // A zero or negative count moves the session to state -1 and reports FAIL to
		            // the handler.
		            nioSession.state = -1;
		            poolInfo.lock.unlock();
		            nioSession.handler.onError(IOError.FAIL, nioSession);
		        }
			}
		}
		else {
			poolInfo.lock.unlock();
		} 
	}
    
    // returns true when the session still wants to read more data
    private boolean onRecvData(NioSession nioSession, byte[] recvByteBuffer, int len) { 

    	PoolInfo poolInfo = (PoolInfo)pools[getPoolIndex(nioSession.getId())];
    	poolInfo.lock.lock();

    	boolean result;
    	if (poolInfo.sessions.containsKey(nioSession.getId()) && nioSession.state == 3) {
    		Assert.assertTrue(nioSession.sendCount > 0);
    		int noticeLen = nioSession.sendCount;
    		Assert.assertFalse(nioSession.registered);
    		Assert.assertTrue(noticeLen > 0);
    		
    		// Example: noticeLen 10 and readPos 4 with 8 new bytes gives allRecvLen 12, so a
    		// 12-byte run is delivered; with only 4 new bytes the sum is 8 and the bytes are
    		// buffered instead.
    		int allRecvLen = nioSession.readPos + len;
	        if(allRecvLen >= noticeLen) { 
	        	byte[] tempBuffer = nioSession.pendingBytes;
	        	int tempBufferSize = nioSession.writePos;
	        	int tempRecvLen = nioSession.readPos;
	        	int offset = 0;
	        	
	        	nioSession.readPos = 0;
 
		        int hasHandlelen;
		        int tempLen;
			    while(true) { 
		        	// sendCount is cleared and registered set before the callback, so the handler
		        	// can call setNoticeLength for its next request without read interest being
		        	// armed.
		        	nioSession.sendCount = 0;
		        	nioSession.registered = true;
		        	poolInfo.lock.unlock();

		        	// Buffered bytes and new bytes are joined into one array; with no new bytes,
		        	// as in the setNoticeLength call, the buffer is used as it is.
		        	if(tempRecvLen > 0) { 
		        		if(len > 0) {
		        			byte[] newBuffer = new byte[allRecvLen];
		        			System.arraycopy(tempBuffer, 0, newBuffer, 0, tempRecvLen);
		        			System.arraycopy(recvByteBuffer, offset, newBuffer, tempRecvLen, len);
		        			tempBuffer = newBuffer;
		        			tempBufferSize = allRecvLen;
		        		}
		        		tempRecvLen = 0;
		        		recvByteBuffer = tempBuffer;
		        		len = allRecvLen;
		        	}

			        hasHandlelen = nioSession.handler.onRecv(IOError.SUCCESS, nioSession, (byte[])recvByteBuffer, offset, len);
			        poolInfo.lock.lock(); 
			        // The handler may have removed or failed the session, in which case the loop
			        // stops and false is returned.
			        if (!poolInfo.sessions.containsKey(nioSession.getId()) || nioSession.state != 3) {
			        	break;
			        }

					tempLen = nioSession.sendCount; 
	        		Assert.assertTrue(nioSession.readPos == 0);
	        		Assert.assertTrue(nioSession.registered);
	        		nioSession.registered = false;
	        		// The handler took every byte, so nothing is left over; the method returns
	        		// whether a new notice length was set.
	        		if(hasHandlelen >= len) {

	        			nioSession.pendingBytes = tempBuffer;
	        			nioSession.readPos = tempRecvLen;
	        			nioSession.writePos = tempBufferSize;
	        			poolInfo.lock.unlock();
	        			return tempLen > 0;
	        		}
			        // Example: a 12-byte run with 10 bytes handled leaves len 2 at offset 10; if
			        // the handler asked for 2 more bytes, the loop runs again on those 2.
			        if(hasHandlelen > 0) {

			           	len -= hasHandlelen;
			        	offset += hasHandlelen;
			        	if(nioSession.sendCount > 0 && len >= nioSession.sendCount) { 
			        		continue;
			        	}
			        }

			        // keep the unhandled rest for the next read
			        if(len > 0) {
			        	// The leftover is copied into a buffer sized to the larger of the new
			        	// notice length and the leftover, ready for more bytes.
			        	nioSession.writePos = tempLen >= len ? tempLen : len;
			        	nioSession.pendingBytes = new byte[nioSession.writePos];
			        	System.arraycopy(recvByteBuffer, offset, nioSession.pendingBytes, 0, len);
			        	nioSession.readPos = len;
			        }
			        else {
			        	nioSession.readPos = 0;
			        }
			        poolInfo.lock.unlock();
			        return tempLen > 0;
			    }
			    poolInfo.lock.unlock();
			    return false;
        	}
	        else {

        		// Example: noticeLen 10, readPos 4 and 3 new bytes give a 10-byte pendingBytes
        		// holding 7 bytes, with readPos 7 and writePos 10.
        		Assert.assertTrue(recvByteBuffer != null && len > 0);
	        	byte[] newBuffer = new byte[noticeLen];
	        	if(nioSession.readPos > 0) { 
		        	System.arraycopy(nioSession.pendingBytes, 0, newBuffer, 0, nioSession.readPos);
	        	}
	        	System.arraycopy(recvByteBuffer, 0, newBuffer, nioSession.readPos, len);
	        	nioSession.pendingBytes = newBuffer;
	        	nioSession.writePos = noticeLen;
	        	nioSession.readPos = allRecvLen;
	        	poolInfo.lock.unlock();
	        }
	        // true keeps reading armed, since the request is still unmet.
	        result = true; 
        }
        else { 
    		poolInfo.lock.unlock();
    		result = false;
        }
	    return result;	
    }
    
    /**
     * Runs on a ConnectThread. The session moves from state -1 to 1 before the blocking connect
     * and from 1 to 2 after it, each step under the lock, so a removal or state change made
     * meanwhile stops the registration.
     */
    private void doConnect(ConnectParam param) {

    	final TcpSession ioSession = param.session; 
    	final PoolInfo pool = (PoolInfo)pools[getPoolIndex(ioSession.getId())];
    	boolean success = true;

    	pool.lock.lock();
		try {
			if(!pool.sessions.containsKey(ioSession.getId())) {
				return;
			}
			
			// An already connected or closed channel, or a state other than -1, means no connect
			// is started.
			if(!ioSession.channel.isOpen() || ioSession.isConnected()) {
				success = false;
			}
			else { 
				if(ioSession.state == -1) { 
					ioSession.state = 1;
				}
				else {
					success = false;
				}
			} 
		}
		finally {
			pool.lock.unlock();
		}  
		
		if(success) { 
			
			success = false;
			if(ioSession.connectTo(param.target)) { 
				pool.lock.lock(); 
				try {
					if(pool.sessions.containsKey(ioSession.getId())) {
						// If the state left 1 during connectTo, as when a timeout sets it to 4, no
						// connect event is queued.
						if(ioSession.state == 1) { 
							ioSession.state = 2;
							RegEvent regEvent = new RegEvent(); 
							regEvent.session = ioSession;
							regEvent.eventType = 0;
							pool.regQueue.add(regEvent);
							success = true;
							pool.selector.wakeup(); 
						}
					}
				}
				finally {
					pool.lock.unlock();
				}
			}
		}

		if(!success) {
			// A failed start is reported as TIMEOUT when the state is 4 and as FAIL otherwise.
			ioSession.handler.onOpen(ioSession.state != 4 ? IOError.FAIL : IOError.TIMEOUT, ioSession);
		} 
    }

	private class RegEvent {
		NioSession session;
		// 0 connect, 1 write, 2 read, 3 close, 4 accept
		int eventType;
	}
    private class ConnectParam {
		TcpSession session;
		SocketAddress target;
	}

    private class PoolInfo extends SessionPool {
    	/**
    	 * Filled from any thread and drained only by the pool's selector thread, which is why it
    	 * is a concurrent queue.
    	 */
    	Queue<RegEvent> regQueue = null; 
		Selector selector = null; 
		/**
		 * Zero until selectLoop records its thread.
		 */
		long threadId = 0;
	}

    private class ConnectThread extends Thread{ 
    	ConnectParam param = null;
 		@Override
 		public void run() {
 			connectThreads.add(this);
 			doConnect(param);
 			connectThreads.remove(this);
 		}
 	}

	private class WorkThread extends ThreadPool{

		@Override
		protected int processTask(Thread thread, int threadType, Object oParam, long lParam) { 
			return runThread(thread, threadType, oParam, lParam);
		}

		@Override
		protected boolean shouldInterrupt(int threadType) { 
			// Every thread type may be interrupted when the pool stops.
			return true;
		}
	}
}
