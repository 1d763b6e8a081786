/*
 * Runs the TCP command channel to a center server and a periodic UDP device probe. login opens a
 * TCP session whose events come back to this handler: onOpen sends a version-detect request.
 * onRecv splits the byte stream into frames of a 4-byte header (cmd, payload length) plus payload.
 * dispatchPdu answers a good version reply with a login request, then starts heartbeats and, after
 * a successful 0x0003 reply, the 30-second broadcast probe. Lost, idle or timed-out connections
 * queue reconnect events that run logout then login up to a retry limit, and outcomes reach the
 * CenterOutlet as cmd 4096 packets; most callbacks and public calls lock on this instance around
 * the shared session and retry state.
 */
package com.mivino.monitor.center.command;

import android.util.Log;

import com.mivino.ioframe.IOError;
import com.mivino.ioframe.IOSessionType;
import com.mivino.ioframe.IoHandler;
import com.mivino.ioframe.IoHandlerAdapter;
import com.mivino.ioframe.SessionFactory;
import com.mivino.ioframe.IOSession;
import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.monitor.util.IpAddressCodec;
import com.mivino.net.SGNetResult;
import com.mivino.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the IoHandler for the command session; onOpen, onError, onRecv and onEvent remove any
 * other session that reaches them.
 */
public class CommandChannelHandler extends IoHandlerAdapter {
	/**
	 * Taken from application.getNetClient() on each login; the callbacks' removeSession calls rely
	 * on it, so it stays null until login first runs.
	 */
	private SessionFactory ioService;

	/**
	 * The single live TCP session that callbacks compare against; null before login, after logout
	 * and after a failed connect.
	 */
	private IOSession commandSession = null;
	/**
	 * Kept by login so that reconnect event 2 can log in again to the same server.
	 */
	private String serverIP = null;
	private Short serverPort = 0;

	private boolean reconnecting = false;
	/**
	 * Checked against 15 in scheduleReconnect, raised by each event 2, and cleared by reset or a
	 * successful 0x0003 reply.
	 */
	private int retryCount = 0;	// 当会话断开后重连动作的重试次数控制
	/**
	 * Reruns the broadcast probe every 30000 ms; logout cancels it.
	 */
	private Timer checkTimer;
	
	private BroadcastProber broadcastSender = null;

	/**
	 * Turned on by a successful 0x0003 reply; gates reconnect scheduling on timeouts, lost
	 * connections and user-already-online replies.
	 */
	public boolean reconnectEnabled = false;
	private String logTag = "CM_CommandChannelHandler";


	private final CenterOutlet application;

	public CommandChannelHandler(CenterOutlet application) {
		this.application = application;		
	}

	private BroadcastProber getBroadcastSender() {
		return (broadcastSender);
	}

	/**
	 * Returns the success code as soon as connect accepts the request; the real outcome arrives
	 * later through onOpen.
	 */
	public int login(String serverIP, Short port) {
		synchronized (this) {
			ioService = application.getNetClient();
			Log.i("", "login ioService is null = "	+ (ioService == null));
			commandSession = ioService.createSession(IOSessionType.IST_TCP,
					this);
			Log.i("", "login commandSession is null = "
					+ (commandSession == null));

			// A null session gets one more createSession attempt before login gives up.
			if (commandSession == null) {
				synchronized (this) {
					commandSession = ioService.createSession(
							IOSessionType.IST_TCP, this);
				}
			}
			Log.i("", "login commandSession is null = "
					+ (commandSession == null));

			if (commandSession != null) {
				this.serverIP = serverIP;
				this.serverPort = port;

				Log.i("", "login " + serverIP + " " + port);

				// The mask reads the Short port as unsigned, so a stored value of -1 becomes
				// 65535.
				if (commandSession.connect(serverIP, port & 0xFFFF, 0L)) {
					return CM_DVS_Center_Error
							.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
				}

				// Leaving commandSession null makes sendCommand fail and the callbacks treat the
				// channel as closed.
				commandSession = null;
			} else {
				Log.i("", "login commandSession=null");
			}

			return CM_DVS_Center_Error
					.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
		}
	}

