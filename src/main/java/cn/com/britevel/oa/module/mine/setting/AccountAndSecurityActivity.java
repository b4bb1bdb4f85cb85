/*
 * Lets the user choose how the app is unlocked: an account password change page, a gesture
 * password, or fingerprint unlock, with gesture and fingerprint kept mutually exclusive. onCreate
 * injects the views, then initData sets the switches from the stored gesture and finger flags.
 * Only after that does loadConfigure attach the listeners, so the initial setup triggers no saves
 * or screen launches. From then on, toggling a switch, directly or via its row, runs its change
 * listener, which updates the current UserInfoBean and saves it through UserInfoUtils. Turning
 * gesture on launches PinLoginActivity, and cancelling there turns the switch back off.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.login.PinLoginActivity;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.functions.Action1;

@ContentView(R.layout.activity_account_security)
public class AccountAndSecurityActivity extends BaseActivity implements HeaderBar.HeaderBackListener, View.OnClickListener{
    private static final String TAG = "SettingGuestureActivity";

    @ViewInject(R.id.rl_modify_account_password)
    private RelativeLayout rl_modifyAccountPassword;

    @ViewInject(R.id.secure_login_view_gesture_password)
    private CheckSwitchButton view_gesturePassword;

    @ViewInject(R.id.secure_login_rl_gesture_password)
    private RelativeLayout rl_gesturePassword;

    @ViewInject(R.id.secure_login_rl_fingerprint_unlock)
    private RelativeLayout rl_fingerprintUnlock;

    @ViewInject(R.id.secure_login_view_fingerprint_unlock)
    private CheckSwitchButton view_fingerprintUnlock;

    @ViewInject(R.id.secure_login_ll_update_gesture_password)
    private LinearLayout ll_updatePassword;

    @ViewInject(R.id.secure_login_tv_update_gesture_password)
    private TextView tv_updatePassword;

    private UserInfoBean currentUserInfoBean;

    /**
     * True only when the user turned the gesture switch on, so isGesturePassword then launches
     * PinLoginActivity. initData sets it false, so restoring an existing gesture setting does not
     * launch it.
     */
    private boolean isFirstGesturePassword ; //仅用于判断是否是第一次进手势界面的
    /**
     * True while the gesture switch is on; the update-gesture button only acts then.
     */
    private boolean isRevise = false;
    /**
     * Re-entry guard for isGesturePassword.
     */
    private boolean isOnClick = false;
    /**
     * Request code sent with the PinLoginActivity launch and matched in onActivityResult.
     */
    private final int requestCode2OpenGesturePassword = 0x02;
    /**
     * Set by the checkFingerprint result in loadConfigure. It stays false until that callback
     * runs, so a fingerprint row tap before then is treated as unsupported.
     */
    private boolean isSupportFingerprintUnlock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields; this must run before initData, which calls setChecked on
        // them.
        x.view().inject(this);
        HeaderBar headerBar = new HeaderBar(this, "账号与安全");
        headerBar.addHeaderBackListener(this);
        initData();
    }

    private void initData() {
        currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        if (currentUserInfoBean != null) {
          // Four cases come from the two stored flags. For example, gesture USE with finger not
          // USE restores the gesture state without opening PinLoginActivity. Both flags at USE are
          // rejected with a toast and the screen finishes, though loadConfigure still runs below.
          if (currentUserInfoBean.getGestureFlag() == UserInfoBean.GESTURE_FLAG_USE && currentUserInfoBean.getFingerFlag() != UserInfoBean.FINGER_FLAG_USE) {
                isFirstGesturePassword = false;
                isGesturePassword();
            } else if (currentUserInfoBean.getGestureFlag() != UserInfoBean.GESTURE_FLAG_USE && currentUserInfoBean.getFingerFlag() == UserInfoBean.FINGER_FLAG_USE) {
                isFingerprintPassword();
            } else if (currentUserInfoBean.getGestureFlag() != UserInfoBean.GESTURE_FLAG_USE && currentUserInfoBean.getFingerFlag() != UserInfoBean.FINGER_FLAG_USE){
                isLADPLogin();
            } else {
                Utils.ToastUtils.show(this,"不支持同时开启手势密码和指纹密码。");
                finish();
            }
        }

        // Listeners are attached only after initData has set the switches, so none of those
        // setChecked calls reach the change listeners.
        loadConfigure();
    }


    @Override
    public void onClick(View v) {
        // Tapping a row flips its switch, and the switch's change listener does the actual work.
        switch (v.getId()) {
            case R.id.rl_modify_account_password:
                Intent intent = new Intent();
                intent.setClass(this, ModifyAccountPasswordActivity.class);
                intent.putExtra("modify_or_forget_password_url_key", "https://mima.company.example/");
                intent.putExtra("modify_or_forget_password_title_key", "修改账号密码");
                startActivity(intent);
                break;
            case R.id.secure_login_rl_gesture_password:
                if (view_gesturePassword.isChecked())
                    view_gesturePassword.setChecked(false);
                else
                    view_gesturePassword.setChecked(true);

                break;
            case R.id.secure_login_rl_fingerprint_unlock:
                if (isSupportFingerprintUnlock) {
                    if(view_fingerprintUnlock.isChecked())
                        view_fingerprintUnlock.setChecked(false);
                    else
                        view_fingerprintUnlock.setChecked(true);
                } else {
                    // Unsupported fingerprint forces the switch off and explains why instead of
                    // toggling.
                    view_fingerprintUnlock.setChecked(false);
                    Toast.makeText(this, "没有指纹硬件或系统没有指纹信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.secure_login_tv_update_gesture_password:
                // The update-gesture button is live only while isRevise is true, i.e. while
                // gesture password is on.
                if (isRevise)
                    startGesturePassLoginActivity(false);
                break;
            default:
                break;
        }
    }

    private void isLADPLogin(){
        view_gesturePassword.setChecked(false);
        view_fingerprintUnlock.setChecked(false);
        tv_updatePassword.setBackgroundResource(R.drawable.fillet_bg_btn_gray);
        isRevise = false;
    }

    /**
     * When the fingerprint switch is clickable, it is turned off here. That runs the fingerprint
     * listener's off branch, which clears the finger flag when supported. isOnClick makes a nested
     * call during this run return at once.
     */
    private void isGesturePassword() {
        if (!isOnClick) {
            isOnClick = true;
            view_gesturePassword.setChecked(true);
            if (view_fingerprintUnlock.isClickable()) {
                view_fingerprintUnlock.setChecked(false);
            }
            tv_updatePassword.setBackgroundResource(R.drawable.fillet_bg_btn_orange);
            isRevise = true;
            if (isFirstGesturePassword) {
                startGesturePassLoginActivity(false);
            }
            isOnClick = false;
        }
    }

    private void isFingerprintPassword() {
        tv_updatePassword.setBackgroundResource(R.drawable.fillet_bg_btn_gray);
        view_fingerprintUnlock.setChecked(true);
    }


    private void startGesturePassLoginActivity(boolean isResetPass) {
        Intent intent = new Intent(this, PinLoginActivity.class);
        Bundle bundle = new Bundle();
        // The bundle carries 8 for a reset and 4 otherwise; both calls in this class pass false.
        bundle.putInt("GESTURE_TYPE", isResetPass ? 8 : 4);
        bundle.putBoolean("JUST_FINISH_WHEN_END", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode2OpenGesturePassword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the gesture screen unchecks the switch, which runs its listener's off branch
        // and saves GESTURE_FLAG_NO_NEED.
        if (requestCode == requestCode2OpenGesturePassword && resultCode == RESULT_CANCELED) {
            view_gesturePassword.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //加载默认配置
    private void loadConfigure() {
        rl_gesturePassword.setOnClickListener(this);
        rl_fingerprintUnlock.setOnClickListener(this);
        tv_updatePassword.setOnClickListener(this);
        rl_modifyAccountPassword.setOnClickListener(this);
        // Unsupported fingerprint both clears and disables the switch.
        MangoU.checkFingerprint(this).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                isSupportFingerprintUnlock = aBoolean;
                if (!aBoolean) {
                    view_fingerprintUnlock.setChecked(false);
                    view_fingerprintUnlock.setEnabled(false);
                }
            }
        });

        view_gesturePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On: marks the launch as user-driven and reuses isGesturePassword. Off: greys the
                // update button and saves GESTURE_FLAG_NO_NEED when a user is loaded.
                if (isChecked) {
                    isFirstGesturePassword = true;
                    isGesturePassword();
                } else {
                    isFirstGesturePassword = false;
                    tv_updatePassword.setBackgroundResource(R.drawable.fillet_bg_btn_gray);
                    isRevise = false;
                    if (currentUserInfoBean != null) {
                        currentUserInfoBean.setGestureFlag(UserInfoBean.GESTURE_FLAG_NO_NEED);
                        UserInfoUtils.saveUserInfo(currentUserInfoBean);
                    }
                }
            }
        });

        view_fingerprintUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a loaded user nothing is changed or saved.
                if (currentUserInfoBean == null) {
                    return;
                }
                if (isChecked) {
                    // Support is checked again each time the switch goes on. On success
                    // fingerprint becomes USE and gesture NO_NEED, and unchecking the gesture
                    // switch also runs its off branch, which saves once more.
                    MangoU.checkFingerprint(AccountAndSecurityActivity.this).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                currentUserInfoBean.setFingerFlag(UserInfoBean.FINGER_FLAG_USE);
                                currentUserInfoBean.setGestureFlag(UserInfoBean.GESTURE_FLAG_NO_NEED);
                                view_gesturePassword.setChecked(false);
                                UserInfoUtils.saveUserInfo(currentUserInfoBean);
                                Toast.makeText(AccountAndSecurityActivity.this, "指纹验证已经开启", Toast.LENGTH_SHORT).show();
                            } else {
                                // Unchecking here re-enters this listener's off branch, which only
                                // clears the flag when fingerprint is supported.
                                view_fingerprintUnlock.setChecked(false);
                                Toast.makeText(AccountAndSecurityActivity.this, "没有指纹硬件或系统没有指纹信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    tv_updatePassword.setBackgroundResource(R.drawable.fillet_bg_btn_gray);
                } else {
                    MangoU.checkFingerprint(AccountAndSecurityActivity.this).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean){
                                currentUserInfoBean.setFingerFlag(UserInfoBean.FINGER_FLAG_NO_NEED);
                                UserInfoUtils.saveUserInfo(currentUserInfoBean);
                                Toast.makeText(AccountAndSecurityActivity.this, "指纹验证已经关闭", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                UserInfoUtils.saveUserInfo(currentUserInfoBean);
            }
        });
    }

    @Override
    public void onHeaderBackButton(View v) {
        animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());
    }
}
