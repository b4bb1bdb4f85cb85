/*
 * Fetches a URL over HTTP with blocking I/O on the calling thread and reports through the
 * listener: onStart first, then onSuccess, onFailed or onError. Android throws
 * NetworkOnMainThreadException for network access on the main thread, so callers must run this
 * elsewhere. The connection is disconnected in every case.
 */
package com.lannonix.unicorn.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在调用线程上 GET 一个网页，结果交给监听器
 */
public class NewsUtils {

    public interface NewsConnectListener {

        void onStart();

        void onSuccess(String data);

        void onFailed(int statusCode);

        void onError(Exception e);
    }

    public static void connect(String url, NewsConnectListener listener) {
        listener.onStart();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read are limited to 15 seconds; a timeout arrives as an
            // exception and goes to onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Any status but 200, even another 2xx code, goes to onFailed without reading the
            // body.
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onFailed(code);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            listener.onSuccess(body.toString("UTF-8"));
        } catch (Exception e) {
            // An exception thrown by onSuccess also lands here, so onError can follow it.
            listener.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
