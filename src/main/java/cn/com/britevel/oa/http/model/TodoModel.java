/*
 * Builds requests for to-do counts, to-do lists, handled-item lists and badge counts, and routes
 * each through HttpManager.postJsonData to the HttpViewRespointListener given at construction.
 * Every network method fills a map from newParameter() with the current user from C.USER_NAME,
 * then picks an HttpCallBackArray for list results or an HttpCallBackObject for single results. It
 * also tags the callback with the caller's requestCode so the listener can tell replies apart.
 * findLocalTodoList instead reads the user database and feeds the result into the same callback
 * type synchronously.
 */
package cn.com.britevel.oa.http.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpCallBack;
import cn.com.britevel.oa.http.HttpCallBackArray;
import cn.com.britevel.oa.http.HttpCallBackObject;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.bean.CornerNumBean;
import cn.com.britevel.oa.http.bean.CornerNumsBean;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.http.bean.TodoMyListBean;
import cn.com.britevel.oa.http.bean.TodoNumberBean;
import cn.com.britevel.oa.http.bean.TodoSecretaryListBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * @explain 代办事宜数据类
 */
public class TodoModel extends BaseModel {
	private static final String TAG = "TodoModel";

	public TodoModel(Context mContext, HttpViewRespointListener respointListener) {
		super(mContext, respointListener);
	}

	/**
	 * @param requestCode
	 * @Title: findTodoNumber
	 * @explain 查询待办事宜数量
	 */
	public void findTodoNumber(int requestCode) {
		Map<String, Object> parameMap = newParameter();
		parameMap.put("syscode", "0004");
		parameMap.put("userid", C.USER_NAME);
		HttpCallBack req = new HttpCallBackArray(
				respointListener, TodoNumberBean.class);
		req.setRequestCode(requestCode);
		req.setShowLoddingDialog(false);// 不显示

		HttpManager.postJsonData(mContext, new HttpViewRequest(
				U.getEMAPTodoNumberDataParams(), parameMap), req);

	}

	/**
	 * @param requestCode
	 * @param module 模块名
	 * @param type
	 * @param key
	 * @param currentPage
	 * @Title: findTodoList
	 * @explain 查询待办事宜
	 */
    public void findTodoList(int requestCode, String module, String type,
            String key, int currentPage) {
        // A null module becomes an empty string so the map never carries null for it, while key
        // and type are passed through unchanged and may be null.
        module = module == null ? "" : module;
        Map<String, Object> parameMap = newParameter();
        parameMap.put("module", module);
        parameMap.put("syscode", "0004");
        parameMap.put("userid", C.USER_NAME);
        // start and end come from the BaseModel page helpers, so currentPage alone decides which
        // slice of rows the server returns.
        parameMap.put("start", super.getStartPage(currentPage));
        parameMap.put("end", super.getEndPage(currentPage));
        parameMap.put("key", key);
        parameMap.put("type", type);
        HttpCallBack req = new HttpCallBackArray(
                respointListener, TodoListBean.class);
        req.setRequestCode(requestCode);

        HttpManager.postJsonData(mContext, new HttpViewRequest(
                U.getEMAPTodoDataParams(), parameMap), req);
    }

    /**
     * @param requestCode
     * @param module 模块名
     * @param key
     * @param currentPage
     * @Title: findMyTodoList
     * @explain 查询待办事宜
     */
    public void findMyTodoList(int requestCode, String module, String key, int currentPage) {
        module = module == null ? "" : module;
        Map<String, Object> parameMap = newParameter();
        parameMap.put("module", module);
        parameMap.put("syscode", "0004");
        parameMap.put("userid", C.USER_NAME);
        parameMap.put("start", super.getStartPage(currentPage));
        parameMap.put("end", super.getEndPage(currentPage));
        parameMap.put("key", key);
        HttpCallBack req = new HttpCallBackArray(
                respointListener, TodoMyListBean.class);
        req.setRequestCode(requestCode);
        HttpManager.postJsonData(mContext, new HttpViewRequest(
                U.getEMAPMyTodoDataParams(), parameMap), req);
    }

