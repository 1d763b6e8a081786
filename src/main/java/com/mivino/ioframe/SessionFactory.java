package com.mivino.ioframe;

/**
 * <p>
 * Description: Java网络事件驱动框架
 * </p>
 * 会话工厂类，负责会话的创建
 */
public interface SessionFactory {
	/**
	 * 创建IOSession
	 * 
	 * @param socketType
	 *            socket类型
	 * @param handler
	 *            事件处理类
	 * @return IOSession
	 */
	IOSession createSession(IOSessionType socketType, IoHandler handler);

	/**
	 * 创建IOSession
	 * 
	 * @param socketType
	 *            socket类型
	 * @param remote
	 *            远程地址
	 * @param remotePort
	 *            远程端口
	 * @param handler
	 *            事件处理类
	 * @param millis
	 *            重连等待时间
	 * @return IOSession
	 */
	IOSession createSession(IOSessionType socketType, String remote,
			int remotePort, IoHandler handler, int millis);

	/**
	 * 启动会话工厂
	 */
	void start();

	/**
	 * 删除会话
	 * 
	 * @param session
	 *            待删除的会话
	 */
	void removeSession(IOSession session);

	/**
	 * 设置会话工厂选项
	 * 
	 * @param option
	 *            选项
	 * @param set
	 *            是否置位
	 * @param millis
	 *            超时时间毫秒数
	 */
	boolean setOption(int option, boolean set, int millis);

	/**
	 * 根据ID查找会话
	 * 
	 * @param id
	 *            会话ID
	 * @return 会话
	 */
	IOSession getSession(int id);
}
