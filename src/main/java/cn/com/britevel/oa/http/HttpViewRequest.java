/*
 * Carries one request's EMAPParamsU system fields and its business parameter map, and renders the
 * map either as a JSONObject or as a key=value&key=value string for HttpManager. isBase64 and
 * isParameStr choose the Base64 flag and which rendering is sent.
 */
package cn.com.britevel.oa.http;

import android.text.TextUtils;

import cn.com.britevel.oa.http.bean.EMAPParamsU;

import java.util.Map;

import org.json.JSONObject;

public class HttpViewRequest {

    public boolean isBase64 = true;
    /**
     * Defaults to false, so the JSON body is sent unless a caller sets this.
     */
    public boolean isParameStr=false;
    public EMAPParamsU emapParamsU;
    public Map<String, Object> parameMap; // 访问参数

    public HttpViewRequest(EMAPParamsU emapParamsU, Map<String, Object> parameMap) {
        this.emapParamsU = emapParamsU;
        this.parameMap = parameMap;
    }

    @Override
    public String toString() {
        // Throws if emapParamsU or parameMap is null.
        return "base: " + emapParamsU.toString() + " body: " + parameToString();
    }

    /**
     * 访问参数转为JSONObject
     */
    public JSONObject parameToJSONObject() {
        JSONObject paramsObject = new JSONObject();
        try {
            // A null map throws inside the try and yields an empty object, while a failed put
            // stops the loop and keeps the keys added so far.
            for (String key : parameMap.keySet()) {
                paramsObject.put(key, parameMap.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsObject;
    }


    /**
     * 访问参数拼接为 key=value&key=value 形式
     */
    public String parameToString() {
        StringBuffer sb = new StringBuffer();
        for (String key : parameMap.keySet()) {
            // Values go in through String.valueOf without URL encoding, so a null value becomes
            // "null".
            sb.append(key).append("=").append(parameMap.get(key)).append("&");
        }
        // Drops the trailing &, e.g. {a=1, b=2} gives a=1&b=2, and an empty map gives an empty
        // string.
        if (!TextUtils.isEmpty(sb)) {
            sb = sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
