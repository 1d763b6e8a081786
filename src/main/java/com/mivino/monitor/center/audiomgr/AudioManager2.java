/*
 * Runs a live audio listen for one channel at a time. startListen asks the center for a stream via
 * command 4100, and the reply (sub-protocol 6) gives an auth string and a host, where a TCP
 * session is then opened. On connect the auth string goes out as command 209. A 210 reply starts
 * heartbeats, an idle timer and playback, and 211 PDUs feed frames to the player. PDUs on the
 * audio session carry a 2-byte command and a 2-byte body length, and onRecv reassembles them.
 * connectInfo and listening are guarded by lock, and failed connects are retried a few times
 * before the listen is stopped.
 */
package com.mivino.monitor.center.audiomgr;

import android.util.Log;

import com.mivino.ioframe.IOError;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.ioframe.IoHandler;
import com.mivino.ioframe.SessionFactory;
import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.CenterHandler;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.net.SGNetResult;

import java.net.SocketAddress;
import java.util.Timer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Acts as IoHandler for the audio session it opens and as CenterHandler for center replies passed
 * to handle.
 */
public class AudioManager2 implements IoHandler, CenterHandler {

	// 连接信息
	private ConnectInfo connectInfo = null;
	// 定时器
	private Timer heartbeatTimer = null;

	
	private final CenterOutlet centerController;
	// 会话
	private IOSession audioSession = null;
	private SessionFactory sessionManager; // 连接管理

	/**
	 * Stopped whenever a listen ends or is replaced, and started only after a 210 reply with
	 * action 0.
	 */
	private final AudioPlayer jitterBuffer;

	/**
	 * Connect attempts since the last accepted listen task: reconnect increments it, retryConnect
	 * reads it and handleListenTaskResp resets it to 0.
	 */
	private int retryCount = 0;

	private String logTag = "CM_AudioManager";

	public AudioManager2(CenterOutlet cm_CenterController) {
		centerController = cm_CenterController;
		jitterBuffer = new AudioPlayer();
	}

	@Override
	public SGNetResult handle(IOSession session, int cmd, byte[] buffer,
			int offset, int len) {
		// Only center command 4100 is handled; the protocol header is read first, and its
		// sub-protocol picks the handler, which is given the bytes after that header.
		if (4100 == cmd) {
			SerialBuffer is = new SerialBuffer(buffer, offset, len, true);
			CM_Protocol protocol = new CM_Protocol();
			protocol.serializeFrom(is);

			switch (protocol.getSubProtocol()) {
			case 6: {
				return handleListenResponse(protocol, session, is.getBuffer(),
						is.getPosition() + offset, len);
			}
			case 8: {
				return handleProtocol8(protocol, session, is.getBuffer(),
						is.getPosition() + offset, len);
			}

			default:
				break;
			}
		}

		return SGNetResult.HR_UNKNOW;
	}

	private SGNetResult handleProtocol8(CM_Protocol protocol,
			IOSession session, byte[] buf, int offset, int len) {
		return null;
	}

	
	/**
	 * Monitor guarding connectInfo and listening between caller threads and session callbacks.
	 */
	private byte[] lock = new byte[0];

	private boolean listening = false;

