/*
 * Supplies shared helpers for sessions: a locked, wrapping sequence counter, 1-based bit set and
 * test on ints, and parsing of a fixed little-endian header from a SerialBuffer into a FixedHead.
 * Two overloads copy that FixedHead field by field into other header types. getSelf casts the
 * owning service to RudpIoService, so it throws ClassCastException under any other service.
 */
package com.mivino.ioframe;

import java.util.HashMap;
import java.util.LinkedList;

import com.mivino.lang.SerialBuffer;

/**
 * 会话基础类，提供序列号生成、位操作和固定头解析
 */
abstract class SessionBase extends AbstractSession {
	

	class SessionState {
		long bytesIn = 0;
		long bytesOut = 0;

		long createdAt = System.currentTimeMillis();
		int errors = 0;

		long lastSeen = 0;

		long lastSent = 0;

		int window = 0;
		long[] history = new long[34];
		long maxSequence = 254L;
		long sequence = 254L;
		HashMap<Long, Packet> pending = new HashMap<Long, Packet>();
	}

	class SessionConfig {
		long maxSequence = 255L;
		long minSequence = 0L;

		int retryCount = 0;
		int sendCount = 0;
		int recvCount = 0;

		int heartbeat = 20;

		int timeout = 300;

		int sendTimeout = 300;

		int recvTimeout = 300;

		long lastId = 0;

		int maxRetry = 0;

		long idleTime = 400L;

		long rewindTime = 0L;

		long startTime = System.currentTimeMillis();

		LinkedList<Packet> queue = new LinkedList<Packet>();
		int lastIndex = -1;

	}

	class Packet {
		long time = 0;
		boolean flag = false;
		int type = 0;
		int seq = 0;
		byte[] payload = null;
		boolean ack = false;
		int length = 0;
		int extra = 0;
		int code = 0;
		long token = 0;
		long stamp = 0;
		int retries = 0;
		int size = 0;
		byte[] body = null;
	}

	private Long sequence;

	private final Object sequenceLock = new Object();

	public SessionBase(IoService service, int id, IoHandler handler) {
		super(service, id, handler);
		sequence = new Long(255L);
	}

	/**
	 * Bit is 1-based: setBit(0, 3, true) uses mask 1 << 2 and returns 4, and setBit(5, 1, false)
	 * clears the lowest bit and returns 4.
	 */
	static int setBit(int n, int bit, boolean val) {
		int r = val ? (n | (1 << (bit - 1))) : (n & (~(1 << (bit - 1))));
		return r;
	}

	static boolean testBit(int n, int bit) {
		return (((1 << (bit - 1)) & n) >>> (bit - 1)) == 1;
	}

	abstract boolean sendPacket(AddressedPacket packet);

	abstract boolean isActive();

	abstract boolean isConnected();

	/**
	 * 获得下一个序列号
	 * @return 序号
	 */
	protected long nextSequence() {
		// Returned values run from 255 up to 4294967040; once the counter passes that it restarts,
		// so the next call returns 255 and leaves 256.
		synchronized (sequenceLock) {
			if (sequence > 4294967040L) {
				sequence = 255L;
			}
			return sequence++;
		}
	}

	/**
	 * 读取固定头，compact为true时ID为两个int，否则为32字节
	 */
	static boolean readFixedHead(SerialBuffer os, FixedHead header) {
		// The first block is 8 bytes: kind 2, flag 1, code 2, count 2, compact 1. Each length
		// check guards only the block after it, so a false result leaves the buffer already
		// advanced past what was read.
		if (os.remaining() < 8)
			return false;
		header.kind = os.readUnsignedShort();
		header.flag = os.readBoolean();
		header.code = os.readUnsignedShort();
		header.count = os.readUnsignedShort();
		header.compact = os.readBoolean();
		// Compact headers carry the id as two ints (8 bytes), otherwise as 32 raw bytes; the
		// fields of the other form are left as they were in header.
		if (header.compact) {
			if (os.remaining() < 8)
				return false;
			header.idHigh = os.readInt();
			header.idLow = os.readInt();
		} else {
			if (os.remaining() < 32)
				return false;

			header.idBytes = new byte[32];
			os.readBytes(header.idBytes, 0, 32);
		}
		if (os.remaining() < 10)
			return false;

		header.sequence = os.readUnsignedInt();
		header.stamp = os.readInt();
		header.length = os.readUnsignedShort();
		return true;
	}

	/**
	 * The qualified name is needed because the inner class SessionState hides the package-level
	 * type of the same name.
	 */
	static boolean readFixedHead(SerialBuffer os, com.mivino.ioframe.SessionState header) {
		FixedHead h = new FixedHead();
		if (!readFixedHead(os, h))
			return false;
		header.sessionId = h.kind;
		header.connected = h.flag;
		header.lastSendTime = h.code;
		header.lastRecvTime = h.count;
		header.closing = h.compact;
		header.state = h.idHigh;
		header.flags = h.idLow;
		header.buffer = h.idBytes;
		header.timestamp = h.sequence;
		header.readOffset = h.stamp;
		header.writeOffset = h.length;
		return true;
	}

	static boolean readFixedHead(SerialBuffer os, PacketHead header) {
		FixedHead h = new FixedHead();
		if (!readFixedHead(os, h))
			return false;
		header.totalLength = h.kind;
		header.cmd = h.code;
		header.dataLength = h.count;
		header.hasConnId = h.compact;
		header.connId = h.idHigh;
		header.key = h.idBytes;
		header.pkgId = h.sequence;
		header.mask = h.stamp;
		header.pkgCount = h.length;
		return true;
	}

	protected RudpIoService getSelf() {
		return (RudpIoService) getService();
	}
}
