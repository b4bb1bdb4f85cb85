/*
 * A binary result that also carries the server's session id in a public field.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqResponseBinary;

/**
 * XMAS 二进制结果，带服务端会话号
 */
public class JqXmasResponseBinary extends JqResponseBinary {
    public String sessionid;
}
