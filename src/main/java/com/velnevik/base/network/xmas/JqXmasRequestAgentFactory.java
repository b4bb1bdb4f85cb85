/*
 * Creates request agents that differ only in the connector each one builds. Every method returns
 * an anonymous JqXmasRequestAgent that overrides onCreateHttpConnector, so a connector is made
 * when the base class asks for one, and each such call makes a new one. The choices are plain
 * HTTP, HTTPS with a keystore from a File or an InputStream, and a connector built with
 * useDefaultHttps set to true. The first three come with or without a callback; the last comes
 * only with one.
 */
package com.velnevik.base.network.xmas;

import android.content.Context;

import com.velnevik.base.network.JqHttpConnector;

import java.io.File;
import java.io.InputStream;

/**
 * <b>HttpRequestAgent实例工厂类</b><br/>
 */
public class JqXmasRequestAgentFactory{
	
	/**
	 * 获取HTTP类型的RequestAgent。HTTPS情况请使用getHttpsRequestAgent方法。
	 * @param context 上下文
	 * @return HttpRequestAgent
	 */
	public static JqXmasRequestAgent getHttpRequestAgent(Context context){
		// Without a callback, failure results from responses other than 200 or 206 are not
		// reported anywhere, since the agent forwards them only to a non-null callback.
		return new JqXmasRequestAgent(context){
			@Override
			protected JqHttpConnector onCreateHttpConnector()
					throws Exception {
				return new JqXmasHttpConnector();
			}
		};
	}
	
	/**
	 * 获取HTTP类型的RequestAgent。HTTPS情况请使用getHttpsRequestAgent方法。
	 * @param context 上下文
	 * @param callback app请求回调
	 * @return HttpRequestAgent
	 */
	public static JqXmasRequestAgent getHttpRequestAgent(Context context,
			JqXmasRequestCallback callback){
		return new JqXmasRequestAgent(context, callback){
			@Override
			protected JqHttpConnector onCreateHttpConnector()
					throws Exception {
				return new JqXmasHttpConnector();
			}
		};
	}
	
	
	/**
	 * 获取HTTPS类型的RequestAgent。HTTP情况请使用getHttpRequestAgent方法。
	 * <b>文件方式自签名密钥</b>
	 * @param context 上下文
	 * @return HttpsRequestAgent
	 */
	public static JqXmasRequestAgent getHttpsRequestAgent(Context context, final File keyStoreFile, final char[] keyStorePasswd){
		return new JqXmasRequestAgent(context){
			@Override
			protected JqHttpConnector onCreateHttpConnector()
					throws Exception {
				// The file and password are captured by the anonymous class and read each time a
				// connector is built.
				return new JqXmasHttpConnector(keyStoreFile, keyStorePasswd);
			}
		};
	}
	
	/**
	 * 获取HTTPS类型的RequestAgent。HTTP情况请使用getHttpRequestAgent方法。
	 * <b>文件方式自签名密钥</b>
	 * @param context 上下文
	 * @param callback app请求回调
	 * @return HttpsRequestAgent
	 */
	public static JqXmasRequestAgent getHttpsRequestAgent(Context context,
			JqXmasRequestCallback callback, final File keyStoreFile, final char[] keyStorePasswd){
		return new JqXmasRequestAgent(context, callback){
			@Override
			protected JqHttpConnector onCreateHttpConnector()
					throws Exception {
				return new JqXmasHttpConnector(keyStoreFile, keyStorePasswd);
			}
		};
	}
	
	/**
	 * 获取HTTPS类型的RequestAgent。HTTP情况请使用getHttpRequestAgent方法。
	 * <b>资源文件方式自签名密钥</b>
	 * @param context 上下文
	 * @return HttpsRequestAgent
	 */
	public static JqXmasRequestAgent getHttpsRequestAgent(Context context, final InputStream inputStream, final char[] keyStorePasswd){
		return new JqXmasRequestAgent(context){
			@Override
			protected JqHttpConnector onCreateHttpConnector()
					throws Exception {
				// The stream is captured and handed to the connector when the connector is built;
				// it is not read here.
				return new JqXmasHttpConnector(inputStream, keyStorePasswd);
			}
		};
	}
	
	/**
	 * 获取HTTPS类型的RequestAgent。HTTP情况请使用getHttpRequestAgent方法。
	 * <b>资源文件方式自签名密钥</b>
	 * @param context 上下文
	 * @param callback app请求回调
	 * @return HttpsRequestAgent
	 */
	public static JqXmasRequestAgent getHttpsRequestAgent(Context context,
			JqXmasRequestCallback callback, final InputStream inputStream, final char[] keyStorePasswd){
		return new JqXmasRequestAgent(context, callback){
			@Override
			protected JqHttpConnector onCreateHttpConnector()
					throws Exception {
				return new JqXmasHttpConnector(inputStream, keyStorePasswd);
			}
		};
	}
	
	/**
	 * 获取HTTPS类型的RequestAgent。HTTP情况请使用getHttpRequestAgent方法。
	 * <b>系统默认的ssl处理</b>
	 * @param context 上下文
	 * @param callback app请求回调
	 * @return HttpsRequestAgent
	 */
	public static JqXmasRequestAgent getHttpsRequestAgent(Context context,
			JqXmasRequestCallback callback){
		return new JqXmasRequestAgent(context, callback){
			@Override
			protected JqHttpConnector onCreateHttpConnector()
					throws Exception {
				// Passing true selects the base connector's useDefaultHttps path instead of a
				// custom keystore.
				return new JqXmasHttpConnector(true);
			}
		};
	}
}
