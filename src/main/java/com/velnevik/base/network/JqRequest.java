/*
 * Base for network requests that holds a URL, a request code, custom headers and custom body
 * entries. The constructor joins a root path and a business method into the URL once. Headers and
 * entities build up in private maps, and the getters hand out new map copies so later changes by
 * callers do not reach the request.
 */
package com.velnevik.base.network;

import com.velnevik.base.network.xmas.JqXmasJsonRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class JqRequest {
	protected final Logger logger = Logger.getLogger(JqXmasJsonRequest.class);
	//特殊的定制化的头部
	private final Map<String, String> mapHeaders = new HashMap<String, String>();
	private final Map<String, Object> mapEntities = new HashMap<String, Object>();
	//请求的合成后的url，其中包含中间件的url和业务分层的url
	private String requestUrl;
	private int requestCode;
	/**
	 * 获得请求码
	 * @return
	 */
	public int getRequestCode(){
		return requestCode;
	}
	
	/**
	 * 业务请求码
	 * @param requestCode
	 */
	public void setRequestCode(int requestCode){
		this.requestCode=requestCode;
	}
	
	/**
	 * Instantiates a new request.
	 * 
	 * @param middlewareRootPath
	 *            the base url
	 * @param bizMethod
	 *            the business method appended to the base url
	 */
	public JqRequest(String middlewareRootPath, String bizMethod) {
		if (middlewareRootPath.endsWith(File.separator)) {
			this.requestUrl = new StringBuilder(middlewareRootPath)
					.append(bizMethod).toString();
		} else {
			this.requestUrl = new StringBuilder(middlewareRootPath)
					.append(File.separator).append(bizMethod).toString();
		}
	}

	/**
	 * @return the requestUrl
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	public String addCustomsHeader(String key, String value) {
		// Returns the value the key had before, or null if it was new.
		return mapHeaders.put(key, value);
	}

	public Map<String, String> getCustomsHeaders() {
		// A fresh copy, so edits to the result leave the stored headers unchanged.
		Map<String, String> result = new HashMap<String, String>();
		result.putAll(mapHeaders);
		return result;
	}

	public Object addCustomsEntity(String key, Object value) {
		return mapEntities.put(key, value);
	}

	public Map<String, Object> getCustomsEntities() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.putAll(mapEntities);
		return result;
	}
}
