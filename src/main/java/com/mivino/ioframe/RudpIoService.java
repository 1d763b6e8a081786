/*
 * Runs reliable-UDP sessions over shared UDP sockets: datagrams reach handlePacket through
 * RudpEventAdapter and are routed by their first byte to the ping, connect and data handlers.
 * Sessions live in WorkerPool maps keyed by session id, each map guarded by its pool's lock. The
 * last pool holds acceptor groups and has no queues or threads; every other pool gets a receive
 * thread, a timeout thread and a work thread from the three-argument start. Raw datagrams wait on
 * a pool's recvQueue for its receive thread, and handler callbacks wait on its taskQueue as
 * numbered messages that its work thread delivers. State -1 means closed, 0 connecting, and 3
 * open; start must run before createSession.
 */
package com.mivino.ioframe;

import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.Pair2;
import com.mivino.lang.SerialBuffer;
import com.mivino.lang.UnsignedByte;
import com.mivino.util.Assert;
import com.mivino.util.ByteUtil;
import com.mivino.util.Message2;
import com.mivino.util.MessageQueue;
import com.mivino.util.ThreadPool;
import com.mivino.util.TimerManager;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

final class RudpIoService extends IoService {
	/**
	 * Factory for the underlying UDP sockets; set by start and used by createSession for both the
	 * shared connector socket and each acceptor's socket.
	 */
	private SessionFactory socketService = null;
	/**
	 * One UDP socket shared by every client-side RudpSession; created lazily by createSession and
	 * released in stop.
	 */
	private IOSession udpSession = null;

	/**
	 * Runs the per-pool threads; the thread type passed to startThread picks the loop in
	 * runThread.
	 */
	private final RudpWorkerThread threadPool = new RudpWorkerThread();
	private final RudpEventAdapter eventAdapter = new RudpEventAdapter();

	/**
	 * Per-pool state; taskQueue and recvQueue stay null in the last (group) pool, so code touching
	 * them must skip that index.
	 */
	class WorkerPool extends SessionPool {

		MessageQueue taskQueue = null;
		Queue<AddressedPacket> recvQueue = null;
	}

	private class RudpWorkerThread extends ThreadPool {
		
		@Override
		protected int processTask(Thread thread, int threadType, Object oParam, long lParam) {
			return runThread(thread, threadType, oParam, lParam);
		}

		/**
		 * Every thread type except 102 is interrupted on stop; work threads instead leave their
		 * loop when stop quits the task queues.
		 */
		@Override
		protected boolean shouldInterrupt(int threadType) {
			// 102: work thread
			return threadType != 102;
		}
	}

	class RudpEventAdapter extends IoHandlerAdapter {

