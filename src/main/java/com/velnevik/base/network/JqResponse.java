package com.velnevik.base.network;

/**
 * 请求结果的基类，由 JqResponseHandler 从 HttpResponse 解析得到
 */
public class JqResponse {
}
