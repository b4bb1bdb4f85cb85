/*
 * Parses an error response with the JSON handler and narrows the result to JqXmasResponseFail. The
 * agent uses it for every status other than 200 and 206.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqResponse;

import org.apache.http.HttpResponse;

/**
 * 网络请求结果处理(fail结果）
 * 
 */
class JqXmasResponseFailHandler extends JqXmasResponseJsonHandler {

	public JqXmasResponseFailHandler(
			Class<? extends JqXmasResponseFail> resultType) {
		super(resultType);
	}

	@Override
	public <T extends JqResponse> T handleResponse(HttpResponse httpResponse) throws Exception {
		JqXmasResponseFail result = (JqXmasResponseFail)super.handleResponse(httpResponse);
		return (T) result;
	}
}
