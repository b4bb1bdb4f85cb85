/*
 * Hosts an approval form. It reads a JSON approval payload from the intent extras, parses it into
 * a bean and two entity lists, builds the header and form views, then hands control to the
 * presenter through displayView and then start. The presenter drives the screen through the View
 * contract callbacks below. Those callbacks show or hide the next-node, transactor and multi-rule
 * rows and open list-selection or transactor dialogs, and each choice is passed back to the
 * presenter. On submit, the header button checks that no visible selector row still shows its
 * prompt. It then calls approveSubmit, and the presenter answers through normalApproveFinish.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.Detail2ApprovePagerBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter.NormalApproveContract;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter.NormalApprovePresenter;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.LoadingDialog;

import com.jakewharton.rxbinding.view.RxView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 通用审批
 */
public class NormalApproveActivity extends BaseActivity implements View.OnClickListener,
        HeaderBar.HeaderOtherListener, NormalApproveContract.View {
    /**
     * Log tag, used by the item-click logging in showSimpleListSelectDialog.
     */
    private static final String TAG = "NormalApproveActivity";

    /**
     * 通用审批
     */
    public static final String PARAM_APPROVE_PARAMS = "param_approve_params";

    /**
     * Raw JSON exactly as read from the extras; it is parsed once in getParams_2.
     */
    private String param_approve_params; //审批参数json值；
    /**
     * Stays null when the extras are absent or empty, or when parsing yields null; initView and
     * getApproveTitleStr both check for that.
     */
    private Detail2ApprovePagerBean mDetail2ApprovePagerBean;
    private HeaderBar headerBar;
    private EditText et_input;
    private CheckSwitchButton csb_mail;

    private LinearLayout ll_approve, ll_communiation, ll_reject;
    private RelativeLayout rl_nextTo, rl_transactor, mutil_rule_layout;
    private View view_transactor_top, view_mutil_rule_top;
    private TextView tv_nextTo, tv_transactor, mutil_rule_tv;

    private NormalApproveContract.Presenter mPresenter;

    /**
     * Both lists stay null unless the bean was parsed. The presenter reaches them only through the
     * two getters below.
     */
    private List<SyncDataBean2.PermissionEntity.FlowruleEntity> mAllFlowruleEntityList; //FlowruleEntity
    private List<SyncDataBean2.PermissionEntity.OptypeEntity> mAllOptypeEntityList; //OptypeEntity

    /**
     * Built on the first showErrorDialog call and reused afterwards, so its positive button keeps
     * the isBack value from that first call.
     */
    private AlertDialog mErrorAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_common);

        // setPresenter is empty, so this assignment is the only place the presenter is stored.
        mPresenter = new NormalApprovePresenter(this);

        // Must run before initView, because the header title and button id are chosen from the
        // parsed bean's leaderName.
        getParams_2();
        initView();
        //点击事件
        initClicks();

        // The bean passed here may be null when the activity was started without extras.
        mPresenter.displayView(mDetail2ApprovePagerBean);
        mPresenter.start();
    }

    private void initClicks() {
        // throttleFirst delivers only the first click in each one-second window, so a double tap
        // cannot open two dialogs. For example, taps at 0, 400 and 1200 ms are delivered at 0 and
        // 1200 only.
        RxView.clicks(rl_nextTo)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.jump2SelectNodePager();
                    }
                });
        RxView.clicks(rl_transactor)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.showSelectUserPager();
                    }
                });
        RxView.clicks(mutil_rule_layout)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.showSelectMutilRulePager();
                    }
                });
    }

    /**
     * Only non-empty extras are read; otherwise all three parsed fields remain null.
     */
    private void getParams_2() {
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null && !mExtras.isEmpty()) {
            param_approve_params = mExtras.getString(PARAM_APPROVE_PARAMS);
            mDetail2ApprovePagerBean = JsonUtils.readValue(param_approve_params, Detail2ApprovePagerBean.class);

            if (mDetail2ApprovePagerBean != null) {
                // flowrule and opType are JSON strings nested inside the bean, so each needs its
                // own list parse.
                mAllFlowruleEntityList = JsonUtils.readListValue(mDetail2ApprovePagerBean.flowrule, SyncDataBean2.PermissionEntity.FlowruleEntity.class);
                mAllOptypeEntityList = JsonUtils.readListValue(mDetail2ApprovePagerBean.opType, SyncDataBean2.PermissionEntity.OptypeEntity.class);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approve_rl_next_to:
                Toast.makeText(this, "转至下一流程节点", Toast.LENGTH_SHORT).show();
                mPresenter.jump2SelectNodePager();
                break;
            case R.id.approve_rl_transactor:
                Toast.makeText(this, "选择办理人", Toast.LENGTH_SHORT).show();

                break;
            case R.id.approve_rl_mutil_rule:
                Toast.makeText(this, "选择审批规则", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * 通用审批
     */
    private void initView() {
        //通用审批
        int id = R.string.process_submit;
        // This string resource id doubles as the header button's view id. onHeaderOtherButton
        // switches on v.getId() against these same two ids, so the two places must stay in step.
        if (mDetail2ApprovePagerBean != null && !TextUtils.isEmpty(mDetail2ApprovePagerBean.leaderName)) {
            id = R.string.secretary_submit;
        }

        headerBar = new HeaderBar(this, getApproveTitleStr(), id);
        headerBar.addHeaderOtherListener(this);
        headerBar.setOtherTextColor(id, R.color.app_main);

        et_input = (EditText) findViewById(R.id.approve_common_et_input);
        csb_mail = (CheckSwitchButton) findViewById(R.id.approve_common_csb_mail);

        ll_approve = (LinearLayout) findViewById(R.id.approve_ll);
        ll_communiation = (LinearLayout) findViewById(R.id.communiation_ll);
        ll_reject = (LinearLayout) findViewById(R.id.reject_ll);
        // Only the approve section is used on this screen; the communication and reject sections
        // are hidden.
        ll_approve.setVisibility(View.VISIBLE);
        ll_communiation.setVisibility(View.GONE);
        ll_reject.setVisibility(View.GONE);

        mutil_rule_layout = (RelativeLayout) findViewById(R.id.approve_rl_mutil_rule);
        mutil_rule_tv = (TextView) findViewById(R.id.approve_tv_mutil_rule);
        rl_nextTo = (RelativeLayout) findViewById(R.id.approve_rl_next_to);
        tv_nextTo = (TextView) findViewById(R.id.approve_tv_next_to);
        rl_transactor = (RelativeLayout) findViewById(R.id.approve_rl_transactor);
        tv_transactor = (TextView) findViewById(R.id.approve_tv_transactor);

        view_transactor_top = findViewById(R.id.view_transactor_top);
        view_mutil_rule_top = findViewById(R.id.view_mutil_rule_top);
    }

    /**
     * Uses the same non-empty leaderName test as initView, so the title and the submit button
     * always switch together.
     */
    private String getApproveTitleStr() {
        String title = "审批意见";
        if (null != mDetail2ApprovePagerBean
                && !TextUtils.isEmpty(mDetail2ApprovePagerBean.leaderName)) {
            //秘书代登
            title = "秘书代登";
        }
        return title;
    }

    @Override
    public void onHeaderOtherButton(View v) {
        // Both submit ids take the same path; only the title and the button text differ for
        // secretary entry.
        switch (v.getId()) {
            case R.string.process_submit:
            case R.string.secretary_submit:
                //提交

                //审批流程/流程转发;
                //流程UI界面显示：（全部显示，提交时候判断 选择办理人）
                //转至下一流程节点、办理人、审批形式（角色）
                if ((rl_nextTo.getVisibility() == View.VISIBLE && tv_nextTo.getText().toString().contains("请选择"))
                        || (rl_transactor.getVisibility() == View.VISIBLE && tv_transactor.getText().toString().contains("请选择"))
                        || (mutil_rule_layout.getVisibility() == View.VISIBLE && mutil_rule_tv.getText().toString().contains("请选择"))
                        ) {
                    //审批信息不完整
                    Toast.makeText(NormalApproveActivity.this, "审批信息不完整", Toast.LENGTH_SHORT).show();
                } else {


                    // Reached only when every visible selector row shows a chosen value instead of
                    // a prompt containing "请选择". Hidden rows are skipped even if they still hold
                    // the prompt. An empty opinion is filled with "同意" before submitting, because
                    // the presenter reads the text through getApproveOpinion.
                    if (TextUtils.isEmpty(et_input.getText().toString().trim())) {
                        et_input.setText("同意");
                    }
                    // The presenter pulls the opinion and the mail flag through getApproveOpinion
                    // and getMailNotifiState at this point.
                    mPresenter.approveSubmit();
                }
                break;
        }
    }

    @Override
    public void setPresenter(NormalApproveContract.Presenter presenter) {
    }

    @Override
    public List<SyncDataBean2.PermissionEntity.FlowruleEntity> getAllFlowruleEntityList() {
        // May be null when the payload was missing or failed to parse.
        return mAllFlowruleEntityList;
    }

    @Override
    public List<SyncDataBean2.PermissionEntity.OptypeEntity> getAllOptypeEntityList() {
        return mAllOptypeEntityList;
    }

    @Override
    public void showErrorDialog(String msg, final boolean isBack) {
        // The dialog is created only once, so the title, the button and both listeners are fixed
        // by the first call. Later calls change only the message.
        if (mErrorAlertDialog == null) {
            mErrorAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("出现异常")
                    .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isBack) {
                                //finish
                                finish();
                            }
                        }
                    }).create();
            // Cancelling with back or an outside tap always finishes the activity, whatever isBack
            // was.
            mErrorAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }

        // The message is replaced on every call, so the shared dialog always shows the latest
        // error.
        mErrorAlertDialog.setMessage(msg);
        mErrorAlertDialog.show();
    }

    @Override
    public void showSelectApproveNodeInfo(String msg, boolean isClickable) {
        // This row is always made visible; only whether it accepts taps depends on isClickable.
        rl_nextTo.setVisibility(View.VISIBLE);
        rl_nextTo.setClickable(isClickable);
        tv_nextTo.setText(msg);
    }

    @Override
    public void jump2SelectNodePager(List<String> submitNames) {
        //流程节点选择弹出界面
        showSimpleListSelectDialog(submitNames, new OnSimpleListSelectDialogSelect() {
            @Override
            public void onSimpleListSelectDialogSelect(String str) {
                // Replacing the prompt text here is what lets the submit check treat this row as
                // filled.
                tv_nextTo.setText(str);

                // From the chosen node, the presenter decides how the transactor and multi-rule
                // rows should appear.
                mPresenter.judgeNextNodeAndShowOtherSelect(str);
            }
        });
    }

    @Override
    public void showSelectUserPager(boolean isShowSelectUser, String showSelectUserStr, boolean isSelectUserClickable) {
        //判断是否显示选择办理人；
        if (isSelectUserClickable) {
            // One flag drives both visibility and clickability, so whenever the row is shown here
            // it is also clickable.
            rl_transactor.setVisibility(View.VISIBLE);
            rl_transactor.setClickable(isSelectUserClickable);
            tv_transactor.setText(showSelectUserStr);
        } else {
            rl_transactor.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSelectUserPager(Map<String, Object> map) {
        // Sized from Utils.wpsUtls.getScreenTitle, with element 0 used as the width and element 1
        // as the height. The window attributes are changed after show, once the dialog window has
        // been set up.
        TransactorDialog transactorDialog = new TransactorDialog(NormalApproveActivity.this, R.style.TransactorDialogStyleBottom, map);
        transactorDialog.show();
        Window win2 = transactorDialog.getWindow();
        win2.setWindowAnimations(R.style.TransactorDialogWindowAnim);
        win2.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp2 = win2.getAttributes();
        int[] wh = Utils.wpsUtls.getScreenTitle(this);
        lp2.width = wh[0];
        lp2.height = wh[1];
        win2.setAttributes(lp2);
    }

    @Override
    public void showSelectUserSelecter(NormalApprovePresenter.SelectUserJudgeBean selectUserJudgeBean) {
        // Unlike the three-argument overload, visibility and clickability come from separate flags
        // on the bean.
        rl_transactor.setVisibility(selectUserJudgeBean.isShowSelectUser ? View.VISIBLE : View.GONE);
        rl_transactor.setClickable(selectUserJudgeBean.isSelectUserClickable);
        tv_transactor.setText(selectUserJudgeBean.showSelectUserText);
    }

    @Override
    public void showSelectMutilRuleSelecter(boolean visible, boolean clickable, String msg) {
        // A hidden row is skipped by the submit check even if its text is still a prompt.
        mutil_rule_layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mutil_rule_layout.setClickable(clickable);
        mutil_rule_tv.setText(msg);
    }

    @Override
    public void showSelectMutilRulePager(List<String> mutilRuleList) {
        showSimpleListSelectDialog(mutilRuleList, new OnSimpleListSelectDialogSelect() {
            @Override
            public void onSimpleListSelectDialogSelect(String str) {
                mutil_rule_tv.setText(str);
                // The visible text and the presenter's stored rule are updated together, so the
                // two cannot drift apart.
                mPresenter.setMutilRule(str);
            }
        });
    }

    @Override
    public boolean getMailNotifiState() {
        // Read only when the presenter builds the submission.
        return csb_mail.isChecked();
    }

    @Override
    public String getApproveOpinion() {
        return et_input.getText().toString().trim();
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than this activity, so the presenter never holds
        // the activity through this getter.
        return getApplicationContext();
    }

    @Override
    public void normalApproveFinish(boolean approveSuccess) {
        //审批结束
        //finish
        if (approveSuccess) {
            // The result code tells the calling detail screen that approval finished. On failure
            // nothing happens here, and the form stays open for another try.
            setResult(CommonMangoDetailActivity.APPROVE_FINISH_CODE);
            finish();
        }
    }

    /**
     * 简单列表数据选择对话框
     *
     * @param source   数据
     * @param select   选择了哪条数据
     */
    private void showSimpleListSelectDialog(List<String> source, final OnSimpleListSelectDialogSelect select) {

        // Shown as a full-width sheet anchored at the bottom, with its height wrapping the list.
        // The layout attributes are applied after show, once the window exists.
        SimpleListSelectDialog mDialog = new SimpleListSelectDialog(this, R.style.MyDialogStyleBottom, source);
        mDialog.setOnItemSelect(new SimpleListSelectDialog.OnItemSelect() {
            @Override
            public void onItemSelect(String str) {
                Utils.L.d(TAG, "点击：" + str);
                select.onSimpleListSelectDialogSelect(str);
            }
        });

        mDialog.show();

        Window win = mDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        win.setAttributes(lp);

    }

    /**
     * Lets each caller apply the picked string to its own row and presenter call, while the dialog
     * setup stays shared.
     */
    interface OnSimpleListSelectDialogSelect {
        void onSimpleListSelectDialogSelect(String str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the presenter a chance to release whatever it holds once the activity is gone.
        mPresenter.onDestroy();
    }


    @Override
    public void showLoadingDialog(String s) {
        // LoadingDialog is a shared instance reached through getInstaner, so showing and
        // dismissing it always act on that one object.
        LoadingDialog.getInstaner().showDialog(this, s);
    }

    @Override
    public void dialogDismiss() {
        LoadingDialog.getInstaner().dismiss();
        // Dismissing the loader also closes any error dialog that is showing, so one call clears
        // both.
        if (null != mErrorAlertDialog && mErrorAlertDialog.isShowing()) {
            mErrorAlertDialog.dismiss();
        }
    }
}
