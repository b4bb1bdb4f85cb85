/*
 * A binary result carrying the response body stream and its length in public fields.
 */
package com.velnevik.base.network;

import java.io.InputStream;

/**
 * 二进制结果：响应体的输入流与长度
 */
public class JqResponseBinary extends JqResponse {
    public InputStream stream;
    public long contentLength;
}
