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
 * 允许读写消息{@link #sendMessage(int, int, Object, boolean)}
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
	 * 判断session是否存在指定选项
	 * 
	 * @param option
	 *            待测试的选项
	 * @return 有此选项返回true，否则返回false
	 */
	boolean hasOption(int option);

	/**
	 * 发送消息
	 * 
	 * @param messageCode
	 *            消息码
	 * @param type
	 *            消息类型
	 * @param request
	 *            消息内容
	 * @param wantResponse
	 *            是否需要响应
	 * 
	 * @return 成功返回true,否则返回false
	 */
	boolean sendMessage(int messageCode, int type, Object request,
			boolean wantResponse);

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
	 * 判断此Session是否阻塞的
	 * 
	 * @param flag
	 *            标志
	 * @return true=被阻塞 false=未阻塞
	 */
	boolean isPending(int flag);

	/**
	 * 判断Session是否已经关闭
	 * 
	 * @param flag
	 *            标志
	 * @return true=已关闭 false=打开着
	 */
	boolean isClosedFlag(int flag);

	/**
	 * 获得Session类型 see {@link IOSessionType}
	 * 
	 * @return Session类型
	 */
	IOSessionType getType();

	/**
	 * 判断此Session是否处于阻塞读/写状态
	 * 
	 * @param flag
	 *            标志
	 * @return true=被阻塞 false=未阻塞
	 */
	boolean isLocked(int flag);

	SocketAddress getLocalAddress();
}
