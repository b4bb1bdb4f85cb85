/*
 * Lets the user pick people to consult on an approval item, write a comment and submit it online.
 * onCreate parses the JSON passed under PARAM_APPROVE_PARAMS into mDetail2ApprovePagerBean and an
 * optional list of suggested contacts, then wires up the form. Tapping the transactor row opens
 * TransactorDialog; the chosen people come back as an EventApproveProcess event, which replaces
 * transactorPersonList and the row text. The header submit button checks the row and the comment,
 * builds the request from the bean, the mail switch and the selection, and on completion posts a
 * list-refresh event and finishes with APPROVE_FINISH_CODE.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.module.mainpage.bean.CommonListNotifiEventBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.CommunicationPersonBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.Detail2ApprovePagerBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventApproveProcess;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

/**
 * 功能：审核页面“沟通”对应的页面
 */
public class CommunicationActivity extends BaseActivity implements View.OnClickListener, HeaderBar.HeaderOtherListener {
    /**
     * Intent extra key. Its value is a JSON string parsed into Detail2ApprovePagerBean.
     */
    public static final String PARAM_APPROVE_PARAMS = "param_approve_params";
    private static final String TAG = "CommunicationActivity";
    private EditText et_input;
    private CheckSwitchButton csb_mail;
    private LinearLayout ll_approve, ll_communiation, ll_reject;
    private List<Person> transactorPersonList = new ArrayList<>();// 选择返回的用户列表
    private List<String> transactorStrList = new ArrayList<>();// 审批到的默认人名列表， 不一定带 登录id userid

