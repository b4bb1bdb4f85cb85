/*
 * Drives a sign-card request form: it shows the current user's name and department from the local
 * database, lets the user pick start and end date/time and a reason in a bottom picker popup, then
 * files the request in two server round trips. Submitting validates the fields and posts a
 * createdoc event. Its Base64 response is parsed into workflow ids and the next approver, and once
 * the user confirms that approver an approval event is posted through the same sender. The tmp*
 * snapshot fields tell the two responses apart: cleanTemp empties them before createdoc,
 * setTempValue fills them from the current selections after it, and isFirstRuquest compares the
 * two. A second request path sends the same two events through the XMAS agent with differently
 * cased keys and reports back through the JqXmasRequestCallback methods.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.BaseRequest;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.module.mainpage.lightapp.create.view.NumberPickerPopupWindow;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.view.HeaderBar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velnevik.base.network.JqHttpConnector;
import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.JqResponse;
import com.velnevik.base.network.xmas.JqXmasRequestAgent;
import com.velnevik.base.network.xmas.JqXmasRequestAgentFactory;
import com.velnevik.base.network.xmas.JqXmasRequestCallback;
import com.velnevik.base.network.xmas.JqXmasResponseFail;
import com.velnevik.base.network.xmas.JqXmasResponseJsonHandler;
import com.velnevik.base.network.xmas.JqXmasResponseText;
import com.velnevik.base.ui.ProgressMode;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * 签卡
 */
public class CreateDetailActivity extends BaseActivity implements View.OnClickListener, JqXmasRequestCallback, HeaderBar.HeaderOtherListener {
    private static final String TAG = "CreateDetailActivity";
    /**
     * Time in milliseconds of the last click onClick accepted; starting at 1 lets the very first
     * click pass, because any current time minus 1 exceeds the 1000 ms window.
     */
    private long firstTime = 1;
    /**
     * Built lazily by getJqHttpsRequestAgent and used only by getDocPermission_old and
     * getSubmit_old.
     */
    private JqXmasRequestAgent jqHttpsRequestAgent;
    /**
     * Reset in onCreate and set to true once a createdoc response has been parsed and snapshotted.
     */
    public boolean permission = false;
    /**
     * Shared by both request paths: created on first use in onBefore or onRequestTaskBefore,
     * dismissed on response, and set back to null by showNetworkError so the next request builds a
     * fresh one.
     */
    private ProgressDialog progressDialog;
    private TextView sign_reason;
    private TextView start_time;
    private TextView end_time;
    private TextView tv_creater_name;
    private TextView tv_creater_dept;
    private EditText note;

    private String selStartDate; // 选中开始日期
    private String selStartTime; // 选中开始时间点
    private String selEndDate; // 选中结束日期
    private String selEndTime; // 选中结束时间点
    private String selReason; // 选中事由

    private LinearLayout submit;
    /**
     * Target database, server and form type for both events; seeded from intent extras in
     * initParam and overwritten by the CreateHelper callback in getCreateDetailInfo.
     */
    private String dbName;
    private String serverName;
    private String mainkey;
    /**
     * defaultuser through tmpIDXNew are filled by parseResult from the createdoc response and sent
     * back in the approval request built by getSubmit; they stay null until a createdoc response
     * has been parsed.
     */
    private String defaultuser;
    private String unid;
    private String toDounid;
    private String typeunid;
    private String id;
    private String leader;
    private String tmpRule;
    private String tmpEditable;
    private String tmpIDXEditable;
    private String tmpIDXNew;
    /**
     * Kept so that startPopupWindow can tell whether a picker is already showing.
     */
    private NumberPickerPopupWindow numberPickerPopupWindow;
    private String title_text;
    private String title_left;
    /**
     * Snapshot of the selections and the note, taken by setTempValue after a createdoc response;
     * because these start as empty strings, isFirstRuquest stays true until a snapshot matches the
     * current values.
     */
    private String tmpStartDate="";
    private String tmpStartTime="";
    private String tmpEndDate="";
    private String tmpEndTime="";
    private String tmpReason="";
    private String tmpBeizhu="";

