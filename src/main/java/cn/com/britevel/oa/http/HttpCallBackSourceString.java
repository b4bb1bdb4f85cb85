/*
 * Delivers returnData as a plain string, but first decodes it in three steps: Base64 to gzip
 * bytes, gunzip to a Base64 string, then Base64 again to the final text.
 */
package cn.com.britevel.oa.http;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.oa.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCallBackSourceString extends HttpCallBack {

    public HttpCallBackSourceString(HttpViewRespointListener httpListener) {
        super(httpListener);
    }

    @Override
    protected Object formatObject(String json) throws Exception {
        return TextUtils.isEmpty(json) ? null : json;
    }

    @Override
    public String base64Decode(JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {
        // getString throws if returnData is absent, and onResponse reports that as onError.
        byte[] compressed = Base64.decode(jsonObject.getString("returnData").getBytes("UTF-8"), Base64.NO_WRAP); //先Base64解码，得到压缩后的字节

        String decompress = Utils.ZipUtils.decompressForGzip(compressed);//解压成字符串，注意是Base64编码。

        // new String without a charset uses the platform default, which is UTF-8 on Android.
        String temp = new String(Base64.decode(decompress, Base64.NO_WRAP));//最后再Base64解码拿到真正的返回串。
        return temp;
    }
}
