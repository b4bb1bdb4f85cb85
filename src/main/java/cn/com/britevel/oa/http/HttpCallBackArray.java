/*
 * Turns the decoded returnData into a fastjson list of clazz instances.
 */
package cn.com.britevel.oa.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class HttpCallBackArray extends HttpCallBack {

    private Class<?> clazz;

    public HttpCallBackArray(HttpViewRespointListener httpListener, Class<?> clazz) {
        super(httpListener);
        this.clazz = clazz;
    }

    @Override
    protected Object formatObject(String json) throws Exception {
        // An empty string yields null, not an empty list, so listeners must null-check
        // resultObject.
        return TextUtils.isEmpty(json) ? null : JSON.parseArray(json, clazz);
    }
}
