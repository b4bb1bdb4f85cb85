/*
 * Parses XMAS response text into the result type with Gson and stores the raw text on the result.
 */
package com.velnevik.base.network.xmas;

import com.google.gson.Gson;
import com.velnevik.base.network.JqResponse;

/**
 * 把 XMAS 文本按 JSON 解析为结果类型的对象，并保留原始文本；非 JSON 文本只保留原始文本
 */
public class JqXmasResponseJsonHandler extends JqXmasResponseTextHandler {

    public JqXmasResponseJsonHandler(Class<? extends JqXmasResponseText> resultType) {
        super(resultType);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends JqResponse> T parserText(String rawResult) {
        JqXmasResponseText result = null;
        try {
            // A parse error is logged and then treated like a null result.
            result = (JqXmasResponseText) new Gson().fromJson(rawResult, getResultType());
        } catch (Exception e) {
            logger.error("", e);
        }
        // A null result falls back to the parent's handling of the raw text, whether it came from
        // a parse error or from input that Gson maps to null.
        if (result == null) {
            return super.parserText(rawResult);
        }
        // Set after parsing, so a rawResult field inside the JSON cannot replace the real text.
        result.rawResult = rawResult;
        return (T) result;
    }
}
