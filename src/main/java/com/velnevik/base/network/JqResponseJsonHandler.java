/*
 * Turns response text into an instance of the configured result type with Gson, on top of the
 * parent's text handling.
 */
package com.velnevik.base.network;

import com.google.gson.Gson;

/**
 * 把响应文本按 JSON 解析为结果类型的对象
 */
public class JqResponseJsonHandler extends JqResponseTextHandler {

    public JqResponseJsonHandler(Class<? extends JqResponse> resultType) {
        super(resultType);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends JqResponse> T parserText(String text) {
        // A new Gson is made on each call. The cast is unchecked, so a T that differs from
        // getResultType fails only where the caller uses it.
        return (T) new Gson().fromJson(text, getResultType());
    }
}
