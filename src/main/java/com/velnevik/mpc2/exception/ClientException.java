/*
 * Checked exception that carries an optional message; neither constructor takes a cause.
 */
package com.velnevik.mpc2.exception;

/**
 * 客户端异常，请求失败或者无响应时抛出
 */
public class ClientException extends Exception {
	private static final long serialVersionUID = -3285170524906512743L;

	public ClientException() {
	}

	public ClientException(String message) {
		super(message);
	}
}