	private SGNetResult handleListenResponse(CM_Protocol protocol,
			IOSession session, byte[] buf, int offset, int len) {
		SGNetResult result = null;
		SerialBuffer is = new SerialBuffer(buf, offset, len, true);
		// A non-zero error code yields HR_ERROR without touching connectInfo or the session.
		int err_code = is.readInt();

		if (err_code != 0) {
			result = SGNetResult.HR_ERROR;
		} else {
			// Wire order after the error code: auth string, channel key, host address, 16-bit
			// port, UDP flag.
			String strAuth = is.readString();
			CM_Channel.ChannelKey channelID = new CM_Channel.ChannelKey();
			channelID.serializeFrom(is);

			String strAddr = is.readString();
			int usPort = is.readUnsignedShort();
			boolean bIsUdp = is.readBoolean();

			synchronized (lock) {
				// A reply is accepted only for the channel last requested by startListen, so a
				// late reply for a replaced or stopped listen is dropped here.
				if (connectInfo == null || connectInfo.channel == null
						|| connectInfo.channel.getChannelId() != channelID
								.getChannelId()) {
					Log.e(logTag,
							"channel id error channelid = "
									+ (connectInfo == null || connectInfo.channel == null ? null
											: connectInfo.channel.getChannelId())
									+ " channelID'id = "
									+ channelID.getChannelId());
					return SGNetResult.HR_ERROR;
				}
				connectInfo.authString = strAuth;
				connectInfo.address = strAddr;
				connectInfo.port = usPort;
				connectInfo.udp = bIsUdp;

				listening = true;

			}

			// Any previous audio session is removed before a new one is opened, so only one audio
			// connection exists; openSession always creates a TCP session, whatever the UDP flag
			// says.
			if (audioSession != null) {
				closeSession(audioSession);
			}

			audioSession = openSession(this);
			audioSession.connect(strAddr, usPort,0);
			result = SGNetResult.HR_SUCCESS;
		}

		return result;
	}

	/**
	 * Reopens the audio session to the stored host and port, and does nothing until a listen
	 * response has filled in the address and auth string; onEvent calls it for the retry event
	 * that retryConnect schedules.
	 */
	public void reconnect() {
		synchronized (lock) {
			if (connectInfo == null || connectInfo.address == null
					|| connectInfo.authString == null) {
				return;
			}
			if (audioSession != null) {
				closeSession(audioSession);
			}

			audioSession = openSession(this);
			audioSession.connect(connectInfo.address, connectInfo.port, 0);

		}

		// Reached only when an attempt was made, since the early return above skips it.
		retryCount++;

	}

	/**
	 * Fetches the session factory from the center on every call and keeps it for closeSession, so
	 * closeSession depends on an earlier openSession.
	 */
	public IOSession openSession(IoHandler listener) {
		sessionManager = centerController.getNetClient();
		return sessionManager.createSession(IOSessionType.IST_TCP, listener);
	}

	public void closeSession(IOSession videoSession) {
		sessionManager.removeSession(videoSession);

	}

	public SGNetResult startListen(CM_Channel channel,
			CM_Constants.UI_MODULE_ID eCaller, AudioListener listener) {
		SGNetResult result = null;

		if (null == channel) {
			result = SGNetResult.HR_ERROR;
			return result;
		}

		synchronized (lock) {

			// A listen on another channel is torn down first (player stopped, stop request sent,
			// session closed); asking again for the channel already held returns HR_ERROR.
			if (connectInfo != null) {
				if (connectInfo.channel == null
						|| connectInfo.channel.getGlobalId() != channel
								.getGlobalId()) {
					jitterBuffer.stop();
					sendStopListen(connectInfo, eCaller);
					listening = true;
					connectInfo = null;
					if (audioSession != null) {
						closeSession(audioSession);
					}
				} else
					return SGNetResult.HR_ERROR;
			}

			connectInfo = new ConnectInfo();

			connectInfo.udp = false;

			connectInfo.caller = eCaller;
			connectInfo.channel = channel;
			connectInfo.listener = listener;
		}

		ByteArrayStream os = new ByteArrayStream();
		os.initDefault();
		// Reserves 4 bytes for the PDU header; the length passed to sendCommand below leaves them
		// out.
		os.skip(4);
		CM_Protocol protocol = new CM_Protocol(
				5, eCaller.ordinal());

		protocol.serializeTo(os);
		CM_Channel.ChannelKey channelID = new CM_Channel.ChannelKey(channel);
		channelID.serializeTo(os);
		// True when the channel is not on the intranet.
		os.writeBoolean(!(channel.isIntranet()));
		centerController.getCommandHandler().sendCommand(4100, os.getBuffer(),
				os.getOffset(), os.getPosition() - 4);

		Log.i("AudioTest", "startListen success");

		result = SGNetResult.HR_SUCCESS;
		return result;
	}

