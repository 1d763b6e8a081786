/*
 * Abstract base for NIO-backed sessions: it adds a read buffer, pending bytes, a send queue and
 * selector registration state to AbstractSession, and leaves reading, writing, connecting and
 * registering the channel to subclasses.
 */
package com.mivino.ioframe;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Queue;

abstract class NioSession extends AbstractSession {
    ByteBuffer readBuffer = null;
    byte[] pendingBytes = null;
	Queue<byte[]> sendQueue = null;
	SelectionKey selectionKey = null;
    boolean registered = false;
	int readPos = 0;
	int writePos = 0;
	
	
	NioSession(NioIOFrame service, int id, IoHandler handler) {
		super(service, id, handler);
	}
	
	abstract int readFrom(ByteBuffer buffer);
	abstract int writeTo(ByteBuffer buffer);
	abstract boolean connectTo(SocketAddress target);
	abstract boolean finishConnect();
	abstract SelectionKey register(Selector selector,int ops, Object att);
}
