/*
 * Signals that a request got no reply from the server before the client's wait ran out; the
 * message form quotes the request.
 */
package com.velnevik.mpc2.exception;

import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

/**
 * 无响应异常,当客户端发送请求后
 * 由于等待超时得不到服务器的响应，那么可能抛出此异常
 */
public class NoResponseException extends ClientException {
	private static final long serialVersionUID = 196998424904723534L;
	
	public NoResponseException() {
	}

	public NoResponseException(Mpc2Protocol.Message request) {
		super("No response for request: " + request);
	}
}
