/*
 * Builds a JSON request on top of JqXmasJsonRequest and adds a fixed set of system parameters in
 * the constructor. Device id and keycode are read at construction time, and URL encoding and
 * business-data encryption are turned off.
 */
package cn.com.britevel.oa.http;

import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.U;

import com.velnevik.base.network.xmas.JqXmasJsonRequest;

public class BaseRequest extends JqXmasJsonRequest {

    public BaseRequest(String baseUrl, String bizMethod, String packageName) {
        super(baseUrl, bizMethod);
        addSysParam("keycode", U.getKeycode());
        addSysParam("encryptdata", "0");
        addSysParam("appcode", packageName); //这里填应用包名[标示不同应用]
        addSysParam("devicetype", "Android");//固定传Android
        // C.IMEI is read on each construction and sent as deviceid.
        String imei = C.IMEI;
        addSysParam("deviceid", imei);
        addSysParam("lat", ""); //纬度
        addSysParam("lon", ""); //经度
        addSysParam("compressdata", 0);//是否压缩，不需要压缩设置为0
        addSysParam("authConnCode", "YOUR_AUTH_CONN_CODE"); //授权ID
        setNeedUrlEncode(false); //不做url编码
    }

    @Override
    protected boolean isBizEncrypted() {
        // Agrees with the encryptdata system parameter of "0" set in the constructor.
        return false;
    }

    @Override
    protected String getKeyCode() {
        return "YOUR_KEY_CODE";
    }
}
