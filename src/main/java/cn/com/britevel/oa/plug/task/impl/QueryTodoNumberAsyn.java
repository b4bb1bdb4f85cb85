package cn.com.britevel.oa.plug.task.impl;

import android.content.Context;

import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.bean.TodoNumberBean;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 功能：查询待办任务数量
 */

public class QueryTodoNumberAsyn extends IAsynTask {
    private static String TAG = "QueryTodoNumberAsyn查询待办徽章数量";

    public QueryTodoNumberAsyn(Context mContext) {
        super(mContext);
    }

    @Override
    public void execute() throws Exception {
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("syscode", "0004");
        mJSONObject.put("userid", C.USER_NAME);
        Response response = HttpManager.postSyncJsonData(mContext, U.getEMAPTodoNumberDataParams(), mJSONObject);
        String returnData = getReturnData(TAG, response, true);
        // A null result ends the task without posting any event, so subscribers only hear about
        // success.
        if (returnData == null) {
            return;
        }

        List<TodoNumberBean> beanList = JSON.parseArray(returnData, TodoNumberBean.class);
        EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "查询待办中心数量--成功", beanList));
        Utils.L.d(TAG, "查询待办徽章数量-成功");
    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.QUERY_TODO_NUMBER;
    }

    @Override
    public int getEventTrim() {
        return 0;
    }

}
