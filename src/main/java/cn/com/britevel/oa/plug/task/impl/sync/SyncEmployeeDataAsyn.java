/*
 * Posts a fixed timestamp to the employee-info endpoint and, if the reply is non-empty, posts an
 * EMPLOYEE success event. The response body is neither parsed nor stored.
 */
package cn.com.britevel.oa.plug.task.impl.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.U;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 员工数据
 *
 */
public class SyncEmployeeDataAsyn extends IAsynTask {
    private static String TAG = "SyncEmployeeDataAsyn员工数据：";

    public SyncEmployeeDataAsyn(Context context) {
        super(context);
    }

    @Override
    public void execute() throws Exception {
        JSONObject mJSONObject = new JSONObject();
        // No local lookup is made, so every run sends the same time value, unlike the department
        // and person tasks.
        mJSONObject.put("time", "2010-01-27 11:11:11");
        Response response = HttpManager.postSyncJsonData(mContext, U.getEMAPEmployeeInfoReqParams(), mJSONObject);
        String mResultData = getReturnData(TAG, response, true);
        // A null or empty result posts no event at all.
        if (!TextUtils.isEmpty(mResultData)) {
            EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.EMPLOYEE, "数据同步成功"));
        }
    }

    @Override
    public int getEventTrim() {
        return IAsynTask.EventTrim.CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE;
    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.EMPLOYEE;
    }
}