		@Override
		public void onRecvFrom(IOError err, IOSession from, byte[] buf, int io, SocketAddress to) {
			// Every datagram on sockets created with this adapter goes through handlePacket.
			handlePacket(err, from, buf, io, to);
		}
	}
	/**
	 * This overload always reports failure; the service starts only through the overload that
	 * takes a SessionFactory and timer.
	 */
	@Override
	public boolean start(int workThreadNums, boolean isUseRudp, int rudpWorkThreadNums) {
		return false;
	}
	public void handlePacket(IOError err, IOSession from, byte[] buf, int io, SocketAddress to) {
		// Packets that arrive after stop are dropped without touching the pools.
		if (!running) {
			return;
		}

		UnsignedByte cmd = new UnsignedByte(buf[0]);
		
		if (cmd.getUnsigned() == 162) {
			// ping request
			int idSession = ((Integer) from.getAttribute("SessionID")).intValue();
			handlePingRequest(idSession, from, buf, io, to);
		} else if (cmd.getUnsigned() == 163) {
			// ping response
			System.out.println("IORudpSession.UDP_T_PING_RESPONSE");
			// Only 12-byte responses are accepted; the target session id sits at byte offset 6.
			if (io == 12) {
				int idSession = SerialBuffer.readInt(buf, 6);
				handlePingResponse(idSession, from, buf, io, to);
			}
		} else if (cmd.getUnsigned() == 255) {
			// At least 6 bytes are needed because the subcommand is read as an unsigned short at
			// offset 4.
			if (io >= 6) {
				int subcmd = SerialBuffer.readUnsignedShort(buf, 4);
				if (subcmd == 259) {
					// connect request
					int idSession = ((Integer) from.getAttribute("SessionID")).intValue();
					handleConnectRequest(idSession, from, buf, io, to);
				} else if (subcmd == 260) {
					// connect response
					System.out.println("IORudpSession.PDU_CONNECT_RESPONSE");
					SerialBuffer os = new SerialBuffer(buf, 1, io, true);
					SessionState fixedHead = new SessionState();
					if (!SessionBase.readFixedHead(os, fixedHead)) {
						return;
					}

					// After the fixed header at least 16 bytes must remain; the first four of them
					// are read as the target session id.
					if (os.remaining() < 16) {
						return;
					}

					int idSession = os.readInt();
					handleDataPacket(idSession, from, buf, io, to);
				} else if (SerialBuffer.readBoolean(buf, 8)) {
					
					// With the flag at offset 8 set, the session id is the int at offset 13, so 17
					// bytes (13 plus 4) is the minimum length.
					if (io < 17) {
						return;
					}

					int idSession = SerialBuffer.readInt(buf, 13);
					handleDataPacket(idSession, from, buf, io, to);
				} else {
					
					SerialBuffer os = new SerialBuffer(buf, 1, io, true);

					SessionState fixedHead = new SessionState();
					if (!SessionBase.readFixedHead(os, fixedHead)) {
						return;
					}

					// find the connector session by its key
					String keyString = ByteUtil.bytesToString(fixedHead.buffer);
					int idSession = 0;

					boolean found = false;
					for (int poolIndex = 0; poolIndex < pools.length; poolIndex++) {

						WorkerPool poolInfo = (WorkerPool) pools[poolIndex];

						poolInfo.lock.lock();
						try {
							Iterator<Map.Entry<Integer, AbstractSession>> iter = poolInfo.sessions.entrySet().iterator();

							while (iter.hasNext()) {
								Map.Entry<Integer, AbstractSession> entry = iter.next();
								AbstractSession gps = entry.getValue();
								SessionBase rudpSession = (SessionBase) gps;
								if (rudpSession instanceof RudpSession) {
									RudpSession connectorSession = (RudpSession) rudpSession;
									if (!connectorSession.acceptorSession
											&& connectorSession.state != -1) {
										if (connectorSession.sessionKey.equals(keyString)) {
											idSession = rudpSession.getId();
											found = true;
											break;
										}
									}
								}
							}
						} finally {
							poolInfo.lock.unlock();
						}

						// Stops the outer pool loop as well, once the inner scan has found a
						// match.
						if (found) {
							break;
						}
					}

					// A packet whose key matches no connector is dropped.
					if (found) {
						handleDataPacket(idSession, from, buf, io, to);
					}
				}
			}
		}
	}

	
	/**
	 * Does nothing and returns false if already running, so a second call keeps the first set of
	 * pools and threads.
	 */
	public boolean start(int rudpWorkThreadNums, SessionFactory socketService, TimerManager gloabalTimer) {
		if (!running) {
			running = true;
			this.socketService = socketService;
			timer = gloabalTimer;

			// For example, 2 worker threads gives 3 pools: indexes 0 and 1 get queues and threads,
			// and index 2 holds acceptor groups only.
			pools = new WorkerPool[rudpWorkThreadNums + 1]; // plus group work

			timerService.setListener(eventListener);
			timerService.start();
			for (int i = 0; i < pools.length; ++i) {
				pools[i] = new WorkerPool();
				if (i < pools.length - 1) {
					((WorkerPool) pools[i]).taskQueue = new MessageQueue();
					((WorkerPool) pools[i]).recvQueue = new ConcurrentLinkedQueue<AddressedPacket>();

					
					// Each thread receives the pool index i as lParam, which its loop uses to pick
					// its pool.
					threadPool.startThread(101, "IORudpService:THREAD_RECVDATA_PROCESS",
							null, i);
					
					// Type 100 maps to checkTimeouts in runThread.
					threadPool.startThread(100, "IORudpService:THREAD_SENDDATA_PROCESS",
							null, i);
					
					// Type 102 maps to dispatchEvents, the only thread that invokes handler
					// callbacks for this pool.
					threadPool.startThread(102, "IORudpService:THREAD_WORK", null, i);
				}
			}

			return true;
		}

		return false;
	}

	
	@Override
	public void stop() {
		if (running) {
			running = false;

			// The timer is stopped first so no timer events run while the pools are torn down.
			timerService.stop();

			int i = 0;
			for (i = 0; i < pools.length; ++i) {
				WorkerPool poolInfo = (WorkerPool) pools[i];

				if (i < pools.length - 1) {
					// Quits each worker pool's task queue with the count of work threads, since
					// dispatchEvents loops only while dequeue succeeds; the last pool is skipped
					// because it has no queue.
					poolInfo.taskQueue.quit(threadPool.countByType(102));
				}
			}

			
			threadPool.stopAll();

			for (i = 0; i < pools.length; ++i) {
				WorkerPool poolInfo = (WorkerPool) pools[i];

				poolInfo.lock.lock();
				try {
					Set<Map.Entry<Integer, AbstractSession>> entries = poolInfo.sessions.entrySet();
					Iterator<Map.Entry<Integer, AbstractSession>> iter = entries.iterator();

					while (iter.hasNext()) {
						Map.Entry<Integer, AbstractSession> entry = iter.next();
						AbstractSession session = entry.getValue();

						// Setting closed to false here makes dispatchEvents skip any callbacks
						// still queued for this session.
						session.closed = false;
						session.onClosed();
					}
					// The map is cleared only after every session in it has had onClosed called,
					// all under the pool lock.
					poolInfo.sessions.clear();

					if (i < pools.length - 1) {
						poolInfo.recvQueue.clear();
					}
				} finally {
					poolInfo.lock.unlock();
				}
			}
			
			// remove the shared udpSession from its service
			if (udpSession != null) {
				((AbstractSession) udpSession).getService().removeSession(udpSession);
			}
			// Cleared so a later start and createSession build a fresh shared socket.
			udpSession = null;
		}
	}

	
	@Override
	public IOSession createSession(IOSessionType type, String ipString, int port, IoHandler handler, int typeRudpChannel) {
		if (!running) {
			return null;
		}
		IOSession result = null;
		if (type == IOSessionType.IST_RUDP) {

			// Client sessions share one UDP socket bound to an ephemeral port, created on the
			// first IST_RUDP request.
			if (udpSession == null) {
				udpSession = socketService.createSession(IOSessionType.IST_UDP, null, 0, eventAdapter,
						typeRudpChannel);
				udpSession.setNoticeLength(1);
			}

			if (udpSession == null) {
				return null;
			}
			int index = findLeastLoadedPool(0, pools.length - 1);
			if (index == -1) {
				return null;
			}

			// The id encodes the pool index, which getPoolIndex later recovers to find this pool.
			int sessionId = makeSessionId(type.ordinal(), index);
			System.out.println("session id:" + sessionId);
			RudpSession rudpSession = new RudpSession(this, sessionId, handler, udpSession, false);
			result = rudpSession;
			
			rudpSession.clientFlags = (short) typeRudpChannel;

			WorkerPool poolInfo = (WorkerPool) pools[index];

			poolInfo.lock.lock();
			try {
				poolInfo.sessions.put(rudpSession.getId(), rudpSession);
				// closed is set only once the session is in the map, so dispatchEvents starts
				// delivering its callbacks after registration.
				rudpSession.closed = true;
			} finally {
				poolInfo.lock.unlock();
			}

		} else if (type == IOSessionType.IST_ACCEPT_RUDP) {
			// Acceptor groups always go into the last pool, the one with no threads.
			int index = pools.length - 1;
			if (index == -1) {
				return null;
			}

			int sessionId = makeSessionId(type.ordinal(), index);
			System.out.println("session id:" + sessionId);
			// Each acceptor gets its own UDP socket bound to the requested address and port,
			// unlike connectors, which share one.
			IOSession udpSession = socketService.createSession(IOSessionType.IST_UDP, ipString, port, eventAdapter,
					typeRudpChannel);
			if (udpSession == null) {
				return null;
			}
			udpSession.setNoticeLength(1);

			IOSession[] udpSessions = { udpSession };

			UdpSessionGroup group = new UdpSessionGroup(this, sessionId, handler, udpSessions);
			result = group;

			WorkerPool poolInfo = (WorkerPool) pools[index];

			poolInfo.lock.lock();
			try {
				poolInfo.sessions.put(group.getId(), group);
				group.closed = true;
			} finally {
				poolInfo.lock.unlock();
			}

		}

		return result;
	}

	
	@Override
	public void removeSession(IOSession session) {
		if (running && session != null && session instanceof SessionBase) {
			SessionBase rudpSession = (SessionBase) session;

			WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(rudpSession.getId())];

			poolInfo.lock.lock();
			try {
				if (poolInfo.sessions.containsKey(rudpSession.getId())) {
					// Timers keyed by this session's id are cancelled before removal so none fire
					// for a session that is gone.
					timer.cancelByHalfId(rudpSession.getId(), false);

					poolInfo.sessions.remove(rudpSession.getId());

					rudpSession.onClosed();
					rudpSession.closed = false;
					// State -1 makes the timeout and receive loops ignore the session if it is
					// still referenced elsewhere.
					rudpSession.state = -1;
				}
			} finally {
				poolInfo.lock.unlock();
			}

			if (rudpSession instanceof RudpSession) {
				RudpSession connectorSession = (RudpSession) rudpSession;
				// Server-side connectors also have to be detached from their owning group, which
				// lives in another pool and needs that pool's lock; the two locks are taken one
				// after the other, never together.
				if (connectorSession.acceptorSession) {
					Assert.assertTrue(connectorSession.task != null);

					poolInfo = (WorkerPool) pools[getPoolIndex(connectorSession.task.getId())];

					poolInfo.lock.lock();
					try {
						connectorSession.task.removeConnector(connectorSession, connectorSession.udpSession);
					} finally {
						poolInfo.lock.unlock();
					}
				}
			}
		}
	}

	@Override
	public IOSession getSession(int idSession) {
		if (!running) {
			return null;
		}

		SessionPool pool = pools[getPoolIndex(idSession)];

		pool.lock.lock();
		try {
			return pool.sessions.get(idSession);
		} finally {
			pool.lock.unlock();
		}
	}

	@Override
	boolean doConnect(SessionPool pool, AbstractSession ioSession, SocketAddress to) {
		// Only a RudpSession in state -1 can start connecting; any other case returns false.
		if (ioSession == null) {
			return false;
		} else if (!(ioSession instanceof RudpSession)) {
			return false;
		}

		RudpSession rudpSession = (RudpSession) ioSession;
		if (rudpSession.state == -1) {
			rudpSession.state = 0;

			// 60000 ms is the connect deadline that checkPoolTimers measures from lastPingTime.
			rudpSession.sessionTimeout = 60000L;
			rudpSession.remoteAddress = to;

			rudpSession.lastPingTime = rudpSession.lastActiveTime = System.currentTimeMillis();

			// The first keep-alive is sent at once; checkPoolTimers resends it while the session
			// stays in state 0.
			rudpSession.sendKeepAlive();
			return true;
		}

		return false;
	}

	@Override
	boolean setNoticeLength(int idSession, int noticeLen) {
		if (!running) {
			return false;
		}

		SessionPool pool = pools[getPoolIndex(idSession)];

		pool.lock.lock();
		try {
			AbstractSession ioSession = pool.sessions.get(idSession);
			if (ioSession == null) {
				return false;
			}

			// Returns true only for a registered session in state 3; noticeLen does not change
			// anything.
			if (ioSession.state != 3) {
				return false;
			}
			return true;
		} finally {
			pool.lock.unlock();
		}
	}

	@Override
	boolean doSend(SessionPool pool, AbstractSession ioSession, byte[] buffer,
			int offset, int len) {
		Assert.assertFalse(true);
		return false;
	}

	@Override
	int doSendTo(SessionPool pool, AbstractSession ioSession, SocketAddress to,
			byte[] buffer, int offset, int len) {
		Assert.assertFalse(true);
		return -1;
	}

	
	@Override
	boolean doSendRudp(SessionPool pool, AbstractSession ioSession, int cmd,
			byte[] buffer, int offset, int len, boolean isArrived) {
		if (ioSession == null) {
			return false;
		} else if (!(ioSession instanceof RudpSession)) {
			return false;
		}

		RudpSession rudpSession = (RudpSession) ioSession;
		// Data is sent only while the session is open; in any other state this returns false.
		if (rudpSession.state == 3) {
			return rudpSession.sendPackets(cmd, buffer, offset, len, isArrived);
		}

		return false;
	}

	public int runThread(Thread thread, int threadType, Object oParam, long lParam) {
		// Thread types: 101 drains received packets, 100 checks activity every 100 ms, 102
		// delivers handler events.
		if (threadType == 101) {
			return receiveLoop(thread, oParam, lParam);
		} else if (threadType == 100) {
			return checkTimeouts(thread, oParam, lParam);
		} else if (threadType == 102) {
			return dispatchEvents(thread, oParam, lParam);
		}

		return 0;
	}
	
	private void handlePingRequest(int idSession, IOSession udpSession, byte[] buf, int io, SocketAddress to) {
		// Server Side
		System.out.println("processPingRequest" + to);
		WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(idSession)];

		poolInfo.lock.lock();
		try {
			AbstractSession ioSession = poolInfo.sessions.get(idSession);
			if (ioSession == null) {
				return;
			}

			// Pings are answered only by an acceptor group in state 3.
			if (ioSession.state != 3) {
				return;
			}

			Assert.assertTrue(ioSession instanceof UdpSessionGroup);

			UdpSessionGroup acceptorSession = (UdpSessionGroup) ioSession;

			ByteArrayStream os = new ByteArrayStream();
			os.initDefault();

			// answer with a ping response carrying the local port
			buf[0] = (byte) 163;

			os.writeBytes(buf, 0, io);

			os.writeUnsignedShort(acceptorSession.getLocalPort());

			udpSession.sendTo(to, os.getBuffer(), os.getOffset(), os.getPosition());
		} finally {
			poolInfo.lock.unlock();
		}
	}

	private void handlePingResponse(int idSession, IOSession udpSession, byte[] buf, int io, SocketAddress to) {
		// Client Side

		WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(idSession)];

		poolInfo.lock.lock();
		try {
			AbstractSession ioSession = poolInfo.sessions.get(idSession);
			if (ioSession == null) {
				return;
			}

			// Ping responses matter only while the client connector is still connecting (state 0).
			if (ioSession.state != 0) {
				return;
			}

			Assert.assertTrue(ioSession instanceof RudpSession);
			RudpSession connectorSession = (RudpSession) ioSession;
			Assert.assertFalse(connectorSession.acceptorSession);

			connectorSession.handleUdpRecv(udpSession, buf, io, to);
		} finally {
			poolInfo.lock.unlock();
		}
	}

	private void handleConnectRequest(int idSession, IOSession udpSession, byte[] buf, int io, SocketAddress to) {
		// Server side, receive client connection;
		System.out.println("processConnectRequest" + to);
		WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(idSession)];

		poolInfo.lock.lock();
		try {
			AbstractSession ioSession = poolInfo.sessions.get(idSession);
			if (ioSession == null) {
				return;
			}

			// The acceptor group must be in state 3 to take new connections.
			if (ioSession.state != 3) {
				return;
			}

			UdpSessionGroup acceptorSession = (UdpSessionGroup) ioSession;

			SerialBuffer os = new SerialBuffer(buf, 1, io - 1, true);
			SessionState fixedHead = new SessionState();
			if (!SessionBase.readFixedHead(os, fixedHead)) {
				return;
			}

			// The header's sessionId field must equal the datagram length io; anything else is
			// dropped.
			if (fixedHead.sessionId != io) {
				return;
			}

			Assert.assertTrue(!fixedHead.closing);
			Assert.assertTrue(fixedHead.writeOffset == 1);
			// The 20 bytes are the int connection id, two unsigned shorts (4), a long (8) and an
			// unsigned int (4); only the connection id is kept.
			if (os.remaining() < 20) {
				return;
			}

			int remoteConnId = os.readInt();
			os.readUnsignedShort();
			os.readUnsignedShort();

			os.readLong();
			os.readUnsignedInt();

			String keyString = ByteUtil.bytesToString(fixedHead.buffer);

			// The server-side connector goes into the least-loaded worker pool, not the group
			// pool, so its packets and events run on that pool's threads.
			int index = findLeastLoadedPool(0, pools.length - 1);
			if (index == -1) {
				return;
			}

			int sessionId = makeSessionId(IOSessionType.IST_RUDP.ordinal(), index);
			RudpSession ioRudpConnectorSession = new RudpSession(this, sessionId, acceptorSession.getHandler(),
					udpSession, true);

			ioRudpConnectorSession.task = acceptorSession;
			ioRudpConnectorSession.remoteConnId = remoteConnId;
			ioRudpConnectorSession.sessionKey = keyString;
			ioRudpConnectorSession.remoteAddress = to;

			// If the group refuses the connector (addConnector returns false), the new session is
			// dropped before it is registered.
			if (!acceptorSession.addConnector(ioRudpConnectorSession, udpSession, keyString)) {
				return;
			}

			WorkerPool poolInfo2 = (WorkerPool) pools[index];
			// The target pool's lock is taken while the group pool's lock is still held, so the
			// session becomes visible already in state 3 with its accept event queued.
			poolInfo2.lock.lock();
			try {
				ioRudpConnectorSession.state = 3;
				ioRudpConnectorSession.closed = true;

				poolInfo2.sessions.put(sessionId, ioRudpConnectorSession);
				ioRudpConnectorSession.queueConnectRequest(fixedHead.readOffset, fixedHead.timestamp,
						fixedHead.lastRecvTime, fixedHead.buffer);

				Pair2<UdpSessionGroup, RudpSession> pair = new Pair2<UdpSessionGroup, RudpSession>(acceptorSession,
						ioRudpConnectorSession);

				// Message 3 makes that pool's work thread call the group handler's onAccept with
				// the new connector.
				poolInfo2.taskQueue.enqueue(3, pair, 0);
			} finally {
				poolInfo2.lock.unlock();
			}
		} finally {
			poolInfo.lock.unlock();
		}
	}

	private void handleDataPacket(int idSession, IOSession udpSession, byte[] buf, int io, SocketAddress to) {
		WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(idSession)];

		int subcmd = SerialBuffer.readUnsignedShort(buf, 4);
		// Subcommands 260 and 256 skip header parsing and go straight to the receive thread as a
		// copy of the full datagram.
		if (subcmd == 260 || subcmd == 256) {
			AddressedPacket recvBuffer = new AddressedPacket();
			recvBuffer.kind = idSession;
			recvBuffer.to = udpSession;
			recvBuffer.address = (InetSocketAddress) to;

			recvBuffer.payload = new byte[io];
			System.arraycopy(buf, 0, recvBuffer.payload, 0, io);
			poolInfo.recvQueue.offer(recvBuffer);
			return;
		}
		SerialBuffer os = new SerialBuffer(buf, 1, io - 1, true);
		SessionState fixedHead = new SessionState();
		if (!SessionBase.readFixedHead(os, fixedHead)) {
			return;
		}

		boolean queued = false;
		// When readOffset is 6, the packet is consumed here or dropped; it never goes to the
		// receive queue.
		if (fixedHead.readOffset == 6) {
			// The inline payload is accepted only if the header's sessionId equals the datagram
			// length and its closing flag is set.
			if (fixedHead.sessionId == io && fixedHead.closing) {

				// lastRecvTime holds the payload length here; it must fit in what remains, e.g. 10
				// bytes left rejects a length of 12.
				if (fixedHead.lastRecvTime < 0 || fixedHead.lastRecvTime > os.remaining()) {
					return;
				}

				byte buffer[] = new byte[fixedHead.lastRecvTime];
				os.readBytes(buffer, 0, fixedHead.lastRecvTime);

				poolInfo.lock.lock();
				try {
					RudpSession ioRudpConnectorSession = (RudpSession) poolInfo.sessions.get(idSession);
					if (ioRudpConnectorSession == null) {
						return;
					} else if (ioRudpConnectorSession.state == 3) {
						ioRudpConnectorSession.lastCheckTime = System.currentTimeMillis();
						Pair2<RudpSession, byte[]> pair = new Pair2<RudpSession, byte[]>(ioRudpConnectorSession,
								buffer);

						// Message 2 carries lastSendTime as its arg, which dispatchEvents passes
						// to onRecvCmd as the command.
						poolInfo.taskQueue.enqueue(2, pair, fixedHead.lastSendTime);
						queued = true;
					}
				} finally {
					poolInfo.lock.unlock();
				}
			}
			if (!queued) {
				return;
			}
		}
		if (!queued) {
			AddressedPacket recvBuffer = new AddressedPacket();
			recvBuffer.kind = idSession;
			recvBuffer.to = udpSession;
			recvBuffer.address = (InetSocketAddress) to;

			// The datagram is copied so the queued packet does not share the caller's array.
			recvBuffer.payload = new byte[io];
			System.arraycopy(buf, 0, recvBuffer.payload, 0, io);
			poolInfo.recvQueue.offer(recvBuffer);
		}
	}

	public void onConnectComplete(RudpSession ioRudpConnectorSession) {
		WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(ioRudpConnectorSession.getId())];

		// Only a session in state 2 moves to 3 and gets its onOpen success event; repeated calls
		// after that do nothing.
		if (ioRudpConnectorSession.state == 2) {
			ioRudpConnectorSession.state = 3;

			poolInfo.taskQueue.enqueue(5, ioRudpConnectorSession, 0);
		}
	}

	public void scheduleClose(RudpSession ioRudpConnectorSession) {
		WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(ioRudpConnectorSession.getId())];

		// States 0 and 2 queue message 4 with arg 0 (onOpen with TIMEOUT); state 3 queues arg 1
		// (onError with FAIL).
		if (ioRudpConnectorSession.state == 0) {
			poolInfo.taskQueue.enqueue(4, ioRudpConnectorSession, 0);
		}

		if (ioRudpConnectorSession.state == 2) {
			poolInfo.taskQueue.enqueue(4, ioRudpConnectorSession, 0);
		} else if (ioRudpConnectorSession.state == 3) {
			poolInfo.taskQueue.enqueue(4, ioRudpConnectorSession, 1);
		}

		// State -1 keeps the timeout scans from queuing a second close for the same session.
		ioRudpConnectorSession.state = -1;
	}

	public void enqueueSend(RudpSession ioRudpConnectorSession, int cmd, byte[] buffer) {
		WorkerPool poolInfo = (WorkerPool) pools[getPoolIndex(ioRudpConnectorSession.getId())];

		Pair2<RudpSession, byte[]> pair = new Pair2<RudpSession, byte[]>(ioRudpConnectorSession, buffer);

		// Queued as message 2, so the pool's work thread hands buffer to the session handler's
		// onRecvCmd with cmd as the command.
		poolInfo.taskQueue.enqueue(2, pair, cmd);
	}

	private int checkTimeouts(Thread thread, Object oParam, long lParam) {
		WorkerPool poolInfo = (WorkerPool) pools[(int) lParam];

		while (running) {

			poolInfo.lock.lock();
			try {
				Set<Map.Entry<Integer, AbstractSession>> entries = poolInfo.sessions.entrySet();
				Iterator<Map.Entry<Integer, AbstractSession>> iter = entries.iterator();

				while (iter.hasNext()) {
					Map.Entry<Integer, AbstractSession> entry = iter.next();
					RudpSession ioRudpConnectorSession = (RudpSession) entry.getValue();

					if (ioRudpConnectorSession.state != -1) {

						// Any live session that isActive reports as inactive is closed; the scan
						// repeats every 100 ms until stop.
						if (!ioRudpConnectorSession.isActive()) {
							scheduleClose(ioRudpConnectorSession);
						}
					}
				}
			} finally {
				poolInfo.lock.unlock();
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				// An interrupt from stopAll ends the loop.
				break;
			}
		}

		return 0;
	}

	private int receiveLoop(Thread thread, Object oParam, long lParam) {
		WorkerPool poolInfo = (WorkerPool) pools[(int) lParam];
		long times = 0;

		while (running) {

			while (running) {
				AddressedPacket recvBuffer = poolInfo.recvQueue.poll();

				if (recvBuffer == null) {
					break;
				} else {
					poolInfo.lock.lock();
					try {
						// Packets are matched to sessions by the id stored in kind; packets for
						// missing or closed sessions are discarded.
						RudpSession ioRudpConnectorSession = (RudpSession) poolInfo.sessions.get(recvBuffer.kind);
						if (ioRudpConnectorSession != null && ioRudpConnectorSession.state != -1) {
							ioRudpConnectorSession.lastCheckTime = System.currentTimeMillis();
							recvBuffer.from = ioRudpConnectorSession;

							// The session handles the packet with sendPacket, and a false result
							// closes it.
							if (!ioRudpConnectorSession.sendPacket(recvBuffer)) {
								scheduleClose(ioRudpConnectorSession);
							}
						}
					} finally {
						poolInfo.lock.unlock();
					}
				}
			}

			// Runs on the first pass and then every 300 passes; with the 1 ms sleep per pass that
			// is roughly every 300 ms or more.
			if ((times % 300) == 0) {
				checkPoolTimers(poolInfo);
			}
			times++;

			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				break;
			}
		}
		return 0;
	}

	private void checkPoolTimers(WorkerPool poolInfo) {
		poolInfo.lock.lock();
		try {
			Set<Map.Entry<Integer, AbstractSession>> entries = poolInfo.sessions.entrySet();
			Iterator<Map.Entry<Integer, AbstractSession>> iter = entries.iterator();

			while (iter.hasNext() && running) {
				Map.Entry<Integer, AbstractSession> entry = iter.next();
				RudpSession ioRudpConnectorSession = (RudpSession) entry.getValue();

				// Open sessions are closed once isConnected turns false; connecting sessions are
				// timed out or pinged again.
				if (ioRudpConnectorSession.state == 3) {
					if (!ioRudpConnectorSession.isConnected()) {
						scheduleClose(ioRudpConnectorSession);
					}
				} else if (ioRudpConnectorSession.state == 0) {
					long currentTime = System.currentTimeMillis();

					// With sessionTimeout 60000 from doConnect, a session whose lastPingTime is
					// 61000 ms old is closed as a timeout.
					if (currentTime - ioRudpConnectorSession.lastPingTime > ioRudpConnectorSession.sessionTimeout) {

						scheduleClose(ioRudpConnectorSession);
					} else if (currentTime - ioRudpConnectorSession.lastActiveTime > 300) {
						ioRudpConnectorSession.lastActiveTime = currentTime;
						ioRudpConnectorSession.sendKeepAlive();
					}
				}
			}
		} finally {
			poolInfo.lock.unlock();
		}
	}

	@SuppressWarnings("unchecked")
	private int dispatchEvents(Thread thread, Object oParam, long lParam) {
		WorkerPool poolInfo = (WorkerPool) pools[(int) lParam];
		Message2 msg = new Message2();

		// Blocks on the pool's queue and ends when dequeue returns false, which stop causes by
		// quitting the queue.
		while (poolInfo.taskQueue.dequeue(msg)) {
			if (msg.what == 2) {

				Pair2<RudpSession, byte[]> pair = (Pair2<RudpSession, byte[]>) msg.obj;
				RudpSession ioRudpConnectorSession = pair.getFirst();
				byte[] buffer = pair.getSecond();

				// Every event is delivered only while the session's closed flag is true, which
				// createSession and handleConnectRequest set after registration and removeSession
				// and stop clear.
				if (ioRudpConnectorSession.closed) {
					ioRudpConnectorSession.handler.onRecvCmd(IOError.SUCCESS, ioRudpConnectorSession, (int) msg.arg,
							buffer, buffer.length);
				}
			} else if (msg.what == 3) {
				Pair2<UdpSessionGroup, RudpSession> pair = (Pair2<UdpSessionGroup, RudpSession>) msg.obj;
				UdpSessionGroup ioRudpAcceptorSession = pair.getFirst();
				RudpSession ioRudpConnectorSession = pair.getSecond();

				// For accepts the group's flag is checked, and the callback goes to the group's
				// handler with the new connector.
				if (ioRudpAcceptorSession.closed) {
					ioRudpAcceptorSession.handler.onAccept(IOError.SUCCESS, ioRudpConnectorSession,
							ioRudpAcceptorSession);
				}
			} else if (msg.what == 4) {
				RudpSession ioRudpConnectorSession = (RudpSession) msg.obj;

				if (ioRudpConnectorSession.closed) {
					// Arg 0 comes from scheduleClose in states 0 or 2, so a connect that never
					// opened is reported through onOpen with TIMEOUT.
					if (msg.arg == 0) {
						// timeout
						ioRudpConnectorSession.handler.onOpen(IOError.TIMEOUT, ioRudpConnectorSession);
					} else {
						ioRudpConnectorSession.handler.onError(IOError.FAIL, ioRudpConnectorSession);
					}
				}
			} else if (msg.what == 5) {
				RudpSession ioRudpConnectorSession = (RudpSession) msg.obj;

				if (ioRudpConnectorSession.closed) {
					ioRudpConnectorSession.handler.onOpen(IOError.SUCCESS, ioRudpConnectorSession);
				}
			} else if (msg.what == 6) {
				// Message 6 leads to onClosed; scheduleClose, onConnectComplete and enqueueSend
				// queue only messages 2, 4 and 5.
				RudpSession ioRudpConnectorSession = (RudpSession) msg.obj;

				if (ioRudpConnectorSession.closed) {
					ioRudpConnectorSession.handler.onClosed(IOError.SUCCESS, ioRudpConnectorSession);
				}
			}
		}
		return 0;
	}

}
