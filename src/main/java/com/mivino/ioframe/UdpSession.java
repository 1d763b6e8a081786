/*
 * Wraps a DatagramSocket bound with address reuse and a 50 ms read timeout. It sends either to the
 * connected peer or to a given address, and polls for one datagram per receive call. Sends stamp
 * lastTimerTime and receives stamp lastCheckTime, timestamps held in AbstractSession. Every
 * receive reuses one 2048-byte buffer, so its contents stay valid only until the next call.
 */
package com.mivino.ioframe;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 基于JDK的UDP实现，包装了一个DatagramSocket
 * 
 * 
 */
final class UdpSession extends AbstractSession {

	/**
	 * UDP缓存类
	 * 
	 */
	class DatagramBuffer {
		/**
		 * 发送者
		 */
		SocketAddress sender = null;
		/**
		 * 数据
		 */
		byte[] data = new byte[2048];

		/**
		 * 数据长度
		 */
		int length = 0;

		/**
		 * 未连接时为true，此时sender有效
		 */
		boolean valid = true;

	}

	/**
	 * Shared across receive calls; datagrams longer than its 2048 bytes are truncated by
	 * DatagramPacket to fit.
	 */
	private final DatagramBuffer packetBuffer = new DatagramBuffer();

	private DatagramSocket socket;

	public UdpSession(NioIOFrame service, int id, IoHandler handler,
			SocketAddress local) throws SocketException {
		super(service, id, handler);
		if (socket == null) {
			// Created unbound so address reuse can be switched on before bind, which is when the
			// option must be set to take effect.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(local);
		}
		// Receive blocks for at most 50 ms and then returns null instead of waiting longer.
		socket.setSoTimeout(50);
	}

	/**
	 * 判断套接字是否连接
	 * 
	 * @return true=已连接 false= 未连接
	 */
	public boolean isConnected() {
		return socket.isConnected();
	}

	/**
	 * 判断套接字是否未关闭
	 * 
	 * @return true=未关闭 false=已关闭
	 */
	public boolean isOpen() {
		return !socket.isClosed();
	}

	/**
	 * 连接远程地址作为UDP的连接
	 * 
	 * @param remote
	 *            远程地址
	 * @return true=连接成功 false=连接失败
	 */
	boolean connect(SocketAddress remote) {
		boolean ret = false;
		// An already connected socket is left as is and the call returns false.
		if (!socket.isConnected()) {
			try {
				socket.connect(remote);
				ret = true;
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 发送数据到已连接的目标
	 * 
	 * @param buf
	 *            数据
	 * @param offset
	 *            偏移量
	 * @param len
	 *            数据长度
	 * @return true=发送成功 false=发送失败
	 */
	boolean send(byte[] buf, int offset, int len) {
		boolean ret = false;
		if (isConnected()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, offset, len);
				socket.send(packet);
				lastTimerTime = System.currentTimeMillis();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 发送数据到指定地址
	 * 
	 * @param buf
	 *            数据
	 * @param offset
	 *            偏移量
	 * @param len
	 *            数据长度
	 * @param address
	 *            远程地址
	 * @return 0 成功 -1 失败
	 */
	int sendTo(byte[] buf, int offset, int len, SocketAddress address) {
		DatagramPacket packet;
		// Failure is -1 both for a closed socket and for a bad argument or I/O error, so callers
		// cannot tell them apart.
		int ret = -1;
		if (!socket.isClosed()) {
			try {
				packet = new DatagramPacket(buf, offset, len, address);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return ret;
			}

			try {

				socket.send(packet);
				lastTimerTime = System.currentTimeMillis();
				ret = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 接收一个数据报，超时或出错时返回null
	 */
	DatagramBuffer receive() {
		// No read happens while sendCount is zero or the socket is closed; both cases return null.
		final boolean isServer = sendCount == 0;
		if (isServer || socket.isClosed()) {
			return null;
		}
		DatagramBuffer dp = null;
		try {
			DatagramPacket dgPacket = new DatagramPacket(packetBuffer.data, 0,
					packetBuffer.data.length);

			socket.receive(dgPacket);

			packetBuffer.length = dgPacket.getLength();
			// Sender is recorded only when the socket is unconnected; when connected, sender keeps
			// its previous value.
			packetBuffer.valid = !isConnected();
			if (packetBuffer.valid) {
				packetBuffer.sender = dgPacket.getSocketAddress();
			}
			lastCheckTime = System.currentTimeMillis();
			dp = packetBuffer;
		} catch (SocketTimeoutException e) {
		} catch (IOException e) {
		}
		return dp;
	}

	/**
	 * 关闭套接字
	 */
	@Override
	void onClosed() {
		if (!socket.isClosed()) {
			socket.close();
		}
	}

	/**
	 * 获得本地地址
	 * 
	 * @return 本地地址
	 */
	@Override
	public SocketAddress getLocalAddress() {
		return socket.getLocalSocketAddress();
	}

	@Override
	public String toString() {
		return socket.toString();
	}

}
