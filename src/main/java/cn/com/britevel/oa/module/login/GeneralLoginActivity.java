/*
 * Drives the login screen: it reads an optional preset user name and entry mode from the launching
 * intent, fills a drop-down of cached user-and-password pairs, and wires throttled click streams
 * for login and the two recovery pages. A login click normalises the input and clears data left by
 * a different previous user. It then either hands straight to the presenter, or asks for the
 * phone-state permission, shows a progress dialog and calls the presenter's doLogin. The
 * contract's view methods below show errors and dialogs, offer fingerprint use, and route on to
 * gesture setup, loading or the main screen. login_state decides whether success or Back closes
 * only this screen or moves on.
 */
package cn.com.britevel.oa.module.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.BaseApplication;
import cn.com.britevel.oa.module.login.presenter.GeneralLoginActivityContract;
import cn.com.britevel.oa.module.login.presenter.GeneralLoginActivityPresenter;
import cn.com.britevel.oa.module.mine.setting.ModifyAccountPasswordActivity;
import cn.com.britevel.oa.old_main.FinishMainEvent;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CustomPopWindow;
import cn.com.britevel.oa.view.XAlertDialog;

import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields are bound by
 * x.view().inject in onCreate, so none of them can be used before that call.
 */
@ContentView(R.layout.activity_login)
public class GeneralLoginActivity extends FragmentActivity implements GeneralLoginActivityContract.GeneralLoginView {
    private static final String TAG = "GeneralLoginActivity";
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.but_login)
    private Button but_login;
    @ViewInject(R.id.login_tip_tv)
    private TextView loginTipTv;

    @ViewInject(R.id.tv_forget_password)
    private TextView mTvForgetPassword;
    @ViewInject(R.id.tv_forget_username)
    private TextView mTvForgetUsername;
    /**
     * Created only by initDialog, which runs after the phone-state permission is granted; until
     * then it is null and showLoginDialog does nothing.
     */
    private ProgressDialog logining_dialog;
    /**
     * Holds the fingerprint prompt built by showFingerprintChooseDialog, which replaces it each
     * time that method runs.
     */
    private Dialog logined_success_fingerprint_dialog;
    /**
     * Set at click time: the user name is trimmed and lower-cased, the password only trimmed,
     * keeping its case.
     */
    private String username;
    private String password;
    @ViewInject(R.id.login_content_view)
    LinearLayout login_content_view;
    private Activity mContext;
    private GeneralLoginActivityContract.GeneralLoginPresenter mPresenter;

    //进入登录界面的方式
    public int login_state = 1;//normal

    /**
     * Values for login_state, which initParams and onNewIntent read from the paramLoginState
     * extra; with the single-check-pass value, enterGestureLoginActivity just finishes this screen
     * and Back is ignored.
     */
    public static final int login_state_normal = 1;
    public static final int login_state_single_check_pass = 2;

    /**
     * Intent extra keys; a non-empty user name under paramloginUsername is shown and locked in the
     * user field by showPassedUsername.
     */
    public static final String paramLoginState = "LOGINSTATE";
    public static final String paramloginUsername = "LOGINUSERNAME";


    /**
     * Last text handled by UserNameFilterAction; package-visible so that class can read and update
     * it.
     */
    String et_user_text = "";
    private String mLoginUsername;
    /**
     * Built once by initAutoFillPopup, and only when cached pairs exist; it stays null otherwise,
     * so callers check it before use.
     */
    CustomPopWindow mUserChoosePopWindow;

    /**
     * Maps user id to cached password, filled from the stored user info; it stays null when
     * MangoC.isPrtEnvironment is set, because initAutoFillPopup returns before creating it.
     */
    private Map<String, String> userPassPairs = null;
    private RecyclerView recycler_view_choose_user;
    /**
     * Has the same lifetime as the popup and is null whenever the popup was not built.
     */
    MyAdapter adapter_user_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first so the later init steps find their views, and initParams must
        // run before initClick, which shows the passed user name.
        x.view().inject(this);
        mContext = this;
        mPresenter = new GeneralLoginActivityPresenter(this);
        initParams();
        initAutoFillPopup();
        initClick();

    }


    /**
     * Copies each stored user whose id and password are both non-empty into userPassPairs, then
     * creates the popup and its list only on the first call and reloads it with every cached user.
     * Nothing is built when the PRT flag is set or no pair survives the filter.
     */
    private void initAutoFillPopup() {
        if (MangoC.isPrtEnvironment) {
            return;
        }

        HashMap<String, UserInfoBean> mUserInfoMaps = UserInfoUtils.getUserInfoMaps();

        if (userPassPairs == null) {
            userPassPairs = new HashMap<>();
        }

        if (mUserInfoMaps != null && !mUserInfoMaps.isEmpty()) {
            for (UserInfoBean mBean : mUserInfoMaps.values()) {
                if (mBean != null
                        && !TextUtils.isEmpty(mBean.getUserId())
                        && !TextUtils.isEmpty(mBean.getUserPass())) {
                    userPassPairs.put(mBean.getUserId(), mBean.getUserPass());
                }
            }
        }

        if (userPassPairs != null && !userPassPairs.isEmpty()) {
            if (mUserChoosePopWindow == null) {
                View popup_content_view = LayoutInflater.from(this).inflate(R.layout.
                        popup_window_choose_user, null);
                mUserChoosePopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                        .setView(popup_content_view)
                        .setFocusable(false)
                        .create();

                recycler_view_choose_user = (RecyclerView)
                        popup_content_view.findViewById(R.id.recycler_view_choose_user);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);

                recycler_view_choose_user.setLayoutManager(manager);
                adapter_user_list = new MyAdapter();
                adapter_user_list.setItemClickListener(new MyAdapter.
                        OnUserItemClickListener() {
                    @Override
                    public void onUserItemClickListener(String user) {
                        et_username.setText(user);
                        et_password.setText(getCachePass(user));
                        mUserChoosePopWindow.dissmiss();
                        hideSoftInput(et_username);
                    }
                });
            }

            // An empty filter returns every cached user, so the list is reset to the full set each
            // time this runs.
            adapter_user_list.setData(getShowUserList(""));
            recycler_view_choose_user.setAdapter(adapter_user_list);
            adapter_user_list.notifyDataSetChanged();
        }


    }

    /**
     * Returns the cached user ids that contain s as a case-sensitive substring, or all ids when s
     * is empty, and null rather than an empty list when nothing is cached. For example, ids
     * {"zhang", "li"} with s "an" give ["zhang"], and s "" gives both in HashMap order. It is
     * package-visible for UserNameFilterAction.
     */
    final List<String> getShowUserList(String s) {
        List<String> users = new ArrayList<>();
        if (userPassPairs != null && !userPassPairs.isEmpty()) {
            for (String user : userPassPairs.keySet()) {
                if (!TextUtils.isEmpty(s) && !user.contains(s)) {
                    continue;
                }
                users.add(user);
            }
        } else {
            users = null;
        }
        return users;
    }

    /**
     * Returns the cached password for user, or an empty string when user is empty or has no cached
     * entry.
     */
    private String getCachePass(String user) {
        String pass = "";

        if (!TextUtils.isEmpty(user) && userPassPairs.containsKey(user)) {
            pass = userPassPairs.get(user);
        }

        return pass;
    }

    /**
     * Shows any passed user name, prefills its cached password unless ENVIRONMENT is 2, and
     * subscribes the three clickable views. Each click stream uses throttleFirst(1000 ms), so only
     * the first tap in each window acts: taps at 0, 400 and 1200 ms fire at 0 and 1200 only.
     */
    private void initClick() {


        showPassedUsername();

        if (BaseApplication.ENVIRONMENT != 2) {
            // With no passed name the field is empty and getCachePass returns an empty string;
            // with a passed, cached name, its password is filled back in after showPassedUsername
            // cleared it.
            et_password.setText
                    (getCachePass(et_username.getText().toString()));
        }


        RxView.clicks(but_login)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // User names are compared and sent lower-cased, so "Li" and "li" count as
                        // the same account here.
                        username = et_username.getText().toString().trim().toLowerCase();
                        password = et_password.getText().toString().trim();

                        //和上次登录的不一样，就清空数据
                        if (!TextUtils.isEmpty(C.USER_NAME)
                                && !C.USER_NAME.
                                equalsIgnoreCase(username)) {
                            // A user different from the last one signed in, compared ignoring
                            // case, triggers hot_switch_login_user before the new attempt; an
                            // empty C.USER_NAME skips this step.
                            MangoU.
                                    hot_switch_login_user
                                            (getApplicationContext());
                        }

                        if (!TextUtils.isEmpty(username)
                                && !TextUtils.isEmpty(password)) {
                            // With is_ignore_pass set, the permission request and progress dialog
                            // are skipped and the presenter is called directly with 2 as its third
                            // argument.
                            if (MangoC.is_ignore_pass) {
                                mPresenter.loginSunccessAndGoOn
                                        (username, password, 2);
                            } else {
                                // The login goes ahead only once READ_PHONE_STATE is granted; a
                                // denial does nothing and shows no message.
                                new RxPermissions(mContext)
                                        .request(Manifest.permission.READ_PHONE_STATE)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    // The progress dialog is recreated on every attempt,
                                                    // so showLoginDialog always works on a fresh
                                                    // instance.
                                                    initDialog();
                                                    showLoginDialog(true);
                                                    mPresenter.doLogin(username, password);
                                                }
                                            }
                                        });
                            }
                        } else {
                            // Reached when either field is empty after trimming.
                            Utils.ToastUtils.show(mContext, "用户名或者密码不能为空，请重新输入");
                        }
                    }
                });

        // Both recovery views open ModifyAccountPasswordActivity with a page address and a title
        // under the same two extra keys; only the values differ.
        RxView.clicks(mTvForgetPassword)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Intent intent = new Intent();
                        intent.setClass(GeneralLoginActivity.this.getContext()
                                , ModifyAccountPasswordActivity.class);
                        intent.putExtra("modify_or_forget_password_url_key",
                                "https://password-portal.example/OIMPWD/retrievePwdController/prepareInputName.do");
                        intent.putExtra("modify_or_forget_password_title_key", "忘记密码");
                        GeneralLoginActivity.this.startActivity(intent);
                    }
                });

        RxView.clicks(mTvForgetUsername)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Intent intent = new Intent();
                        intent.setClass(GeneralLoginActivity.this.getContext()
                                , ModifyAccountPasswordActivity.class);
                        intent.putExtra("modify_or_forget_password_url_key",
                                "https://password-portal.example/OIMPWD/retrieveUnameController/prepareInputName.do");
                        intent.putExtra("modify_or_forget_password_title_key", "忘记用户名");
                        GeneralLoginActivity.this.startActivity(intent);
                    }
                });

        if (et_username.isEnabled() && !MangoC.isPrtEnvironment) {
        }
    }


    @Override
    public void showLoginErrorDialog(String title, String msg) {
        // Shows a one-button dialog; no OK listener is attached here.
        XAlertDialog.Create.showOkDialog(this, title, msg).show();
    }

    /**
     * Chooses the dialog shape from the two flags: when both are true, the dialog has OK and
     * Cancel; when only one is true, just that button is shown with its text and listener. When
     * both are false nothing is shown, and the text and listener given for a false flag are
     * ignored.
     */
    @Override
    public void showDialog(String title, String msg, boolean setPositiveButton,
                           String positiveText, View.OnClickListener onPositiveButtonClick,
                           boolean setNegativeButton, String negativeText, View.OnClickListener
                                   onNegativeButtonClick) {
        //显示两个button，ok和cancel
        if (setNegativeButton && setPositiveButton) {
            XAlertDialog.Create
                    .showOkCancelDialog(this, title, msg)
                    .setOkText(positiveText)
                    .setOkListener(onPositiveButtonClick)
                    .setCancelText(negativeText)
                    .setCancelListener(onNegativeButtonClick)
                    .show();
        } else if (setPositiveButton) {//只显示一个button
            XAlertDialog.Create
                    .showOkDialog(this, title, msg)
                    .setOkText(positiveText)
                    .setOkListener(onPositiveButtonClick)
                    .show();
        } else if (setNegativeButton) {//只显示一个button
            XAlertDialog.Create
                    .showCancelDialog(this, title, msg)
                    .setCancelText(negativeText)
                    .setCancelListener(onNegativeButtonClick)
                    .show();
        }
    }

    /**
     * 如果loading完成见过，直接进入主页
     */
    @Override
    public void enterLoadingOrMainActivity() {
        // Either way this screen closes 200 ms later through delayedFinish, after the next
        // activity has been started.
        if (MangoU.getIsInitData()) {
            this.startActivity(new Intent(this, MainActivity.class));
        } else {
            this.startActivity(new Intent(this, LoadingDataActivity.class));
        }
        delayedFinish();
    }

    @Override
    public void showFingerprintChooseDialog() {
        // Both choices save the current user's fingerprint flag before moving on: Confirm goes
        // straight to loading or main, while Cancel goes through the gesture check in
        // enterGestureLoginActivity.
        logined_success_fingerprint_dialog = new AlertDialog.Builder(mContext)
                .setTitle("指纹识别")
                .setMessage("是否使用系统指纹识别？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
                        if (currentUserInfoBean != null) {
                            currentUserInfoBean.setFingerFlag(UserInfoBean.FINGER_FLAG_USE);
                        }
                        UserInfoUtils.saveUserInfo(currentUserInfoBean);
                        enterLoadingOrMainActivity();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
                        if (currentUserInfoBean != null) {
                            currentUserInfoBean.setFingerFlag(UserInfoBean.FINGER_FLAG_NO_NEED);
                        }
                        UserInfoUtils.saveUserInfo(currentUserInfoBean);
                        enterGestureLoginActivity();
                    }
                })
                .create();

        // Neither Back nor an outside tap closes it, so the user must pick one of the two buttons.
        logined_success_fingerprint_dialog.setCancelable(false);
        logined_success_fingerprint_dialog.setCanceledOnTouchOutside(false);
        logined_success_fingerprint_dialog.show();
    }

    /**
     * Posts finish() 200 ms later on et_username's message queue, so any activity started just
     * before is launched before this one closes.
     */
    private void delayedFinish() {
        et_username.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    public void enterGestureLoginActivity() {
        // In single-check-pass mode this screen just closes. In normal mode, a user whose gesture
        // flag is GESTURE_FLAG_NO_NEED goes to loading or main, and any other flag opens
        // PinLoginActivity with GESTURE_SET. With no current user nothing happens and the screen
        // stays open.
        switch (login_state) {
            case login_state_single_check_pass:
                finish();
                break;
            case login_state_normal:
                UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
                if (currentUserInfoBean != null) {
                    Utils.L.d("cursor", "登录成功，判断手势！" + currentUserInfoBean.toString());
                    if (currentUserInfoBean.getGestureFlag() == UserInfoBean.GESTURE_FLAG_NO_NEED) {
                        enterLoadingOrMainActivity();
                    } else {
                        Intent intent = new Intent(this, PinLoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("GESTURE_TYPE", PinLoginActivity.GESTURE_SET);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    delayedFinish();
                }
                break;
        }
    }

    /**
     * Built as not cancelable, so only showLoginDialog(false) closes it.
     */
    private void initDialog() {
        logining_dialog = new ProgressDialog(this);
        logining_dialog.setMessage("登录中...");
        logining_dialog.setCancelable(false);
        logining_dialog.setIndeterminate(false);
    }

    /**
     * Without extras, both values keep their defaults, a null name and normal mode; with a bundle
     * that lacks a key, the name falls back to "" and the mode to normal.
     */
    private void initParams() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mLoginUsername = mBundle.getString(paramloginUsername, "");
            login_state = mBundle.getInt(paramLoginState, login_state_normal);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-reads both extras when an existing instance receives a new intent and reapplies the
        // name lock; unlike startup, the cached password is not refilled here.
        super.onNewIntent(intent);
        Bundle mBundle = intent.getExtras();
        if (mBundle != null) {
            mLoginUsername = mBundle.getString(paramloginUsername, "");
            login_state = mBundle.getInt(paramLoginState, login_state_normal);
        }
        showPassedUsername();
    }

    /** A user name passed in the intent is shown and locked, with the password cleared. */
    private void showPassedUsername() {
        if (!TextUtils.isEmpty(mLoginUsername)) {
            et_username.setText(mLoginUsername);
            et_password.setText("");
            // Nothing in this class enables the field again, so a later intent without a name
            // leaves the earlier lock and text in place.
            et_username.setEnabled(false);
            et_username.setTextColor
                    (getResources().getColor(R.color.gesture_gray));
        }
    }

    /*解决输入法遮挡界面*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, a tap outside the focused text field hides the keyboard before normal
        // dispatch. Other actions go to the window first and fall back to onTouchEvent, as the
        // default dispatch does.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * True only when the focused view is an EditText and the press lies outside its bounds in
     * window coordinates; a null or non-text focus gives false. The tests are strict, so edges
     * count as outside. For a field at left 40, top 300, 600 wide and 120 high, the inside is x
     * 40..640 and y 300..420, so a press at (100, 450) gives true.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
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
    public void onBackPressed() {
        // In single-check-pass mode Back is ignored, leaving login as the way out; otherwise a
        // FinishMainEvent is posted on the default EventBus and this screen closes.
        if (login_state == login_state_single_check_pass) {
            //do nothing...
        } else {
            EventBus.getDefault().post(new FinishMainEvent());
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoginDialog(boolean show) {
        // Does nothing before initDialog has run; a dialog that is already showing is dismissed
        // and shown again.
        if (logining_dialog != null) {
            if (show) {
                if (logining_dialog.isShowing()) {
                    logining_dialog.dismiss();
                }
                logining_dialog.show();
            } else {
                logining_dialog.dismiss();
            }
        }
    }

    @Override
    public void setPresenter(GeneralLoginActivityContract.GeneralLoginPresenter presenter) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter the view is being destroyed, after the framework teardown.
        mPresenter.onDestory();
    }

    /**
     * Lists user ids for the popup. The data may be set to null, which getItemCount reports as
     * zero items, and a tap on a row reports the id at its bound position to the listener.
     */
    public static class MyAdapter extends RecyclerView.Adapter {
        private List<String> mData;
        private OnUserItemClickListener mItemClickListener;

        public interface OnUserItemClickListener {
            void onUserItemClickListener(String user);
        }

        public void setItemClickListener(OnUserItemClickListener itemClickListener) {
            mItemClickListener = itemClickListener;
        }

        public void setData(List<String> data) {
            mData = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.popup_window_choose_user_list_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mTextView.setText(mData.get(position));
            viewHolder.choose_user_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onUserItemClickListener(mData.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public LinearLayout choose_user_item;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.text_content);
                choose_user_item = (LinearLayout) itemView.findViewById(R.id.choose_user_item);
            }
        }
    }
}
