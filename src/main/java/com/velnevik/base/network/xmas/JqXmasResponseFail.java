package com.velnevik.base.network.xmas;

/**
 * XMAS 失败结果（HTTP 状态非 200/206），messsage 为服务端的说明
 */
public class JqXmasResponseFail extends JqXmasResponseText {
    public String messsage;
}
