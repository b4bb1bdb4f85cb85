package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.ApproveQuickSuggestBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.ApproveQuickSuggestBean_offline;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ApproveParamHelper {
    /**
     * Reused across calls. Each build reassigns appcode and event and replaces data with a new
     * DataEntity, so no field from an earlier call reaches the next JSON.
     */
    private static ApproveQuickSuggestBean mApproveQuickSuggestBean;

    /**
     * 待办内部快速审批接口参数示例：
     * 参数根据不同按钮（如“同意”或“驳回”）有相应的差异
     * {"data":{"unid":"0A2BC2DC634404C4488257EB0034A634"
     * ,"todounid":"D27963860C5B7CC048257EB0004A7B62"
     * ,"servername":"server\\2\\mail\\sori0004.nsf",
     * "optype":"agree",
     * "key":"","leader":[""],
     * "strattitude":"\u540c\u610f",
     * "strdenysubmitopt":"",
     * "strhafile":"",
     * "strspgz":"1","strbj":"1","strbjidx":"1","strlineid":"","strnexidx":"2","strnodeid":"N2",
     * "strnextdealer":[...],
     * "strnotifyway":[""],
     * "strzhihui":{"notifyways":[],"users":[]},"strvoteupdatedata":""},"appcode":"MOA","event":"approval"}
     */
    public static String getApproveQuickSuggestJsonString(boolean isOnline, String optype,
                                                          boolean isCheckEmail,String suggestText,
                                                          Todo clickTodo,
                                                          SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mCurrentSelectSubmit,
                                                          SyncDataBean2.PermissionEntity.FlowruleEntity.BohuiEntity mCurrentBohuiEntity){
        String result = "";
        if(isOnline){
            result = _getApproveQuickSuggestJsonString(isOnline,optype,isCheckEmail,suggestText,clickTodo,mCurrentSelectSubmit,mCurrentBohuiEntity);
        }else {
            // Offline envelope: the inner payload (event "approvaloffline") is UTF-8 encoded, then
            // Base64 encoded with NO_WRAP so the string has no line breaks inside the outer JSON.
            ApproveQuickSuggestBean_offline json = new ApproveQuickSuggestBean_offline();
            // If any step throws, for example on a null clickTodo, the trace is printed and the
            // partly filled envelope is still serialized below.
            try {
                json.data = Base64.encodeToString(_getApproveQuickSuggestJsonString(isOnline, optype, isCheckEmail, suggestText, clickTodo, mCurrentSelectSubmit, mCurrentBohuiEntity).getBytes("utf-8"), Base64.NO_WRAP);
                json.syscode = "0004";
                json.todoid = clickTodo.getTodounid();
                json.unid = clickTodo.getBusinessunid();
                json.userid = C.USER_NAME;
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = JsonUtils.writeValueAsString(json);
        }
        return result;
    }

    /**
     * 快速审批接口参数。该方法既用于提交也用于回退
     * @param isOnline  在线还是离线
     * @param isCheckEmail 是否发送邮件通知
     * @param suggestText  审批意见
     * @param mCurrentSelectSubmit 某个提交选项
     */
    private static String _getApproveQuickSuggestJsonString(boolean isOnline, String optype,
                                                          boolean isCheckEmail,String suggestText,
                                                          Todo clickTodo,
                                                          SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mCurrentSelectSubmit,
                                                          SyncDataBean2.PermissionEntity.FlowruleEntity.BohuiEntity mCurrentBohuiEntity){
        // Always holds exactly one element: "mail" when email notice is chosen, otherwise an empty
        // string, giving the ["" ] shape shown in the example above.
        List<String> notifyList = new ArrayList<>();
        if(isCheckEmail){
            notifyList.add("mail");
        }else {
            notifyList.add("");
        }

        if(mApproveQuickSuggestBean==null){
            mApproveQuickSuggestBean = new ApproveQuickSuggestBean();
        }
        mApproveQuickSuggestBean.appcode = "MOA";
        mApproveQuickSuggestBean.event = isOnline?"approval":"approvaloffline";// 在线和离线接口区分
        mApproveQuickSuggestBean.data = new ApproveQuickSuggestBean.DataEntity();
        mApproveQuickSuggestBean.data.clienttype = "SOA";
        mApproveQuickSuggestBean.data.currname = C.USER_NAME;
        mApproveQuickSuggestBean.data.dbname = clickTodo.getDbname();
        mApproveQuickSuggestBean.data.optype = optype;
        mApproveQuickSuggestBean.data.servername = clickTodo.getServername();
        mApproveQuickSuggestBean.data.todounid = clickTodo.todounid;
        mApproveQuickSuggestBean.data.unid = clickTodo.businessunid;
        // 已阅
        if (optype.equals("readoc")) {
            mApproveQuickSuggestBean.data.key = "";
            mApproveQuickSuggestBean.data.leader = new ArrayList<>();
            mApproveQuickSuggestBean.data.strattitude = "";
            mApproveQuickSuggestBean.data.strdenysubmitopt = "";
            mApproveQuickSuggestBean.data.strhafile = "";
            mApproveQuickSuggestBean.data.strspgz = "";
            mApproveQuickSuggestBean.data.strbj = "";
            mApproveQuickSuggestBean.data.strbjidx = "";
            mApproveQuickSuggestBean.data.strlineid = "";
            mApproveQuickSuggestBean.data.strnexidx = "";
            mApproveQuickSuggestBean.data.strnodeid = "";
            mApproveQuickSuggestBean.data.strnextdealer = new ArrayList<>();
            mApproveQuickSuggestBean.data.strnotifyway = new ArrayList<>();
        } else if (TextUtils.equals(optype, "bohui")) {
            mApproveQuickSuggestBean.data.key = clickTodo.getApprovalsn();
            mApproveQuickSuggestBean.data.leader = new ArrayList<>();
            mApproveQuickSuggestBean.data.strattitude = suggestText;
            mApproveQuickSuggestBean.data.strdenysubmitopt = mCurrentBohuiEntity.submit_opt_node;
            mApproveQuickSuggestBean.data.strhafile = "";
            mApproveQuickSuggestBean.data.strspgz = TextUtils.isEmpty(mCurrentBohuiEntity.strspgz)?"1":mCurrentBohuiEntity.strspgz;
            mApproveQuickSuggestBean.data.strbj = mCurrentBohuiEntity.tmpeditable;
            mApproveQuickSuggestBean.data.strbjidx = mCurrentBohuiEntity.tmpidxeditable;
            mApproveQuickSuggestBean.data.strlineid = "";
            mApproveQuickSuggestBean.data.strnexidx = mCurrentBohuiEntity.tmpidxnew;
            mApproveQuickSuggestBean.data.strnodeid = mCurrentBohuiEntity.node;
            mApproveQuickSuggestBean.data.strnextdealer = new ArrayList<>();
            mApproveQuickSuggestBean.data.strnotifyway = notifyList;
        } else {
            mApproveQuickSuggestBean.data.key = clickTodo.getApprovalsn();
            mApproveQuickSuggestBean.data.leader = getLeaderName(clickTodo);
            mApproveQuickSuggestBean.data.strattitude = suggestText;
            mApproveQuickSuggestBean.data.strdenysubmitopt = "";
            mApproveQuickSuggestBean.data.strhafile = "";
            mApproveQuickSuggestBean.data.strspgz = "1";
            mApproveQuickSuggestBean.data.strnextdealer = getStrnextdealer(mCurrentSelectSubmit);
            mApproveQuickSuggestBean.data.strnotifyway = notifyList;
        }
        // The submit option or its target may be null, for example on read or reject without a
        // selected submit. The resulting exception is caught and the flag becomes "".
        try {
            mApproveQuickSuggestBean.data.strbxhbflag = mCurrentSelectSubmit.target.strbxhbflag;
        }catch (Exception e){
            e.printStackTrace();
            mApproveQuickSuggestBean.data.strbxhbflag = "";
        }
        mApproveQuickSuggestBean.data.strzhihui = new ApproveQuickSuggestBean.DataEntity.StrzhihuiEntity();
        mApproveQuickSuggestBean.data.strzhihui.notifyways = new ArrayList<>();
        mApproveQuickSuggestBean.data.strzhihui.users = new ArrayList<>();
        mApproveQuickSuggestBean.data.strvoteupdatedata = "";

        // The replacement matches the serializer's exact spacing ("form" : null), so it depends on
        // JsonUtils' output format. It turns a null form into an empty object.
        return JsonUtils.writeValueAsString(mApproveQuickSuggestBean).replace("\"form\" : null", "\"form\" : {}");
    }

    /**
     * Returns the next dealers and, as a side effect, sets strspgz, strbjidx, strnexidx, strbj,
     * strlineid and strnodeid on the shared bean's current data.
     */
    private static List<String> getStrnextdealer(SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mSubmit) {
        List<String> strnextdealers = new ArrayList<>();
        // Incomplete submit option: the index and line fields are cleared and strspgz keeps the
        // caller's value. The node id is still taken from target.id when it can be read, else "".
        if(mSubmit == null || mSubmit.target == null || mSubmit.target.detail == null || mSubmit.target.detail.tmprule==null){
            mApproveQuickSuggestBean.data.strbjidx = "";
            mApproveQuickSuggestBean.data.strnexidx = "";
            mApproveQuickSuggestBean.data.strbj = "";
            mApproveQuickSuggestBean.data.strlineid = "";
            if(mSubmit==null){
                mApproveQuickSuggestBean.data.strnodeid = "";
            }else {
                // The try covers a non-null option whose target is null.
                try {
                    mApproveQuickSuggestBean.data.strnodeid = mSubmit.target.id;
                }catch (Exception e){
                    e.printStackTrace();
                    mApproveQuickSuggestBean.data.strnodeid = "";
                }
            }
            return strnextdealers;
        }

        SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity mDetail = mSubmit.target.detail;
        // Picks _select_approve_user when it is non-empty, else defaultuser. If both are empty,
        // the new empty list is returned. A non-empty choice is returned as the detail's own list
        // object.
        List<String> mDefaultuser = mDetail._select_approve_user; // 优先选择人员
        if (mDefaultuser==null||mDefaultuser.isEmpty()) {
            mDefaultuser = mDetail.defaultuser;
        }

        if (mDefaultuser != null && mDefaultuser.size() > 0) {
            strnextdealers = mDefaultuser;
        }

        // tmprule is known non-null here but may be empty. Only the first element of each list is
        // used: tmprule ["2","3"] gives strspgz "2", and an empty list gives "".
        if (mDetail.tmprule == null || mDetail.tmprule.size() == 0) {
            mApproveQuickSuggestBean.data.strspgz = "";
        } else {
            mApproveQuickSuggestBean.data.strspgz = mDetail.tmprule.get(0);
        }

        if (mDetail.tmpidxeditable == null || mDetail.tmpidxeditable.size() == 0) {
            mApproveQuickSuggestBean.data.strbjidx = "";
        } else {
            mApproveQuickSuggestBean.data.strbjidx = mDetail.tmpidxeditable.get(0);
        }

        if (mDetail.tmpidxnew == null || mDetail.tmpidxnew.size() == 0) {
            mApproveQuickSuggestBean.data.strnexidx = "";
        } else {
            mApproveQuickSuggestBean.data.strnexidx = mDetail.tmpidxnew.get(0);
        }

        if (mDetail.tmpeditable == null || mDetail.tmpeditable.size() == 0) {
            mApproveQuickSuggestBean.data.strbj = "";
        } else {
            mApproveQuickSuggestBean.data.strbj = mDetail.tmpeditable.get(0);
        }
        // The line id is the submit option's id and the node id is its target's id.
        mApproveQuickSuggestBean.data.strlineid = mSubmit.id;

        mApproveQuickSuggestBean.data.strnodeid = mSubmit.target.id;
        return strnextdealers;
    }

    /**
     * The stored leader is either a plain name or JSON array text, detected by a "[". "Bob" gives
     * ["Bob"] and ["A"] gives ["A"]. ["A","B"], [""] or an empty value give an empty list, since a
     * parsed array is used only with exactly one non-empty entry.
     */
    private static List<String> getLeaderName(Todo clickTodo) {
        String leaderName = "";
        if (!TextUtils.isEmpty(clickTodo.getLeader())) {
            if (!clickTodo.getLeader().contains("[")) {
                leaderName = clickTodo.getLeader();
            } else {
                List<String> mLeaderList = JsonUtils.readListValue(clickTodo.getLeader(), String.class);
                if (mLeaderList != null && mLeaderList.size() == 1 && !TextUtils.isEmpty(mLeaderList.get(0))) {
                    leaderName = mLeaderList.get(0);
                }
            }
        }
        ArrayList<String> mArrayList = new ArrayList<>();
        if(!TextUtils.isEmpty(leaderName)){
            mArrayList.add(leaderName); // 有就有，没有就没有
        }
        return mArrayList;
    }
}
