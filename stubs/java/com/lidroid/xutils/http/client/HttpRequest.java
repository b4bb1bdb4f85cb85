// Stand-in for com.lidroid.xutils.http.client.HttpRequest (xUtils 2, not served by any registry): the
// request methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET
    }
}
