package com.velnevik.mpc2.core;

import com.velnevik.mpc2.core.impl.Mpc2ExtContext;

/**
 * Client lifecycle: connect before use. An extension client from createMpc2ExtClient has the
 * Mpc2ExtContext subclass type passed in.
 */
public interface IMpc2Client {

	/**
	 * 连接服务器，进行初始化操作
	 * 
	 * @param host
	 *            连接服务器的主机域名或者IP地址
	 * @param port
	 *            服务器端口
	 * @throws Exception
	 */
	public void connect(String host, int port) throws Exception;

	/**
	 * 是否已连接，即连接是否处于活动状态
	 * 
	 * @return true-已经连接，false-未连接或者已断开
	 */
	public boolean isConnected();

	/**
	 * 重新连接服务器
	 * 
	 * @throws Exception
	 */
	public void reConnect() throws Exception;

	/**
	 * 断开与服务器的连接并释放资源
	 */
	public void disconnect();

	/**
	 * 立即关闭与服务器的连接并释放资源
	 */
	public void shutdown();

	/**
	 * 创建一个MPC2扩展的客户端
	 * 
	 * @param clazz
	 * @return
	 */
	public <T extends Mpc2ExtContext> T createMpc2ExtClient(Class<T> clazz);
}
