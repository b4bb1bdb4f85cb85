/*
 * Declares sending protocol messages, adding listeners per message type, removing them, and
 * handling a received response.
 */
package com.velnevik.mpc2.core;

import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

/**
 * 定义通信交换的消息接口，用于发送和接收
 */
public interface IExchangable {

	public void send(Mpc2Protocol.Message message);

	public void addMessageListener(Mpc2Protocol.MSG type, IMessageListener listener);

	public void removeMessageListener(IMessageListener listener);
	
	public void onMpc2ResponseReceive(Mpc2Protocol.Message message);
}
