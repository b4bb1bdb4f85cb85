/*
 * Asks the server for the version list of this Android app and hands the parsed AppVersionInfoBean
 * array to the view listener through the base model's HTTP plumbing.
 */
package cn.com.britevel.oa.http.model;

import android.content.Context;

import cn.com.britevel.oa.http.HttpCallBack;
import cn.com.britevel.oa.http.HttpCallBackArray;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.module.mine.bean.AppVersionInfoBean;
import cn.com.britevel.oa.utils.U;

import java.util.Map;

/**
 * Description : 获取版本信息
 */
public class VersionModel extends BaseModel {

    public VersionModel(Context mContext, HttpViewRespointListener respointListener) {
        super(mContext, respointListener);
    }

    /**
     * 获取版本信息列表
     */
    public void findAllVersion(int requestCode){
        // The request body identifies the app by platform code and by its package name.
        Map<String, Object> parameMap = newParameter();
        parameMap.put("appType","a");//a表示安卓
        parameMap.put("packageName",mContext.getPackageName());
        HttpCallBack req = new HttpCallBackArray(respointListener, AppVersionInfoBean.class);
        // requestCode comes back with the response, so the listener can tell this response apart from
        // others.
        req.setRequestCode(requestCode);
        // No loading dialog is shown, so the request runs without blocking the screen.
        req.setShowLoddingDialog(false);
        HttpManager.postJsonData(mContext, new HttpViewRequest(U.getMultiVersionAppInfo(),parameMap),req);
    }
}