	/**
	 * Stops the broadcast prober and its timer, then removes the TCP session if there is one and
	 * clears commandSession. Returns success only when a session was removed.
	 */
	public synchronized int logout() {
		if ( broadcastSender != null ) {
			broadcastSender.close();
			broadcastSender = null;
			
			if ( checkTimer != null ) {
				checkTimer.cancel();
				checkTimer = null;
			}
		}

		if (commandSession != null) {			
			// Event 1 is the heartbeat queued by a successful 0x0001 login reply; it is cancelled
			// before the session is removed.
			commandSession.cancelEvent(1);

			application.getNetClient().removeSession(commandSession);
			commandSession = null;
			
			return CM_DVS_Center_Error
					.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
		}

		return CM_DVS_Center_Error
				.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
	}

	/**
	 * len counts only the payload; the buffer must start with 4 free bytes that sendFrame fills,
	 * and nothing is sent while commandSession is null.
	 */
	public synchronized int sendCommand(int cmd, byte[] buffer, int offset,
			int len) {
		if (commandSession != null) {			
			return sendFrame(commandSession, cmd, buffer, offset, len, 0);
		}

		return CM_DVS_Center_Error
				.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
	}	

	@Override
	public synchronized void onOpen(IOError error, IOSession session) {
		if (commandSession != null && session.equals(commandSession)) {
			// 建立连接成功后，首先发送检测协议版本
			if (IOError.SUCCESS == error) {
				ByteArrayStream output = new ByteArrayStream();
				output.initDefault();
				// Reserves the 4 header bytes that sendFrame writes.
				output.skip(4);

				CM_Protocol protocol = new CM_Protocol(
						CM_Protocol.CM_VersionDetectProtocol.CM_PDU_VERSION_DETECT_REQUEST
								.ordinal(), 0);
				protocol.serializeTo(output);
				output.writeString(application.getVersion());
				output.writeInt(107);

				// The version-detect request is framed and sent on the command session. The
				// header length of 4 is left out of the length passed on.
				final int CM_VM_PDU_AUDIO_DVS_COMMAND_REQ = 0x1014;
				// 0x1014 is 4116, the cmd that dispatchPdu routes to handleVersionResponse when
				// the reply arrives.
				sendCommand(
						CM_VM_PDU_AUDIO_DVS_COMMAND_REQ, output.getBuffer(),
						output.getOffset(), output.getPosition() - 4);

				// Reading starts by waiting for exactly one 4-byte header, which onRecv then
				// decodes.
				session.setNoticeLength(4);
				session.scheduleTimer(30000);
			}
			// 连接超时，尝试重新连接
			else if (error == IOError.TIMEOUT) {
				// With reconnect off a connect timeout is dropped silently; when the retry limit
				// is used up, the outlet gets sub-protocol 1000 with result 0.
				if (reconnectEnabled) {
					if (!scheduleReconnect(session)) {
						CM_Protocol protocol = new CM_Protocol(1000, 0);
						sendReply(session.getId(), 4096, protocol, 0);
					}
				}
			} else {
				// Any other error reaches the outlet as sub-protocol 999 with CM_CONNECT_ERROR.
				CM_Protocol protocol = new CM_Protocol(999, 0);
				sendReply(session.getId(), 4096,
						protocol,
						CM_DVS_Center_Error
								.valueOf(CM_DVS_Center_Error.CM_CONNECT_ERROR));
			}
		} else {
			ioService.removeSession(session);
		}
	}

	@Override
	public synchronized void onError(IOError error, IOSession session) {
		if (commandSession != null && session.equals(commandSession)) {
			handleConnectionLost(session);
		} else {
			ioService.removeSession(session);
		}
	}

