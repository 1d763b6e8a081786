/*
 * Drives the TCP session of one video channel, identified by key. connect registers the key with
 * the service's decode thread and dials the address, onOpen sends auth command 200, and a
 * successful 201 reply starts the heartbeat and idle timers. onRecv splits the stream into packets
 * made of a 2-byte command, a 2-byte length and a body, inflating compressed ones. dispatchCommand
 * then routes heartbeats, auth replies, video frames and fragments, and finished frames go to
 * service.onVideoData. The decode thread's lock guards these callbacks, and failures schedule
 * reconnects up to a retry limit before the service is told.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.ioframe.IOError;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.ioframe.IoHandlerAdapter;
import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.net.SGNetResult;
import com.mivino.util.Assert;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class VideoChannelHandler extends IoHandlerAdapter {

    private String tag = "VideoChannelHandler";
    private VideoService service;
    private long key;

    private IOSession session = null;
    /**
     * Counts reconnect events since the last successful authentication; tryReconnect gives up once
     * it is above 2.
     */
    private int retryCount = 0;
    /**
     * Set by the first key frame and never cleared here, so frames are dropped only until the
     * first key frame this handler sees.
     */
    private boolean gotKeyFrame = false;
    /**
     * Borrowed from the decode thread in connect; it is null until then, which makes lock() and
     * unlock() no-ops.
     */
    private ReentrantLock lock;

    public VideoChannelHandler(VideoService service, long key) {
        this.service = service;
        this.key = key;
    }

    /**
     * Looked up from the service on every call, so it reflects the latest update; callers treat
     * null as nothing to connect to.
     */
    public ConnectInfo getConnectInfo() {
        return service.getConnectInfo(key);
    }

    /**
     * Does nothing unless the service has a decode thread for this key and no session is open yet,
     * so repeated calls never open a second session. The key is added to the decode thread and
     * notEmpty is signalled under the thread's lock, waking any thread waiting on that condition,
     * before the socket connect starts; when is passed straight to session.connect.
     */
    public void connect(int when) {
        DecodeThread decodeThread = service.getDecodeThread(key);
        if (decodeThread == null || session != null) {
            return;
        }

        session = service.openSession(this);
        if (session != null) {
            decodeThread = service.getDecodeThread(key);
            lock = decodeThread.lock;
            ConnectInfo connectInfo = getConnectInfo();
            if (connectInfo != null) {
                lock.lock();
                try {
                    decodeThread.addChannel(key);
                    decodeThread.notEmpty.signalAll();
                } finally {
                    lock.unlock();
                }
                // Started after the lock is released, so the connect call does not run while
                // holding the decode thread's lock.
                session.connect(connectInfo.getAddress(), connectInfo.getPort(), when);
            }
        }
    }

    /**
     * Logs a stack trace to record which caller stopped the channel, then closes the session under
     * the lock; a second call finds session null and does nothing. The lock field and the decode
     * thread registration are left as they are, which is why the retry path in onEvent removes the
     * key itself before calling stop.
     */
    public void stop() {
        Log.e(tag, "stop", new RuntimeException());
        lock();
        try {
            if (session != null) {
                service.closeSession(session);
                session = null;
            }
        } finally {
            unlock();
        }
    }

    private void unlock() {
        if (lock != null) {
            lock.unlock();
        }
    }

    /**
     * A no-op while lock is still null, that is, before connect has opened a session.
     */
    private void lock() {
        if (lock != null) {
            lock.lock();
        }
    }

    /**
     * Returns the failure code when no session exists. Otherwise body must hold 4 reserved header
     * bytes followed by len bytes of payload.
     */
    public int sendCommand(int cmd, byte[] body, int offset, int len, long delay) {
        if (session != null) {
            return writeCommand(session, cmd, body, offset, len, delay);
        } else {
            return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
        }
    }

    /**
     * The header, made of the command and then the length as unsigned shorts, is written at
     * indices 0 and 2 of the SerialBuffer's backing array, and len + 4 bytes are sent starting at
     * offset. The boolean from sendBytes becomes the success or failure error code, and delay is
     * passed through unchanged.
     */
    private int writeCommand(IOSession session, int cmd, byte[] body, int offset, int len, long delay) {
        SerialBuffer os = new SerialBuffer(body, offset, len, true);
        // 4-byte header: command and body length
        ByteArrayStream.writeUnsignedShort(os.getBuffer(), 0, cmd);
        ByteArrayStream.writeUnsignedShort(os.getBuffer(), 2, len);

        return session.sendBytes(body, offset, len + 2 * 2, delay) ? CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) : CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
    }

    @Override
    public void onOpen(IOError error, IOSession session) {
        lock();
        try {
            if (error != IOError.SUCCESS) {
                System.out.print(tag + "video handler onConnect failed \n");
                if (tryReconnect(session, error)) {
                    return;
                } else {
                    service.notifyChannelError(key, VidoeError.CONNECT_ERROR);
                    return;
                }
            }

            ConnectInfo connectInfo = getConnectInfo();
            if (connectInfo == null) {
                return;
            }
            ByteArrayStream os = new ByteArrayStream();
            os.initDefault();
            os.writeInt(0); //Channel
            os.writeString(connectInfo.getAuthString());
            os.writeBoolean(true);
            // position - 4 is passed as the payload length, and writeCommand adds the 4 header
            // bytes back when it sends.
            sendCommand(200, os.getBuffer(),
                    os.getOffset(), os.getPosition() - 4, 0);
            // Asks the session for 4 bytes next: the header that onRecv reads first.
            session.setNoticeLength(4);
        } finally {
            unlock();
        }
    }

    @Override
    public void onError(IOError error, IOSession session) {
        lock();
        try {
            if (tryReconnect(session, error)) {
                return;
            } else {
                service.notifyChannelError(key, VidoeError.RECONNECT_ERROR);
            }
        } finally {
            unlock();
        }
    }

    /**
     * Schedules event 2, which onEvent handles as a reconnect, with a time argument of 3000 while
     * retryCount is at most 2. Only that event increments retryCount and a successful auth resets
     * it, so a channel that keeps failing gets attempts at counts 0, 1 and 2 before this returns
     * false and the caller reports the error.
     */
    private boolean tryReconnect(IOSession session, IOError error) {
        if (retryCount <= 2) {
            session.scheduleEvent(2, 3000, 0, true);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onIdle(IOError error, IOSession session) {
        if (tryReconnect(session, error)) {
            return;
        }
        service.notifyChannelError(key, VidoeError.CONNECT_ERROR);
    }

    @Override
    public int onRecv(IOError error, IOSession session, byte[] body, int offset, int len) {
        lock();
        try {
            Assert.assertTrue(session.getType() == IOSessionType.IST_TCP);
            int cmd = SerialBuffer.readUnsignedShort(body, offset);
            int buflen = SerialBuffer.readUnsignedShort(body, offset + 2);
            if (len < buflen + 2 * 2) {
                session.setNoticeLength(buflen + 2 * 2);
                return 0;
            }
            // compressed packet: inflate and dispatch the contained command
            if (cmd == 65535) {
                // Command 65535 wraps another command in compressed form: the first 10 body bytes
                // are skipped and the rest is inflated. A body shorter than 10 bytes is consumed
                // and dropped.
                if (buflen < 5 * 2) {
                    session.setNoticeLength(2 * 2);
                    return buflen + 2 * 2;
                }
                Inflater decompressor = new Inflater();
                decompressor.setInput(body, offset + 2 * 2 + 5 * 2, buflen - 5 * 2);

                // The output starts at three times the compressed size and doubles while the
                // inflater still has output pending, capped at 4 + 0xFFFF, the largest packet a
                // 16-bit length can describe. Example: buflen 1000 grows 3000, 6000, 12000, 24000,
                // 48000, then 65539. Each inflate call appends after the bytes already inflated.
                byte[] decBuf = new byte[buflen * 3];
                int inflated;
                try {
                    inflated = decompressor.inflate(decBuf);
                    while (!decompressor.finished() && !decompressor.needsInput() && !decompressor.needsDictionary()
                            && decBuf.length < 2 * 2 + 0xFFFF) {
                        decBuf = Arrays.copyOf(decBuf, Math.min(decBuf.length * 2, 2 * 2 + 0xFFFF));
                        inflated += decompressor.inflate(decBuf, inflated, decBuf.length - inflated);
                    }
                } catch (DataFormatException e) {
                    e.printStackTrace();
                    decompressor.end();
                    session.setNoticeLength(2 * 2);
                    return buflen + 2 * 2;
                }

                // The inflated data must hold an inner 4-byte header and at least the length that
                // header announces, or the packet is dropped silently; inflated bytes past that
                // length are ignored.
                if (inflated >= 2 * 2) {
                    int compressCmd = SerialBuffer.readUnsignedShort(decBuf, 0);
                    int compressLen = SerialBuffer.readUnsignedShort(decBuf, 2);
                    if (compressLen <= inflated - 2 * 2) {
                        dispatchCommand(session, compressCmd, decBuf, 2 * 2, compressLen);
                    }
                }
                // end() releases the inflater's native resources; the error path above calls it as
                // well.
                decompressor.end();
                session.setNoticeLength(2 * 2);
                return buflen + 2 * 2;
            } else {
                // Unknown commands are consumed and ignored, since the dispatch result is not
                // checked.
                dispatchCommand(session, cmd, body, offset + 2 * 2, buflen);
            }
            session.setNoticeLength(2 * 2);
            return buflen + 2 * 2;
        } finally {
            unlock();
        }
    }

    @Override
    public void onClosed(IOError error, IOSession session) {
        super.onClosed(error, session);
    }

    @Override
    public void onEvent(IOSession ioSession, int eventType, Object data) {
        if (eventType == CM_Constants.TIMEREVENT.TEVT_HEARTBIT.ordinal()) {
            ByteArrayStream os = new ByteArrayStream();
            os.initDefault();
            os.writeInt(0); // channel
            lock();
            try {
                sendCommand(4, os.getBuffer(), 0, os.getPosition() - 4, 0);
            } finally {
                unlock();
            }
        } else if (eventType == 2) { // retry connect
            ++retryCount;
            lock();
            try {
                ChannelInfo info = service.getChannelInfo(key);
                // If the service no longer knows this channel the reconnect is abandoned, and
                // finally still releases the lock.
                if (info == null) {
                    return;
                }

                if (info.decodeThread != null) {
                    info.decodeThread.removeChannel(key);
                }
            } finally {
                unlock();
            }

            // stop and connect run after the lock is released, and each takes the lock again
            // itself.
            stop();
            connect(0);
        }
    }

    /**
     * Routes by command: 4 is a heartbeat, 201 an auth reply, 202 a video frame and 204 a
     * fragment; anything else yields HR_UNKNOW. On the compressed path body is the inflated copy.
     */
    private SGNetResult dispatchCommand(IOSession ioSession, int cmd, byte[] body, int offset, int len) {
        if (cmd == 4) {
            return handleHeartbeat(ioSession, body, offset, len);
        } else if (cmd == 201) {
            return handleAuthResponse(ioSession, body, offset, len);
        } else if (cmd == 202) {
            return handleVideoFrame(ioSession, body, offset, len);
        } else if (cmd == 204) {
            return handleFragment(ioSession, body, offset, len);
        } else {
            return SGNetResult.HR_UNKNOW;
        }
    }


    /**
     * Nothing is read from a heartbeat packet.
     */
    private SGNetResult handleHeartbeat(IOSession ioSession, byte[] body, int offset, int len) {
        return SGNetResult.HR_SUCCESS;
    }


    /**
     * Reads the result, the session IP and a flag. Only result 0 starts the heartbeat timer and
     * the idle timer, echoes the result and IP back as command 201 and resets retryCount, so a
     * later drop gets a fresh set of retries. Any other result is ignored and still returns
     * HR_SUCCESS.
     */
    private SGNetResult handleAuthResponse(IOSession ioSession, byte[] body, int offset, int len) {
        SerialBuffer is = new SerialBuffer(body, offset, len, true);
        int result = is.readInt();
        String sessionIP = is.readString();
        is.readBoolean();
        if (result == 0) {
            ioSession.scheduleEvent(CM_Constants.TIMEREVENT.TEVT_HEARTBIT.ordinal(),
                    2000, 0, false);
            ioSession.scheduleIdleTimer(120 * 1000);

            ByteArrayStream os = new ByteArrayStream();
            os.initDefault();
            os.writeInt(0); // channel
            os.writeInt(result);
            os.writeString(sessionIP);
            os.writeBoolean(true);
            sendCommand(201, os.getBuffer(),
                    os.getOffset(), os.getPosition() - 4, 0);

            retryCount = 0;
        }
        return SGNetResult.HR_SUCCESS;
    }

    /**
     * Size taken from the latest key frame and reused for the non-key frames that follow it.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    private long lastTimestamp;

    /**
     * Reads a key-frame flag and, for key frames only, the decoder class, width and height.
     * Non-key frames keep decClass 0 and a null model but carry the last key frame's size. When
     * called from onRecv, service.onVideoData and the 1 ms sleep both run while the handler lock
     * is held.
     */
    private SGNetResult handleVideoFrame(IOSession ioSession, byte[] body, int offset, int length) {
        SerialBuffer is = new SerialBuffer(body, offset, length, true);
        int decClass = 0;
        CM_Channel.CM_MONITOR_MODEL_TYPE monitorModel = null;
        boolean keyFrame = is.readBoolean();
        if (!gotKeyFrame && !keyFrame) {
            return SGNetResult.HR_SUCCESS;
        }

        if (keyFrame) {
            decClass = is.readUnsignedShort();
            videoWidth = is.readUnsignedShort();
            videoHeight = is.readUnsignedShort();
            if (!gotKeyFrame) {
                gotKeyFrame = true;
            }

            // QCIF only when both sides are smaller than 320x240: 176x144 gives QCIF, while
            // 320x240 and 300x288 both give CIF.
            if (320 > videoWidth && 240 > videoHeight) {
                monitorModel = CM_Channel.CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF;
            } else {
                monitorModel = CM_Channel.CM_MONITOR_MODEL_TYPE.CM_MMT_CIF;
            }
        }

        // The index and timestamp are read by absolute position, 4 and 6 bytes past the stream
        // position plus offset, without advancing the stream, so these bytes remain inside the
        // copied data.
        int iFrameIndex = SerialBuffer.readUnsignedShort(is.getBuffer(), is.getPosition() + offset + 2 * 2);
        if (iFrameIndex == 0xFFFF) {
            Log.i("testPTZFlag", "onTaskDataResponse index = " + iFrameIndex);
        }
        long timestamp = SerialBuffer.readUnsignedInt(is.getBuffer(), is.getPosition() + offset + 2 * 3);
        lastTimestamp = timestamp;
        SerialBuffer.readUnsignedShort(is.getBuffer(), is.getPosition() + offset);
        // Everything left in the body, including the bytes read by position above, becomes the
        // frame data.
        int datalength = is.remaining();
        byte[] data = new byte[datalength];
        is.readBytes(data, 0, datalength);
        if (data != null) {
            VideoData ds = new VideoData();
            ds.keyFrame = keyFrame;
            ds.timestamp = timestamp;
            ds.data = data;
            ds.frameType = decClass;
            ds.width = videoWidth;
            ds.height = videoHeight;
            ds.index = iFrameIndex;
            ds.model = monitorModel;
            service.onVideoData(key, ds);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return SGNetResult.HR_SUCCESS;
    }


    /**
     * Reassembly state for command 204 fragments, kept across packets; reassemblyBuffer is null
     * whenever no valid sequence is in progress.
     */
    private long fragmentSeq = 0;
    private int fragmentCount = 0;
    private int fragmentIndex = 0;
    private int fragmentCmd = 0;
    private int fragmentOffset = 0;
    private long fragmentTotalLen = 0;
    private byte[] reassemblyBuffer = null;

    /**
     * Each fragment carries a sequence number, inner command, total length, fragment count, its
     * own index and a chunk length, followed by the chunk bytes. Index 0 starts a new reassembly
     * and discards any earlier one. A later fragment is appended only if it repeats the sequence,
     * total, command and count and has exactly the next index; otherwise the partial data is
     * dropped. When the gathered bytes equal a non-zero total, they are parsed as a video frame
     * whatever the inner command.
     */
    private SGNetResult handleFragment(IOSession ioSession, byte[] body, int offset, int length) {
        SerialBuffer is = new SerialBuffer(body, offset, length, true);
        long ulSeq = is.readUnsignedInt();
        int usCmd = is.readUnsignedShort();
        long ulLen = is.readUnsignedInt();
        int usPKGCount = is.readUnsignedShort();
        int usIndex = is.readUnsignedShort();
        int usPKGLen;
        if (usIndex == 0) {
            usPKGLen = is.readUnsignedShort();
            // The total must fit an int-sized array and be at most 0xFFFF per announced fragment,
            // and the first chunk must fit both the total and the bytes actually present. For
            // example, a total of 200000 with a count of 2 is rejected because 2 × 65535 = 131070.
            if (ulLen > Integer.MAX_VALUE
                    || ulLen > (long) usPKGCount * 0xFFFF
                    || usPKGLen > ulLen
                    || usPKGLen > is.remaining()) {
                reassemblyBuffer = null;
                fragmentOffset = 0;
            } else {
                // the buffer grows with the received fragments up to the announced total length
                reassemblyBuffer = new byte[usPKGLen];
                fragmentTotalLen = ulLen;
                fragmentSeq = ulSeq;
                fragmentCount = usPKGCount;
                fragmentIndex = usIndex;
                fragmentCmd = usCmd;
                is.readBytes(reassemblyBuffer, 0, usPKGLen);
                fragmentOffset = usPKGLen;
            }
        } else if (ulSeq == fragmentSeq
                && ulLen == fragmentTotalLen
                && usCmd == fragmentCmd
                && usPKGCount == fragmentCount
                && usIndex == fragmentIndex + 1
                && reassemblyBuffer != null) {
            usPKGLen = is.readUnsignedShort();
            long needed = (long) fragmentOffset + usPKGLen;
            // A chunk longer than the bytes present, or one that would overrun the announced
            // total, abandons the whole reassembly.
            if (usPKGLen > is.remaining() || needed > fragmentTotalLen) {
                reassemblyBuffer = null;
                fragmentOffset = 0;
            } else {
                if (needed > reassemblyBuffer.length) {
                    // Grows to at least the needed size, usually by doubling, but never past the
                    // total. Example with a total of 10000: the buffer starts at 1000 bytes; a
                    // 1500-byte chunk needs 2500 and grows it to max(2500, 2000) = 2500; a
                    // 500-byte chunk then needs 3000 and grows it to min(10000, 5000) = 5000.
                    long newSize = Math.min(fragmentTotalLen, Math.max(needed, 2L * reassemblyBuffer.length));
                    reassemblyBuffer = Arrays.copyOf(reassemblyBuffer, (int) newSize);
                }
                is.readBytes(reassemblyBuffer, fragmentOffset, usPKGLen);
                fragmentOffset += usPKGLen;
                ++fragmentIndex;
            }
        } else {
            reassemblyBuffer = null;
            fragmentOffset = 0;
        }

        // A zero total never completes. handleVideoFrame receives a null session, which it does
        // not use.
        if (reassemblyBuffer != null && fragmentTotalLen == fragmentOffset && fragmentTotalLen != 0) {
            handleVideoFrame(null, reassemblyBuffer, 0, fragmentOffset);
        }
        return SGNetResult.HR_SUCCESS;
    }


}