	/**
	 * @param requestCode
	 * @Title: findLocalTodoList
	 * @explain 查询本地代办
	 */
	public void findLocalTodoList(int requestCode, String businessCode,
								  int currentPage) {

		// The callback is built even though nothing goes over the network, so the listener
		// receives local results through the same onSucess and onFaile path as server results.
		HttpCallBack req = new HttpCallBackArray(
				respointListener, TodoListBean.class);
		req.setRequestCode(requestCode);
		List<TodoListBean> todoList = new ArrayList<TodoListBean>();
		try {

			WhereBuilder mBusinesstypeWhereBuilder = WhereBuilder.b(
					"businesstype", "=", businessCode);
			// With no business code the filter becomes 1 = 1, which matches every row, so only the
			// status filter and paging remain.
			if (TextUtils.isEmpty(businessCode)) {
				mBusinesstypeWhereBuilder = WhereBuilder.b("1",
						"=", "1");
			}
			// Rows must have the normal status; they are sorted by date with the descending flag
			// set, limited to pageSize, and offset by the page start minus one.
			List<Todo> mTodoList = DBManager.newInstance().getUserDB()
					.selector(Todo.class)
					.where(mBusinesstypeWhereBuilder)
					.and("status", "=", MangoC.TODO_STATUS_NORMAL)
					.orderBy("date", true)
					.limit(pageSize)
					.offset(super.getStartPage(currentPage) - 1).findAll();
			// A null or empty query result skips the loop, so an empty JSON array is delivered
			// rather than a failure.
			if (!Utils.ArrayUtils.isEmpty(mTodoList)) {
				for (Todo todo : mTodoList) {
					TodoListBean bean = new TodoListBean();
					bean.maininfo = new TodoListBean.Maininfo();
					bean.businesscode = todo.getBusinesscode();
					bean.businesstype = todo.getBusinesstype();
					bean.creater = todo.getCreater();
					bean.curnode = todo.getCurnode();
					bean.isonline = todo.getIsonline();
					bean.leader = todo.getLeader();
					bean.time = todo.getDate();
					bean.title = todo.getTitle();
					bean.todoid = todo.getTodounid();
					bean.unid = todo.getBusinessunid();
					bean.key = todo.getApprovalsn();
					bean.extfield1 = todo.getServername();
					bean.extfield2 = todo.getDbname();
					// maininfo is created fresh for each bean above so that businessunid has
					// somewhere to be stored, since it is copied both to unid and here.
					bean.maininfo.businessunid = todo.getBusinessunid();
					todoList.add(bean);
				}
			}

			try {
				String json = JSON.toJSONString(todoList);
				req.onSucess("MS000A000", json);
			} catch (Exception e) {
				e.printStackTrace();
				req.onFaile("", "请查看网络是否已连接");
			}

		} catch (DbException e) {
			e.printStackTrace();
			req.onFaile("", "请查看网络是否已连接");
		}
	}

	/**
	 * @param requestCode
	 * @param istakeover
	 * @param module
	 * @param key 查询字段
	 * @param currentPage
	 * @Title: findSecretaryList
	 * @explain 查询办理事宜列表
	 */
    public void findSecretaryList(int requestCode, int istakeover, String module, String key,
            int currentPage) {
        module = module == null ? "" : module;
        Map<String, Object> parameMap = newParameter();
        // istakeover is sent as given and type is forced to an empty string, unlike findTodoList
        // where the caller supplies it.
        parameMap.put("istakeover", istakeover);
        parameMap.put("module", module);
        parameMap.put("syscode", "0004");
        parameMap.put("userid", C.USER_NAME);
        parameMap.put("start", super.getStartPage(currentPage));
        parameMap.put("end", super.getEndPage(currentPage));
        parameMap.put("key", key);
        parameMap.put("type", "");
        HttpCallBack req = new HttpCallBackArray(
                respointListener, TodoSecretaryListBean.class);
        req.setRequestCode(requestCode);

        HttpManager.postJsonData(mContext, new HttpViewRequest(
                U.getEMAPSecretaryDataParams(), parameMap), req);
    }

    /**
     * @Title: getCornerNum
     * @explain 查询有1个角标数量
     */
    public void getCornerNum(int requestCode, String appkey) {

        Map<String, Object> parameMap = newParameter();
        parameMap.put("appkey", appkey);
        parameMap.put("user", C.USER_NAME);
        parameMap.put("rtpwebid", "crc");
        // An object callback is used because one appkey yields a single CornerNumBean; the loading
        // dialog is suppressed for this badge refresh.
        HttpCallBack req = new HttpCallBackObject(respointListener, CornerNumBean.class);
        req.setShowLoddingDialog(false);// 不显示

        req.setRequestCode(requestCode);
        HttpViewRequest request=new HttpViewRequest(
                U.getCornerParams(), parameMap);
        // These two flags change how HttpViewRequest encodes the parameters for this call only;
        // getCornerNums leaves them at their defaults.
        request.isParameStr=true;
        request.isBase64 = false;
        HttpManager.postJsonData(mContext, request, req);
    }

	/**
	 * @Title: getCornerNums
	 * @explain 查询有多个角标数量
	 */
	public void getCornerNums(int requestCode, List<String> appKeys) {
		JSONArray jsonArray = new JSONArray();
		// A null or empty key list still sends an empty JSON array, so appKeys is always present
		// in the request.
		if (appKeys != null && appKeys.size() != 0) {
			for (String appKey : appKeys) {
				jsonArray.put(appKey);
			}
		}
		Map<String, Object> parameMap = newParameter();
		parameMap.put("appKeys", jsonArray);
		parameMap.put("user", C.USER_NAME);
		HttpCallBack req = new HttpCallBackObject(respointListener, CornerNumsBean.class);
		req.setShowLoddingDialog(false);// 不显示

		req.setRequestCode(requestCode);
		// It posts to the same endpoint as getCornerNum but without the flag changes, and the
		// reply is parsed into one CornerNumsBean.
		HttpViewRequest request=new HttpViewRequest(U.getCornerParams(), parameMap);
		HttpManager.postJsonData(mContext, request, req);
	}
}
