/*
 * Turns a text response into a JqXmasResponseText. The base handler reads the raw body, which is
 * decrypted when the encryptdata setting allows. The text is then stored unparsed in rawResult of
 * a new instance of the result type.
 */
package com.velnevik.base.network.xmas;

import android.text.TextUtils;

import com.velnevik.base.network.JqResponse;
import com.velnevik.base.network.JqResponseTextHandler;
import com.velnevik.base.util.JQApplicationConfig;
import com.velnevik.base.util.JQEncrypt;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 网络请求结果处理（文本结果）。<br/>
 * 可以重写onGetRawText方法来解析原始数据。网络收到原始数据后，调用onGetRawText方法再转换为JqResponse<br/>
 */
public class JqXmasResponseTextHandler extends JqResponseTextHandler {

	public JqXmasResponseTextHandler(
			Class<? extends JqXmasResponseText> resultType) {
		super(resultType);
	}
	
	/**
	 * 重写该方法，在网络请求得到原始响应内容后进行解密
	 */
	@Override
	protected String onGetRawText(HttpResponse httpResponse) throws IOException {
		String rawText = super.onGetRawText(httpResponse);
		if(isDataEncrypted() && !TextUtils.isEmpty(rawText)){
			try {
				rawText = JQEncrypt.decrypt(rawText);
			} catch (Exception e) {
				logger.error("", e);
			}
		}
		return rawText;
	}
	
	/**
	 * 是否是加密的
	 * @return	 true:是加密的，default：true
	 */
	protected boolean isDataEncrypted(){
		String str = JQApplicationConfig.getConfigValue("encryptdata");
		// A missing setting counts as encrypted. Any value other than "true", ignoring case, turns
		// decryption off.
		return str != null ? Boolean.valueOf(str):true;
	}

	@Override
	protected <T extends JqResponse> T parserText(String rawResult) {
		JqXmasResponseText result = null;
		try {
			result = (JqXmasResponseText)getResultType().newInstance();
			result.rawResult = rawResult;
		} catch (InstantiationException e) {
			logger.error(e);
		} catch (IllegalAccessException e) {
			logger.error(e);
		}
		// Null when the result type cannot be created with newInstance.
		return (T)result;
	}
}
