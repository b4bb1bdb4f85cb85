package com.velnevik.mpc2.core;

import com.velnevik.mpc2.exception.ClientException;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

/**
 * <p>
 * 处理同步响应结果
 */
public interface IResultCollector {

	/**
	 * 根据waitTime获取同步响应结果
	 * 
	 * @param waitTime
	 * @return
	 */
	public Mpc2Protocol.Message getResult(long waitTime);

	/**
	 * 根据waitTime获取同步请求的异常
	 * 
	 * @param waitTime
	 * @return
	 */
	public ClientException getException(long waitTime);

}
