/*
 * Presenter for an approval detail screen that loads one item and then runs the approval actions
 * on it. showDetail gets the detail from the web or rebuilds it from the local user database in
 * the same bean shape. It then fills the attachment map, template arguments, button state and
 * pager bean in a chain of maps on an io thread, and hands the view a Base64 JSON of the template
 * arguments on the main thread. Later calls read the fields showDetail filled, so it must succeed
 * first. start must run before attachments are opened.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.databases.userdata.BusinessData;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.download.Utils.OpenAffixUtil;
import cn.com.britevel.oa.http.download.bean.D_RequestData;
import cn.com.britevel.oa.http.download.bean.DownloadThread;
import cn.com.britevel.oa.module.mainpage.bean.CommonListNotifiEventBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.ApproveParamHelper;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.ApproveProcessHelper;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonStateActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.DealingWithPeopleActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.ApproveQuickSuggestBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.DealingWithPeopleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.Detail2ApprovePagerBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.OnLineDetailBean2;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.OnlineDataBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.exception.CRMangoOnlineException;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.OnlineDataHelper2;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.Gson;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The view passed in is also cast to Activity in start and in the download listener, so it must be
 * an Activity as well as the contract view.
 */
public class CommonMangoDetailPresenter implements CommonMangoDetailContract.Presenter {

    private static final String TAG = "CommonMangoDetailPresen";

    /**
     * Set during showDetail's load step, from the web path or the local row. Its isonline value
     * "yes" or "no" decides online or offline handling for every later action.
     */
    private Todo clickTodo;//点击的待办信息

    /**
     * 点击的待办数据类型
     */
    private String dataType;

    /**
     * 待办详情（在线格式）
     */
    private OnLineDetailBean2 mDetailBean;

    /**
     * Keyed by fileid + fileunid + md5 joined, e.g. "12" + "AB" + "ff" gives "12ABff". The same
     * key is used as the download file tag in updateDownLoadState and as the data in
     * insertOnlineAffixData. Values are the stored row when one exists, otherwise the detail's own
     * affix.
     */
    private Map<String, Affix> mAffixMap;

    /**
     * Keyed by the hashCode of a download file tag and set true on a status 2 callback. A later
     * status 1 for that tag may auto-open the file. It is allocated anew, sized to the affix
     * count, only when the detail has attachments.
     */
    private SparseBooleanArray hasDownloadAffix;

    /**
     * Rebuilt in convertApproveOpType on each showDetail and handed to the view in onSuccess.
     */
    private ApproveButtonState mApproveButtonState;

    private ApproveQuickSuggestBean mApproveQuickSuggestBean;

    /**
     * Serialized pieces of the detail, filled by showDetail's first two map steps. Each one is
     * also copied, with line breaks and tabs removed, into out_templet_args.
     */
    protected String OUTER_BASEINFO = "";
    protected String OUTER_APPROVAL = "";
    protected String OUTER_AFFIX = "";
    protected String OUTER_BUSINESSTYPE = "";
    /**
     * Starts as "01" and is overwritten with the detail's businesscode once a detail loads.
     */
    protected String OUTER_BUSINESSCODE = "01";
    protected String OUTER_CURRENTNODE = "";
    protected String OUTER_CURRENTUSERS = "";
    protected String OUTER_FLOWINFO = "";
    /**
     * Holds the keys affix, approval, baseinfo, businessCode, businessType, currentnode,
     * currentusers and flowinfo. The map is reused, so a second showDetail overwrites the same
     * keys.
     */
    protected Map<String, String> out_templet_args = new HashMap<>();

    /**
     * Set true in convertApproveOpType for unread items whose businesstype is not "4005". When
     * true, onSuccess submits a read action with no user step.
     */
    private boolean isAutoReadDoc = false;
    /**
     * Limits auto-opening to a single downloaded attachment; onResume clears it so one more may
     * open after the screen returns.
     */
    private boolean hasAutoOpenDownloadAffix = false;

    /**
     * Assigned in start; null until then.
     */
    private OpenAffixUtil mOpenAffixUtil;

    private CommonMangoDetailContract.View mView;

    public CommonMangoDetailPresenter(CommonMangoDetailContract.View view) {
        mView = view;
    }

    @Override
    public void start() {

        // Throws ClassCastException if the view is not an Activity.
        mOpenAffixUtil = OpenAffixUtil.getInstance((Activity) mView);  //初始化工具类
        // Paired with unRegisterEventBus in onDestroy.
        mOpenAffixUtil.registerEventBus();
    }