	public SGNetResult stopListen(CM_Channel m_channel,
			CM_Constants.UI_MODULE_ID eCaller) {
		SGNetResult result = null;
		if (null == m_channel) {
			result = SGNetResult.HR_ERROR;
			return result;
		}

		synchronized (lock) {

			// Only the channel currently held in connectInfo can be stopped; any other channel
			// gives HR_ERROR and changes nothing.
			if ((connectInfo != null) && (null != connectInfo.channel)
					&& (connectInfo.channel.getGlobalId() == m_channel
							.getGlobalId())) {
				jitterBuffer.stop();
				sendStopListen(connectInfo, eCaller);
				listening = false;

				connectInfo = null;
				if (audioSession != null) {
					closeSession(audioSession);
				}
			} else {
				result = SGNetResult.HR_ERROR;
				return result;
			}
		}

		result = SGNetResult.HR_SUCCESS;

		return result;
	}

	@Override
	public void onAccept(IOError error, IOSession session,
			IOSession sessionAccept) {

	}

	@Override
	public void onIdle(IOError error, IOSession session) {

	}

	@Override
	public void onOpen(IOError error, IOSession session) {
		Log.i(logTag, "onConnect error = " + error);

		if (error == IOError.SUCCESS) {
			synchronized (lock) {
				// A connect that completes after the listen was stopped sends nothing.
				if (connectInfo == null) {
					System.out.print(logTag
							+ "onConnect connectInfo==null \n");
					return;
				}

				ByteArrayStream os = new ByteArrayStream();
				os.initDefault();
				// Placeholder for the 4-byte header that sendPdu fills in, so the length passed
				// covers only the auth string.
				os.writeInt(0);
				os.writeString(connectInfo.authString);
				sendCommand(209, os.getBuffer(),
						os.getOffset(), os.getPosition() - 4, 0);


				// From here the session is asked to notify once 4 bytes, one PDU header, are
				// available.
				session.setNoticeLength(4);
			}
		} else {
			System.out.print(logTag
					+ "audio session onConnect failed \n");
			// connectInfo is read here without the lock; the local copy is checked for null, as the
			// listen may have been stopped meanwhile.
			ConnectInfo info = connectInfo;
			if (retryConnect(session, error) == false && info != null) {
					stopListen(info.channel,info.caller);
			}
		}
	}

	/**
	 * While retryCount is at most 2, schedules event 2 (a reconnect in onEvent) 3000 ms later.
	 * Starting from 0, reconnect raises the count to 1, 2 and then 3, so three retries are made
	 * before false is returned and the caller stops the listen.
	 */
	private boolean retryConnect(IOSession session, IOError error) {
		if (retryCount <= 2) {
			session.scheduleEvent(2,
					3000,
					Integer.valueOf(0), true);
			return true;
		} else
			return false;
	}

	@Override
	public void onError(IOError error, IOSession session) {
		// Handled the same way as a failed open: retry, or stop the listen once retries run out.
		ConnectInfo info = connectInfo;
		if (retryConnect(session, error) == false && info != null) {
				stopListen(info.channel,info.caller);
		}

	}

