package cn.com.britevel.oa.plug.task.impl.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.xutils.DbManager;

/**
 * 上传待办数据
 */
public class UploadTodoAsyn extends IAsynTask {
    private static String TAG = "UploadTodoAsyn上传待办数据";
    /**
     * 请求次数
     */
    private int executeCount = 0;

    public UploadTodoAsyn(Context context) {
        super(context);
    }

    @Override
    public void execute() throws Exception {
        DbManager mUserDB = DBManager.newInstance().getUserDB();
        // Only the first matching row is handled per run; other pending rows wait for later runs.
        Todo mApprovedTodo = mUserDB.selector(Todo.class).where("status", "=", MangoC.TODO_STATUS_APPROVED_NOT_UPLOAD).findFirst();

        if (mApprovedTodo != null && !TextUtils.isEmpty(mApprovedTodo.getApprovejson())) {
            JSONObject mJSONObject = new JSONObject(mApprovedTodo.getApprovejson());
            Response response = HttpManager.postSyncJsonData(mContext, U.getEMAPOfflineOperationReqParams(), mJSONObject);
            String mResultData = getReturnData(TAG, response, true);
            // Only null counts as failure, so an empty string is treated as success. Tracing the
            // counter: the first failure makes it 1 and the call retries; after the fourth failure
            // it is 4, which is more than 3, so it stops. That gives at most four requests, and
            // each retry re-queries the database.
            if (mResultData == null) {
                if (++executeCount <= 3) { //重复请求次数
                    Utils.L.d(TAG, "待办上传出现错误了--在重试范围内，进行重试");
                    execute();
                } else {
                    // The reset gives the next scheduled run a fresh set of retries. No event is
                    // posted when giving up.
                    executeCount = 0;
                    Utils.L.d(TAG, "待办上传出现错误了--将次数置空，停止上传");
                }
            } else {
                mApprovedTodo.setStatus(MangoC.TODO_STATUS_APPROVED_HAS_UPLOAD);
                mUserDB.update(mApprovedTodo);
                executeCount = 0;
                Utils.L.d(TAG, "待办提交-成功");
                EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.BUSINESS_UPLOAD, "数据同步成功"));
            }
        } else {
            // A pending row with empty approvejson takes this branch too, and its status is left
            // unchanged.
            Utils.L.d(TAG, "数据库中查询待办--没有数据了，停止");
            EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.BUSINESS_UPLOAD, "无同步数据"));
        }

    }

    @Override
    public int getOrderSort() {
        return 2;
    }

    @Override
    public int getEventTrim() {
        return IAsynTask.EventTrim.LOCK_UN_SCREEN_AND_CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE;
    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.BUSINESS_UPLOAD;
    }
}
