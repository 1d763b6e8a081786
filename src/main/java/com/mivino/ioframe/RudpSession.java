/*
 * Implements one reliable-over-UDP session that splits outgoing messages into numbered parts,
 * retransmits them until acknowledged, and reassembles incoming parts in order before handing them
 * to the session layer. Outgoing reliable parts wait in sendState.queue and are written by
 * flushSendQueue; acknowledgements from the peer arrive through sendPacket and processAck, and
 * removeAckedPackets drops them from the queue. Incoming data is parked in recvState.pending by
 * processDataPacket. updateRecvWindow tracks the highest in-order id and the out-of-order ids, and
 * isConnected delivers completed messages. Every acknowledgement the session sends is built from
 * that same receive window by buildAckInfo and encodeAckRange. A connection is set up by a
 * handshake packet keyed by sessionKey, followed by a connect packet (cmd 260) that exchanges
 * connection ids and the retransmit limit.
 */
package com.mivino.ioframe;

import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.SerialBuffer;
import com.mivino.lang.UnsignedByte;
import com.mivino.util.Assert;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.UUID;

final class RudpSession extends SessionBase {

    /**
     * Send-side bookkeeping: the ordered retransmit queue, the cursor lastIndex into it, the
     * smoothed delay in idleTime, the in-flight count in maxRetry and the per-period send
     * counters.
     */
    final SessionConfig sendState = new SessionConfig();
    /**
     * Receive-side bookkeeping: parked parts keyed by packet id, the last delivered id (sequence),
     * the highest contiguous id (maxSequence), the out-of-order history and the ack timing
     * counters.
     */
    final SessionState recvState = new SessionState();

    UdpSessionGroup task = null;
    SocketAddress remoteAddress = null;
    long sessionTimeout = 18000L;
    long lastPingTime = 0L;
    long lastActiveTime = 0L;
    long lastSendTime = 0L;
    /**
     * Upper bound on how long a queued packet may stay unacknowledged after its first send before
     * flushSendQueue reports -1. It is also sent to the peer in the connect packet and replaced by
     * the peer's value in processConnectResponse.
     */
    long rtoMillis = 18000L;
    /**
     * Peer's connection id, written after this session's id into every header whose id flag is
     * set. It stays 0 until a connect packet has been exchanged.
     */
    int remoteConnId = 0;
    short clientFlags = 0;
    /**
     * Set by the constructor; queueConnectRequest asserts it is true.
     */
    boolean acceptorSession = false;
    /**
     * A UUID without dashes gives 32 hex characters, matching the 32-byte key that sendRudpAck
     * writes when no connection ids are used.
     */
    String sessionKey = UUID.randomUUID().toString().replace("-", "");
    /**
     * Underlying datagram session; every packet this class emits is sent through its sendTo.
     */
    final IOSession udpSession;

    /**
     * Binds the session to the shared UDP socket session; the last flag records whether the
     * acceptor side created it.
     */
    public RudpSession(IoService service, int idSession, IoHandler handler, IOSession udpSession, boolean isAccpetorSessionCreate) {
        super(service, idSession, handler);
        this.udpSession = udpSession;
        this.acceptorSession = isAccpetorSessionCreate;
    }

    /**
     * Queues or sends one message. When isArrived is true, the message is split into 512-byte
     * parts appended to the retransmit queue and sent later by flushSendQueue. Otherwise it is
     * written at once as a single datagram with no retransmission. Returns false only for an
     * oversized unreliable message or a failed send.
     */
    public boolean sendPackets(int cmd, byte[] buf, int offset, int len, boolean isArrived) {
        if (isArrived) {
            // reliable path: split into 512-byte parts and queue them
            int pkgCount;
            // Rounds up. For example, len 1300 gives 1300 / 512 + 1 = 3 parts of 512, 512 and 276
            // bytes. len 0 gives zero parts, so nothing is queued and true is still returned.
            if (len % 512 == 0) {
                pkgCount = len / 512;
            } else {
                pkgCount = len / 512 + 1;
            }
            for (int idx = 0; idx < pkgCount; idx++) {
                Packet udpPkg = new Packet();
                udpPkg.flag = true;
                udpPkg.type = this.sessionId;
                udpPkg.seq = this.remoteConnId;
                // Bit 1 asks the receiver to acknowledge (buildAckInfo tests it), bit 2 marks the
                // first part and bit 3 the last; a single-part message carries both.
                udpPkg.code = setBit(udpPkg.code, 1, true);
                udpPkg.code = setBit(udpPkg.code, 2, idx == 0);
                udpPkg.code = setBit(udpPkg.code, 3, idx == pkgCount - 1);
                udpPkg.ack = false;
                // The command travels in length and the part count in extra. isConnected reads
                // both back to know how many consecutive ids form one message.
                udpPkg.length = cmd;
                udpPkg.extra = pkgCount;
                // Each part takes its own consecutive id. The receiver reassembles by id, and
                // removeAckedPackets relies on the queue being in id order.
                udpPkg.time = nextSequence();
                // Only the last part may be shorter. With len 1300, idx 2 gets 1300 - 1024 = 276
                // bytes.
                udpPkg.body = new byte[idx == pkgCount - 1 ? len - idx * 512 : 512];
                System.arraycopy(buf, idx * 512 + offset, udpPkg.body, 0, udpPkg.body.length);
                this.sendState.queue.addLast(udpPkg);
            }
            return true;
        } else {
            // unreliable path: send at once in a single datagram
            if (len + 64 >= 2048) {
                return false;
            }
            ByteArrayStream stream = new ByteArrayStream();
            stream.initDefault();
            stream.writeSmallByte((short) 255);
            // Placeholder for the total length, patched at offset + 1 after the body is written.
            stream.writeUnsignedShort(0);
            stream.writeBoolean(false);
            stream.writeUnsignedShort(cmd);
            stream.writeUnsignedShort(len);
            stream.writeBoolean(true);
            stream.writeInt(this.sessionId);
            stream.writeInt(this.remoteConnId);
            // The all-ones id is the no-packet-id marker. buildAckInfo returns null for it, so the
            // peer sends no ack and nothing is retransmitted.
            stream.writeUnsignedInt(4294967295L);
            stream.writeInt(6);
            stream.writeUnsignedShort(1);
            if (len > 0) {
                stream.writeBytes(buf, offset, len);
            }
            // Backfills the two-byte total length now that the final position is known. The
            // receiver compares it with the datagram size in processDataPacket.
            SerialBuffer.writeUnsignedShort(stream.getBuffer(), stream.getOffset() + 1, stream.getPosition());
            this.lastSendTime = System.currentTimeMillis();
            return this.udpSession.sendTo(this.remoteAddress, stream.getBuffer(), stream.getOffset(),
                    stream.getPosition()) != -1;
        }
    }

