/*
 * Sends requests for the platform and keeps a login session across them. Before each request that
 * verifies the session, the stored session is added as the xmas-session header. The configured
 * login methods instead clear the stored session. After each response, a session id found in the
 * result replaces the one kept in the private preferences. Responses with a status other than 200
 * or 206 are parsed as JqXmasResponseFail and sent to the callback's onRequestTaskFailed instead
 * of the base result path.
 */
package com.velnevik.base.network.xmas;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.JqResponse;
import com.velnevik.base.network.JqResponseHandler;
import com.velnevik.base.util.JQApplicationConfig;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/**
 * XMAS HTTP服务请求主类。<br/>
 * 示例<br/>
 * <pre>
 * JqXmasJsonRequest jsonRequest = new JqXmasJsonRequest(serviceUrl, bizMethod){
 * 		...
 * };
 * // 添加业务参数
 * jsonRequest.addBizParam(key, value);
 * // 添加系统参数
 * jsonRequest.addSysParam(key, value);
 * JqXmasRequestAgent agent = new JqXmasRequestAgent(context, jqXmasRequestCallback){
 * 		@Override
 * 		protected JqHttpConnector onCreateHttpConnector() throws Exception {
 * 			return new JqXmasHttpConnector();
 * 		}
 * }
 * </pre>
 * @see JqRequestAgent 参考基类说明
 * @see JqXmasRequestCallback 参考应用级回调。
 * @see JqXmasRequest 参考基类JqRequest说明。
 */
public class JqXmasRequestAgent extends JqRequestAgent {
	
	// JqXmasRequestAgent session的headername
	private static final String HEADER_NAME_SESSION = "xmas-session";
	// session 会话标识。服务器会返回这个标识。下次请求需要提供该参数，否则请求会被要求重新登录。
	private static String session = null;

	private SharedPreferences sharedPref;
	
	private JqXmasRequestCallback callback;
	
	public JqXmasRequestAgent(Context context,
			JqXmasRequestCallback callback) {
		super(context, callback);
		this.callback = callback;
	}
	public JqXmasRequestAgent(Context context) {
		this(context, null);
	}
	/**
	 * Opens the private "velnevik" preferences on first use and keeps them.
	 */
	private SharedPreferences getPrivateShared(){
		if(sharedPref == null){
			// Restore preferences
			sharedPref = context.getSharedPreferences("velnevik", Context.MODE_PRIVATE);
		}
		return sharedPref;
	}
	
	@Override
	protected JqResponse onHandleHttpResponse(HttpResponse httpResponse,
			StatusLine statusLine, JqResponseHandler handler) throws Exception {
		if (HttpStatus.SC_OK == statusLine.getStatusCode()
				|| HttpStatus.SC_PARTIAL_CONTENT == statusLine.getStatusCode()) {
			return super.onHandleHttpResponse(httpResponse, statusLine, handler);
		} else {
			// The error body is parsed by the JSON fail handler into a JqXmasResponseFail, not by
			// the request's own handler.
			JqXmasResponseFailHandler failHandler = new JqXmasResponseFailHandler(
					JqXmasResponseFail.class);
			return failHandler.handleResponse(httpResponse);
		}
	}
	
	@Override
	protected void onPostResponseResult(JqRequest request,
			JqResponse result, boolean verifySessoin) {
		if(!(result instanceof JqXmasResponseFail)){
			super.onPostResponseResult(request, result, verifySessoin);
		}else{
			if(callback != null){
				// Without a callback a failure result is dropped here, and the base class never
				// sees it.
				callback.onRequestTaskFailed(request, (JqXmasResponseFail)result, verifySessoin);
			}
		}
	}
	
	@Override
	protected void onPreGetResponse(
			JqRequest request,
			String requestUrl,
			Map<String, String> headers,
			Map<String, Object> entities,
			boolean verifySessoin) {
		
		if(verifySessoin){
			// 添加sessionId
			String tmpSession = null;
			// The static value is checked first. When it is null, the copy saved in preferences is
			// used.
			if(session != null){
				tmpSession = session;
			}else{
				tmpSession = getPrivateShared().getString(HEADER_NAME_SESSION, null);
			}
			
			// 首次登陆参数不能带入session
			if(request instanceof JqXmasRequest && 
					(((JqXmasRequest)request).bizMethod.equals(
							JQApplicationConfig.getConfigValue("loginInMethod")) ||
							((JqXmasRequest)request).bizMethod.equals(
							JQApplicationConfig.getConfigValue("loginInMethod2")))){
				// Logging in clears the stored session both in memory and in preferences, so the
				// login request carries no old session header.
				tmpSession = null;
				session = tmpSession;
				getPrivateShared().edit().putString(HEADER_NAME_SESSION, tmpSession).commit();
			}
			
			// A session header already set by the caller wins over the stored one.
			if(!headers.containsKey(HEADER_NAME_SESSION) && tmpSession != null){
				headers.put(HEADER_NAME_SESSION, tmpSession);
			}
		}
	}

	@Override
	protected void onGetResponseResult(JqResponse result,
			boolean verifySessoin) {
		if(verifySessoin){
			String tmpSession = null;
			// Only these three response types carry a sessionid. Any other result leaves the
			// stored session as it is.
			if(result instanceof JqXmasResponseFail){
				tmpSession = ((JqXmasResponseFail)result).sessionid;
			}else if(result instanceof JqXmasResponseText){
				tmpSession = ((JqXmasResponseText)result).sessionid;
			}else if(result instanceof JqXmasResponseBinary){
				tmpSession = ((JqXmasResponseBinary)result).sessionid;
			}
			
			// Only a changed id is saved, so an unchanged id causes no preference write. Setting
			// the static value to null makes the next request read the new id back from
			// preferences.
			if(tmpSession != null 
					&& !tmpSession.equals(getPrivateShared().getString(HEADER_NAME_SESSION, null))){
				session = null;
				getPrivateShared().edit().putString(HEADER_NAME_SESSION, tmpSession).commit();
			}	
		}
	}
}
