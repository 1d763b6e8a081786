/*
 * Wraps a non-blocking listening socket as a session that only takes part in selector registration
 * and closing. It binds in the constructor, reports itself finished while open, never reads,
 * writes or connects out, and closes its channel in onClosed only if it is still open.
 */
package com.mivino.ioframe;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

/**
 * 表示ServerSocket的会话类，包装了一个ServerSocketChannel
 * 
 */
final class ServerSocketSession extends NioSession {

	/**
	 * ServerSocketChannel
	 */
	private final ServerSocketChannel serverChannel;

	/**
	 * Constructor
	 * 
	 * @param service
	 *            NioIOFrame
	 * @param id
	 *            会话ID
	 * @param handler
	 *            IoHandler
	 * @param local
	 *            本地地址
	 * @throws IOException
	 */
	public ServerSocketSession(NioIOFrame service, int id, IoHandler handler,
			SocketAddress local) throws IOException {

		super(service, id, handler);
		// Bind happens before switching to non-blocking mode, and non-blocking mode is required
		// before register, since a blocking channel cannot be registered with a Selector.
		serverChannel = ServerSocketChannel.open();
		serverChannel.socket().bind(local);
		serverChannel.configureBlocking(false);
	}

	/**
	 * 返回ServerSocketChannel是否打开
	 */
	@Override
	boolean finishConnect() {
		// A listening channel has no connect phase, so being open counts as finished.
		return serverChannel.isOpen();
	}

	/**
	 * 返回0，ServerSocket不进行数据传输
	 */
	@Override
	int readFrom(ByteBuffer is) {
		return 0;
	}

	/**
	 * 注册SelectionKey
	 * 
	 * @param selector
	 *            Selector
	 * @param op
	 *            选择器操作
	 * @param attachment
	 *            附加对象
	 */
	@Override
	SelectionKey register(Selector selector, int op, Object attachment) {
		// Null is returned when the channel is closed or closes during registration, so callers
		// must handle a null key.
		SelectionKey key = null;
		if (serverChannel.isOpen()) {
			try {
				key = serverChannel.register(selector, op, attachment);
			} catch (ClosedChannelException e) {
				e.printStackTrace();
			}
		}
		return key;
	}

	/**
	 * 关闭ServerSocketChannel
	 */
	@Override
	public void onClosed() {
		if (serverChannel.isOpen()) {
			try {
				serverChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回0，ServerSocket不进行数据传输
	 */
	@Override
	int writeTo(ByteBuffer os) {
		return 0;
	}

	/**
	 * 返回本地监听地址
	 */
	@Override
	public SocketAddress getLocalAddress() {
		return serverChannel.socket().getLocalSocketAddress();
	}

	@Override
	public String toString() {
		return serverChannel.toString();
	}

	@Override
	boolean connectTo(SocketAddress remote) {
		return false;
	}
}