    /**
     * Delivers every complete message that is next in order from recvState.pending and advances
     * recvState.sequence past it. It returns false only when a multi-part message has waited 20000
     * ms or more for missing parts.
     */
    @Override
    boolean isConnected() {
        boolean ret = true;
        int count = this.recvState.pending.size();
        while (count > 0) {
            // The next id to deliver is always one past the last delivered id. The wrap below
            // keeps sequence at most 4294967040, which the assertion checks.
            long waitingprocessPkgId = this.recvState.sequence + 1;

            Assert.assertTrue(waitingprocessPkgId <= 4294967040L);

            Packet udpPkg = this.recvState.pending.get(waitingprocessPkgId);
            if (udpPkg == null) {
                break;
            }
            int cmd = udpPkg.length;
            int pkgCount = udpPkg.extra;
            // Single-part messages are delivered directly. Setting sequence to 254 after the top
            // id makes the next expected id 255, the first id after the wrap.
            if (pkgCount == 1) {
                if (this.recvState.sequence == 4294967040L) {
                    this.recvState.sequence = 254L;
                } else {
                    this.recvState.sequence = waitingprocessPkgId;
                }
                count--;
                this.recvState.pending.remove(waitingprocessPkgId);
                System.out.println("LOG_INFO processHasReadyData:cmd=" + cmd);
                this.getSelf().enqueueSend(this, cmd, udpPkg.body);
            } else {
                boolean dataReady = true;
                long key = 0;
                long minPkgId = waitingprocessPkgId;
                int len = 0;

                // bytesOut holds the time this incomplete message was first found waiting. It is
                // reset to 0 once the message is assembled, so the 20000 ms limit counts from the
                // first incomplete check.
                if (this.recvState.bytesOut == 0) {
                    this.recvState.bytesOut = System.currentTimeMillis();
                }

                // packet ids wrap from 4294967040 back to 255
                for (int idx = 0; idx < pkgCount; idx++) {
                    // Example: minPkgId 4294967039 with three parts gives keys 4294967039,
                    // 4294967040 and then 4294967041 - 4294967040 - 1 + 255 = 255.
                    if (idx + minPkgId > 4294967040L) {
                        key = idx + minPkgId - 4294967040L - 1 + 255L;
                    } else {
                        key = minPkgId + idx;
                    }
                    Packet part = this.recvState.pending.get(key);
                    if (part == null) {
                        dataReady = false;
                        break;
                    }

                    len += part.body.length;
                }
                // All parts were present, so a second pass removes them in id order and
                // concatenates their bodies. The first pass only summed lengths to size the
                // buffer.
                if (dataReady) {
                    this.recvState.bytesOut = 0;
                    byte[] buffer = new byte[len];
                    len = 0;
                    for (int idx = 0; idx < pkgCount; idx++) {
                        if (idx + minPkgId > 4294967040L) {
                            key = idx + minPkgId - 4294967040L - 1 + 255L;
                        } else {
                            key = minPkgId + idx;
                        }
                        Packet part = this.recvState.pending.remove(key);
                        System.arraycopy(part.body, 0, buffer, len, part.body.length);
                        len += part.body.length;
                        count--;
                    }
                    // key holds the last part's id here. Mapping the top id to 254 matches the
                    // single-part case so the next expected id wraps to 255.
                    this.recvState.sequence = key == 4294967040L ? 254L : key;
                    System.out.println("LOG_INFO processHasReadyData:cmd=" + cmd);
                    this.getSelf().enqueueSend(this, cmd, buffer);
                } else {
                    // A missing part stops delivery because later messages must wait for it. The
                    // session is reported as not connected only after the 20000 ms wait.
                    if (this.recvState.bytesOut != 0 && System.currentTimeMillis() - this.recvState.bytesOut >= 20000L) {
                        ret = false;
                    }
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Dispatches one received datagram by its first byte and then by the command field at offset
     * 4, which follows the marker byte, the two-byte length and the ack flag. Datagrams shorter
     * than 6 bytes return false without being parsed.
     */
    @Override
    boolean sendPacket(AddressedPacket recvBuffer) {
        boolean result = false;
        UnsignedByte cmd = new UnsignedByte(recvBuffer.payload[0]);
        switch (cmd.getUnsigned()) {
            case 255:
                if (recvBuffer.payload.length >= 6) {
                    int subcmd = SerialBuffer.readUnsignedShort(recvBuffer.payload, 4);
                    switch (subcmd) {
                        // Command 256 is an acknowledgement, as written by sendRudpAck.
                        case 256:
                            result = processAck(recvBuffer);
                            break;
                        // Command 260 is the connect packet whose body is laid out by
                        // queueConnectRequest.
                        case 260:
                            result = processConnectResponse(recvBuffer);
                            break;
                        default:
                            result = processDataPacket(recvBuffer);
                            break;
                    }
                }
                break;
            default:
                // Any first byte other than 255 trips the assertion.
                Assert.assertFalse(true);
        }
        return result;
    }

    /**
     * Active as long as no queued packet has exceeded rtoMillis since its first send. It also
     * pushes out any due sends as a side effect.
     */
    @Override
    boolean isActive() {
        return this.flushSendQueue() != -1;
    }

    /**
     * Drops unsent and unacknowledged parts and any partly reassembled messages.
     */
    @Override
    void onClosed() {
        this.sendState.queue.clear();
        this.recvState.pending.clear();
    }

    @Override
    public SocketAddress getLocalAddress() {
        return this.udpSession.getLocalAddress();
    }

    /**
     * Sends a short unreliable datagram with the UDP session id and this session id after two
     * marker bytes. It has no length field and no packet id, so it is neither queued nor
     * acknowledged.
     */
    public boolean sendKeepAlive() {
        ByteArrayStream stream = new ByteArrayStream();
        stream.initDefault();
        stream.writeSmallByte((short) 162);
        stream.writeSmallByte((short) 255);
        stream.writeInt(this.udpSession.getId());
        stream.writeInt(this.sessionId);
        this.lastSendTime = System.currentTimeMillis();
        return this.udpSession.sendTo(this.remoteAddress, stream.getBuffer(), stream.getOffset(),
                stream.getPosition()) != -1;
    }

    /**
     * Queues the connect packet (cmd 260) reliably, sets the receive window to start at pkgId, and
     * immediately acknowledges the peer's handshake (cmd 259) using its 32-byte key, since
     * connection ids are not yet shared. key must hold at least 32 bytes.
     */
    public void queueConnectRequest(int mask, long pkgId, int len, byte[] key) {
        Assert.assertTrue(this.acceptorSession);
        Packet udpPkg = new Packet();
        udpPkg.flag = true;
        udpPkg.type = this.getId();
        udpPkg.seq = this.remoteConnId;
        udpPkg.code = setBit(udpPkg.code, 1, true);
        udpPkg.code = setBit(udpPkg.code, 2, true);
        udpPkg.code = setBit(udpPkg.code, 3, true);
        udpPkg.ack = false;
        udpPkg.length = 260;
        udpPkg.extra = 1;
        udpPkg.time = nextSequence();
        // The 16-byte body holds the peer's id, this id, 2000 and rtoMillis.
        // processConnectResponse on the other side reads these fields in the same order.
        udpPkg.body = new byte[16];
        SerialBuffer.writeInt(udpPkg.body, 0, this.remoteConnId);
        SerialBuffer.writeInt(udpPkg.body, 4, this.getId());
        SerialBuffer.writeInt(udpPkg.body, 8, 2000);
        SerialBuffer.writeInt(udpPkg.body, 12, (int) this.rtoMillis);
        this.sendState.queue.addLast(udpPkg);
        // Raising sequence to pkgId marks that packet as consumed, so isConnected never waits for
        // it and later ids continue from it.
        if (this.recvState.sequence < pkgId) {
            this.recvState.sequence = pkgId;
        }
        this.recvState.maxSequence = this.recvState.sequence;
        sendRudpAck(259, mask, pkgId, len, 1, false, key, false);
    }

    /**
     * Handles the peer's connect packet. It checks that the echoed id is this session's, stores
     * the peer's id and retransmit limit, aligns the receive window with the packet id,
     * acknowledges with connection ids, and signals completion. A body under 16 bytes returns
     * false with no state changed.
     */
    private boolean processConnectResponse(AddressedPacket recvBuffer) {
        boolean result = false;
        System.out.println("processConnectResponse");
        // Parsing starts after the 255 marker byte; readFixedHead fills the common header that all
        // data and ack packets share.
        SerialBuffer reader = new SerialBuffer(recvBuffer.payload, 1, recvBuffer.payload.length - 1, true);
        PacketHead fixedHead = new PacketHead();
        // The declared total length must equal the datagram size, which rejects truncated or
        // padded packets.
        if (this.readFixedHead(reader, fixedHead) && fixedHead.totalLength == recvBuffer.payload.length) {
            Assert.assertTrue(fixedHead.pkgCount == 1);
            if (reader.remaining() >= 16) {
                // The peer writes its remoteConnId first, which is this session's id, and its own
                // id second.
                int localConnId = reader.readInt();
                this.remoteConnId = reader.readInt();
                Assert.assertTrue(this.getId() == localConnId);
                // Skips the third field, the fixed 2000 written by queueConnectRequest.
                reader.readUnsignedInt();
                this.rtoMillis = reader.readUnsignedInt();
                if (this.recvState.sequence < fixedHead.pkgId)
                    this.recvState.sequence = fixedHead.pkgId;
                this.recvState.maxSequence = this.recvState.sequence;
                sendRudpAck(fixedHead.cmd, fixedHead.mask, fixedHead.pkgId, fixedHead.dataLength, fixedHead.pkgCount, true, null, false);
                this.getSelf().onConnectComplete(this);
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds an acknowledgement for one received packet and sends it unreliably. When buildAckInfo
     * returns null, nothing is sent. isUsedConnId selects between the two connection ids and the
     * 32-byte key as the sender identity.
     */
    private void sendRudpAck(int cmd, int mask, long pkgId, int recvlen, int pkgCnt, boolean isUsedConnId, byte[] key, boolean hasModifyPkgId) {

        AckInfo ack = buildAckInfo(cmd, mask, pkgId, hasModifyPkgId);
        if (null != ack) {
            ByteArrayStream stream = new ByteArrayStream();
            stream.initDefault();
            stream.writeSmallByte((short) 255);
            // Leaves room for the total length, which is backfilled at offset + 1 once the
            // variable-length ack body is written.
            stream.skip(2);
            stream.writeBoolean(false);
            stream.writeUnsignedShort(256);
            // The ack echoes the received packet's id, mask, part count and original command.
            // processAck uses the echoed id when there is no cumulative ack.
            stream.writeUnsignedShort(recvlen);
            stream.writeBoolean(isUsedConnId);
            if (isUsedConnId) {
                stream.writeInt(this.getId());
                stream.writeInt(this.remoteConnId);
            } else {
                stream.writeBytes(key, 0, 32);
            }
            stream.writeUnsignedInt(pkgId);
            stream.writeInt(mask);
            stream.writeUnsignedShort(pkgCnt);
            stream.writeUnsignedShort(cmd);
            stream.writeUnsignedInt(ack.ackPkgId);
            // With the all-ones id there is no cumulative or selective part. The receiver of the
            // ack then removes only the single echoed packet id.
            if (ack.ackPkgId != 4294967295L) {
                stream.writeBoolean(ack.useBitmap);
                if (ack.useBitmap) {
                    stream.writeUnsignedInt(ack.basePkgId);
                    if (ack.basePkgId != 0) {
                        stream.writeUnsignedShort(ack.bitmapLen);
                        stream.writeBytes(ack.bitmap, 0, ack.bitmapLen);
                    }
                } else {
                    stream.writeUnsignedShort(ack.listCount);
                    for (int idx = 0; idx < ack.listCount; ++idx) {
                        stream.writeUnsignedInt(ack.pkgIdList[idx]);
                    }
                }
            }
            SerialBuffer.writeUnsignedShort(stream.getBuffer(), stream.getOffset() + 1, stream.getPosition());
            this.udpSession.sendTo(this.remoteAddress, stream.getBuffer(), stream.getOffset(), stream.getPosition());
            this.lastSendTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns null when no ack is owed: for acks themselves, for packets without mask bit 1, and
     * for packets without an id. Otherwise it returns an AckInfo. Its cumulative and selective
     * parts are filled only on every fourth such packet or when 400 ms have passed since the last
     * full ack. Between those times the default all-ones ackPkgId is kept, so the ack covers only
     * the echoed packet.
     */
    private AckInfo buildAckInfo(int cmd, int mask, long pkgId, boolean hasModifyPkgId) {
        AckInfo ack = null;
        if (cmd != 256) {
            if (!testBit(mask, 1)) {
            } else if (pkgId == 4294967295L) {
            } else {
                ack = new AckInfo();
                // Counts packets that required an ack; the modulo below uses this count.
                ++this.recvState.errors;
                // Callers pass true when the receive window is not to be updated for this id here.
                if (!hasModifyPkgId) {
                    updateRecvWindow(pkgId);
                }
                // acknowledge every fourth packet or after 400 ms
                if (this.recvState.errors % 4 == 0 || System.currentTimeMillis() - this.recvState.createdAt >= 400) {
                    ack.ackPkgId = this.recvState.maxSequence;
                    // A bitmap is only possible with at least two out-of-order ids.
                    ack.useBitmap = this.recvState.window > 1;
                    if (ack.useBitmap) {
                        long firstPkgId = this.recvState.history[0];
                        long lastPkgId = this.recvState.history[this.recvState.window - 1];
                        // The span must be ascending and below 543. A span of 542 needs (542 + 7)
                        // / 8 = 68 bytes, which is the full bitmap array. Otherwise the ids are
                        // sent as an explicit list of up to window entries.
                        if (lastPkgId <= firstPkgId || lastPkgId - firstPkgId >= 543) {
                            ack.useBitmap = false;
                        }
                    }
                    if (ack.useBitmap) {
                        encodeAckRange(ack);
                    } else {
                        ack.listCount = this.recvState.window;
                        System.arraycopy(this.recvState.history, 0, ack.pkgIdList, 0, this.recvState.window);
                    }
                    // createdAt marks the last full ack, so the 400 ms check restarts from here.
                    this.recvState.createdAt = System.currentTimeMillis();
                }
            }
        }
        return ack;
    }

    /**
     * Encodes the out-of-order ids as a base id and a bitmap of offsets from it. Example: history
     * 100, 101, 105 gives base 100, span 5, bitmapLen (5 + 7) / 8 = 1. Offset 1 sets 0x80 and
     * offset 5 sets 0x08, so bitmap[0] is 0x88.
     */
    private void encodeAckRange(AckInfo ack) {
        int arraySize = this.recvState.window;
        long[] storeArray = this.recvState.history;
        // With zero or one id there is no bitmap; the base is either 0 or the lone id.
        if (arraySize <= 1) {
            ack.bitmapLen = 0;
            if (arraySize <= 0)
                ack.basePkgId = 0;
            else
                ack.basePkgId = storeArray[0];
        } else {
            // bit (delta - 1) marks packet basePkgId + delta, highest bit first
            ack.basePkgId = storeArray[0];
            ack.bitmapLen = (int) ((storeArray[arraySize - 1] - storeArray[0] + 8 - 1) / 8);
            Arrays.fill(ack.bitmap, 0, ack.bitmapLen, (byte) 0x00);
            for (int index = 1; index < arraySize; ++index) {
                int delta = (int) (storeArray[index] - storeArray[0]);
                int arIndex = (delta - 1) / 8;
                ack.bitmap[arIndex] |= (1 << (8 - (delta - 1) % 8 - 1));
            }
        }
    }

    /**
     * Reverses encodeAckRange into pkgIdList: the base first, then base + 8 * index + (8 - bit)
     * for each set bit. For 0x88 with base 100 this yields 100, 101, 105. The list stays empty
     * when the base or bitmap length is zero, and it stops at the 17-entry capacity.
     */
    private void decodeAckRange(AckInfo ack) {
        ack.listCount = 0;
        if (ack.basePkgId != 0 && ack.bitmapLen != 0) {
            ack.pkgIdList[ack.listCount++] = ack.basePkgId;
            for (int index = 0; index < ack.bitmapLen; ++index) {
                for (int bit = 7; bit >= 0; --bit) {
                    if (((ack.bitmap[index] & (1 << bit)) >>> bit) == 1) {
                        if (ack.listCount >= ack.pkgIdList.length) {
                            return;
                        }
                        ack.pkgIdList[ack.listCount++] = ack.basePkgId + 8L * index + (8 - bit);
                    }
                }
            }
        }
    }

    // history[0..16] holds out-of-order packet ids, history[17..] their ages
    private void updateRecvWindow(long newPkgId) {
        // Finds the first out-of-order entry whose age exceeds 16 and drops that one entry,
        // shifting later ids and ages down together.
        int deleteElemIndex = 0;
        while (deleteElemIndex < this.recvState.window
                && this.recvState.history[deleteElemIndex + 17] <= 16L) {
            ++deleteElemIndex;
        }

        for (int index = deleteElemIndex; index < this.recvState.window - 1; ++index) {
            this.recvState.history[index] = this.recvState.history[index + 1];
            this.recvState.history[index + 17] = this.recvState.history[index + 1 + 17];
        }
        if (deleteElemIndex < this.recvState.window)
            --this.recvState.window;

        // Advances maxSequence while the next in-order id is the smallest remaining history entry,
        // the new id, or already parked in pending. History entries consumed this way are counted
        // for removal.
        int removeCount = 0;
        boolean isFindFromPkgIdArray = false;

        while (true) {
            long newInorderId;
            // Ids wrap from above 4294967040 back to 255, matching the wrap used during delivery.
            newInorderId = this.recvState.maxSequence + 1;
            if (newInorderId > 4294967040L)
                newInorderId = 255L;
            // History is kept sorted ascending, so only the entry at removeCount can be the next
            // in-order id.
            if (removeCount < this.recvState.window && this.recvState.history[removeCount] == newInorderId) {
                isFindFromPkgIdArray = true;
            } else {
                isFindFromPkgIdArray = false;
            }
            if (isFindFromPkgIdArray || newPkgId == newInorderId
                    || this.recvState.pending.containsKey(newInorderId)) {
                if (isFindFromPkgIdArray)
                    removeCount++;
            } else {
                break;
            }
            this.recvState.maxSequence = newInorderId;
        }
        if (removeCount > 0) {
            for (int index = removeCount; index < this.recvState.window; ++index) {
                this.recvState.history[index - removeCount] = this.recvState.history[index];
                this.recvState.history[index - removeCount + 17] = this.recvState.history[index + 17];
            }
            this.recvState.window -= removeCount;
        }

        // Every remaining entry ages by one per call; an entry older than 16 calls is dropped on a
        // later call.
        for (int index = 0; index < this.recvState.window; ++index)
            this.recvState.history[index + 17] += 1;
        // Only ids beyond the contiguous range are recorded. Example: maxSequence 10, history 12,
        // new id 11 moves maxSequence to 11 and then 12 and empties the history, so 11 is not
        // inserted.
        if (newPkgId > this.recvState.maxSequence) {
            int insertIndex = 0;
            // Scans from the end to find the sorted insert position. An id already present returns
            // at once without changing the window.
            for (int index = this.recvState.window - 1; index >= 0; --index) {
                if (newPkgId == this.recvState.history[index])
                    return;
                if (newPkgId > this.recvState.history[index]) {
                    insertIndex = index + 1;
                    break;
                }
            }
            for (int index = this.recvState.window; index > insertIndex; --index) {
                this.recvState.history[index] = this.recvState.history[index - 1];
                this.recvState.history[index + 17] = this.recvState.history[index - 1 + 17];
            }
            this.recvState.history[insertIndex] = newPkgId;
            this.recvState.history[insertIndex + 17] = 1;
            ++this.recvState.window;
        }
    }

    /**
     * Parses an acknowledgement and removes the packets it covers from the retransmit queue. It
     * returns false for a header that does not match the datagram, or for a bitmap or list longer
     * than the fixed AckInfo arrays.
     */
    private boolean processAck(AddressedPacket recvBuffer) {
        boolean result = false;
        SerialBuffer reader = new SerialBuffer(recvBuffer.payload, 1, recvBuffer.payload.length - 1, true);
        PacketHead fixedHead = new PacketHead();
        if (this.readFixedHead(reader, fixedHead) && fixedHead.totalLength == recvBuffer.payload.length) {
            // The peer id is checked only when the ack carries connection ids and this session
            // already knows the peer's id.
            if (fixedHead.hasConnId && this.remoteConnId != 0) {
                Assert.assertTrue(fixedHead.connId == this.remoteConnId);
            }
            AckInfo ack = new AckInfo();
            int cmd = reader.readUnsignedShort();
            System.out.println("LOG_INFO Recv Rudp Ack ori cmd:" + cmd + " session id:" + sessionId);
            ack.ackPkgId = reader.readUnsignedInt();

            if (ack.ackPkgId != 4294967295L) {
                ack.useBitmap = reader.readBoolean();
                if (ack.useBitmap) {
                    ack.basePkgId = reader.readUnsignedInt();
                    if (ack.basePkgId != 0) {
                        ack.bitmapLen = reader.readUnsignedShort();
                        // Bitmaps longer than 68 bytes are rejected before any byte is read,
                        // keeping writes inside ack.bitmap.
                        if (ack.bitmapLen > ack.bitmap.length) {
                            return false;
                        }
                        if (ack.bitmapLen > 0) {
                            for (int idx = 0; idx < ack.bitmapLen; ++idx) {
                                ack.bitmap[idx] = reader.readByte();
                            }
                        }
                    }
                    decodeAckRange(ack);
                } else {
                    ack.listCount = reader.readUnsignedShort();
                    // Lists longer than 17 ids are rejected for the same reason.
                    if (ack.listCount > ack.pkgIdList.length) {
                        return false;
                    }
                    for (int idx = 0; idx < ack.listCount; ++idx) {
                        ack.pkgIdList[idx] = reader.readUnsignedInt();
                    }
                }
            }
            // fixedHead.pkgId is the echoed id of the acknowledged packet, used when no cumulative
            // ack is present.
            removeAckedPackets(fixedHead.connId, fixedHead.pkgId, ack);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Removes acknowledged packets from the queue, which is ordered by ascending packet id. Each
     * removal shifts lastIndex so the send cursor keeps pointing at the same remaining packet. It
     * then updates the in-flight count and flushes, scheduling a close when the flush gives up.
     */
    private void removeAckedPackets(int localConnId, long pkgId, AckInfo ack) {
        if (this.sendState.queue.size() != 0) {
            int deletePkgCount = 0;
            Packet udpPkg;
            ListIterator<Packet> iter = this.sendState.queue.listIterator();
            if (ack.ackPkgId != 4294967295L) {

                // everything up to the cumulative ack id is delivered
                while (iter.hasNext()) {
                    udpPkg = iter.next();
                    // Stepping back leaves the iterator on the first unacknowledged packet, so the
                    // selective pass below resumes from there.
                    if (udpPkg.time > ack.ackPkgId) {
                        iter.previous();
                        break;
                    }

                    // nextIndex() - 1 is the index of the packet just returned. Removing at or
                    // before the cursor moves the cursor one place left.
                    if (this.sendState.lastIndex >= iter.nextIndex() - 1)
                        this.sendState.lastIndex--;
                    deletePkgCount++;
                    iter.remove();
                    System.out.println("LOG_INFO remove RudpSend package 1:" + udpPkg.length + " session id:" + sessionId);
                    // Only packets not resent at a later time feed the smoothed delay. The update
                    // is a 1/8-weight moving average: idleTime 200 and a 120 ms sample give (1400
                    // + 120) / 8 = 190.
                    if (udpPkg.token == udpPkg.stamp) {
                        this.sendState.idleTime = (7L * this.sendState.idleTime + System.currentTimeMillis() - udpPkg.token) / 8L;
                    }
                }

                // then the selectively acknowledged ids
                for (int idx = 0; idx < ack.listCount; idx++) {
                    // Each listed id is searched forward from the current position, so the list
                    // must be ascending; the scan stops early once queue ids pass it.
                    while (iter.hasNext()) {
                        udpPkg = iter.next();
                        if (udpPkg.time > ack.pkgIdList[idx]) {
                            iter.previous();
                            break;
                        }
                        if (udpPkg.time != ack.pkgIdList[idx]) {
                            continue;
                        }
                        if (this.sendState.lastIndex >= iter.nextIndex() - 1)
                            this.sendState.lastIndex--;
                        iter.remove();
                        deletePkgCount++;
                        System.out.println("LOG_INFO remove RudpSend package 2:" + udpPkg.length + " session id:" + sessionId);
                        updateRtt(udpPkg);
                        if (udpPkg.token == udpPkg.stamp) {
                            this.sendState.idleTime = (7L * this.sendState.idleTime + System.currentTimeMillis() - udpPkg.token) / 8L;
                        }
                        break;
                    }
                }
            } else {
                // Without a cumulative ack, only the packet with the echoed id is removed.
                while (iter.hasNext()) {
                    udpPkg = iter.next();
                    if (udpPkg.time > pkgId) {
                        break;
                    } else if (udpPkg.time == pkgId) {
                        if (this.sendState.lastIndex >= iter.nextIndex() - 1) {
                            this.sendState.lastIndex--;
                        }
                        deletePkgCount++;
                        iter.remove();
                        System.out.println("LOG_INFO remove RudpSend package 3:" + udpPkg.length + " session id:" + sessionId);
                        updateRtt(udpPkg);
                        if (udpPkg.token == udpPkg.stamp) {
                            this.sendState.idleTime = (7L * this.sendState.idleTime + System.currentTimeMillis() - udpPkg.token) / 8L;
                        }
                        break;
                    }
                }
            }
            // maxRetry counts packets sent but not yet acknowledged; it is raised on first send in
            // flushSendQueue and lowered here.
            this.sendState.retryCount += deletePkgCount;
            this.sendState.maxRetry -= deletePkgCount;
            // retryCount, sendCount and recvCount are period counters that restart every 2000 ms.
            if (this.sendState.startTime == 0) {
                this.sendState.startTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - this.sendState.startTime > 2000) {
                this.sendState.retryCount = 0;
                this.sendState.sendCount = 0;
                this.sendState.recvCount = 0;
                this.sendState.startTime = System.currentTimeMillis();
            }
            // Freed room in the in-flight budget lets queued packets go out now. A -1 result means
            // a packet outlived rtoMillis.
            if (this.flushSendQueue() == -1)
                this.getSelf().scheduleClose(this);
        }
    }

    /**
     * Records the latest round-trip sample measured from first send. It lowers the minimum when
     * the sample is smaller and otherwise raises the maximum when it is larger.
     */
    private void updateRtt(Packet udpPkg) {
        int delaytime = (int) (System.currentTimeMillis() - udpPkg.token);
        this.sendState.timeout = delaytime;
        if (this.sendState.recvTimeout > delaytime) {
            this.sendState.recvTimeout = delaytime;
        } else if (this.sendState.sendTimeout < delaytime) {
            this.sendState.sendTimeout = delaytime;
        }
    }

    /**
     * Handles the 12-byte reply to a keep-alive: an unchecked first byte, 255, the UDP session id,
     * this session id and a port. Any mismatch is ignored. A different port moves the remote
     * address to the same host on that port, and the session then sets state 2 and queues the
     * handshake.
     */
    void handleUdpRecv(IOSession udpSession, byte[] buffer, int len, SocketAddress remote) {
        // The reader starts at byte 1, so the first unsigned byte read is the second byte of the
        // datagram.
        SerialBuffer reader = new SerialBuffer(buffer, 1, len - 1, true);
        short flag = reader.readUnsignedByte();
        if (len != 12 || flag != 255)
            return;
        int udpSessionId = reader.readInt();
        int rudpSessionId = reader.readInt();
        int port = reader.readUnsignedShort();

        if (udpSessionId != udpSession.getId() || rudpSessionId != this.sessionId)
            return;

        // Requires remoteAddress to be an InetSocketAddress; the host is kept and only the port
        // replaced.
        if (port != ((InetSocketAddress) this.remoteAddress).getPort()) {
            String ip = ((InetSocketAddress) this.remoteAddress).getAddress().getHostAddress();
            this.remoteAddress = new InetSocketAddress(ip, port);
        }

        this.state = 2;
        this.sendHandshake();
    }

    /**
     * Queues the handshake packet (cmd 259) reliably. With flag false, flushSendQueue writes the
     * 32-byte session key instead of connection ids, because the peer does not yet know this
     * side's id. The 20-byte body carries this id and clientFlags, and the rest stays zero.
     */
    private void sendHandshake() {
        Packet udpPkg = new Packet();
        udpPkg.flag = false;
        udpPkg.code = setBit(udpPkg.code, 1, true);
        udpPkg.code = setBit(udpPkg.code, 2, true);
        udpPkg.code = setBit(udpPkg.code, 3, true);
        udpPkg.ack = false;
        udpPkg.length = 259;
        udpPkg.extra = 1;
        udpPkg.time = this.nextSequence();
        udpPkg.body = new byte[20];
        SerialBuffer.writeInt(udpPkg.body, 0, this.getId());
        SerialBuffer.writeShort(udpPkg.body, 4, this.clientFlags);
        try {
            // ASCII is a charset every Java platform must support, so the exception branch is not
            // expected to run.
            udpPkg.payload = this.sessionKey.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.sendState.queue.addLast(udpPkg);
    }

    /**
     * Accepts one data packet. It requires a header matching the datagram length and carrying
     * connection ids, parks new ids in pending, and always sends an acknowledgement. Delivery
     * through isConnected runs only when a new part was stored.
     */
    private boolean processDataPacket(AddressedPacket recvBuffer) {
        SerialBuffer reader = new SerialBuffer(recvBuffer.payload, 1, recvBuffer.payload.length - 1, true);
        PacketHead fixedHead = new PacketHead();
        boolean result;
        if (!this.readFixedHead(reader, fixedHead)) {
            result = false;
        } else if (fixedHead.totalLength != recvBuffer.payload.length) {
            result = false;
        } else if (!fixedHead.hasConnId) {
            result = false;
        } else {
            Assert.assertTrue(fixedHead.connId == this.remoteConnId);
            System.out.println("LOG_INFO recv pkgId:" + fixedHead.pkgId + " cmd:" + fixedHead.cmd);
            boolean haveModifyPkgId = false;

            // Ids at or below the last delivered one, and ids already parked, count as duplicates.
            // They are still acknowledged so the sender can stop retransmitting.
            if (this.recvState.sequence < fixedHead.pkgId && !this.recvState.pending.containsKey(fixedHead.pkgId)) {
                Packet udpPkg = new Packet();
                udpPkg.length = fixedHead.cmd;
                udpPkg.time = fixedHead.pkgId;
                udpPkg.code = fixedHead.mask;
                udpPkg.extra = fixedHead.pkgCount;
                udpPkg.retries = 0;
                udpPkg.stamp = 0;
                udpPkg.token = 0;
                udpPkg.body = new byte[fixedHead.dataLength];
                reader.readBytes(udpPkg.body, 0, udpPkg.body.length);
                this.recvState.pending.put(fixedHead.pkgId, udpPkg);
                // Counts stored parts; lastSeen below counts duplicates.
                ++this.recvState.lastSent;
                updateRecvWindow(fixedHead.pkgId);
                haveModifyPkgId = true;
            } else {
                ++this.recvState.lastSeen;
            }
            sendRudpAck(fixedHead.cmd, fixedHead.mask, fixedHead.pkgId, fixedHead.dataLength, fixedHead.pkgCount, fixedHead.hasConnId, fixedHead.key, !haveModifyPkgId);
            if (haveModifyPkgId)
                isConnected();
            result = true;
        }

        return result;
    }

    /**
     * Sends queued packets starting after the cursor lastIndex. New packets are sent once, and
     * unacknowledged packets are resent after maxWaitTime. Returns the number sent, 0 for an empty
     * queue, or -1 when any examined packet has been unacknowledged longer than rtoMillis.
     */
    private int flushSendQueue() {
        boolean blockSerious;
        // When in-flight packets reach four times heartbeat, new packets are held back and only
        // retransmissions go out.
        if (this.sendState.maxRetry >= this.sendState.heartbeat * 4) {
            blockSerious = true;
        } else {
            blockSerious = false;
        }
        long curTime = System.currentTimeMillis();
        // removeAckedPackets can move the cursor down to -1 but no lower.
        Assert.assertFalse(this.sendState.lastIndex < -1);
        if (this.sendState.lastIndex >= this.sendState.queue.size()) {
            this.sendState.lastIndex = -1;
        }
        // Rewinding to -1 makes the scan start from the head again, so older packets are rechecked
        // for retransmission at least every 500 ms.
        if (blockSerious || curTime - this.sendState.rewindTime >= 500) {
            this.sendState.lastIndex = -1;
            this.sendState.rewindTime = curTime;
        }
        if (this.sendState.queue.size() == 0)
            return 0;
        long maxWaitTime = this.sendState.idleTime;

        // Clamps the wait between resends. With rtoMillis 18000 the first cap is 2250, so idleTime
        // 3000 becomes 2250 and idleTime 50 becomes 100. The 2000 cap applies only when idleTime
        // is already at or below rtoMillis / 8.
        if (maxWaitTime > rtoMillis / 8)
            maxWaitTime = rtoMillis / 8;
        else if (maxWaitTime > 2000)
            maxWaitTime = 2000;
        else if (maxWaitTime < 100)
            maxWaitTime = 100;

        int sended = 0;
        Packet udpPkg;
        int waitingAckSended = 0;

        ListIterator<Packet> iterSend = this.sendState.queue.listIterator(this.sendState.lastIndex + 1);
        while (iterSend.hasNext()) {
            udpPkg = iterSend.next();
            ++this.sendState.lastIndex;
            // retries 0 marks a never-sent packet. token keeps its first send time and stamp its
            // latest send time.
            if (udpPkg.retries == 0) {
                if (blockSerious) {
                    --this.sendState.lastIndex;
                    break;
                }
                ++this.sendState.maxRetry;
                udpPkg.token = curTime;
                udpPkg.stamp = udpPkg.token;
            } else {
                // give up once a packet has been unacknowledged too long
                if (curTime - udpPkg.token > this.rtoMillis) {
                    return -1;
                }
                // heartbeat caps the packets sent plus those found still waiting in one call.
                if (waitingAckSended + sended > this.sendState.heartbeat)
                    return sended;
                if (curTime - udpPkg.stamp <= maxWaitTime) {
                    ++waitingAckSended;
                    continue;
                }
                // Each resend raises idleTime by one, so the resend wait grows slowly until acks
                // bring the average back down.
                ++this.sendState.idleTime;
                udpPkg.stamp = curTime;
            }

            // The header layout matches the unreliable path in sendPackets. Id flag true writes
            // both connection ids; false writes the handshake key.
            ByteArrayStream stream = new ByteArrayStream();
            stream.initDefault();
            stream.writeSmallByte((short) 255);
            stream.writeUnsignedShort(0);
            stream.writeBoolean(udpPkg.ack);
            stream.writeUnsignedShort(udpPkg.length);
            stream.writeUnsignedShort(udpPkg.body.length);
            stream.writeBoolean(udpPkg.flag);
            if (udpPkg.flag) {
                stream.writeInt(udpPkg.type);
                stream.writeInt(udpPkg.seq);
            } else {
                stream.writeBytes(udpPkg.payload, 0, udpPkg.payload.length);
            }
            stream.writeUnsignedInt(udpPkg.time);
            // Bit 4 is set in the mask of a packet only when it is the last in the queue.
            if (!iterSend.hasNext()) {
                stream.writeInt(setBit(udpPkg.code, 4, true));
            } else {
                stream.writeInt(udpPkg.code);
            }
            stream.writeUnsignedShort(udpPkg.extra);

            if (udpPkg.body.length > 0)
                stream.writeBytes(udpPkg.body, 0, udpPkg.body.length);

            // Backfills the total length; the send result is not checked and the packet stays
            // queued until acknowledged.
            SerialBuffer.writeUnsignedShort(stream.getBuffer(), stream.getOffset() + 1, stream.getPosition());
            this.udpSession.sendTo(this.remoteAddress, stream.getBuffer(), stream.getOffset(), stream.getPosition());

            System.out.println("LOG_INFO RudpSend cmd:" + udpPkg.length);

            this.lastSendTime = System.currentTimeMillis();
            ++this.sendState.sendCount;
            // retries now being non-zero moves this packet to the resend branch on later calls.
            ++udpPkg.retries;
            udpPkg.size = this.sendState.sendCount;
            ++sended;

            if (waitingAckSended + sended > this.sendState.heartbeat)
                return sended;
        }
        return sended;
    }

    /**
     * Decoded or outgoing acknowledgement: a cumulative id, then either a bitmap relative to
     * basePkgId or an explicit id list.
     */
    class AckInfo {
        /**
         * The all-ones default means no cumulative ack; only the echoed packet id is acknowledged.
         */
        long ackPkgId = 4294967295L;
        boolean useBitmap = false;
        long basePkgId = 0;
        int bitmapLen = 0;
        int listCount = 0;
        /**
         * Seventeen entries match the id slots of the receive history, the most an explicit list
         * can carry.
         */
        long[] pkgIdList = new long[17];
        /**
         * 68 bytes give 544 bits, enough for the spans under 543 that buildAckInfo allows in
         * bitmap form.
         */
        byte[] bitmap = new byte[68];
    }


}