	/**
	 * Queues event 2 to fire in 3000 ms, which onEvent turns into logout plus login; retryCount 0
	 * through 15 pass, so 16 reconnects can be queued this way before it returns false.
	 */
	private boolean scheduleReconnect(IOSession session) {
		final int RECONNECT_MAXCOUNT = 15;
		boolean bRet = true;
		// 发送超时事件到自身执行重联动作
		if (retryCount <= RECONNECT_MAXCOUNT) {
			session.scheduleEvent(2, 3000, 0, true);
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Returns the number of bytes consumed; 0 means keep buffering until the notice length is
	 * reached.
	 */
	@Override
	public synchronized int onRecv(IOError error, IOSession session,
			byte[] buffer, int offset, int len) {
		if (commandSession != null && session.equals(commandSession)) {
			Assert.assertTrue(session.getType() == IOSessionType.IST_TCP);
			
			int cmd = SerialBuffer.readUnsignedShort(buffer, offset);
			offset += 2;
			int pduLen = SerialBuffer.readUnsignedShort(buffer, offset);
			// Example: cmd 4116 with pduLen 12 gives 16; with only 10 bytes buffered the notice
			// length becomes 16 and 0 is returned, and once 16 arrive the 12-byte payload at
			// offset+4 is dispatched and 16 returned.
			int bufferPlus = pduLen + 4;

			if (len < bufferPlus)
			{
				session.setNoticeLength(bufferPlus);
				return 0;
			}

			// 负载紧跟在4字节帧头之后
			dispatchPdu(session, cmd, buffer, offset + 2, pduLen);
			// Back to header size so the next frame begins with a 4-byte read.
			session.setNoticeLength(4);

			return bufferPlus;
		} else {
			ioService.removeSession(session);
		}
		
		return 0;
	}

	@Override
	public synchronized void onEvent(IOSession session, int type, Object param) {
		if (commandSession != null && session.equals(commandSession)) {
			switch (type) {
			/* 发送心跳包检测 */
			case 1: {
				// Heartbeat frame: 4 reserved header bytes, a 2-byte sub-protocol and an 8-byte
				// timestamp, so sendFrame receives a length of 10.
				byte[] buffer = new byte[32];
				SerialBuffer output = new SerialBuffer(buffer, 0, 32, false);

				output.skip(4);
				output.writeUnsignedShort(CM_Protocol.CM_HeartbeatProtocol.CM_PDU_DVS_HEART_BEAT_REQUEST
								.ordinal());
				output.writeLong(System.currentTimeMillis());

				sendFrame(session, 4098, output.getBuffer(),
						0, output.getPosition() - 4, 0);
			}
				break;
			/* 重联超时 */
			case 2: {
				// This increment is what eventually makes scheduleReconnect refuse.
				retryCount++;
				// logout also stops the broadcast prober and cancels the heartbeat; login then
				// builds a fresh session with the saved address.
				logout();
				login(serverIP, serverPort);
			}
				break;

			default:
				break;
			}
		} else {
			ioService.removeSession(session);
		}
	}


	/**
	 * With reconnect on, a refused retry sends sub-protocol 1000 to the outlet; with it off the
	 * outlet gets 1001 and reset logs out and clears the retry count.
	 */
	private void handleConnectionLost(IOSession session) {
		reconnecting = false;
		if (reconnectEnabled) {
			if (!scheduleReconnect(session)) {
				CM_Protocol protocol = new CM_Protocol(1000, 0);
				sendReply(
						session.getId(),
						4096,
						protocol,
						CM_DVS_Center_Error
								.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS));
			}
		} else {
			CM_Protocol protocol = new CM_Protocol(1001, 0);
			sendReply(session.getId(), 4096,
					protocol,
					CM_DVS_Center_Error
							.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS));

			reset();
		}
	}

	@Override
	public synchronized void onIdle(IOError error, IOSession session) {
		handleConnectionLost(session);
	}

	@Override
	public void onTimeout(IOError error, IOSession session) {
		handleConnectionLost(session);
	}

	/**
	 * Builds an 18-byte packet, the serialized header followed by a 4-byte result, and hands it to
	 * the outlet as cmd 4096 for the given session id.
	 */
	private SGNetResult sendReply(int sessionId, int cmd,
			CM_Protocol protocolHeader, int result) {
		byte[] buffer = new byte[18];

		SerialBuffer output = new SerialBuffer(buffer, 0, 18, false);

		protocolHeader.serializeTo(output);
		output.writeInt(result);
		return application.dispatchPacket(sessionId, cmd, buffer, 0, buffer.length);
	}
	