    /**
     * 选择框完成按钮回调监听
     */
    private NumberPickerPopupWindow.OnResultListener onResultListener = new NumberPickerPopupWindow.OnResultListener() {

        @Override
        public void onResultClick(Map<String, String> map, int rsId) {
            // Copies the picker's result map into the sel* fields and the matching label,
            // depending on which picker closed; if a type's required keys are null, nothing
            // changes.
            switch (rsId) {
                case NumberPickerPopupWindow.PICKER_TYPE_START:
                    if (map.get("selStartDate") != null && map.get("selStartTime") != null) {
                        selStartDate = map.get("selStartDate");
                        selStartTime = map.get("selStartTime");

                        // An hour that parses below 10 gets a leading zero, so "9:30" is shown and
                        // sent as "09:30"; the end time is stored exactly as the picker returns
                        // it.
                        if (!TextUtils.isEmpty(selStartTime) && Integer.parseInt(selStartTime.split(":")[0]) < 10) {
                            selStartTime = "0" + selStartTime;
                        }
                        start_time.setText(selStartDate + " " + selStartTime);
                        // If the returned map has no end date or time, the end selection and its
                        // label are cleared, so an old end is not kept against a new start.
                        if (map.get("selEndDate") == null || map.get("selEndTime") == null) {
                            end_time.setText("");
                            selEndDate = "";
                            selEndTime = "";
                        }
                    }
                    break;
                case NumberPickerPopupWindow.PICKER_TYPE_END:
                    if (map.get("selEndDate") != null && map.get("selEndTime") != null) {
                        selEndDate = map.get("selEndDate");
                        selEndTime = map.get("selEndTime");

                        end_time.setText(selEndDate + " " + selEndTime);
                    }
                    break;
                case NumberPickerPopupWindow.PICKER_TYPE_REASON:
                    if (map.get("selReason") != null) {
                        selReason = map.get("selReason");

                        sign_reason.setText(selReason);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initParam must fill title_text before initialTitleBar builds the header,
        // and initView binds the views that the listeners and request builders read;
        // getCreateDetailInfo then replaces the type, database and server values taken from the
        // intent.
        super.onCreate(savedInstanceState);
        permission = false;
        setContentView(R.layout.activity_create_detail);
        initParam();
        initialTitleBar();
        initView();
        getCreateDetailInfo();
    }

    private void initParam() {
        Bundle bundle = getIntent().getExtras();
        // Defaults apply only when extras exist; with no extras or an empty bundle, the title,
        // database, server and type stay null until getCreateDetailInfo supplies them.
        if (bundle != null && !bundle.isEmpty()) {
            title_text = bundle.getString("title", "Title");
            title_left = bundle.getString("title_left", "返回");
            dbName = bundle.getString("dbName", "xxglb/xxbgrqk.nsf");
            serverName =  bundle.getString("serverName", "uat-server.example");
            serverName=serverName.trim();
            typeunid = bundle.getString("typeunid", "A3D0F5C54CD3680648257D1D004B2E14");
        }
    }

    private void initView() {
        List<Person> mPersonList = new ArrayList<Person>();
        try {
            // Looks up the logged-in user by C.USER_NAME; a DbException leaves the empty list, and
            // an empty result makes initView return before any view is bound or any listener is
            // set.
            mPersonList = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", C.USER_NAME).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (mPersonList == null || mPersonList.isEmpty()) {
            return;
        }
        String depid = mPersonList.get(0).getOrgid();
        String ChnName = mPersonList.get(0).getUsername();
        String parentNode = "";
        String depName = "";
        String parentName = "";
        List<Department> mDepartmentList = new ArrayList<Department>();
        try {
            mDepartmentList = DBManager.newInstance().getBaseDB().selector(Department.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Finds the user's own department by orgid to get its name and parent id; with no match
        // both depName and parentNode stay "".
        for (Department mDepartment : mDepartmentList) {
            if (mDepartment.getOrgid().equals(depid)) {
                parentNode = mDepartment.getOrgparentid();
                depName = mDepartment.getOrgname();
                break;
            }
        }

        // The label becomes depName/parentName. Without a "-", the parent's name is looked up by
        // parentNode, so "Sales" under "HQ" shows "Sales/HQ". With dashes, the last segment is the
        // department and the earlier ones are joined in reverse with "/": for "A-B-C", combine
        // becomes "A" and then "B/A", depName becomes "C", and the label is "C/B/A".
        final String[] tmp = depName.split("-");
        if (tmp.length == 1) {// 部门名称不含“-”时，从上级部门取名称
            for (Department dp : mDepartmentList) {
                if (dp.getOrgid().equals(parentNode)) {
                    String id = dp.getOrgparentid();
                    parentName = dp.getOrgname();
                    break;
                }
            }
        } else {
            String combine = "";
            for (int i = 0; i < tmp.length; i++) {
                if (i == tmp.length - 1) {
                    depName = tmp[tmp.length - 1];
                }

                if (i < tmp.length - 1) {
                    if (i == 0) {
                        combine = tmp[i];
                    } else {
                        combine = tmp[i] + "/" + combine;
                    }
                }
            }
            parentName = combine;
        }

        tv_creater_name = (TextView) findViewById(R.id.tv_creater_name);
        tv_creater_dept = (TextView) findViewById(R.id.tv_creater_dept);
        tv_creater_name.setText(ChnName);
        tv_creater_dept.setText(depName + "/" + parentName);

        start_time = (TextView) findViewById(R.id.tv_start_time);
        end_time = (TextView) findViewById(R.id.tv_end_time);
        sign_reason = (TextView) findViewById(R.id.tv_sign_reason);
        note = (EditText) findViewById(R.id.et_note);
        submit = (LinearLayout) findViewById(R.id.ll_submit_sign);

        TableRow start_time_row = (TableRow) findViewById(R.id.tv_start_time_row);
        TableRow end_time_row = (TableRow) findViewById(R.id.tv_end_time_row);
        TableRow sign_reason_row = (TableRow) findViewById(R.id.tv_sign_reason_row);

        start_time_row.setOnClickListener(this);
        end_time_row.setOnClickListener(this);
        sign_reason_row.setOnClickListener(this);
        // Sizes the note box to 7.2 times its text size, so a 40 px font gives a 288 px box.
        float textSize = note.getTextSize();
        note.setHeight((int) (textSize * 7.2));

        submit.setOnClickListener(this);
        note.clearFocus();
        note.setSelected(false);
    }

    private void initialTitleBar() {
        // Adds a submit button to the header; clicks on it arrive in onHeaderOtherButton.
        HeaderBar headerBar = new HeaderBar(this, title_text, R.string.submit);
        headerBar.addHeaderOtherListener(this);
        headerBar.setOtherTextColor(R.string.submit, R.color.huarun_huang);
    }

    @Override
    public void onClick(View v) {
        // Accepts a click only if more than 1000 ms have passed since the last accepted one; a
        // rejected click does nothing except clear the note's focus at the end.
        long secondTime = System.currentTimeMillis();
        if ((secondTime - firstTime) > 1000) {
            firstTime = secondTime;
            switch (v.getId()) {
                case R.id.tv_start_time_row:
                    startPopupWindow(NumberPickerPopupWindow.PICKER_TYPE_START);
                    break;
                case R.id.tv_end_time_row:
                    // The end picker is refused until a start date exists, and showDialog() tells
                    // the user why.
                    if (selStartDate == null || selStartDate.equals("")) {
                        showDialog();
                        return;
                    }
                    startPopupWindow(NumberPickerPopupWindow.PICKER_TYPE_END);
                    break;
                case R.id.tv_sign_reason_row:
                    startPopupWindow(NumberPickerPopupWindow.PICKER_TYPE_REASON);
                    break;
                case R.id.ll_submit_sign:
                case R.id.submit:
                    // Checks run in this order: network, start date, end date, reason, and then a
                    // non-blank note when the reason is the "other" option. The first failure
                    // shows its warning and stops. onHeaderOtherButton repeats the same checks.
                    if (!U.isNetworkAvailable(this)) {
                        Toast.makeText(this, "网络无连接，请检查网络设置！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(selStartDate)) {
                        showWarning("签卡开始时间不能为空！");
                        return;
                    }
                    if (TextUtils.isEmpty(selEndDate)) {
                        showWarning("签卡结束时间不能为空！");
                        return;
                    }
                    if (TextUtils.isEmpty(selReason)) {
                        showWarning("签卡事由不能为空！");
                        return;
                    }
                    if ("其他（在备注中说明原因）".equals(selReason) && note.getText().toString().trim().equals("")) {
                        showWarning("备注原因不能为空！");
                        return;
                    }

                    getDocPermission();
                    break;
            }

        }
        if (note != null) {
            note.clearFocus();
        }
    }

    /**
     * 获取流程权限 提交数据
     */
    public void getDocPermission() {

        JSONObject data;
        JSONObject mJSONObject = new JSONObject();
        try {
            data = new JSONObject();
            data.put("userid", C.USER_NAME); // 当前用户
            data.put("dbname", dbName);
            data.put("servername", serverName);
            data.put("unid", "");
            data.put("todounid", "");
            data.put("mainkey", "");
            data.put("typeunid", typeunid);
            data.put("baseinfo", getbaseinfo());
            mJSONObject.put("appcode", "MOA");
            mJSONObject.put("event", "createdoc");
            mJSONObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Emptying the snapshot before posting makes isFirstRuquest true when this response
        // arrives, so it is handled as a createdoc result even when identical values were
        // submitted before.
        cleanTemp();
        postCreateRequest(mJSONObject);
    }

    /**
     * 创建请求参数
     *
     * @param JSONObject
     */
    private void postCreateRequest(JSONObject JSONObject) {
        // Shared sender for createdoc and approval: token, API version, app code and API code come
        // from U.getEMAPOnlineOperationReqParams, and the business JSON is attached unchanged. The
        // callback tells which step answered through isFirstRuquest, not through the event that
        // was sent.
        EMAPParamsU mReqParams = U.getEMAPOnlineOperationReqParams();
        CRAPIAgent.getInstance(this).postEMAPString()
                .addBizReqJSONData(JSONObject)
                .setSysToken(mReqParams.getToken())
                .setSysApiversion(mReqParams.getApiVersion())
                .setSysAppcode(mReqParams.getAppCode())
                .setSysApicode(mReqParams.getApiCode())
                .execute(new CRCEMAPNETStringCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        // Created once and made non-cancelable, so the user cannot dismiss it
                        // while a request is running.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(CreateDetailActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage("正在请求业务数据，请稍候...");
                        }
                        progressDialog.show();
                    }

                    @Override
                    public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String response) {
                        progressDialog.dismiss();
                        L.d("create", "结果数据：" + response);
                        String mReturnData = responseBean.returnData;
                        // A failed call or empty returnData shows returnDesc, or a generic message
                        // if that is empty, and leaves the snapshot empty, as cleanTemp left it.
                        if (!isSuccess || TextUtils.isEmpty(mReturnData)) {
                            showWarning(TextUtils.isEmpty(responseBean.returnDesc) ? "未知异常" : responseBean.returnDesc);
                            return;
                        }
                        // First step: returnData is Base64 text of UTF-8 JSON. It is decoded and
                        // parsed into the workflow fields, the selections are snapshotted, and the
                        // approver dialog is shown. setTempValue has to run after parsing, so that
                        // the approval response, which arrives with unchanged selections, takes
                        // the else branch; a parse failure skips the snapshot.
                        if (isFirstRuquest()) {
                            try {
                                mReturnData = new String(Base64.decode(mReturnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                                parseResult(mReturnData);
                                setTempValue();
                                permission = true;
                                showDialog("提交给下一审批人: " + leader);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showWarning("数据解析失败");
                            }

                        } else {

                            // The approval has been answered, so the activity closes.
                            Toast.makeText(CreateDetailActivity.this, "文档提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // The error only appears while the progress dialog is showing; see
                        // showNetworkError.
                        showNetworkError("网络出错了" + e.getLocalizedMessage());
                    }
                });

    }

    public void getDocPermission_old() {
        // Sends the createdoc event through the XMAS agent instead of postCreateRequest, using
        // camel-case keys, the package name as APPCode and fixed business codes; the response
        // comes back to onRequestTaskSucceed.
        BaseRequest request = new BaseRequest(U.getXmasUrl(), "mobileRequest_v2", getPackageName());

        try {
            JSONObject data;
            data = new JSONObject();
            data.put("userId", C.USER_NAME); // 当前用户
            data.put("dbName", dbName);
            data.put("serverName", serverName);
            data.put("unid", "");
            data.put("toDounid", "");
            data.put("mainkey", "");
            data.put("typeunid", typeunid);
            data.put("baseinfo", getbaseinfo());
            String pkName = getPackageName();
            request.addBizParam("APPCode", pkName);
            request.addBizParam("event", "createdoc");
            request.addBizParam("Data", data);
            request.addBizParam("busiResCode", "00040000000010");
            request.addBizParam("busiSysCode", "0004");
            L.d("cursor", "请求报文：" + request.getRequestParams());

            // Turns off the agent's own progress UI; onRequestTaskBefore shows progressDialog
            // instead.
            getJqHttpsRequestAgent().setProgressStyle(ProgressMode.none, "");
            getJqHttpsRequestAgent().sendRequest(request, new JqXmasResponseJsonHandler(JqXmasResponseText.class), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击提交 异步 请求数据
     */
    public void getSubmit() {
        // Builds the approval event from the values parseResult stored, so it may only run after a
        // successful createdoc response. Options that have no value here are sent as a single
        // space, and strzhihui carries empty users and notifyways arrays.
        JSONObject data;
        JSONObject mJSONObject = new JSONObject();
        try {
            data = new JSONObject();
            data.put("strnodeid", id);
            data.put("strbj", tmpEditable);
            data.put("optype", "submit");
            data.put("strbjidx", tmpIDXEditable);
            data.put("strhafile", " ");
            data.put("strnexidx", tmpIDXNew);
            data.put("strdenysubmitopt", " ");
            // A one-element array holding the default user id from the createdoc response.
            data.put("strnextdealer", getNextLeader(defaultuser)); // string类型json数组
            data.put("strspgz", tmpRule);
            data.put("todounid", toDounid);
            data.put("currname", C.USER_NAME);
            data.put("strlineid", " ");
            data.put("form", getNullJsonObject());//json类型Object
            data.put("strnotifyway", getNullJsonArray());// string类型json数组
            data.put("dbname", dbName);
            data.put("clienttype", "SOA");
            data.put("strattitude", " ");
            data.put("servername", serverName);
            data.put("unid", unid);
            data.put("key", " ");
            data.put("leader", getNullJsonArray());
            data.put("strbxhbflag", " ");
            data.put("strvoteupdatedata", " ");
            JSONObject strzhihui = new JSONObject();
            strzhihui.put("users", new JSONArray());
            strzhihui.put("notifyways", new JSONArray());
            data.put("strzhihui", strzhihui);
            mJSONObject.put("appcode", "MOA");
            mJSONObject.put("event", "approval");
            mJSONObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postCreateRequest(mJSONObject);
    }

    public void getSubmit_old() {
        // Sends the approval event through the XMAS agent with camel-case keys; empty options are
        // "" instead of a space, and leader is an empty string instead of an array.
        BaseRequest request = new BaseRequest(U.getXmasUrl(), "mobileRequest_v2", getPackageName());
        try {
            JSONObject data;
            data = new JSONObject();

            data.put("strNodeID", id);
            data.put("strBj", tmpEditable);
            data.put("opType", "submit");
            data.put("strBjIdx", tmpIDXEditable);
            data.put("strHAFile", "");
            data.put("strNexIdx", tmpIDXNew);
            data.put("strDenySubmitOpt", "");
            data.put("strNextDealer", getNextLeader(defaultuser)); // string类型json数组
            data.put("strSpgz", tmpRule);
            data.put("toDounid", toDounid);
            data.put("currName", C.USER_NAME);
            data.put("strLineID", "");
            data.put("form", getNullJsonObject());//json类型Object
            data.put("strNotifyWay", getNullJsonArray());// string类型json数组
            data.put("dbName", dbName);
            data.put("clientType", "SOA");
            data.put("strAttitude", "");
            data.put("serverName", serverName);
            data.put("unid", unid);
            data.put("key", "");
            data.put("leader", "");

            String pkName = getPackageName();
            request.addBizParam("APPCode", pkName);
            request.addBizParam("event", "approval");
            request.addBizParam("Data", data);
            request.addBizParam("busiResCode", "00040000000010");
            request.addBizParam("busiSysCode", "0004");

            getJqHttpsRequestAgent().setProgressStyle(ProgressMode.none, "");
            getJqHttpsRequestAgent().sendRequest(request, new JqXmasResponseJsonHandler(JqXmasResponseText.class), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getNullJsonObject() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

    /**
     * Returns [""], an array holding one empty string rather than an empty array; it is used for
     * leader and strnotifyway.
     */
    private JSONArray getNullJsonArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("");
        return jsonArray;
    }

    private JSONArray getNextLeader(String nextName) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(nextName);
        return jsonArray;
    }

    /**
     * Builds the form as {name, value} objects: creation mode, an empty number, a subject made of
     * the creator name plus a fixed suffix, the current time as yyyy-MM-dd HH:mm:ss, and the
     * creator name and department as displayed by initView. It continues with a status text, the
     * start and end dates and time points, the reason, the trimmed note and an empty current
     * dealer.
     */
    private JSONArray getbaseinfo() {
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowtime = dateFormat.format(now);
        String chnname = tv_creater_name.getText().toString().trim();
        String chndept = tv_creater_dept.getText().toString().trim();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("name", "fldCreateMode");
            jsonObject.put("value", "moa");
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldFwbh");
            jsonObject.put("value", "");
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldSubject");
            jsonObject.put("value", chnname + "的个人签卡申请单");
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldCreateTime");
            jsonObject.put("value", nowtime);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldUserName");
            jsonObject.put("value", chnname);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldUserDept");
            jsonObject.put("value", chndept);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "stat");
            jsonObject.put("value", "移动端起草");
            jsonArray.put(jsonObject);

            // Dates are rebuilt by position: characters 0–1 are the two-digit year, 3–4 the month
            // and 6–7 the day, with "20" put before the year. A yy?MM?dd string therefore becomes
            // 20yy-MM-dd whatever its separators are. A string shorter than 8 characters throws
            // StringIndexOutOfBoundsException, which this JSONException catch does not handle.
            final String startyear = selStartDate.substring(0, 2);
            final String startmonth = selStartDate.substring(3, 5);
            final String startday = selStartDate.substring(6, 8);

            String fldstart = "20" + startyear + "-" + startmonth + "-" + startday;

            final String endyear = selEndDate.substring(0, 2);
            final String endmonth = selEndDate.substring(3, 5);
            final String endday = selEndDate.substring(6, 8);
            String fldend = "20" + endyear + "-" + endmonth + "-" + endday;

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldStartTime");
            jsonObject.put("value", fldstart);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldSTimePoint");
            jsonObject.put("value", selStartTime);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldEndTime");
            jsonObject.put("value", fldend);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldETimePoint");
            jsonObject.put("value", selEndTime);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldContent");
            jsonObject.put("value", selReason);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldBeizhu");
            jsonObject.put("value", note.getText().toString().trim());
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "fldCurDealer");
            jsonObject.put("value", "");
            jsonArray.put(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 底部弹出开始时间、结束时间或事由选择框
     *
     * @param id 选择类型：2 开始时间，4 结束时间，8 签卡事由
     */
    private void startPopupWindow(int id) {

        // Acts as a toggle: if a picker is already showing, this call only dismisses it and opens
        // nothing, even when a different type was asked for.
        if (numberPickerPopupWindow != null && numberPickerPopupWindow.isShowing()) {
            numberPickerPopupWindow.dismiss();
        } else {
            // The current selections are passed in, null entries included, so the picker can start
            // from them.
            Map<String, String> map = new HashMap<String, String>();
            map.put("selStartDate", selStartDate);
            map.put("selStartTime", selStartTime);
            map.put("selEndDate", selEndDate);
            map.put("selEndTime", selEndTime);
            map.put("selReason", selReason);

            numberPickerPopupWindow = new NumberPickerPopupWindow(this, map, id);
            numberPickerPopupWindow.setOnResultListener(onResultListener);

            numberPickerPopupWindow.setFocusable(true);
            numberPickerPopupWindow.setAnimationStyle(R.style.create_popup_picker);
            // Slides up from the bottom centre of the main layout, using the create_popup_picker
            // animation.
            numberPickerPopupWindow.showAtLocation((View) findViewById(R.id.create_main_ll), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * 未选择开始时间就点击结束时间时弹出此对话框
     */
    private void showDialog() {
        // A single neutral button that just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alert = builder.create();
        alert.setMessage(U.getString(R.string.numberpicker_prompt));
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * 显示下一审批人，确定之后提交
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog pagedialog = builder
                .setMessage(message)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The confirm button submits only if the network is up and the
                                // selections and note still equal the snapshot taken after
                                // createdoc; otherwise the dialog closes and nothing is sent. The
                                // dialog is not cancelable and ignores outside touches.
                                if (U.isNetworkAvailable(getBaseContext()) && !isFirstRuquest()) {
                                    getSubmit();
                                }
                            }
                        }).setCancelable(false).create();
        pagedialog.setCanceledOnTouchOutside(false);
        pagedialog.show();
    }

    /**
     * 弹出警告
     */
    private void showWarning(String message) {
        // The OK button has no listener and only closes the dialog; outside touches do not dismiss
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog pagedialog = builder
                .setMessage(message)
                .setPositiveButton("确定", null).create();
        pagedialog.setCanceledOnTouchOutside(false);
        pagedialog.show();
    }

    @Override
    public void animFinish() {
        this.scrollToFinishActivity();
    }

    protected JqRequestAgent getJqHttpsRequestAgent() {
        if (jqHttpsRequestAgent == null) {
            // Creates the agent once, with this activity as its callback. The timeout is set first
            // on a static field, so the 30 s value is shared class-wide.
            JqHttpConnector.SOCKET_OPERATION_TIMEOUT = 30 * 1000;
            jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(this, this);
        }
        return jqHttpsRequestAgent;
    }

    @Override
    public void onRequestTaskError(JqRequest jqRequest, int i, String s) {
        // Logs the error and hands the text to showNetworkError.
        L.d("create", "访问失败！" + s);
        showNetworkError(s);

    }

    @Override
    public void onRequestTaskCanceled(JqRequest jqRequest) {

    }

    @Override
    public void onRequestTaskSucceed(JqRequest jqRequest, JqResponse jqResponse) {
        // Handles both steps of the XMAS path and expects onRequestTaskBefore to have created
        // progressDialog already. The raw result goes through U.correctJson2, then "message" and
        // "result" are read; any result other than "0" shows the message.
        progressDialog.dismiss();
        L.d("create", "访问成功！");
        JqXmasResponseText response = (JqXmasResponseText) jqResponse;
        BaseRequest request = (BaseRequest) jqRequest;
        String result = U.correctJson2(response.rawResult);
        L.d("create", "结果数据：" + result);
        String msg = "未知异常";
        String res = "1";
        try {
            msg = (new JSONObject(result)).getString("message");
            res = (new JSONObject(result)).getString("result");
            if (!"0".equals(res)) {
                showWarning(msg);
                return;
            }

        } catch (Exception e) {
            // If parsing throws, res is still "1" unless "result" was read, so the user sees the
            // default text or the server message read before the failure.
            if (!res.equals("0")) {
                showWarning(msg);
                return;
            } else {
                showWarning("文档解析失败");
            }
            return;
        }

        // Same two-step switch as in postCreateRequest's callback, but the result is parsed
        // without Base64 decoding.
        if (isFirstRuquest()) {
            parseResult(result);
            setTempValue();
            permission = true;
            showDialog("提交给下一审批人: " + leader);
        } else {
            Toast.makeText(CreateDetailActivity.this, "文档提交成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestTaskBefore(JqRequest jqRequest) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在请求业务数据，请稍候...");
        }
        progressDialog.show();
    }

    @Override
    public void onRequestTaskFailed(JqRequest jqRequest, JqXmasResponseFail jqXmasResponseFail) {
        L.d("create", "访问x");
        showNetworkError(jqXmasResponseFail.messsage);
    }

    @Override
    public void onRequestTaskFailed(JqRequest jqRequest, JqXmasResponseFail jqXmasResponseFail, boolean b) {
        L.d("create", "访问x");
        showNetworkError(jqXmasResponseFail.messsage);
    }

    private void showNetworkError(String msg) {
        // The error dialog appears only if a progress dialog is currently showing; otherwise msg
        // is dropped. progressDialog is then cleared so that the next request creates a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            new AlertDialog.Builder(this).setTitle("出错了").setMessage(msg).setCancelable(true).setNegativeButton("确定", null).create().show();
            progressDialog = null;
        }
    }

    public void setTempValue() {
        // Called right after parseResult, so that isFirstRuquest can recognise the approval
        // response.
        tmpReason = selReason;
        tmpStartDate = selStartDate;
        tmpStartTime = selStartTime;
        tmpEndDate = selEndDate;
        tmpEndTime = selEndTime;
        tmpBeizhu = note.getText().toString().trim();
    }

    public boolean isFirstRuquest() {
        // Returns false only when all five selections and the trimmed note equal the snapshot,
        // which means the pending response answers the approval. Any difference, a null selection
        // included, returns true. For example, after cleanTemp the snapshot start date is "" while
        // the validated selection is not, so the createdoc response counts as the first step.
        if (tmpStartDate.equals(selStartDate) && tmpStartTime.equals(selStartTime) &&
                tmpEndDate.equals(selEndDate) && tmpEndTime.equals(selEndTime) &&
                tmpReason.equals(selReason) && tmpBeizhu.equals(note.getText().toString().trim()))
            return false;
        return true;

    }

    private void cleanTemp() {
        // Empties the snapshot so the next response counts as a createdoc result.
        tmpReason = "";
        tmpStartDate = "";
        tmpStartTime = "";
        tmpEndDate = "";
        tmpEndTime = "";
        tmpBeizhu = "";
    }

    public void parseResult(String result) throws JsonSyntaxException {
        Gson gson = new Gson();
        // Maps the decoded JSON onto CreateFirstBean2 and keeps the first target of the first
        // submit entry of the first flow rule, plus the first element of each detail list. An
        // empty list or a missing node throws, and postCreateRequest's callback turns that into a
        // parse-failure warning.
        CreateFirstBean2 _Cons = gson.fromJson(result, CreateFirstBean2.class);
        unid = _Cons.data.unid;
        toDounid = _Cons.data.todounid;
        mainkey = _Cons.data.mainkey;
        CreateFirstBean2.DataEntity.FlowruleEntity.SubmitEntity.TargetEntity mTarget = _Cons.data.flowrule.get(0).submit.get(0).target;
        defaultuser = mTarget.detail.defaultuser.get(0);
        id = mTarget.id;
        tmpRule = mTarget.detail.tmprule.get(0);
        tmpEditable = mTarget.detail.tmpeditable.get(0);
        tmpIDXEditable = mTarget.detail.tmpidxeditable.get(0);
        tmpIDXNew = mTarget.detail.tmpidxnew.get(0);

        // leader holds the display name shown in the confirm dialog, while defaultuser keeps the
        // id that getSubmit sends.
        leader = getChnName(defaultuser);
    }

    public void parseResult_old(String result) {
        Gson gson = new Gson();
        // Does the same extraction for the CreateFirstBean shape, where the data sits under reData
        // and the lists are arrays.
        CreateFirstBean _Cons = gson.fromJson(result, CreateFirstBean.class);
        unid = _Cons.reData.data.unid;
        toDounid = _Cons.reData.data.toDounid;
        mainkey = _Cons.reData.data.mainkey;
        defaultuser = _Cons.reData.data.flowRule[0].submit[0].target.detail.defaultuser[0];
        id = _Cons.reData.data.flowRule[0].submit[0].target.id;
        tmpRule = _Cons.reData.data.flowRule[0].submit[0].target.detail.tmpRule[0];
        tmpEditable = _Cons.reData.data.flowRule[0].submit[0].target.detail.tmpEditable[0];
        tmpIDXEditable = _Cons.reData.data.flowRule[0].submit[0].target.detail.tmpIDXEditable[0];
        tmpIDXNew = _Cons.reData.data.flowRule[0].submit[0].target.detail.tmpIDXNew[0];

        leader = getChnName(defaultuser);
    }

    public String getChnName(String defuser) {
        List<Person> mPersonList = null;
        try {
            // Resolves a user id to its display name through the local Person table; no match
            // gives "".
            mPersonList = DBManager.newInstance().getBaseDB().selector(Person.class).where("userid", "=", defuser).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mPersonList.isEmpty() ? "" : mPersonList.get(0).getUsername();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each touch-down, if the focused view is an EditText and the touch lands outside it,
        // the soft keyboard is hidden and the touch is still delivered normally. Other actions go
        // to the window first and fall back to onTouchEvent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();

                if (isShouldHideInput(v, ev)) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(ev);

            default:
                if (getWindow().superDispatchTouchEvent(ev)) {

                    return true;
                }
                return onTouchEvent(ev);
        }
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {

        if (v != null && (v instanceof EditText)) {

            // Compares the touch point with the view's rectangle in window coordinates, using
            // strict inequalities, so a touch on the border counts as outside. For an EditText at
            // (20, 300) sized 600×200, the keyboard stays up for 20<x<620 and 300<y<500. A null or
            // non-EditText focus returns false.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onHeaderOtherButton(View view) {
        // Header submit: the same checks as the submit row in onClick, but without the 1000 ms
        // click filter.
        if (!U.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络无连接，请检查网络设置！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(selStartDate)) {
            showWarning("签卡开始时间不能为空！");
            return;
        }
        if (TextUtils.isEmpty(selEndDate)) {
            showWarning("签卡结束时间不能为空！");
            return;
        }
        if (TextUtils.isEmpty(selReason)) {
            showWarning("签卡事由不能为空！");
            return;
        }
        if ("其他（在备注中说明原因）".equals(selReason) && note.getText().toString().trim().equals("")) {
            showWarning("备注原因不能为空！");
            return;
        }

        getDocPermission();
    }

    /**
     * 获取 typeunid、dbname、servername
     */
    public void getCreateDetailInfo() {
        // Asks CreateHelper for the form's typeunid, database and server. The callback overwrites
        // the intent values, and getDocPermission sends whatever values are set when the user
        // submits.
        CreateHelper.getCreateTypeDetailInfos(this, new CreateHelper.OnDetailInfoBackListener() {
            @Override
            public void onDetailInfoBack(String _typeunid, String _dbname, String _servername) {
                typeunid = _typeunid;
                dbName = _dbname;
                serverName = _servername;
            }
        });
    }
}