	@Override
	public int onRecv(IOError error, IOSession session, byte[] buffer,
			int offset, int len) {
		// A PDU with a 100-byte body spans 104 bytes; if only 60 have arrived, the notice length
		// becomes 104 and nothing is consumed.
		int cmd = SerialBuffer.readUnsignedShort(buffer, offset);
		int buflen = SerialBuffer.readUnsignedShort(buffer, offset + 2);
		int pdulen = buflen + 4;

		// A partial PDU consumes nothing and returns 0; setNoticeLength is given the full size the
		// session still needs.
		if (len < pdulen) {
			session.setNoticeLength(pdulen);
			pdulen = 0;
		} else if (cmd == 65535) {
			// 65535 marks a compressed PDU; the compressed data follows a 10-byte header
			if (buflen < 10) {
				// Too short for the 10-byte header. Like each failure exit below, this drops the
				// PDU: its pdulen bytes still count as consumed, and the session goes back to
				// waiting for a 4-byte header.
				session.setNoticeLength(4);
				return pdulen;
			}
			Inflater decompressor = new Inflater();
			decompressor.setInput(buffer, offset + 4 + 10, buflen - 10);// 解压

			// Output is sized for the largest inner PDU, a 4-byte header plus a body of at most
			// 65535 bytes; inflate fills at most this array and returns how much it wrote.
			byte[] zdbuffer = new byte[65535 + 4];

			int inflated;
			try {
				inflated = decompressor.inflate(zdbuffer);
			} catch (DataFormatException e) {
				e.printStackTrace();
				decompressor.end();
				session.setNoticeLength(4);
				return pdulen;
			}

			if (inflated < 4) {
				decompressor.end();
				session.setNoticeLength(4);
				return pdulen;
			}

			// The inflated data is itself one PDU with the same command and length header, and it
			// is dispatched like an uncompressed one.
			int compressCmd = SerialBuffer.readUnsignedShort(zdbuffer, 0);
			int compressLen = SerialBuffer.readUnsignedShort(zdbuffer, 2);
			// The inner body must fit in what inflate produced. With 50 bytes inflated, 46 are
			// available after the header, so a length of 47 is dropped.
			if (compressLen > inflated - 4) {
				decompressor.end();
				session.setNoticeLength(4);
				return pdulen;
			}
			dispatchPdu(session, compressCmd, zdbuffer, 4,
					compressLen);
			// The Inflater is ended on every exit path to release its native resources.
			decompressor.end();
			session.setNoticeLength(4);
		} else {
			dispatchPdu(session, cmd, buffer, offset + 4,
					buflen);
			session.setNoticeLength(4);
		}
		return pdulen;
	}

	@Override
	public void onRecvFrom(IOError error, IOSession session, byte[] buffer,
			int offset, SocketAddress addr) {

	}

	@Override
	public void onClosed(IOError error, IOSession session) {

	}

	@Override
	public void onTimeout(IOError error, IOSession session) {
	}

	@Override
	public void onEvent(IOSession session, int notification, Object wparam) {
		// Event 2 is the retry that retryConnect schedules. The heartbeat event, scheduled after a
		// 210 reply, sends command 4 with an empty body.
		if (notification == 2) {
			reconnect();
		} else if (notification == CM_Constants.TIMEREVENT.TEVT_HEARTBIT
				.ordinal()) {
			ByteArrayStream os = new ByteArrayStream();
			os.initDefault();
			// Header placeholder only, so the body length passed is 0.
			os.writeInt(0);

			sendCommand(4, os.getBuffer(), 0,
					os.getPosition() - 4, 0);
		
		}
	}

	@Override
	public int onRecvCmd(IOError error, IOSession session, int cmd,
			byte[] buffer, int len) {
		return 0;
	}


	/**
	 * Sends on the current audio session, or returns the operate-failed code when none is open.
	 */
	public int sendCommand(int cmd, byte[] buffer, int offset, int len,
			long reliableTimeout) {
		int ret = CM_DVS_Center_Error
				.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
		if (audioSession != null) {
			ret = sendPdu(audioSession, cmd, buffer, offset, len,
					reliableTimeout);
		}
		return ret;
	}

	private int sendPdu(IOSession session, int cmd, byte[] buffer, int offset,
			int len, long reliableTimeout) {
		int ret = CM_DVS_Center_Error
				.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);