	/**
	 * Writes cmd and len as unsigned shorts at array indexes 0 and 2, then sends len + 4 bytes
	 * from offset; callers reserve the first 4 bytes for this header, and the heartbeat passes
	 * offset 0.
	 */
	private int sendFrame(IOSession commandSession, int cmd, byte[] buffer, int offset,
			int len, long timeout) {
		final int PORTOCOL_FRAME_HEADER = 4;
		
		
		SerialBuffer serialBuffer = new SerialBuffer(buffer, offset, len, true);
		ByteArrayStream.writeUnsignedShort(serialBuffer.getBuffer(), 0, cmd);
		ByteArrayStream.writeUnsignedShort(serialBuffer.getBuffer(), 2, len);
		boolean bRet = commandSession.sendBytes(buffer, offset, len+PORTOCOL_FRAME_HEADER, timeout);
		
		return bRet ? 
				CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS)
				: CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
	}

	/**
	 * onRecv ignores the result; cmds not listed are dropped with HR_SUCCESS.
	 */
	private SGNetResult dispatchPdu(IOSession session, int cmd, byte[] buffer, int offset, int len) {
		switch (cmd) {
		case 4096: {
			SerialBuffer serialBuffer = new SerialBuffer(buffer, offset, len, true);
			CM_Protocol protocol = new CM_Protocol();

			protocol.serializeFrom(serialBuffer);

			switch (protocol.getSubProtocol()) {
			/* 普通登录应答 */
			case 0x0001: {
				int result = serialBuffer.readInt();
				// 返回登录成功
				if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error
						.valueOf(result)) {
					session.scheduleEvent(1, 2000,
							0, false);

					// 300 * 100 is 30000, the same value onOpen passes to scheduleTimer.
					session.scheduleIdleTimer(300 * 100);

					return application.dispatchPacket(session.getId(), cmd, buffer, offset, len);
				}
				// 返回用户在线或超时等错误
				else {
					// 当用户被踢或会话超时后重新登录一次
					if (CM_DVS_Center_Error.CM_DCE_USER_HAVE_INLINE == CM_DVS_Center_Error
							.valueOf(result)) {
						// This retry waits 31000 ms and, unlike scheduleReconnect, does not check
						// retryCount.
						if (session != null && reconnectEnabled) {
							// 发送超时事件到自身执行重联动作
							session.scheduleEvent(
									2,
									31000, 0, true);
						}
					}
				}
			}
				break;

			// Success arms reconnects, clears the retry count and starts the probe timer; the
			// packet is forwarded whatever the result.
			case 0x0003: {
				int result = serialBuffer.readInt();
				// 返回登录成功
				if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error
						.valueOf(result)) {	
					reconnectEnabled = true;
					reconnecting = true;
					retryCount = 0;	
					if (broadcastSender == null) {
						// A daemon thread, so this timer does not keep the JVM alive.
						checkTimer = new Timer("dvsCheck", true);
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								// Each run closes the previous prober's UDP session before
								// building a new one.
								if ( broadcastSender != null ) {
									broadcastSender.close();
									broadcastSender = null;
								}
								
								broadcastSender = new BroadcastProber();
								getBroadcastSender().sendBroadcastProbe();
							}
						};
						// Delay 0 runs the first probe at once, then every 30000 ms until logout
						// cancels the timer.
						checkTimer.schedule(timerTask, 0, 30000);
					}	
					

				}

				return this.application.dispatchPacket(session.getId(), cmd, buffer, offset, len);
			}

			default:
				return this.application.dispatchPacket(session.getId(), cmd, buffer, offset, len);
			}
		}

		// These cmds go to the outlet without parsing.
		case 4097:
		case 4099:
		case 4100:
		case 4115:
			return application.dispatchPacket(session.getId(), cmd, buffer, offset, len);

		// 心跳
		case 4098:
			{
				// Heartbeat replies are read here but not forwarded.
				SerialBuffer serialBuffer = new SerialBuffer(buffer, offset, len, true);
				serialBuffer.readUnsignedInt();
				CM_Protocol.CM_HeartbeatProtocol.CM_PDU_DVS_HEART_BEAT_RESPONSE.ordinal();
			}
			break;
			
		case 4116:
			return handleVersionResponse(session, cmd, buffer, offset, len);

		default:
			return SGNetResult.HR_SUCCESS;
		}
		
		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Only a version-detect response with a success result leads to the login request; anything
	 * else tells the outlet sub-protocol 1 with CM_DCE_ERR_VERSION.
	 */
	private SGNetResult handleVersionResponse(IOSession session, int cmd, byte[] buffer, int offset, int len) {
		SerialBuffer serialBuffer = new SerialBuffer(buffer, offset, len, true);
		CM_Protocol protocol = new CM_Protocol();

		protocol.serializeFrom(serialBuffer);

		if (CM_Protocol.CM_VersionDetectProtocol.CM_PDU_VERSION_DETECT_RESPONSE
				.ordinal() == protocol.getSubProtocol()) {
			int result = serialBuffer.readInt();
			// 版本检测成功
			if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error
					.valueOf(result)) {
				// 发送登录请求
				ByteArrayStream output = new ByteArrayStream();
				output.initDefault();
				output.skip(4);

				CM_Protocol loginProtocol = new CM_Protocol(0, 0);
				loginProtocol.serializeTo(output);
				output.writeString(application.getLoginName());
				// The login request carries this session's local address and port, with the IP packed
				// by IpAddressCodec.
				InetSocketAddress socketAddress = (InetSocketAddress) commandSession
						.getLocalAddress();
				InetAddress inetAddress = socketAddress.getAddress();
				byte[] bytes = inetAddress.getAddress();
				output.writeUnsignedInt(IpAddressCodec.encode(bytes));
				output.writeUnsignedShort(((InetSocketAddress) commandSession
						.getLocalAddress()).getPort());

				// Sent as cmd 4096, the cmd whose replies dispatchPdu parses by sub-protocol.
				sendCommand(
						4096,
						output.getBuffer(), output.getOffset(),
						output.getPosition() - 4);

				return SGNetResult.HR_SUCCESS;
			}
		}

		/*
		 * 调用到这里，是由于上面没有正常执行而直接退出了这个函数，将直接向上次登录服务器 返回登录错误
		 */

		CM_Protocol loginProtocol = new CM_Protocol(1, 0);
		sendReply(session.getId(), 4096, loginProtocol,
				CM_DVS_Center_Error
						.valueOf(CM_DVS_Center_Error.CM_DCE_ERR_VERSION));

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Besides logging out, clears retryCount so a later reconnect sequence gets the full retry
	 * budget.
	 */
	public void reset() {
		logout();
		retryCount = 0;
	}
	
	/**
	 * Owns one UDP session whose replies go to the device manager's IoHandler, not to this class.
	 */
	class BroadcastProber {
		private SessionFactory ioService;

		private IOSession udpSession = null;

		public BroadcastProber() {
			IoHandler handler = application.getDevMgr().getIoHandler();
			ioService = application.getNetClient();
			udpSession = ioService.createSession(IOSessionType.IST_UDP,
					handler);
		}

		public void close() {
			if (ioService != null) {
				ioService.removeSession(udpSession);
			}
		}

		/**
		 * Clears the device manager's SN list, then broadcasts an 8-byte detect packet to port
		 * 5002.
		 */
		public synchronized int sendBroadcastProbe() {
			if (udpSession != null) {
				String deviceIP = "255.255.255.255";
				InetAddress inetAddress = null;
				try {
					// If resolution fails nothing is sent, yet the method still returns success.
					inetAddress = InetAddress.getByName(deviceIP);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

				/* 发送网络数据包调用网络库接口函数 */
				if (inetAddress != null) {						
					final int SDK_PARAM_NET_DEVICE_DETECT = 4008;
					application.getDevMgr().clearSnList();
					InetSocketAddress socketAddress = new InetSocketAddress(
							inetAddress, 5002);

					ByteArrayStream output = new ByteArrayStream();
					output.initDefault();

					// 4 bytes header
					output.writeUnsignedShort(101);
					output.writeUnsignedShort(4);
					output.writeInt(SDK_PARAM_NET_DEVICE_DETECT);

					udpSession.setNoticeLength(4);
					udpSession.sendTo(socketAddress, output.getBuffer(),
							output.getOffset(), output.getPosition());
					udpSession.scheduleIdleTimer(3000);
				}
			}

			return CM_DVS_Center_Error
					.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
		}		
	}
}
