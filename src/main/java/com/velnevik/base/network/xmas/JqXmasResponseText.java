/*
 * A text result holding the raw response text and the server's session id in public fields;
 * JqXmasResponseFail extends it.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqResponse;

/**
 * XMAS 文本结果：原始文本与服务端会话号
 */
public class JqXmasResponseText extends JqResponse {
    public String rawResult;
    public String sessionid;
}
