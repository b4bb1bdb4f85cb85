/*
 * Builds the JSON body for a platform request. Business and system parameters collect in two
 * JSONObjects that are created on first use, and getRequestParams joins them into one string. The
 * biz part is serialized first, then optionally encrypted and URL-encoded, then stored as a string
 * value beside the sys object. By default the whole result is URL-encoded as well, which
 * setNeedUrlEncode(false) turns off.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.util.JQEncrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMAS 平台Json格式请求体。
 * 使用方式参考基类<br/>
 * @see JqXmasRequest
 */
public abstract class JqXmasJsonRequest extends JqXmasRequest {

	private JSONObject bizObj;

	private JSONObject sysObj;
	
	// 是否需要将整个json字符串url encode
	private boolean needUrlEncode = true;

	/**
	 * 构造函数
	 * @param serviceUrl 服务地址
	 * @param bizMethod 业务方法名
	 */
	public JqXmasJsonRequest(String serviceUrl, String bizMethod) {
		super(serviceUrl, bizMethod);
	}

	@Override
	public void addBizParam(String key, Object value) {
		// bizObj is created on the first add; getBizParam dereferences it, so
		// it throws NullPointerException if no biz param was ever added.
		if (bizObj == null) {
			bizObj = new JSONObject();
		}
		try {
			bizObj.put(key, value);
		} catch (JSONException e) {
			logger.error("", e);
		}
	}

	/**
	 * 获取业务参数。
	 * @param key 参数key
	 * @return Object 对象，具体数据类型请查阅响应接口文档。
	 */
	@Override
	public Object getBizParam(String key) {
		Object value = null;
		try {
			// A missing key makes JSONObject.get throw JSONException, which is logged, so the
			// caller gets null instead of an error.
			value = bizObj.get(key);
		} catch (JSONException e) {
			logger.error("", e);
		}
		return value;
	}

	@Override
	public void addSysParam(String key, Object value) {
		if (sysObj == null) {
			sysObj = new JSONObject();
		}
		try {
			sysObj.put(key, value);
		} catch (JSONException e) {
			logger.error("", e);
		}
	}
	
	@Override
	public String getRequestParams() {
		try {
			JSONObject retObj = new JSONObject();
			retObj.put("sys", sysObj);

			// With no biz params an empty object is used, so biz becomes "{}" instead of being
			// left out.
			String retParams = (bizObj == null ? new JSONObject() : bizObj).toString();
			logger.debug("biz: " + retParams);
			if (isBizEncrypted()) {
				retParams = JQEncrypt.encrypt(retParams);
				logger.debug("Encrypted biz: " + retParams);
			}
			if (needBizEncoder()) {
				retParams = URLEncoder.encode(retParams, "utf-8");
				logger.debug("encode biz: " + retParams);
			}
			// Biz goes in as a string, not a nested object: for biz {"a":1} the body becomes
			// {"sys":{...},"biz":"{\"a\":1}"}, with the inner JSON escaped as text.
			retObj.put("biz", retParams);
			retParams = retObj.toString();
			logger.debug("retParams: " + retParams);
			
			if(needURLEncoder()){
				retParams = URLEncoder.encode(retParams, "utf-8");
				logger.debug("URLEncoder retParams: " + retParams);
			}
			return retParams;
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		} catch (JSONException e) {
			logger.error(e);
		}
		// Reached only when URL encoding or JSON building fails, so callers must handle a null
		// body.
		return null;
	}
	
	/**
	 * 是否需要进行URLEncoder，使用needURLEncoder判断
	 * @return 是否需要URLEncoder
	 */
	protected boolean needURLEncoder(){
		return isNeedUrlEncode();
	}
	
	/**
	 * 是否需要将biz部分进行urlencode
	 * @return 是否需要将biz部分进行urlencode，默认false
	 */
	protected boolean needBizEncoder(){
		return false;
	}

	public boolean isNeedUrlEncode() {
		return needUrlEncode;
	}

	public void setNeedUrlEncode(boolean needUrlEncode) {
		this.needUrlEncode = needUrlEncode;
	}
	
	
}
