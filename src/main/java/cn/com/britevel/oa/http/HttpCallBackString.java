/*
 * Passes the Base64-decoded returnData through unchanged as the result object, with an empty
 * string becoming null.
 */
package cn.com.britevel.oa.http;

import android.text.TextUtils;

public class HttpCallBackString extends HttpCallBack{


    public HttpCallBackString(HttpViewRespointListener httpListener) {
        super(httpListener);
    }

    @Override
    protected Object formatObject(String json) throws Exception {
        return TextUtils.isEmpty(json) ? null : json;
    }
}
