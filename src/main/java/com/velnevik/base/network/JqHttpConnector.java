/*
 * Wraps one DefaultHttpClient per instance and sends POST requests through it. getResponse builds
 * the request from the headers and form fields, calls onPreExecute, executes, calls onPostExecute
 * and returns the raw response. The last request is kept so that cancelRequest can abort it from
 * another thread. The keystore constructors register an https scheme built from the given
 * keystore.
 */
package com.velnevik.base.network;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 以 POST 发送请求：自定义头部逐个加入请求头，自定义实体作为表单参数（UTF-8）。
 * 指定密钥库时，https 只信任其中的证书。
 */
public class JqHttpConnector {
    /** 连接与读取超时（毫秒），对之后创建的连接器生效 */
    public static int SOCKET_OPERATION_TIMEOUT = 30 * 1000;

    private final DefaultHttpClient httpClient;
    /**
     * Replaced on each getResponse call, so cancelRequest aborts only the most recent request.
     */
    private HttpPost httpPost;

    public JqHttpConnector() {
        httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // The static value is read now, so changing SOCKET_OPERATION_TIMEOUT later does not affect
        // this client.
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
    }

    /**
     * @param useDefaultHttps 使用系统默认的 https 校验（DefaultHttpClient 已注册）
     */
    public JqHttpConnector(boolean useDefaultHttps) throws Exception {
        this();
    }

    public JqHttpConnector(File keyStoreFile, char[] keyStorePasswd) throws Exception {
        // The stream opened here is closed by the stream constructor once loading ends.
        this(new FileInputStream(keyStoreFile), keyStorePasswd);
    }

    public JqHttpConnector(InputStream inputStream, char[] keyStorePasswd) throws Exception {
        this();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // The stream is closed whether or not loading succeeds. A wrong password or an
            // unreadable file makes load throw, and the constructor fails.
            keyStore.load(inputStream, keyStorePasswd);
        } finally {
            inputStream.close();
        }
        // Registering https on port 443 replaces the default scheme, so https connections are
        // checked against this keystore's certificates.
        httpClient.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", new SSLSocketFactory(keyStore), 443));
    }

    public HttpResponse getResponse(String url, Map<String, String> headers, Map<String, Object> entities) throws Exception {
        httpPost = new HttpPost(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpPost.addHeader(header.getKey(), header.getValue());
            }
        }
        // A null or empty map sends a POST with no body. Values become text through
        // String.valueOf, so a null value is sent as the text null.
        if (entities != null && !entities.isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> entity : entities.entrySet()) {
                pairs.add(new BasicNameValuePair(entity.getKey(), String.valueOf(entity.getValue())));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
        }
        // Both hooks run on the calling thread. onPostExecute is skipped if execute throws.
        onPreExecute(httpClient, httpPost);
        HttpResponse response = httpClient.execute(httpPost);
        onPostExecute(httpClient);
        // The response entity has not been read yet; the caller must consume or release it.
        return response;
    }

    public void cancelRequest() {
        if (httpPost != null) {
            httpPost.abort();
        }
    }

    /** 发送前，可修改请求 */
    protected void onPreExecute(HttpClient httpClient, HttpPost httpRequest) {
    }

    /** 收到响应后 */
    protected void onPostExecute(HttpClient httpClient) {
    }
}
