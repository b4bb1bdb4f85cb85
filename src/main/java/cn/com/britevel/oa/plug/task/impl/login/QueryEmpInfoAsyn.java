/*
 * Loads the logged-in employee's profile, photo and personal tags and stores them through
 * EmpUtils. execute makes up to three synchronous posts to the same HR endpoint, each naming a
 * different method ("getUserInfo", "getEmployeePhoto", "getPersonalTagList"), with C.USER_NAME as
 * oprid. The profile call must succeed first, because its eId keys the other two. One event under
 * QUERY_EMP_INFO reports either no data or success, while a null first reply ends the task without
 * any event.
 */
package cn.com.britevel.oa.plug.task.impl.login;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

/**
 * 功能：查询员工信息和保存员工标签
 */

public class QueryEmpInfoAsyn extends IAsynTask {
    private static String TAG = "QueryEmpInfoAsyn查询员工信息";

    public QueryEmpInfoAsyn(Context mContext) {
        super(mContext);
    }

    @Override
    public void execute() throws Exception {
        JSONObject infoParamsJson = new JSONObject();
        infoParamsJson.put("oprid", C.USER_NAME);
        infoParamsJson.put("method", "getUserInfo");
        infoParamsJson.put("param", new JSONObject().put("eName", C.USER_NAME));
        Response response = HttpManager.postSyncJsonData(mContext, U.getEMAPEmpHRRecodeInfo(), infoParamsJson);
        String returnData = getReturnData(TAG, response, true);
        // Without a profile reply nothing is saved and no event is posted.
        if (returnData == null) {
            return;
        }

        EmpInfoBean empInfoBean = JSON.parseObject(returnData, EmpInfoBean.class);
        // A missing bean or an empty eId counts as no data, since the photo and tag calls both
        // need the eId.
        if (empInfoBean == null || TextUtils.isEmpty(empInfoBean.eId)) {
            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "查询无数据1"));
            return;
        }
        // 保存用户信息
        EmpUtils.saveEmpInfo(mContext, empInfoBean);

        // 保存图像，图像版本一致，有图片则不保存，
        if (TextUtils.isEmpty(empInfoBean.psimagever) || TextUtils.isEmpty(EmpUtils.getPsimagever(mContext)) ||
                !empInfoBean.psimagever.equals(EmpUtils.getPsimagever(mContext)) ||
                !new File(EmpUtils.getEmpHeadPath(mContext, EmpUtils.getEmpInfoBean(mContext).psimagever)).exists()
                ) {
            // The photo is fetched again when the server sends no version, no version is stored,
            // the two versions differ, or no head file exists for the version EmpUtils holds after
            // saveEmpInfo; the cached image is kept only when all four checks pass.
            JSONObject headParamsJson = new JSONObject();
            headParamsJson.put("oprid", C.USER_NAME);
            headParamsJson.put("method", "getEmployeePhoto");
            headParamsJson.put("param", new JSONObject().put("eId", empInfoBean.eId));
            response = HttpManager.postSyncJsonData(mContext, U.getEMAPEmpHRRecodeInfo(), headParamsJson);
            returnData = getReturnData(TAG, response, true);
            // An empty photo reply skips saving but still lets the tag query run; a non-empty
            // reply must carry both employeePhoto and psimagever, or getString throws.
            if (!TextUtils.isEmpty(returnData)) {
                String employeePhoto = new JSONObject(returnData).getString("employeePhoto");
                String psimagever = new JSONObject(returnData).getString("psimagever");
                EmpUtils.saveEmpHeadInfo(mContext, psimagever, employeePhoto);
            }
        }

        // 查询员工标签信息
        JSONObject tagParamsJson = new JSONObject();
        tagParamsJson.put("oprid", C.USER_NAME);
        tagParamsJson.put("method", "getPersonalTagList");
        tagParamsJson.put("param", new JSONObject().put("eId", empInfoBean.eId));
        response = HttpManager.postSyncJsonData(mContext, U.getEMAPEmpHRRecodeInfo(), tagParamsJson);
        returnData = getReturnData(TAG, response, true);
        // Tags are saved as the raw reply text; an empty reply is skipped and success is still
        // posted.
        if (!TextUtils.isEmpty(returnData)) {
            // 保存用户标签信息
            EmpUtils.saveEmpLabels(mContext, returnData);
        }
        EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "查询员工信息成功"));
        Utils.L.d(TAG, "查询员工信息成功-成功");
    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.QUERY_EMP_INFO;
    }

    @Override
    public int getEventTrim() {
        return IAsynTask.EventTrim.LOGIN_SUCESS;
    }
}
