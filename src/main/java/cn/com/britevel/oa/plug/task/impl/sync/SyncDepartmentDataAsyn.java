/*
 * Incrementally syncs department records from the server into the local base database. It reads
 * the newest local lastupdatetime, posts it as "time", parses the reply into SyncDepartmentBean
 * items, and either upserts or deletes each matching Department row. When it finishes it posts an
 * AsynTaskEvent of type DEPARTMENT.
 */
package cn.com.britevel.oa.plug.task.impl.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDepartmentBean;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;
import org.xutils.DbManager;

/**
 * 同步部门数据
 */
public class SyncDepartmentDataAsyn extends IAsynTask {
	private static String TAG = "SyncDepartmentDataAsyn部门数据：";
	public SyncDepartmentDataAsyn(Context context) {
		super(context);
	}
	@Override
	public void execute() throws Exception {
		JSONObject mJSONObject = new JSONObject();
		// orderBy with desc = true puts the newest lastupdatetime first, so findFirst returns the
		// latest local change point.
		Department department =DBManager.newInstance().getBaseDB().selector(Department.class).orderBy("lastupdatetime", true).findFirst();
		// With an empty Department table there is no row, so a fixed default time is sent and the
		// server is asked from that point.
		mJSONObject.put("time", department == null?"2010-01-27 11:11:11":department.getLastupdatetime());

		Response response = HttpManager.postSyncJsonData(mContext, U.getEMAPDepartmentInfoReqParams(), mJSONObject);
		String mResultData = getReturnData(TAG,response,true);
		// TextUtils.isEmpty is true for both null and "", so in either case the task ends here
		// without posting any event.
		if(!TextUtils.isEmpty(mResultData)) {
			// The payload is read as a JSON array; the Jackson collection type turns each element
			// into a SyncDepartmentBean.
			List<SyncDepartmentBean> orgBeanList = JsonUtils.getObjectMapper().readValue(mResultData,
					JsonUtils.getObjectMapper().getTypeFactory().constructCollectionType(List.class,SyncDepartmentBean.class));
			if (!Utils.ArrayUtils.isEmpty(orgBeanList)) {//更新部门列表
				DbManager baseDB = DBManager.newInstance().getBaseDB();
				for (SyncDepartmentBean orgBean:orgBeanList) {
					// The stop flag is checked once per record, so records already written stay
					// written. The success event below is still posted after the break.
					if(isStop){
						break;
					}
					// && binds tighter than ||, so a record is saved when deleteflag is empty or
					// equals "N" in any case. For example, "n" is saved and "Y" is deleted.
					if (!TextUtils.isEmpty(orgBean.deleteflag) && "N".equalsIgnoreCase(orgBean.deleteflag) || TextUtils.isEmpty(orgBean.deleteflag)) {
						Department department1 =new Department();
						department1.setOrgid(orgBean.orgid);
						department1.setOrgname(orgBean.orgname);
						department1.setOrgcode(orgBean.orgcode);
						department1.setOrgparentid(orgBean.orgparentid);
						// haschild and systemcode are always written as empty strings, not copied
						// from the bean.
						department1.setHaschild("");
						department1.setLastupdatetime(orgBean.lastupdatetime);
						department1.setOrdersign(orgBean.ordersn);
						department1.setSystemcode("");
						department1.setArg0(orgBean.extfield1);
						department1.setArg1(orgBean.extfield2);
						department1.setArg2(orgBean.extfield3);
						baseDB.saveOrUpdate(department1);
					}else{
						// Deletion is keyed by orgid, the same value the save branch stores as the
						// department id.
						baseDB.deleteById(Department.class, orgBean.orgid);
					}
				}
				EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.DEPARTMENT,"数据同步成功"));
			}
			else{
				// An empty parsed list still posts an event, so listeners learn the run ended.
				Utils.L.d(TAG, "无同步数据2");
				EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.DEPARTMENT,"无同步数据2"));
			}
		}
	}
	@Override
	public int getEventTrim() {
		return IAsynTask.EventTrim.CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE;
	}
	@Override
	public int getEventType() {
		return AsynTaskEvent.DEPARTMENT;
	}

}
