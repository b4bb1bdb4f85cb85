package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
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
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.module.mainpage.bean.CommonListNotifiEventBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.Detail2ApprovePagerBean;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;

import com.jakewharton.rxbinding.view.RxView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * 驳回界面
 */

@ContentView(R.layout.activity_approve_common)
public class RejectActivity extends BaseActivity implements HeaderBar.HeaderOtherListener, View.OnClickListener  {
    private static final String TAG = "RejectActivity";
    /*========= 传递参数=========*/
    public static final String PARAM_APPROVE_PARAMS = "param_approve_params"; //传递 Detail2ApprovePagerBean


    /*========= 布局=========*/
    @ViewInject(R.id.approve_ll)
    private LinearLayout ll_approve;
    @ViewInject(R.id.communiation_ll)
    private LinearLayout ll_communiation;
    @ViewInject(R.id.approve_reject_to_department_segmentation)
    private View approve_reject_to_department_segmentation;
    @ViewInject(R.id.approve_reject_to_department_select)
    private RelativeLayout approve_reject_to_department_select;
    @ViewInject(R.id.approve_reject_to_department_text)
    private TextView approve_reject_to_department_text;


    /*========= 驳回独有的=========*/
    @ViewInject(R.id.reject_ll)
    private LinearLayout ll_reject;

    @ViewInject(R.id.reject_tv_repeatsend)
    private TextView tv_repeatSend;

    @ViewInject(R.id.reject_tv_send)
    private TextView tv_send;

    /**
     * On submit this is written into mCurrentBohuiEntity.submit_opt_node. It becomes "0" after
     * tapping reject_tv_repeatsend and "1" after reject_tv_send, and stays "0" if neither is
     * tapped.
     */
    private String bohui_submit_opt_node = "0"; //驳回类型，默认为 "0"

    /*========= 控件=========*/
    @ViewInject(R.id.approve_common_csb_mail)
    private CheckSwitchButton csb_mail;
    @ViewInject(R.id.approve_common_et_input)
    private EditText et_input;


    /*========= 其他=========*/
    private Detail2ApprovePagerBean mDetail2ApprovePagerBean;
    private String param_approve_params;

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    /**
     * Rejection target that will be sent. initData sets it to the first entry of mBohuiEntityList,
     * and it is replaced when the user picks a name in the dialog.
     */
    private SyncDataBean2.PermissionEntity.FlowruleEntity.BohuiEntity mCurrentBohuiEntity;
    /**
     * Rejection targets taken from the first flow rule; their names fill the picker dialog.
     */
    private List<SyncDataBean2.PermissionEntity.FlowruleEntity.BohuiEntity> mBohuiEntityList;

