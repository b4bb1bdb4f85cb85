/*
 * Callback that receives one protocol message per call.
 */
package com.velnevik.mpc2.core;

import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

public interface IMessageListener {
	
	public void received(Mpc2Protocol.Message msg);

}
