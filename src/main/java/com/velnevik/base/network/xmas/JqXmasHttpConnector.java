package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqHttpConnector;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * XMAS 网络请求连接器类。所有网络请求连接用JqXmasHttpConnector进行接入。<br/>
 * 示例<br/>
 * <pre>
 * public class HttpConnector extends JqXmasHttpConnector {
 *
 *	public HttpConnector(File localKeyStoreFile, char[] keyStorePasswd) throws Exception {
 *		super(localKeyStoreFile, keyStorePasswd);
 *	}
 *	protected void onPreExecute(HttpClient httpClient, HttpPost httpPost) {
 *	}
 * }
 * </pre>
 * @see JqRequestAgent 推荐使用JqRequestAgent进行请求。<br/>
 * @see JqXmasRequestAgentFactory 可使用JqXmasRequestAgentFactory工厂类来创建Agent。
 */
public class JqXmasHttpConnector extends JqHttpConnector {
	
	// JqXmasHttpConnector cookie的headername
	private static final String HEADER_NAME_COOKIE = "cookie";
	
	// 从服务端获取的cookie，先缓存在内存中
	private static String cookie = null;

	/**
	 * 构造函数
	 */
	public JqXmasHttpConnector() {
		super();
	}

	public JqXmasHttpConnector(boolean useDefaultHttps) throws Exception {
		super(useDefaultHttps);
	}
	
	/**
	 * 构造函数。文件创建ssl connector
	 * @param keyStoreFile keyStoreFile
	 * @param keyStorePasswd 密码
	 * @throws Exception 异常
	 */
	public JqXmasHttpConnector(File keyStoreFile, char[] keyStorePasswd) throws Exception {
		super(keyStoreFile, keyStorePasswd);
	}
	
	/**
	 * 构造函数。文件流创建ssl connector
	 * @param inputStream 密钥文件流
	 * @param keyStorePasswd 密码
	 * @throws Exception 异常
	 */
	public JqXmasHttpConnector(InputStream inputStream, char[] keyStorePasswd) throws Exception {
		super(inputStream, keyStorePasswd);
	}
	
	/**
	 * 请求执行前，将缓存的cookie加入请求头
	 */
	@Override
	protected void onPreExecute(HttpClient httpClient, HttpPost httpRequest) {
		// cookie is static and shared by every connector, so reads lock on the class, the same
		// lock onPostExecute writes under.
		synchronized (JqXmasHttpConnector.class) {
			if (cookie != null && !cookie.equals("")) {
				httpRequest.addHeader(HEADER_NAME_COOKIE, new String(cookie));
			}
		}
	}
	
	@Override
	protected void onPostExecute(HttpClient httpClient) {
		synchronized (JqXmasHttpConnector.class) {
			// The cast assumes a DefaultHttpClient; any other HttpClient throws ClassCastException
			// here.
			List<Cookie> cookies = ((DefaultHttpClient) httpClient)
					.getCookieStore().getCookies();
			// 此处不考虑cookie被更新的问题
			if (cookie == null && cookies.size() > 0) {
				cookie = "";
				for (Cookie c : cookies) {
					cookie += (c.getName() + "=" + c.getValue() + "; ");
				}
				// Example: cookies a=1 and b=2 give "a=1; b=2; ", and cutting at the last ";"
				// leaves "a=1; b=2".
				if (!cookie.equals("")) {
					// 去掉最后的";"
					cookie = cookie.substring(0, cookie.lastIndexOf(";"));
				}
			}
		}
	}
}