    private Detail2ApprovePagerBean mDetail2ApprovePagerBean;//上个界面传递过来的详情底部参数bean
    private TextView tv_transactor;
    private RelativeLayout rl_transactor;
    /**
     * Suggested contacts from the previous page. They are passed to TransactorDialog only when the
     * list is non-empty.
     */
    private List<String> communicationList = new ArrayList<>();
    private String param_approve_params;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_common);
        // Must be registered before any selection is made so that EventApproveProcess events reach
        // onEventMainThread. onDestroy undoes it.
        EventBus.getDefault().register(this);
        getParams_2();
        initView();
        initData();
    }

    private void getParams_2() {

        Bundle mExtras = getIntent().getExtras();
        // Without extras nothing is parsed: the bean stays null and communicationList stays an
        // empty list.
        if (mExtras != null && !mExtras.isEmpty()) {
            param_approve_params = mExtras.getString(PARAM_APPROVE_PARAMS);

            mDetail2ApprovePagerBean = JsonUtils.readValue(param_approve_params, Detail2ApprovePagerBean.class);
            if (mDetail2ApprovePagerBean != null) {
                if (!TextUtils.isEmpty(mDetail2ApprovePagerBean.communicationList)) {
                    // The bean's communicationList is itself a JSON string, so it is parsed a
                    // second time. The goutongmsg list replaces the default empty list only when
                    // every level of that parse is non-null.
                    CommunicationPersonBean mCommunicationPersonBean = JsonUtils.readValue(mDetail2ApprovePagerBean.communicationList, CommunicationPersonBean.class);
                    if (null != mCommunicationPersonBean && mCommunicationPersonBean.data != null && mCommunicationPersonBean.data.goutongmsg != null) {
                        communicationList = mCommunicationPersonBean.data.goutongmsg;

                    }

                }
            }
        }

    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.communiation_rl_transactor:
                selectedTransactor();
                break;
        }
    }


    private void initView() {
        // onHeaderOtherButton matches the tapped view's id against this same
        // R.string.process_submit resource id.
        HeaderBar headerBar = new HeaderBar(this, "沟通", R.string.process_submit);
        headerBar.addHeaderOtherListener(this);
        headerBar.setOtherTextColor(R.string.process_submit, R.color.app_main);
        et_input = (EditText) findViewById(R.id.approve_common_et_input);
        csb_mail = (CheckSwitchButton) findViewById(R.id.approve_common_csb_mail);
        ll_approve = (LinearLayout) findViewById(R.id.approve_ll);
        ll_communiation = (LinearLayout) findViewById(R.id.communiation_ll);
        ll_reject = (LinearLayout) findViewById(R.id.reject_ll);
        // The layout holds approve, communication and reject sections; only the communication
        // section is shown here.
        ll_approve.setVisibility(View.GONE);
        ll_communiation.setVisibility(View.VISIBLE);
        ll_reject.setVisibility(View.GONE);
        rl_transactor = (RelativeLayout) findViewById(R.id.communiation_rl_transactor);
        tv_transactor = (TextView) findViewById(R.id.communiation_tv_transactor);
        rl_transactor.setOnClickListener(this);
    }

    private void selectedTransactor() {

        Map<String, Object> map = new HashMap<>();
        map.put("className", CommunicationActivity.class.getName());
        // Previously chosen Person objects take priority. Only when there are none does the dialog
        // get transactorStrList as its default selection.
        if (transactorPersonList != null && !transactorPersonList.isEmpty()) {
            map.put("defaultUserObjList", transactorPersonList);// 人员对象
        } else {
            map.put("defaultUserStrList", transactorStrList);
        }
        if (communicationList != null && !communicationList.isEmpty()) {
            map.put("communicationList", communicationList);
        }
        /**
         *  启动 dialog
         */
        TransactorDialog transactorDialog = new TransactorDialog(this, R.style.TransactorDialogStyleBottom, map);
        // The window is set up after show(). Its width and height come from the two-element array
        // returned by Utils.wpsUtls.getScreenTitle: index 0 for width, index 1 for height.
        transactorDialog.show();
        Window win2 = transactorDialog.getWindow();
        win2.setWindowAnimations(R.style.TransactorDialogWindowAnim); //设置窗口弹出动画
        win2.getDecorView().setPadding(0, 0, 0, 0);    //设置对话框布局四周无边框
        WindowManager.LayoutParams lp2 = win2.getAttributes();
        int wh[] = Utils.wpsUtls.getScreenTitle(this);
        lp2.width = wh[0];
        lp2.height = wh[1];
        win2.setAttributes(lp2);
    }

    /**
     * 提交处理
     *
     * @param v
     */
    @Override
    public void onHeaderOtherButton(View v) {
        switch (v.getId()) {
            case R.string.process_submit:

                // When nobody is chosen the row still shows the prompt. getSelectUserSelecterText
                // returns "请选择沟通人" for an empty selection, and that contains "请选择".
                if (tv_transactor.getText().toString().trim().contains("请选择")) {
                    Toast.makeText(this, "请选择沟通人", Toast.LENGTH_SHORT).show();
                    return;
                }
                String suggest = et_input.getText().toString().trim();
                if (TextUtils.isEmpty(suggest)) {
                    //请填写审批意见
                    Toast.makeText(this, "请填写审批意见", Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean flag1 = TextUtils.equals("yes", mDetail2ApprovePagerBean.isOnline);
                boolean flag2 = TextUtils.equals("true", mDetail2ApprovePagerBean.isOnline);

                if (flag1 || flag2) {
                } else {
                }

                // The request JSON combines the operation type, the mail switch state, the trimmed
                // comment, the item identity from assembClickTodo and the chosen user ids from
                // assembSubmit.
                String toSubmit = ApproveParamHelper.getApproveQuickSuggestJsonString(true, mDetail2ApprovePagerBean.opType, csb_mail.isChecked(), suggest, assembClickTodo(), assembSubmit(), null);
                Utils.L.d(TAG, toSubmit);
                // The progress dialog is created once and reused on later submits. Back and
                // outside touches cannot cancel it, so it stays up until onCompleted or onError
                // dismisses it.
                if (null == mProgressDialog) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setMessage("正在提交...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }

                mProgressDialog.show();
                ApproveProcessHelper.onlineSubmit(this, toSubmit).subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        mProgressDialog.dismiss();
                        // Success path: showToastAndFinish sets the result code, notifies the list
                        // and closes this screen.
                        showToastAndFinish("沟通提交成功", true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressDialog.dismiss();
                        //弹框显示错误信息
                        Toast.makeText(CommunicationActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        // On failure the error appears both as a toast and in an alert. The alert
                        // is built once, and later failures change only its message.
                        if (null == mAlertDialog) {
                            mAlertDialog = new AlertDialog.Builder(CommunicationActivity.this)
                                    .setTitle("错误提示：")
                                    .setPositiveButton("确定", null)
                                    .create();
                        }
                        mAlertDialog.setMessage(e.getLocalizedMessage());
                        mAlertDialog.show();
                    }

                    @Override
                    public void onNext(String processId) {


                    }
                });
                break;
        }
    }

    /**
     * Builds the submit target. Its content is the list of chosen user ids in
     * detail._select_approve_user; both ids and strbxhbflag are empty strings, and tmprule is an
     * empty list.
     */
    private SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity assembSubmit() {
        SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mSubmitEntity = new SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity();
        mSubmitEntity.target = new SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity();
        mSubmitEntity.target.detail = new SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity();

        mSubmitEntity.target.detail._select_approve_user = getSelectApproveUsers();
        mSubmitEntity.target.strbxhbflag = "";//预留字段  暂时为空
        mSubmitEntity.target.id = "";//预留字段  暂时为空
        mSubmitEntity.id = "";//预留字段  暂时为空

        mSubmitEntity.target.detail.tmprule = new ArrayList<>();//流程环节临时路由
        return mSubmitEntity;
    }

    /**
     * Maps each chosen Person to its user id, keeping the selection order. With no selection the
     * list is empty.
     */
    private List<String> getSelectApproveUsers() {
        List<String> mList = new ArrayList<>();
        for (Person p : transactorPersonList) {
            mList.add(p.getUserid());
        }
        return mList;
    }

    private Todo assembClickTodo() {
//        流程基本信息
        Todo clickTodo = new Todo();
        clickTodo.dbname = mDetail2ApprovePagerBean.dbname;
        clickTodo.servername = mDetail2ApprovePagerBean.servername;
        clickTodo.businessunid = mDetail2ApprovePagerBean.unid;
        clickTodo.todounid = mDetail2ApprovePagerBean.todounid;
        clickTodo.approvalsn = mDetail2ApprovePagerBean.approvalsn;
        clickTodo.leader = mDetail2ApprovePagerBean.leaderName;
        return clickTodo;
    }

    /**
     * EventBus delivers onEventMainThread on the main thread, so the TextView can be updated
     * directly. The dialog's full candidate list replaces the old selection rather than being
     * merged into it.
     */
    public void onEventMainThread(EventApproveProcess eventApproveProcess) {
        transactorPersonList.clear();
        transactorPersonList.addAll(eventApproveProcess.getAlreadyCandidateList());
        tv_transactor.setText(getSelectUserSelecterText(transactorPersonList));
    }

    /**
     * Shows at most two names joined by "、", plus a count when there are more. For A, B, C, D the
     * loop appends "A、B、" and stops at i == 2; the trailing separator is deleted, giving "A、B",
     * and size 4 adds "等4人". One person gives just "A", and an empty or null list gives the
     * prompt.
     */
    private String getSelectUserSelecterText(List<Person> mPersonList) {
        StringBuilder defaultUserStr = new StringBuilder();// 候选人相关描述
        if (mPersonList != null && !mPersonList.isEmpty()) {
            int mDefaultUserSize = mPersonList.size();

            int i = 0;
            for (Person p : mPersonList) {
                if (i > 1) {
                    break;
                }
                defaultUserStr.append(p.getUsername()).append("、");
                i++;
            }

            // Removes the last character, which is the trailing "、" separator.
            defaultUserStr.deleteCharAt(defaultUserStr.length() - 1);
            if (mDefaultUserSize > 2) {
                defaultUserStr.append("等").append(mDefaultUserSize).append("人");
            }
        }

        String selectUserText = defaultUserStr.length() > 0 ? defaultUserStr.toString() : "请选择沟通人";
        return selectUserText;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the finished activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 辅助方法，显示提示吐司，跟着finish
     *
     * @param msg
     * @param approveSuccess
     */
    private void showToastAndFinish(String msg, boolean approveSuccess) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        // APPROVE_FINISH_CODE becomes the result code for the calling screen. The list-refresh
        // event, carrying the item's unid, is posted only when approveSuccess is true.
        setResult(CommonMangoDetailActivity.APPROVE_FINISH_CODE);
        if (approveSuccess) {//提交成功之后通知列表更新

            EventBus.getDefault().post(new CommonListNotifiEventBean(CommonListNotifiEventBean.notifi_type_approved, mDetail2ApprovePagerBean.unid));
        }

        this.finish();
    }


}
