package com.mivino.ioframe;

import java.net.SocketAddress;

/**
 * 描述网络会话的接口类
 * <ul>
 * <li>
 * 允许绑定对象到Session,使用 {@link #getAttribute(Object)}
 * </li>
 * <li>
 * 允许读写数据{@link #sendBytes(byte[], int, int, long)}
 * </li>
 * <li>
 * 允许安排事件{@link #scheduleEvent(int, int, Object, boolean)}
 * </li>
 * </ul>
 * 
 */
public interface IOSession {

	/**
	 * 获得session的标识
	 * 
	 * @return session的标识
	 */
	int getId();

	/**
	 * 带地址的发送
	 * 
	 * @param remoteAddress
	 *            远程地址
	 * @param buffer
	 *            待发送数据
	 * @param offset
	 *            数据偏移量
	 * @param len
	 *            数据长度
	 */
	int sendTo(SocketAddress remoteAddress, byte[] buffer, int offset, int len);

	/**
	 * 获得一个由key值索引的对象
	 * 
	 * @param key
	 *            属性键值
	 * @return Object
	 */
	Object getAttribute(Object key);

	/**
	 * 设置一个由key值索引的对象
	 * 
	 * @param key
	 *            属性键值
	 * @param value
	 *            属性值
	 * @return Object 返回key值索引之前的内容
	 */
	Object setAttribute(Object key, Object value);

	/**
	 * 设置下一次接收通知所需的字节数
	 * 
	 * @param noticeLen
	 *            字节数
	 * @return 成功返回true，否则返回false
	 */
	boolean setNoticeLength(int noticeLen);

	/**
	 * 安排事件
	 * 
	 * @param event
	 *            事件码
	 * @param milliseconds
	 *            延时毫秒数
	 * @param data
	 *            事件数据
	 * @param oneShot
	 *            是否只触发一次
	 * 
	 * @return 成功返回true,否则返回false
	 */
	boolean scheduleEvent(int event, int milliseconds, Object data,
			boolean oneShot);

	/**
	 * 连接
	 * 
	 * @param host
	 *            远程地址
	 * @param port
	 *            远程端口
	 * @param millis
	 *            等待多少毫秒后连接
	 * @return true=已安排连接 false=失败
	 */
	boolean connect(String host, int port, long millis);

	/**
	 * 发送字节数据
	 * 
	 * @param buf
	 *            待发送的数据
	 * @param offset
	 *            数据偏移量
	 * @param len
	 *            数据长度
	 * @param millis
	 *            超时
	 * @return true=发送成功 false=发送失败
	 */
	boolean sendBytes(byte[] buf, int offset, int len, long millis);

	/**
	 * 启动空闲检查
	 * 
	 * @param milliseconds
	 *            毫秒数
	 * @return 成功返回true,否则返回false
	 */
	boolean scheduleIdleTimer(int milliseconds);

	/**
	 * 启动周期定时器
	 * 
	 * @param milliseconds
	 *            毫秒数
	 * @return 成功返回true,否则返回false
	 */
	boolean scheduleTimer(int milliseconds);

	/**
	 * 获得Session类型 see {@link IOSessionType}
	 * 
	 * @return Session类型
	 */
	IOSessionType getType();

	/**
	 * 取消事件
	 * 
	 * @param event
	 *            事件码
	 * @return 成功返回true,否则返回false
	 */
	boolean cancelEvent(int event);

	/**
	 * Returns the locally bound address. ServerSocketSession reports the listening socket's
	 * address, TcpSession the channel socket's and UdpSession the datagram socket's. The value is
	 * read from the underlying socket at call time, so it reflects whatever bind or connect has
	 * happened by then.
	 */
	SocketAddress getLocalAddress();
}