    /**
     * Right-side marks for the two send-mode options, loaded on the first onClick and reused
     * afterwards.
     */
    private Drawable mDrawableSelected;
    private Drawable mDrawableNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this); //绑定注解的 View
        // Views are injected first so initView and initViewClicks find their widgets. The
        // parameters must be parsed before initData, which reads mDetail2ApprovePagerBean.
        getParams_2();

        initView();

        initViewClicks();

        // initData may call finish() on bad data; that only schedules closing, so onCreate still
        // returns normally.
        initData();
    }

    private void initViewClicks() {
        // throttleFirst passes the first click and drops further ones for 1000 ms, so a double tap
        // opens one picker, not two.
        RxView.clicks(approve_reject_to_department_select)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        showSimpleListSelectDialog();
                    }
                });

    }

    private void showSimpleListSelectDialog() {
        // Names are listed in mBohuiEntityList order, so each position in the dialog lines up with
        // the entity list.
        List<String> source = new ArrayList<>();
        for (SyncDataBean2.PermissionEntity.FlowruleEntity.BohuiEntity mEntity : mBohuiEntityList) {
            source.add(mEntity.name);
        }

        SimpleListSelectDialog mDialog = new SimpleListSelectDialog(this,R.style.MyDialogStyleBottom, source);
        mDialog.setOnItemSelect(new SimpleListSelectDialog.OnItemSelect() {
            @Override
            public void onItemSelect(String str) {
                Utils.L.d(TAG, "点击："+str);
                approve_reject_to_department_text.setText(str);

                // Matching is by name. If two entities share a name the loop keeps the last one,
                // and the previous selection stays if none matches.
                for (SyncDataBean2.PermissionEntity.FlowruleEntity.BohuiEntity mEntity : mBohuiEntityList) {
                    if (TextUtils.equals(mEntity.name, str)) {
                        mCurrentBohuiEntity = mEntity; //将选中的 bohuiEntity 记录
                    }
                }

                //根据 tmpyoujian的值，来显示邮件的开关
                csb_mail.setChecked(TextUtils.equals(mCurrentBohuiEntity.tmpyoujian, "yes"));

            }
        });
        mDialog.show();

        // Window attributes are changed after show(). The dialog fills the screen width, sits at
        // the bottom and takes only its content's height, and the decor padding is removed so it
        // reaches the edges.
        Window win = mDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        win.setAttributes(lp);

    }

    private void getParams_2() {
        Bundle mExtras = getIntent().getExtras();
        // With no extras the bean stays null, and initData then does nothing.
        if (mExtras != null && !mExtras.isEmpty()) {
            this.param_approve_params = mExtras.getString(PARAM_APPROVE_PARAMS);
            mDetail2ApprovePagerBean = JsonUtils.readValue(param_approve_params, Detail2ApprovePagerBean.class);
        }
    }

    private void initData() {
        if (mDetail2ApprovePagerBean != null) {
            /*
             * 获取 Bohui
             */
            List<SyncDataBean2.PermissionEntity.FlowruleEntity> mFlowruleEntityList = JsonUtils.readListValue(mDetail2ApprovePagerBean.flowrule, SyncDataBean2.PermissionEntity.FlowruleEntity.class);
            // Only the first flow rule is used. Each of these cases shows the same toast and
            // closes the screen: a missing or empty rule list, no rejection targets, or a first
            // target that serializes to the empty JSON object "{}".
            if (mFlowruleEntityList == null || mFlowruleEntityList.isEmpty()) {
                Toast.makeText(RejectActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                SyncDataBean2.PermissionEntity.FlowruleEntity mFlowruleEntity = mFlowruleEntityList.get(0);
                mBohuiEntityList = mFlowruleEntity.bohui;
                if (mBohuiEntityList == null || mBohuiEntityList.isEmpty()) {
                    Toast.makeText(RejectActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // This is the default target until the user picks another in the dialog. The
                    // mail switch is not set from it here, only on a dialog pick.
                    mCurrentBohuiEntity = mBohuiEntityList.get(0);
                    if (TextUtils.equals(JsonUtils.writeValueAsString(mCurrentBohuiEntity), "{}")) {
                        Toast.makeText(RejectActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

        }
    }

    private void initView() {
        // The submit text button is identified by R.string.process_submit, which is why
        // onHeaderOtherButton switches on that string id.
        HeaderBar headerBar = new HeaderBar(this, "审批意见", R.string.process_submit);
        headerBar.addHeaderOtherListener(this);
        headerBar.setOtherTextColor(R.string.process_submit, R.color.app_main);


        /*隐藏 审批、沟通 布局*/
        ll_approve.setVisibility(View.GONE);
        ll_communiation.setVisibility(View.GONE);

        //驳回独有
        tv_repeatSend.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        // The hint matches the text that is sent when the box is left empty on submit.
        et_input.setHint("不同意");
    }

    @Override
    public void onClick(View v) {
        // setCompoundDrawables uses the bounds already on the drawable, so each mark is given
        // bounds of its minimum size when first loaded.
        if (mDrawableSelected == null) {
            mDrawableSelected  = getResources().getDrawable(R.drawable.process_xuankuang_xuanzhong);
            mDrawableSelected.setBounds(0, 0, mDrawableSelected.getMinimumWidth(), mDrawableSelected.getMinimumHeight());
        }
        if (mDrawableNone == null) {
            mDrawableNone = getResources().getDrawable(R.drawable.process_xuankuang_weixuan);
            mDrawableNone.setBounds(0, 0, mDrawableNone.getMinimumWidth(), mDrawableNone.getMinimumHeight());
        }

        // The two options act as a radio pair: the tapped one gets the selected mark and the other
        // gets the empty mark.
        switch (v.getId()) {
            case R.id.reject_tv_repeatsend: //重新发起
                tv_repeatSend.setCompoundDrawables(null, null, mDrawableSelected, null);
                tv_send.setCompoundDrawables(null, null, mDrawableNone, null);

                bohui_submit_opt_node = "0";
                break;

            case R.id.reject_tv_send:
                tv_repeatSend.setCompoundDrawables(null, null, mDrawableNone, null);
                tv_send.setCompoundDrawables(null, null, mDrawableSelected, null);

                bohui_submit_opt_node = "1";
                break;
        }
    }

    @Override
    public void onHeaderOtherButton(View v) {
        switch (v.getId()) {
            case R.string.process_submit: //提交

                String suggestText = et_input.getText().toString().trim();

                //如果不填意见，则提交时填入“不同意”
                if (TextUtils.isEmpty(suggestText)) {
                    suggestText = "不同意";
                    // Writes the default back into the box so the screen shows what was sent.
                    et_input.setText(suggestText);
                }

                // Online only when isOnline is exactly "yes" or "true" (case-sensitive); null or
                // any other value takes the offline branch.
                boolean isOnline = TextUtils.equals("yes", mDetail2ApprovePagerBean.isOnline) || TextUtils.equals("true", mDetail2ApprovePagerBean.isOnline) ? true : false;

                //赋值 submitNode
                mCurrentBohuiEntity.submit_opt_node = bohui_submit_opt_node;

                final String mBohuiStr = ApproveParamHelper.getApproveQuickSuggestJsonString(
                        isOnline,
                        mDetail2ApprovePagerBean.opType,
                        csb_mail.isChecked(),
                        suggestText,
                        assembClickTodo(),
                        null,
                        mCurrentBohuiEntity);

                if (isOnline) {
                    // The progress dialog is built once and reused. It cannot be cancelled, so the
                    // user waits until onCompleted or onError dismisses it.
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(this);
                        mProgressDialog.setMessage("正在提交...");
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                    }
                    mProgressDialog.show();

                    // Only the terminal events matter here; onNext ignores the emitted string.
                    ApproveProcessHelper.onlineSubmit(this, mBohuiStr)
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                    mProgressDialog.dismiss();
                                    showToastAndFinish("驳回成功", true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure the screen stays open so the submit can be tried
                                    // again. The error is shown both as a toast and in an alert
                                    // dialog that is created once and reused.
                                    Toast.makeText(RejectActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                                    if (mAlertDialog == null) {
                                        mAlertDialog = new AlertDialog.Builder(RejectActivity.this)
                                                .setTitle("错误提示：")
                                                .setPositiveButton("确定", null)
                                                .create();
                                    }
                                    mAlertDialog.setMessage(e.getLocalizedMessage());
                                    mAlertDialog.show();

                                    mProgressDialog.dismiss();
                                }

                                @Override
                                public void onNext(String s) {

                                }
                            });
                } else { //离线
                    if (ApproveProcessHelper.verify_todo_effective(mDetail2ApprovePagerBean.todounid)) {
                        boolean success = ApproveProcessHelper.updateTodoStatus(this,
                                mDetail2ApprovePagerBean.todounid,
                                suggestText,
                                mBohuiStr,
                                true);

                        if (success) {
                            showToastAndFinish("驳回成功", true);
                        }
                    } else {
                        showToastAndFinish("当前待办已失效", true);
                    }
                }
                break;
        }
    }

    private void showToastAndFinish(String msg, boolean approveSuccess) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        // Every call sets this result code before finish().
        setResult(CommonMangoDetailActivity.APPROVE_FINISH_CODE);

        // The posted event is marked notifi_type_approved and carries the business unid.
        if (approveSuccess) {
            //发送通知消息
            EventBus.getDefault().post(new CommonListNotifiEventBean(CommonListNotifiEventBean.notifi_type_approved, mDetail2ApprovePagerBean.unid));
        }
        finish();
    }

    private Todo assembClickTodo() {
        Todo clickTodo = new Todo();
        clickTodo.dbname       = mDetail2ApprovePagerBean.dbname;
        clickTodo.servername   = mDetail2ApprovePagerBean.servername;
        clickTodo.businessunid = mDetail2ApprovePagerBean.unid;
        clickTodo.todounid     = mDetail2ApprovePagerBean.todounid;
        clickTodo.approvalsn   = mDetail2ApprovePagerBean.approvalsn;
        clickTodo.leader       = mDetail2ApprovePagerBean.leaderName;
        return clickTodo;
    }
}