		SerialBuffer os = new SerialBuffer(buffer, offset, len, true);
		// Writes the command and body length into index 0 to 3 of the array, the space that
		// callers reserve, then sends header plus body as len + 4 bytes.
		ByteArrayStream.writeUnsignedShort(os.getBuffer(), 0, cmd);
		ByteArrayStream.writeUnsignedShort(os.getBuffer(), 2, len);
		if (session.sendBytes(buffer, offset, len + 4, reliableTimeout)) {
			ret = CM_DVS_Center_Error
					.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
		}
		return ret;
	}

	private SGNetResult dispatchPdu(IOSession session, int cmd, byte[] buffer,
			int offset, int len) {
		SGNetResult sResult = null;
		Log.i("AudioTest", "handlePdu cmd = " + cmd);
		// 210 answers the 209 auth with the listen task result, 211 carries one audio frame, and 4
		// goes to handleAck, which only returns success; other commands give HR_UNKNOW.
		switch (cmd) {
		case 210: {
			sResult = handleListenTaskResp(session, buffer, offset, len);

		}
			break;
		case 211: {
			sResult = handleAudioData(session, buffer, offset, len);
		}
			break;
		case 4: {
			sResult = handleAck(session, buffer, offset, len);

		}
			break;
		default: {
		}
			sResult = SGNetResult.HR_UNKNOW;
			break;
		}
		return sResult;
	}

	private SGNetResult handleAudioData(IOSession session, byte[] buffer,
			int offset, int len) {

		SerialBuffer is = new SerialBuffer(buffer, offset, len, true);
		// Body layout: a boolean, a 16-bit field and a 32-bit field, all skipped, then a 32-bit
		// timestamp, a flag byte and frame data filling the rest.
		is.readBoolean();
		is.readUnsignedShort();
		is.readUnsignedInt();
		long timeStamp = is.readUnsignedInt();
		short nFlag = is.readUnsignedByte();
		int dataLen = is.remaining();
		// The payload is copied into its own array and queued together with the timestamp and
		// flag.
		byte[] data = new byte[dataLen];
		is.readBytes(data, 0, dataLen);

		jitterBuffer.queueFrame(data, 0, dataLen, 0, timeStamp,
				nFlag);
		return SGNetResult.HR_SUCCESS;
	}

	private SGNetResult handleAck(IOSession session, byte[] buffer, int offset,
			int len) {
		return SGNetResult.HR_SUCCESS;
	}

	private SGNetResult handleListenTaskResp(IOSession session, byte[] buffer,
			int offset, int len) {
		SerialBuffer is = new SerialBuffer(buffer, offset, len, true);
		int action = is.readInt();
		String streamId = is.readString();

		Log.i(logTag, "HandleDvsNewListenTaskResp result = " + action);

		// On action 0, the heartbeat event is scheduled at 2000 ms, a 120000 ms idle timer is set,
		// action and stream id are echoed back as command 210, retryCount is reset and the player
		// starts; any other action only logs.
		if (action == 0) {
			// 启动发送心跳信息
			session.scheduleEvent(
					CM_Constants.TIMEREVENT.TEVT_HEARTBIT.ordinal(),
					2000,
					Integer.valueOf(0), false);

			session.scheduleIdleTimer(120000);

			ByteArrayStream os = new ByteArrayStream();
			os.initDefault();
			os.writeInt(0);
			os.writeInt(action);
			os.writeString(streamId);
			sendCommand(210, os.getBuffer(),
					os.getOffset(), os.getPosition() - 4, 0);

			retryCount = 0;

			jitterBuffer.start2();
		} else {
			System.out.print(logTag + "HandleDvsNewListenTaskResp failed"
					+ "\n");
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Asks the center, as sub-protocol 7 of command 4100, to end the listen on info's channel and
	 * passes its auth string; a null info sends nothing.
	 */
	private void sendStopListen(ConnectInfo info, CM_Constants.UI_MODULE_ID eCaller) {
		if (info == null) {
			return;
		}

		ByteArrayStream os = new ByteArrayStream();
		os.initDefault();

		os.skip(4);

		CM_Protocol protocol = new CM_Protocol(
				7, eCaller.ordinal());
		protocol.serializeTo(os);
		CM_Channel.ChannelKey channelID = new CM_Channel.ChannelKey(info.channel);
		channelID.serializeTo(os);
		os.writeString(info.authString);

		centerController.getCommandHandler().sendCommand(4100, os.getBuffer(),
				os.getOffset(), os.getPosition() - 4);
	}

	// 判断是否正在监听某个通道
	public boolean isListening(CM_Channel channel) {
		// Reads connectInfo and listening without the lock; the result is true only when the
		// global id matches the stored channel and listening is set.
		boolean result = false;
		if ((connectInfo != null) && (connectInfo.channel != null)
				&& null != channel
				&& connectInfo.channel.getGlobalId() == channel.getGlobalId()) {
			Log.i(logTag,"m_pListenRealTimeData.channel.getKey() = "+connectInfo.channel.getGlobalId()+" channel.getKey() = "+channel.getGlobalId());
			
			result = listening;
		}
		Log.i(logTag, "result = " + result + " isListenning = "+listening);

		return result;
	}

}