    /**
     * curnode is passed through to getDetailData. businesstype only feeds the unread auto-read
     * decision in convertApproveOpType.
     */
    @Override
    public void showDetail(String todoid, boolean isOnline, String unid, String dbname, String servername, String datatype, String curnode, String businesstype) {

        // Stored for the presenter; the chain below uses the datatype parameter directly.
        dataType = datatype;

        // The offline branch queries the database at this call, on the caller's thread. The web
        // branch and all the maps run on an io thread because of subscribeOn below. Each map
        // relies on mDetailBean and clickTodo that the load step set.
        getDetailData(todoid, isOnline, unid, dbname, servername, datatype, curnode)
                .map(new Func1<String, String>() {//整理附件信息
                    @Override
                    public String call(String result) {
                        Utils.L.d("待办信息：" + JsonUtils.writeValueAsString(clickTodo).replaceAll("[\\n\\t\\r]", ""));
                        Utils.L.d("详细内容：" + JsonUtils.writeValueAsString(mDetailBean).replaceAll("[\\n\\t\\r]", ""));

                        List<Affix> mAffix = mDetailBean.data.affix;

                        if (mAffix != null && !mAffix.isEmpty()) {

                            if (mAffixMap == null) {
                                mAffixMap = new HashMap<>();
                            }

                            int mSize = mAffix.size();
                            hasDownloadAffix = new SparseBooleanArray(mSize);

                            for (int i = 0; i < mSize; i++) {
                                Affix affix = mAffix.get(i);
                                // The same concatenated key is written to unionkey below, so a
                                // stored Affix row can be found again on a later load.
                                String key = affix.getFileid() + affix.getFileunid() + affix.getMd5();

                                // True for anything loaded from the web, because
                                // getDetailDataFromWeb sets isonline to "yes". Offline affixes
                                // skip the lookup and go straight into the map.
                                if (getIsThisTodoOnline()) {
                                    // Only online affixes get a unionkey, the same one a stored
                                    // row has.
                                    affix.unionkey = key;
                                    try {
                                        // Looks for a row saved by insertOnlineAffixData or a
                                        // download update with the same unionkey.
                                        Affix mAffix1 = DBManager.newInstance().getUserDB().selector(Affix.class)
                                                .where("unionkey", "=", key)
                                                .findFirst();
                                        // A stored row replaces the fresh affix in the map, and
                                        // its downstatus is copied onto the affix sent to the
                                        // template. continue skips the put of the fresh affix.
                                        if (mAffix1 != null) {
                                            mAffixMap.put(key, mAffix1);
                                            affix.downstatus = mAffix1.downstatus;
                                            continue;
                                        }
                                    } catch (DbException e) {
                                        // A database error only logs; the fresh affix is then put
                                        // in the map as if no row existed.
                                        e.printStackTrace();
                                    }
                                }

                                mAffixMap.put(key, affix);

                            }

                        } else {
                            // Gives OUTER_AFFIX an empty list to serialize instead of null.
                            mAffix = new ArrayList<>();
                        }

                        // Serialized after the loop, so it includes the unionkey and downstatus
                        // values just set.
                        OUTER_AFFIX = JsonUtils.writeValueAsString(mAffix);

                        return result;
                    }
                })
                .map(new Func1<String, String>() {//构建模板所需参数
                    @Override
                    public String call(String result) {

                        OUTER_BASEINFO = JsonUtils.writeValueAsString(mDetailBean.data.baseinfo);
                        OUTER_APPROVAL = mDetailBean.data.approve;
                        OUTER_BUSINESSCODE = mDetailBean.data.businesscode;
                        OUTER_BUSINESSTYPE = mDetailBean.data.businesstype;

                        out_templet_args.put("affix", OUTER_AFFIX.replaceAll("[\\n\\t\\r]", ""));
                        out_templet_args.put("approval", OUTER_APPROVAL.replaceAll("[\\n\\t\\r]", ""));
                        out_templet_args.put("baseinfo", OUTER_BASEINFO.replaceAll("[\\n\\t\\r]", ""));
                        out_templet_args.put("businessCode", OUTER_BUSINESSCODE);
                        out_templet_args.put("businessType", OUTER_BUSINESSTYPE);

                        OUTER_CURRENTNODE = mDetailBean.data.curnode;

                        // curuserinfo and flowinfo are serialized only when present. Otherwise the
                        // earlier value, empty at first, stays in the map.
                        if (mDetailBean.data.curuserinfo != null) {
                            OUTER_CURRENTUSERS = JsonUtils.writeValueAsString(mDetailBean.data.curuserinfo);
                        }
                        if (mDetailBean.data.flowinfo != null) {
                            OUTER_FLOWINFO = JsonUtils.writeValueAsString(mDetailBean.data.flowinfo);
                        }

                        out_templet_args.put("currentnode", OUTER_CURRENTNODE);
                        out_templet_args.put("currentusers", OUTER_CURRENTUSERS.replaceAll("[\\n\\t\\r]", ""));
                        out_templet_args.put("flowinfo", OUTER_FLOWINFO.replaceAll("[\\n\\t\\r]", ""));

                        return result;
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String result) {
                        // Must run after the detail is loaded, since it reads
                        // mDetailBean.data.optype. It also decides isAutoReadDoc, which onSuccess
                        // reads.
                        convertApproveOpType(datatype, businesstype);

                        return result;
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String result) {

                        // Created once and reused, so fields not set below keep their values from
                        // earlier actions.
                        if (mDetail2ApprovePagerBean == null) {
                            mDetail2ApprovePagerBean = new Detail2ApprovePagerBean();
                        }

                        // Stored as the text "true" or "false".
                        mDetail2ApprovePagerBean.isOnline = Boolean.toString(isOnline);

                        if (clickTodo.approvalsn == null) {
                            clickTodo.approvalsn = "";
                        }

                        mDetail2ApprovePagerBean.approvalsn = clickTodo.approvalsn;
                        mDetail2ApprovePagerBean.baoxiaoren = getBaoxiaorenStr();
                        mDetail2ApprovePagerBean.flowrule = clickTodo.getFlowrule().replaceAll("[\\n\\t\\r]", "");
                        mDetail2ApprovePagerBean.isSpecial = false;
                        // getLeaderName always returns a one-element list, so index 0 exists; an
                        // empty string there means no single leader name.
                        mDetail2ApprovePagerBean.leaderName = getLeaderName().get(0);
                        mDetail2ApprovePagerBean.opType = clickTodo.getOptype().replaceAll("[\\n\\t\\r]", "");

                        mDetail2ApprovePagerBean.dbname = clickTodo.getDbname();
                        mDetail2ApprovePagerBean.servername = clickTodo.getServername();
                        mDetail2ApprovePagerBean.unid = clickTodo.getBusinessunid();

                        mDetail2ApprovePagerBean.todounid = clickTodo.getTodounid();

                        return result;
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String result) {

                        // Normalizes a null or empty leader to "" so later leader parsing sees a
                        // string.
                        if (TextUtils.isEmpty(clickTodo.getLeader())) {
                            clickTodo.setLeader("");
                        }

                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>() {

                    @Override
                    public void onSuccess(String value) {
                        Utils.L.d(TAG, value);
                        try {
                            // Template args go to JSON, then UTF-8 bytes, then single-line Base64
                            // before the view gets them. A failure here, or in the next two view
                            // calls, lands in the catch below.
                            mView.showDetail(Base64.encodeToString(JsonUtils.writeValueAsString(out_templet_args).getBytes("utf-8"), Base64.NO_WRAP).replaceAll("[\\n\\t\\r]", ""));
                            mView.showApproveLayout(mApproveButtonState);
                            // The success state is set only after the detail and the button layout
                            // are shown.
                            mView.changeState(CommonStateActivity.STATE_SUCCEED);

                            // Runs after the page is shown, so an automatic read is submitted only
                            // for a detail that displayed.
                            autoReadeDoc();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while showing the detail is reported as a network error
                            // state.
                            mView.changeState(CommonStateActivity.STATE_NETERROR);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Only a CRMangoOnlineException carrying this exact error_code shows the
                        // page error state. Every other failure, including database or parse
                        // errors from the load step, shows the network error state.
                        if (error instanceof CRMangoOnlineException && TextUtils.equals("E0004009", ((CRMangoOnlineException) error).error_code)) {
                            mView.changeState(CommonStateActivity.STATE_PAGEERROR);
                        } else {
                            mView.changeState(CommonStateActivity.STATE_NETERROR);
                        }
                    }

                });
    }

    private void autoReadeDoc() {
        //自动阅读
        if (isAutoReadDoc) {
            // auto=true skips the loading dialog and keeps the screen open after success.
            readDoc(true);
        }
    }

    /**
     * Matches id against each enum constant's ordinal, not its mutable index field. For example,
     * id 3 maps to TYPE_REJECT ("bohui") and goes to the reject pager. An id with no constant
     * leaves approveType empty and shows a toast.
     */
    @Override
    public void judgeClickOpType(int id) {

        String approveType = "";

        EnumSet<ApproveButtonState.ApproveDetailType> mTypeEnumSet = EnumSet.allOf(ApproveButtonState.ApproveDetailType.class);

        for (ApproveButtonState.ApproveDetailType type : mTypeEnumSet) {
            if (id == type.ordinal()) {
                approveType = type.approveName;
                break;
            }
        }

        // Written even when nothing matched, so opType becomes "". That value also feeds
        // getIsApproveOnline's check for communication feedback.
        mDetail2ApprovePagerBean.opType = approveType;

        if (TextUtils.equals(approveType, ApproveButtonState.ApproveDetailType.TYPE_SUBMIT.approveName)) {//提交

            // false applies the normal submit rules; only a true value forces the quick dialog.
            judgeSubmitAndJump(false);
        } else if (TextUtils.equals(approveType, ApproveButtonState.ApproveDetailType.TYPE_REJECT.approveName)) {//驳回
            jump2RejectApprovePager();
        } else if (TextUtils.equals(approveType, ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_START.approveName)) {//沟通
            jump2CommunicationApprovePager();
        } else if (TextUtils.equals(approveType, ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_SUBMIT.approveName)) {//沟通反馈
            // Communication feedback always goes to the quick dialog, with isApproveFinish true
            // and "反馈" as the submit type text.
            jump2ApproveQuickSuggestDialog(true, "反馈");
        } else if (TextUtils.equals(approveType, ApproveButtonState.ApproveDetailType.TYPE_TRANFER_TODO.approveName)) {//转办
            // Transfer shows only a toast; no request is made.
            Toast.makeText(mView.getContext(), "点击转办", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mView.getContext(), "没有对应操作类型", Toast.LENGTH_SHORT).show();
        }

    }

    //沟通
    private void jump2CommunicationApprovePager() {

        // The dialog is dismissed on both success and error below.
        mView.showLoadingDialog("正在获取沟通人员列表，请稍候...");
        ApproveProcessHelper.getCommunicationPersonList(mView.getContext(), clickTodo)
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String value) {
                        mView.dialogDismiss();

                        try {
                            // The response is Base64 of UTF-8 text and is decoded back to text. If
                            // the charset is unsupported, communicationList keeps its earlier
                            // value and the jump still happens.
                            mDetail2ApprovePagerBean.communicationList = new String(Base64.decode(value.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The communication flow uses the view method named
                        // jump2RejectCommunicationPager, passing the whole pager bean as JSON.
                        mView.jump2RejectCommunicationPager(JsonUtils.writeValueAsString(mDetail2ApprovePagerBean));
                    }

                    @Override
                    public void onError(Throwable error) {
                        mView.dialogDismiss();
                        // On error the dialog closes and no page opens.
                        error.printStackTrace();
                    }
                });

    }

    //驳回
    private void jump2RejectApprovePager() {

        // leaderCount is the size of the leader JSON list, e.g. "[\"A\",\"B\"]" gives "2". It is
        // "0" when the parse yields null.
        List<String> mLeaderList = JsonUtils.readListValue(clickTodo.getLeader(), String.class);
        mDetail2ApprovePagerBean.leaderCount = (mLeaderList == null ? "0" : ("" + mLeaderList.size()));
        mView.jump2RejectApprovePager(JsonUtils.writeValueAsString(mDetail2ApprovePagerBean));
    }

    private void judgeSubmitAndJump(boolean isCommunicationSubmit) {

        // Only the first flowrule is read; with no flowrule, tapping submit does nothing.
        List<SyncDataBean2.PermissionEntity.FlowruleEntity> mFlowrule = mDetailBean.data.flowrule;

        if (mFlowrule != null && !mFlowrule.isEmpty()) {
            SyncDataBean2.PermissionEntity.FlowruleEntity mFlowruleEntity = mFlowrule.get(0);

            List<SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity> mSubmitEntityList = mFlowruleEntity.submit;

            // sendJson is false, meaning the quick dialog, in four cases. These are a
            // communication submit, no submit entries, one entry with a null target, or one entry
            // whose target selecttype is "0", " " or "". The null-target test must come before the
            // selecttype test, which dereferences target. For example, one entry with selecttype
            // "1", or two entries, opens the normal submit pager.
            boolean sendJson;

            //normal

            if ((isCommunicationSubmit) || (mSubmitEntityList == null || mSubmitEntityList.size() == 0) ||
                    ((mSubmitEntityList.size() == 1 && mSubmitEntityList.get(0).target == null)) ||
                    (mSubmitEntityList.size() == 1 && (mSubmitEntityList.get(0).target.selecttype.equals("0") || mSubmitEntityList.get(0).target.selecttype.equals(" ") || mSubmitEntityList.get(0).target.selecttype.equals("")))) {
                sendJson = false;
            } else {
                sendJson = true;
            }

            if (sendJson) {
                jump2NormalApproveSubmitPager();
            } else {
                //special

                boolean isApproveFinish = false;
                // The flow is treated as finished when the first entry's target has the name
                // "流程结束" or the id "9999". That sets isApproveFinish for the dialog.
                if (mSubmitEntityList != null && mSubmitEntityList.size() > 0) {
                    SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mSubmitEntity = mSubmitEntityList.get(0);

                    if (mSubmitEntity != null) {
                        SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity mTarget = mSubmitEntity.target;

                        if (mTarget != null && ((mTarget.name != null && TextUtils.equals("流程结束", mTarget.name)) || (mTarget.id != null && TextUtils.equals("9999", mTarget.id)))) {//审批结束
                            isApproveFinish = true;
                        }
                    }
                }

                jump2ApproveQuickSuggestDialog(isApproveFinish, judgeIsSecretarySubmit());

            }
        }

    }

    /**
     * Picks the process_submit string when no single leader name was found, otherwise
     * secretary_submit.
     */
    private String judgeIsSecretarySubmit() {
        return TextUtils.isEmpty(mDetail2ApprovePagerBean.leaderName) ?
                mView.getContext().getResources().getString(R.string.process_submit) :
                mView.getContext().getResources().getString(R.string.secretary_submit);
    }

    //常规提交待办
    private void jump2NormalApproveSubmitPager() {

        mView.startNormalApprove(JsonUtils.writeValueAsString(mDetail2ApprovePagerBean));

    }

    //弹出提示审批信息对话框
    private void jump2ApproveQuickSuggestDialog(boolean isApproveFinish, String quickSubmitType) {

        // Only an item whose isonline is exactly "no" is checked for validity before the dialog.
        // An invalid one shows a toast and closes the screen. An item marked "yes", or with a null
        // isonline, skips the check.
        if (TextUtils.equals(clickTodo.isonline, "no") && !ApproveProcessHelper.verify_todo_effective(clickTodo.getTodounid())) {

            Utils.L.d("当前待办已经失效");
            Toast.makeText(mView.getContext(), "当前待办已经失效", Toast.LENGTH_SHORT).show();
            mView.finish();

        } else {
            mView.showApproveQuickSuggestDialog(isApproveFinish, quickSubmitType);
        }

    }

    /**
     * Chooses the source from the caller's isOnline flag. Both branches emit "", and the actual
     * data passes through the fields.
     */
    private Single<String> getDetailData(String todoid, boolean isOnline, String unid, String dbname, String servername, String datatype, String curnode) {
        return isOnline ? getDetailDataFromWeb(todoid, unid, dbname, servername, datatype, curnode) :
                getDetailDataFromDB(unid);
    }

    private Single<String> getDetailDataFromWeb(String todoid, String unid, String dbname, String servername, String datatype, String curnode) {

        // Built from unid, dbname, servername and C.USER_NAME. The same datatype value is passed
        // as both of getData's type arguments.
        OnlineDataBean mBean = new OnlineDataBean(unid, dbname, servername, C.USER_NAME);
        return OnlineDataHelper2.getInstance(mView.getContext())
                .getData(mBean, datatype, datatype)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String result) {
                        // The parsed detail goes into mDetailBean, and the stream value becomes ""
                        // from here on.
                        mDetailBean = JsonUtils.readValue(result, OnLineDetailBean2.class);
                        return "";
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String result) {

                        if (TextUtils.equals(datatype, "todo"))
                            try {
                                clickTodo = DBManager.newInstance().getUserDB().selector(Todo.class).where("businessunid", "=", unid).findFirst();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        if (clickTodo == null) {
                            clickTodo = new Todo();
                        }

                        try {
                            // flowrule and optype are stored as JSON strings. showDetail later
                            // reads them back through getFlowrule and getOptype for the pager
                            // bean.
                            clickTodo.setFlowrule(JsonUtils.getObjectMapper().writeValueAsString(mDetailBean.data.flowrule));
                            clickTodo.setOptype(JsonUtils.getObjectMapper().writeValueAsString(mDetailBean.data.optype));
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }

                        // Marks the item online, so getIsThisTodoOnline is true for attachments
                        // and submits.
                        clickTodo.isonline = "yes";//是否在线
                        clickTodo.setBusinesscode(mDetailBean.data.businesscode);//业务编码
                        clickTodo.setBusinesstype(mDetailBean.data.businesstype);//业务类型
                        clickTodo.setDbname(mDetailBean.data.dbname);//数据库名
                        clickTodo.setServername(mDetailBean.data.servername);//服务器名
                        clickTodo.setTodounid(todoid);//待办唯一id
                        clickTodo.setBusinessunid(mDetailBean.data.unid);//业务id

                        return result;
                    }
                });
    }

    /**
     * For a relevance document the new state keeps currentApproveType -1 and every flag false.
     * Otherwise each optype id whose text equals one of the enum names, ignoring case, sets a
     * flag. It also sets that constant's index to the id's position. For example, optypes [submit,
     * bohui] set approve_submit with index 0 and approve_reject with index 1. Enum constants are
     * single shared instances, so the index change is seen process-wide.
     */
    private void convertApproveOpType(String dataType, String businesstype) {
        boolean isRelevanceDocument = mView.isRelevanceDocument();

        mApproveButtonState = new ApproveButtonState();

        if (!isRelevanceDocument) {

            mApproveButtonState.currentApproveType = ApproveButtonState.ApproveType.APPROVE_TYPE_TODO.ordinal();

            List<SyncDataBean2.PermissionEntity.OptypeEntity> mOptypeEntities = mDetailBean.data.optype;

            if (MangoC.isPrtEnvironment || !(mOptypeEntities == null || mOptypeEntities.isEmpty())) {
                if (TextUtils.equals(dataType, "todo") && mOptypeEntities != null) {
                    int i = 0;
                    for (SyncDataBean2.PermissionEntity.OptypeEntity optype : mOptypeEntities) {
                        if (optype.id.equalsIgnoreCase(ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_SUBMIT.approveName)) {
                            mApproveButtonState.approve_communication_submit = true;
                            ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_SUBMIT.index = i;
                        } else if (optype.id.equalsIgnoreCase(ApproveButtonState.ApproveDetailType.TYPE_SUBMIT.approveName)) {
                            mApproveButtonState.approve_submit = true;
                            ApproveButtonState.ApproveDetailType.TYPE_SUBMIT.index = i;
                        } else if (optype.id.equalsIgnoreCase(ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_START.approveName)) {
                            mApproveButtonState.approve_communication = true;
                            ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_START.index = i;
                        } else if (optype.id.equalsIgnoreCase(ApproveButtonState.ApproveDetailType.TYPE_REJECT.approveName)) {
                            mApproveButtonState.approve_reject = true;
                            ApproveButtonState.ApproveDetailType.TYPE_REJECT.index = i;
                        } else if (optype.id.equalsIgnoreCase(ApproveButtonState.ApproveDetailType.TYPE_TRANFER_TODO.approveName)) {
                            mApproveButtonState.approve_transfer_todo = true;
                            ApproveButtonState.ApproveDetailType.TYPE_TRANFER_TODO.index = i;
                        }

                        // i counts every entry, including ids that match no type, so index is the
                        // raw position in the server list.
                        i++;
                    }

                } else if (TextUtils.equals(dataType, "unread")) {

                    // Outside isPrtEnvironment, only the first optype is checked and must equal
                    // "readoc". In isPrtEnvironment, the businesstype rule applies with no optype
                    // check.
                    if (!MangoC.isPrtEnvironment) {
                        SyncDataBean2.PermissionEntity.OptypeEntity mOptypeEntity = mOptypeEntities.get(0);
                        if (mOptypeEntity.id.equalsIgnoreCase(ApproveButtonState.ApproveDetailType.TYPE_UNREADE.approveName)) {
                            isAutoReadDoc = TextUtils.equals(businesstype, "4005") ? false : true;
                            if (!isAutoReadDoc) {
                                mApproveButtonState.currentApproveType = ApproveButtonState.ApproveType.APPROVE_TYPE_UNREAD.ordinal();
                            }

                        }
                    } else {
                        isAutoReadDoc = TextUtils.equals(businesstype, "4005") ? false : true;
                        if (!isAutoReadDoc) {
                            mApproveButtonState.currentApproveType = ApproveButtonState.ApproveType.APPROVE_TYPE_UNREAD.ordinal();
                        }
                    }

                }
            } else {
                // -1 marks no approve type when the item has no optypes outside isPrtEnvironment.
                mApproveButtonState.currentApproveType = -1;
            }
        }
    }

    /**
     * A DbException is only logged, and the Single still emits "". The maps then run on whatever
     * state the fields hold.
     */
    private Single<String> getDetailDataFromDB(String unid) {
        DbManager mUserDB = DBManager.newInstance().getUserDB();
        try {
            Todo mLocalTodo = mUserDB.selector(Todo.class).where("businessunid", "=", unid).findFirst();
            changeLocal2OnlineDetailBean(mLocalTodo);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return Single.just("");
    }

    //将离线待办转为在线详情格式
    private void changeLocal2OnlineDetailBean(Todo localTodo) throws DbException {
        // The local row becomes clickTodo as stored, so its isonline value decides online or
        // offline handling later.
        clickTodo = localTodo;

        // The empty skeleton is built only once. Later calls overwrite its fields but keep any
        // list the database does not replace.
        if (mDetailBean == null) {

            mDetailBean = new OnLineDetailBean2();
            mDetailBean.data = new OnLineDetailBean2.DataEntity();
            mDetailBean.data.affix = new ArrayList<>();
            mDetailBean.data.baseinfo = new ArrayList<>();
            mDetailBean.data.flowrule = new ArrayList<>();
            mDetailBean.data.optype = new ArrayList<>();
            mDetailBean.data.strbj = new ArrayList<>();

        }

        mDetailBean.data.businesstype = localTodo.businesstype;
        mDetailBean.data.businesscode = localTodo.businesscode;
        mDetailBean.data.dbname = localTodo.dbname;
        mDetailBean.data.servername = localTodo.servername;
        mDetailBean.data.strbj = JsonUtils.readListValue(localTodo.strbj, SyncDataBean2.PermissionEntity.StrbjEntity.class);
        mDetailBean.data.optype = JsonUtils.readListValue(localTodo.optype, SyncDataBean2.PermissionEntity.OptypeEntity.class);
        mDetailBean.data.flowrule = JsonUtils.readListValue(localTodo.flowrule, SyncDataBean2.PermissionEntity.FlowruleEntity.class);

        List<String> mCuruserList = new ArrayList<>();
        // The row holds a single curuser, wrapped in a one-element list to match the online
        // format.
        mCuruserList.add(localTodo.curuser);
        mDetailBean.data.curuser = mCuruserList;
        mDetailBean.data.curnode = localTodo.curnode;

        //baseinfo
        DbManager mUserDB = DBManager.newInstance().getUserDB();
        // The business row, matched by the same businessunid, supplies approve and baseinfo and
        // overrides businesstype. Its arg1 holds flowinfo JSON and arg2 holds curuserinfo JSON.
        BusinessData mBusinessData = mUserDB.selector(BusinessData.class).where("businessunid", "=", localTodo.businessunid).findFirst();

        if (mBusinessData != null) {
            mDetailBean.data.approve = mBusinessData.approve;
            mDetailBean.data.baseinfo = JsonUtils.readListValue(mBusinessData.baseinfo, SyncDataBean2.MaininfoEntity.BaseinfoEntity.class);
            mDetailBean.data.businesstype = mBusinessData.businesstype;
            mDetailBean.data.subform = mBusinessData.subform;
            mDetailBean.data.type = mBusinessData.type;

            mDetailBean.data.flowinfo = JsonUtils.readListValue(mBusinessData.getArg1(), SyncDataBean2.MaininfoEntity.FlowInfoEntity.class);
            mDetailBean.data.curuserinfo = JsonUtils.readListValue(mBusinessData.getArg2(), SyncDataBean2.MaininfoEntity.CuruserinfoEntity.class);
        }

        // orderBy with false sorts by the order column ascending. The list replaces the affixes
        // only when non-empty.
        List<Affix> mAffixList = mUserDB.selector(Affix.class).where("businessunid", "=", localTodo.businessunid).orderBy("order", false).findAll();//按顺序升序

        if (mAffixList != null && !mAffixList.isEmpty()) {
            mDetailBean.data.affix = mAffixList;
        }

    }

    /**
     * The subscriber is built with auto=false, so success closes the screen.
     */
    @Override
    public void dealOnlineQuickApprove_todo(String suggestText, String approveQuickSuggestJson) {
        mView.showLoadingDialog("正在提交，请稍候...");

        ApproveProcessHelper.onlineSubmit(mView.getContext(), approveQuickSuggestJson)
                .subscribe(getOnlineApproveSubscriber_todo(false));
    }

    @Override
    public void readDoc() {
        readDoc(false);
    }

    /**
     * A manual read shows a loading dialog. The automatic read from onSuccess runs silently and
     * leaves the screen open.
     */
    private void readDoc(boolean auto) {
        if (!auto) {
            mView.showLoadingDialog("正在提交，请稍候...");
        }

        String mApproveQuickSuggestJsonString_unread = getApproveQuickSuggestJsonString_unread();

        Utils.L.d(TAG, "待阅提交：" + mApproveQuickSuggestJsonString_unread);

        ApproveProcessHelper.onlineSubmit(mView.getContext(), mApproveQuickSuggestJsonString_unread)
                .subscribe(getOnlineApproveSubscriber_todo(auto));
    }

    /**
     * On completion it posts an approved event with the item's businessunid, then dismisses the
     * dialog. A manual submit shows a toast and finishes the screen; an automatic one only shows a
     * toast. On error it dismisses the dialog and shows the exception message.
     */
    private Subscriber<String> getOnlineApproveSubscriber_todo(boolean auto) {
        return new Subscriber<String>() {
            @Override
            public void onCompleted() {
                EventBus.getDefault().post(new CommonListNotifiEventBean(CommonListNotifiEventBean.notifi_type_approved, clickTodo.businessunid));
                mView.dialogDismiss();

                if (!auto) {
                    Toast.makeText(mView.getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    mView.finish();
                } else {
                    Toast.makeText(mView.getContext(), "自动已阅成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.dialogDismiss();

                mView.showErrorDialog(e.getMessage(), false);
            }

            @Override
            public void onNext(String result) {
                Utils.L.d("提交结果：" + result);
            }
        };
    }

    private String getApproveQuickSuggestJsonString_unread() {

        // Online is true only when isonline is "yes". The action is "readoc", with no email check,
        // an empty suggestion and no submit entity.
        return ApproveParamHelper.getApproveQuickSuggestJsonString(
                TextUtils.equals(clickTodo.isonline, "yes"),
                "readoc", false, "", clickTodo, null, null);
    }

    @Override
    public void dealOfflineQuickApprove_todo(String suggestText, String approveQuickSuggestJson) {
        // Only a true result from updateTodoStatus shows the toast, posts the approved event and
        // closes the screen. A false result leaves the screen unchanged with no message.
        if (ApproveProcessHelper.updateTodoStatus(mView.getContext(), clickTodo.getTodounid(), suggestText, approveQuickSuggestJson, true)) {
            Toast.makeText(mView.getContext(), "离线提交成功", Toast.LENGTH_SHORT).show();
            Utils.L.d(approveQuickSuggestJson);
            EventBus.getDefault().post(new CommonListNotifiEventBean(CommonListNotifiEventBean.notifi_type_approved, clickTodo.businessunid));
            mView.finish();
        }
    }

    @Override
    public String getApproveQuickSuggestJsonString_todo(boolean isCheckEmail, String suggestText) {

        // Requires at least one optype; the first optype's id is the action sent.
        SyncDataBean2.PermissionEntity.OptypeEntity mOptypeEntity = mDetailBean.data.optype.get(0);
        SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mSubmitEntity = null;

        List<SyncDataBean2.PermissionEntity.FlowruleEntity> mFlowrule = mDetailBean.data.flowrule;
        if (mFlowrule != null && !mFlowrule.isEmpty()) {

            List<SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity> mSubmit = mFlowrule.get(0).submit;
            if (mSubmit != null && !mSubmit.isEmpty()) {
                mSubmitEntity = mSubmit.get(0);

                if (mSubmitEntity.target != null && mSubmitEntity.target.detail != null) {
                    // Copies the target's defaultuser into _select_approve_user on the first
                    // submit entry before it is passed along.
                    mSubmitEntity.target.detail._select_approve_user = mSubmitEntity.target.detail.defaultuser;
                }
            }
        }

        return ApproveParamHelper.getApproveQuickSuggestJsonString(getIsApproveOnline(), mOptypeEntity.id, isCheckEmail, suggestText, clickTodo, mSubmitEntity, null);
    }

    /**
     * A leader without "[" is returned as is. A JSON list with exactly one non-empty name gives
     * that name, e.g. "[\"A\"]" gives "A". Two or more names, or a failed parse, give "".
     */
    private List<String> getLeaderName() {

        String leaderName = "";
        if (!TextUtils.isEmpty(clickTodo.getLeader())) {
            //leader可能是单个名称，也可能是JSON数组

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
        mArrayList.add(leaderName);

        return mArrayList;
    }

    //从基本信息中取出实际报销人
    private String getBaoxiaorenStr() {

        String baoxiaoren = "";
        // baseinfo is serialized back to JSON so org.json can scan its entries.
        String baseinfo = JsonUtils.writeValueAsString(mDetailBean.data.baseinfo);
        if (!TextUtils.isEmpty(baseinfo)) {
            try {
                int len;
                JSONArray jsonArray = new JSONArray(baseinfo);
                len = jsonArray.length();

                for (int i = 0; i < len; ++i) {
                    // Takes the first entry whose cname is "实际报销人" and strips "CN=" and
                    // "/O=example" from its value. For example, "CN=abc/O=example" gives "abc". A
                    // missing key throws, and the result stays "".
                    if ("实际报销人".equals(jsonArray.getJSONObject(i).getString("cname"))) {
                        baoxiaoren = jsonArray.getJSONObject(i).getString("value").replace("CN=", "").replace("/O=example", "");
                        break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return baoxiaoren;
    }

    @Override
    public String getCurrentOpType() {
        // Reads opType from the pager bean showDetail created, so this needs a loaded detail.
        return mDetail2ApprovePagerBean.opType;
    }

    /**
     * Created in showDetail's fourth map step and mutated by each action before being sent as
     * JSON.
     */
    private Detail2ApprovePagerBean mDetail2ApprovePagerBean;

    @Override
    public void dealQuickApprove_todo(boolean isCheckEmail, String suggestText) {

        // Both paths build the same JSON. Only the online flag decides between a network submit
        // and a local status update.
        if (getIsApproveOnline()) {
            dealOnlineQuickApprove_todo(suggestText, getApproveQuickSuggestJsonString_todo(isCheckEmail, suggestText));
        } else {
            dealOfflineQuickApprove_todo(suggestText, getApproveQuickSuggestJsonString_todo(isCheckEmail, suggestText));
        }
    }

    private boolean getIsApproveOnline() {
        // Communication feedback counts as online even for an offline item.
        return getIsThisTodoOnline()
                || TextUtils.equals(getCurrentOpType(), ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_SUBMIT.approveName);//沟通反馈（即使是离线也按在线处理）
    }

    private boolean getIsThisTodoOnline() {
        return TextUtils.equals(clickTodo.isonline, "yes");
    }
    //附件

    @Override
    public void openAffix(Activity activity, String data) {

        // true means insertOnlineAffixData already showed an error, so nothing opens. false,
        // including every offline case, hands the key to the open-or-download utility.
        if (!insertOnlineAffixData(activity, data)) {//返回false时进行下载操作
            mOpenAffixUtil.openAffixInfo(data, getOnDownloadingListener());
        }
    }

    //查看处理人信息
    @Override
    public void checkUserInfo(Activity activity, String data) {
        // The data's content matters only by its count. Two or more comma parts, e.g. "u1,u2",
        // open the list of all current users and their gtr entries. A single part opens that
        // user's card.
        String[] array = data.split(",");
        List<String> list = Arrays.asList(array);
        if (list != null && list.size() > 1) {

            List<DealingWithPeopleBean> dealingWithPeopleList = new ArrayList<>();

            // Requires curuserinfo to be non-null. Each user is followed by their gtr entries in
            // the list passed as Gson JSON.
            for (int i = 0; i < mDetailBean.data.curuserinfo.size(); i++) {

                SyncDataBean2.MaininfoEntity.CuruserinfoEntity curuserinfo = mDetailBean.data.curuserinfo.get(i);

                DealingWithPeopleBean dealingWithPeopleBean = new DealingWithPeopleBean();
                dealingWithPeopleBean.setUserid(curuserinfo.ldapid);
                dealingWithPeopleBean.setUsername(curuserinfo.ucname);
                dealingWithPeopleBean.setDepartment("");
                dealingWithPeopleBean.setJid("");

                dealingWithPeopleList.add(dealingWithPeopleBean);

                if (curuserinfo.gtr != null && curuserinfo.gtr.size() > 0) {

                    for (int j = 0; j < curuserinfo.gtr.size(); j++) {

                        DealingWithPeopleBean dealingWithPeopleBean2 = new DealingWithPeopleBean();
                        dealingWithPeopleBean2.setUserid(curuserinfo.gtr.get(j).ldapid);
                        dealingWithPeopleBean2.setUsername(curuserinfo.gtr.get(j).ucname);
                        dealingWithPeopleBean2.setDepartment("");
                        dealingWithPeopleBean2.setJid("");
                        dealingWithPeopleList.add(dealingWithPeopleBean2);

                    }

                }
            }

            Intent intent = new Intent(activity, DealingWithPeopleActivity.class);
            intent.putExtra("dealingWithPeopleList", new Gson().toJson(dealingWithPeopleList));
            activity.startActivity(intent);
        } else {
            if (RooyeeUI.getInstance().getConnection().isConnected()) {
                // A single id such as "u1" becomes "u1@" plus the connection's service name.
                String jid = data + "@" + RooyeeUI.getInstance().getConnection().getServiceName();
                Intent intent = RooyeeIntentBuilder.buildVcard(activity, jid, false);
                activity.startActivity(intent);
            } else {
                Utils.ToastUtils.show(activity, activity.getResources().getString(R.string.noPeople));
            }
        }
    }

    /**
     * Each call maps the request status to a progress value and reports it to the view with the
     * file tag. Statuses 1, 2, 4 and 5 also write the state to the stored affix. For example,
     * status 3 with 50 of 200 loaded reports 25.
     */
    private DownloadThread.OnDownloadListener getOnDownloadingListener() {

        return new DownloadThread.OnDownloadListener() {

            // Kept per listener instance between callbacks; -1 until the first status sets it.
            int currentProgress = -1;

            @Override
            public void onDownloadCallBack(D_RequestData requestData) {


                final String key = requestData.getFileTag();

                switch (requestData.getStatus()) {

                    case 1:

                        // The state is written before loadSize is forced to the total, so the
                        // write uses the reported sizes.
                        if (requestData.getLoadSize() >= requestData.getTotalSize()) {
                            updateDownLoadState(requestData);
                        }

                        //已下载大小直接修正为总大小
                        requestData.setLoadSize(requestData.getTotalSize());

                        // Auto-opens only a tag marked by an earlier status 2, and only if nothing
                        // auto-opened since the last onResume. Opening is posted to the view
                        // Activity's UI thread.
                        if (!hasAutoOpenDownloadAffix && !TextUtils.isEmpty(key) && hasDownloadAffix.get(key.hashCode(), false)) {
                            hasAutoOpenDownloadAffix = true;//最多只自动打开一个附件
                            final DownloadThread.OnDownloadListener listener = this;
                            ((Activity) mView).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mOpenAffixUtil.openAffixInfo(key, listener);
                                }
                            });
                        }

                        // 继续计算进度
                    case 3:

                        if (requestData.getTotalSize() > 0L) {

                            // With total 200 and loaded 200 after the status 1 adjustment, this
                            // gives 100. A zero or negative total gives 0.
                            currentProgress = (int) (requestData.getLoadSize() * 100.0 / requestData.getTotalSize() * 1.0);

                        } else {
                            currentProgress = 0;
                        }

                        break;
                    case 2:

                        currentProgress = 0;
                        updateDownLoadState(requestData);

                        // Marks this tag so a later status 1 for it may trigger the auto-open
                        // above.
                        hasDownloadAffix.put(key.hashCode(), true);

                        break;
                    case 4:
                    case 5:
                        // Statuses 4 and 5 report -1 as the progress and still persist the state.
                        currentProgress = -1;

                        updateDownLoadState(requestData);

                        break;
                    default:
                        currentProgress = 0;
                        break;

                }

                //刷新加载进度

                if (mView != null) {
                    Map<String, String> progressMap = new HashMap<String, String>();
                    progressMap.put("attachmentID", key);
                    progressMap.put("progress", "" + currentProgress);

                    // Sends a JSON map {attachmentID, progress} with line breaks removed under the
                    // event name "crh_oa_refresh_download_progress". progress is a string such as
                    // "25".
                    mView.openAffixProgressCallback("crh_oa_refresh_download_progress", JsonUtils.writeValueAsString(progressMap).replaceAll("[\\n\\t\\r]", ""));
                }

            }
        };
    }

    private void updateDownLoadState(D_RequestData requestData) {

        // The file tag is the same concatenated key used for mAffixMap. A tag with no entry is
        // ignored.
        Affix mAffix = mAffixMap.get(requestData.getFileTag());

        if (mAffix != null) {
            mAffix.setDownstatus("" + requestData.getStatus());
            mAffix.setSize("" + requestData.getTotalSize());
            mAffix.setFilepath(requestData.getFilePath());

            // Only status 1 stamps the current time on the affix.
            if (requestData.getStatus() == 1) {
                mAffix.setTimestamp(Utils.TimeUtils.dateToString(new Date(System.currentTimeMillis())));
            }

            try {
                DBManager.newInstance().getUserDB().update(mAffix);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when it has shown an error toast for missing data, an empty map or an
     * unknown key. Otherwise it returns false so the caller opens or downloads. For online items
     * the affix is saved once per fileunid; a save error is only logged.
     */
    private boolean insertOnlineAffixData(Activity activity, String data) {

        if (getIsApproveOnline()) {//为在线

            if (TextUtils.isEmpty(data)) {
                Utils.ToastUtils.show(activity, "打开附件错误，缺乏关键数据！");
                return true;
            }

            if (mAffixMap == null || mAffixMap.isEmpty()) {
                Utils.ToastUtils.show(activity, "打开附件错误，单据没有保存附件信息！");
                return true;
            }

            Affix mAffix = mAffixMap.get(data);

            if (mAffix == null) {
                Utils.ToastUtils.show(activity, "打开附件错误，没有找到该附件信息！");
                return true;
            }

            try {

                DbManager mUserDB = DBManager.newInstance().getUserDB();

                Affix tmpAaffix = mUserDB.selector(Affix.class).where("fileunid", "=", mAffix.fileunid).findFirst();

                if (tmpAaffix == null)
                    mUserDB.save(mAffix);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        return false;
    }


    public static class ApproveButtonState {

        public enum ApproveType {

            APPROVE_TYPE_TODO,
            APPROVE_TYPE_UNREAD;
        }

        /**
         * approveName is the text matched against server optype ids. index starts equal to the
         * ordinal, but convertApproveOpType replaces it with the id's position in the optype list.
         */
        public enum ApproveDetailType {

            TYPE_COMMUNICATION_SUBMIT(0, "goutongsubmit", "沟通反馈"),
            TYPE_SUBMIT(1, "submit", "提交"),
            TYPE_COMMUNICATION_START(2, "goutongstart", "沟通"),
            TYPE_REJECT(3, "bohui", "驳回"),
            TYPE_TRANFER_TODO(4, "transfertodo", "转办"),
            TYPE_UNREADE(5, "readoc", "已阅");

            ApproveDetailType(int index, String approveName, String approveText) {
                this.index = index;
                this.approveName = approveName;
                this.approveText = approveText;
            }

            public int index;
            public String approveName;
            public String approveText;

        }

        /**
         * -1 means no type; otherwise it holds the ordinal of an ApproveType constant.
         */
        public int currentApproveType = -1;

        public boolean approve_communication_submit;//沟通反馈
        public boolean approve_submit;//提交
        public boolean approve_communication;//沟通
        public boolean approve_reject;//驳回
        public boolean approve_transfer_todo;//转办

        public boolean more_operate;//更多操作
    }

    /**
     * The null check covers the case where start never ran.
     */
    @Override
    public void onDestroy() {

        //注销
        if (mOpenAffixUtil != null)
            mOpenAffixUtil.unRegisterEventBus();
    }

    /**
     * Allows one more automatic attachment open each time the screen resumes.
     */
    @Override
    public void onResume() {
        hasAutoOpenDownloadAffix = false;
    }
}
