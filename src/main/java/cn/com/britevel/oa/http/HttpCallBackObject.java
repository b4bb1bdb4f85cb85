/*
 * Turns the decoded returnData into one clazz instance with fastjson.
 */
package cn.com.britevel.oa.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class HttpCallBackObject extends HttpCallBack{

    private Class<?> clazz;

    public HttpCallBackObject(HttpViewRespointListener httpListener, Class<?> clazz) {
        super(httpListener);
        this.clazz = clazz;
    }

    @Override
    protected Object formatObject(String json) throws Exception {
        // An empty string yields null, so listeners must null-check resultObject.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json,clazz);
    }
}
