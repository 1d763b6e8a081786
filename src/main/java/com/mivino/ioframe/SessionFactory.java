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
	 * 停止会话工厂
	 */
	void stop();

	/**
	 * 删除会话
	 * 
	 * @param session
	 *            待删除的会话
	 */
	void removeSession(IOSession session);

	/**
	 * 启动会话工厂
	 * 
	 * @param workThreadNums
	 *            工作线程数
	 * @param isUseRudp
	 *            是否使用RUDP
	 * @param rudpWorkThreadNums
	 *            RUDP工作线程数
	 */
	boolean start(int workThreadNums, boolean isUseRudp, int rudpWorkThreadNums);

	/**
	 * 根据ID查找会话
	 * 
	 * @param id
	 *            会话ID
	 * @return 会话
	 */
	IOSession getSession(int id);
}
