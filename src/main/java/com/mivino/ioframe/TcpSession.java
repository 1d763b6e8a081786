/*
 * Wraps a non-blocking SocketChannel as a session, either adopting a channel created elsewhere or
 * opening a new one to connect out later with connectTo. Each constructor sets up a one-byte read
 * buffer and an empty send queue before the channel is stored. Close, registration and connection
 * failures are reported through return values rather than exceptions.
 */
package com.mivino.ioframe;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 * NioSession实现TCP通讯。包装了一个SocketChannel
 * 
 */
final class TcpSession extends NioSession {

	final SocketChannel channel;

	public TcpSession(NioIOFrame service, int id, IoHandler handler,
			SocketChannel channel) throws IOException {
		super(service, id, handler);
		readBuffer = ByteBuffer.allocate(1); // 每次读取一字节
		// Flipping the fresh buffer sets its limit to 0, so it starts with no bytes left to
		// consume.
		readBuffer.flip();
		sendQueue = new LinkedList<>();
		this.channel = channel;
		this.channel.configureBlocking(false);
	}

	public TcpSession(NioIOFrame service, int id, IoHandler handler)
			throws IOException {
		super(service, id, handler);
		readBuffer = ByteBuffer.allocate(1); // 每次读取一字节
		readBuffer.flip();

		sendQueue = new LinkedList<>();
		this.channel = SocketChannel.open();
		this.channel.configureBlocking(false);
	}

	@Override
	void onClosed() {
		if (channel.isOpen()) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public SocketAddress getLocalAddress() {
		return channel.socket().getLocalSocketAddress();
	}

	public boolean isConnected() {
		return channel.isConnected();
	}

	@Override
	public String toString() {
		return channel.toString();
	}

	@Override
	boolean connectTo(SocketAddress remote) {
		boolean ret = true;
		try {
			// On a non-blocking channel connect may return before the connection is set up, so
			// true here means only that no exception was thrown.
			channel.connect(remote);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	@Override
	SelectionKey register(Selector selector, int op, Object attachment) {
		SelectionKey key = null;
		if (channel.isOpen()) {
			try {
				key = channel.register(selector, op, attachment);
			} catch (ClosedChannelException e) {
				e.printStackTrace();
			}
		}
		return key;
	}

	@Override
	int readFrom(ByteBuffer is) {
		int ret = -1;
		try {
			ret = channel.write(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	int writeTo(ByteBuffer os) {
		int ret = -1;
		try {
			ret = channel.read(os);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	boolean finishConnect() {
		// Reports only whether the channel is open, not whether the connection has completed.
		return channel.isOpen();
	}
}
