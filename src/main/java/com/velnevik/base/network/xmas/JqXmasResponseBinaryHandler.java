/*
 * Handles binary results whose type must be a JqXmasResponseBinary subclass. The optional text
 * handler goes to the base class, and the one-argument constructor passes null for it.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqResponseBinaryHandler;

/**
 * 网络请求结果处理（二进制结果）
 */
public class JqXmasResponseBinaryHandler extends JqResponseBinaryHandler {

	public JqXmasResponseBinaryHandler(
			Class<? extends JqXmasResponseBinary> resultType, JqXmasResponseTextHandler responseTextHandler) {
		super(resultType, responseTextHandler);
	}
	
	public JqXmasResponseBinaryHandler(
			Class<? extends JqXmasResponseBinary> resultType) {
		this(resultType, null);
	}
}
