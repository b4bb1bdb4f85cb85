/*
 * Fetches the user's app-module permission list and rebuilds the local CrhAppBean table from it.
 * Before replacing the old rows, it copies each user's custom sort and shortcut flag onto the
 * fresh beans with the same appKey. It then deletes every stored row, saves the merged list, and
 * posts a MODULE_APP event.
 */
package cn.com.britevel.oa.plug.task.impl.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.U;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;

/**
 * 功能：同步应用模块权限数据
 */
public class SyncModuleDataAsyn extends IAsynTask {
    private String TAG = "SyncModuleDataAsyn权限数据：";

    public SyncModuleDataAsyn(Context context) {
        super(context);
    }

    @Override
    public void execute() throws Exception {
        // The request carries the current user name from C plus two fixed values; the two flags
        // below switch off Base64 and send the map as a parameter string.
        Map<String, Object> parameMap = new HashMap<String, Object>();
        parameMap.put("username", C.USER_NAME);
        parameMap.put("resources", "Android");
        parameMap.put("rtpwebid", "crc");
        HttpViewRequest hRequest = new HttpViewRequest(U.getAppParams(), parameMap);
        hRequest.isBase64 = false;
        hRequest.isParameStr = true;
        //**********查询模块权限数据***********
        Response response = HttpManager.postSyncJsonData(mContext, hRequest);
        String mResultData = getReturnData(TAG, response,true);
        if (!TextUtils.isEmpty(mResultData)) {
            //升级模块数据
            List<CrhAppBean> moduleBeans = AppModel.parseJson(mResultData);

            DbManager mUserDB = DBManager.newInstance().getUserDB();

            //查询原来的数据，根据appKey匹配快捷方式
            List<CrhAppBean> oldModuleBeans = mUserDB.selector(CrhAppBean.class).findAll();
            // Matching is a nested loop over new × old beans and compares appKey ignoring case, so
            // "Mail" matches "mail". Only non-empty local values overwrite, so server values
            // survive when the local field is blank. If several old rows match, the last one wins.
            if (oldModuleBeans != null && oldModuleBeans.size() > 0)
                for (CrhAppBean o : moduleBeans) {
                    for (CrhAppBean n : oldModuleBeans) {
                        if (n.getAppKey().equalsIgnoreCase(o.getAppKey())) {
                            String customsort = n.getCustomsort();
                            if (!TextUtils.isEmpty(customsort)) {//自定义排序
                                o.setCustomsort(customsort);
                            }
                            String isMy = n.getIsmy();
                            if (!TextUtils.isEmpty(isMy)) {//是否快捷方式
                                o.setIsmy(isMy);
                            }
                        }
                    }
                }
            // The old rows must be read and merged before this delete. Clearing the whole table
            // means apps the server no longer returns are dropped rather than left behind.
            mUserDB.delete(CrhAppBean.class);//删除所有
            mUserDB.saveOrUpdate(moduleBeans);//重新保存权限一下数据
            EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.MODULE_APP, "数据同步成功"));//权限同步完成事件
        }
    }


    @Override
    public int getEventTrim() {
        // Unlike the department and person tasks, this trim value also includes the
        // lock/unlock-screen trigger.
        return IAsynTask.EventTrim.LOCK_UN_SCREEN_AND_CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE;
    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.MODULE_APP;
    }

}
