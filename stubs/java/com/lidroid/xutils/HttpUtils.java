// Stand-in for com.lidroid.xutils.HttpUtils (xUtils 2, not served by any registry): runs a request or a
// file download over HttpURLConnection on a worker thread and reports to the RequestCallBack on the main
// thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing here, whereas xUtils returns an HttpHandler through which the request can be
     * cancelled.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        start(callBack, new Call<String>() {
            @Override
            public String run(HttpURLConnection connection) throws IOException {
                connection.setRequestMethod(method.name());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection, body, null);
                return body.toString("UTF-8");
            }
        }, url);
    }

    /**
     * autoResume and autoRename are not supported: the file is always written from the start under
     * the given name.
     */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        start(callBack, new Call<File>() {
            @Override
            public File run(HttpURLConnection connection) throws IOException {
                File file = new File(target);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(connection, out, callBack);
                } finally {
                    out.close();
                }
                return file;
            }
        }, url);
    }

    private interface Call<T> {
        T run(HttpURLConnection connection) throws IOException;
    }

    private <T> void start(final RequestCallBack<T> callBack, final Call<T> call, final String url) {
        callBack.onStart();
        // Each call starts its own thread; xUtils runs requests on a shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    final T result = call.run(connection);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (IOException e) {
                    final HttpException error = new HttpException(e.toString(), e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void copy(HttpURLConnection connection, OutputStream out, final RequestCallBack<?> progress)
            throws IOException {
        int code = connection.getResponseCode();
        if (code >= 300) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
        final long total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                if (progress != null) {
                    final long loaded = current;
                    // Progress is posted after every read of up to 8192 bytes; xUtils limits
                    // onLoading calls to a set rate.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onLoading(total, loaded, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
