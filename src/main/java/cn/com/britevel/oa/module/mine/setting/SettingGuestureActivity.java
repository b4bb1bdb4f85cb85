/*
 * Lets the user turn gesture-password or fingerprint unlock on or off for the current account,
 * with at most one of them enabled. On start it reads the saved flags through UserInfoUtils and
 * sets the two switches to match. Only after that does it register listeners, so restoring the
 * state writes nothing. From then on each switch change goes through its listener, which updates
 * the UserInfoBean and saves it; turning the gesture switch on can also open PinLoginActivity to
 * set a pattern. Tapping a row only flips its switch and leaves the work to those listeners.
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
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting_secure_login)
public class SettingGuestureActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "SettingGuestureActivity";
    @ViewInject(R.id.secure_login_rl_gesture_password)
    private RelativeLayout rl_gesturePassword;
    @ViewInject(R.id.secure_login_rl_fingerprint_unlock)
    private RelativeLayout rl_fingerprintUnlock;
    @ViewInject(R.id.secure_login_tv_update_gesture_password)
    private TextView tv_updatePassword;
    @ViewInject(R.id.secure_login_ll_update_gesture_password)
    private LinearLayout ll_updatePassword;
    @ViewInject(R.id.secure_login_view_fingerprint_unlock)
    private CheckSwitchButton view_fingerprintUnlock;
    @ViewInject(R.id.secure_login_view_gesture_password)
    private CheckSwitchButton view_gesturePassword;
    /**
     * Null when UserInfoUtils has no current user. In that case the fingerprint listener does
     * nothing, and the gesture listener still updates the screen but saves nothing.
     */
    private UserInfoBean currentUserInfoBean;
    /**
     * Set true in isGesturePassword and false whenever the gesture switch goes off or both methods
     * are off; while it is false, tapping the update text does nothing.
     */
    private boolean isRevise = false;// 标识用户是否为修改手势密码
    /**
     * Decides whether isGesturePassword opens the pattern-setup screen: false while initData
     * restores a saved gesture setting, true when the user turns the switch on.
     */
    private boolean isFirstGesturePassword; // 是否个最新设置
    /**
     * Guards against entering isGesturePassword again while it is changing switches whose
     * listeners could lead back into it.
     */
    private boolean isOnClick = false; // 是否点击手势密码以后

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        new HeaderBar(this, "账号与安全");
        initData();
    }

    private void initData() {
        currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        if (currentUserInfoBean != null) {
            // Four cases come from the two saved flags: gesture only, fingerprint only, neither,
            // or both; the last case is refused with a toast and the screen closes.
            if (currentUserInfoBean.getGestureFlag() == UserInfoBean.GESTURE_FLAG_USE
                    && currentUserInfoBean.getFingerFlag() != UserInfoBean.FINGER_FLAG_USE) {
                isFirstGesturePassword = false;
                isGesturePassword();
            } else if (currentUserInfoBean.getGestureFlag() != UserInfoBean.GESTURE_FLAG_USE
                    && currentUserInfoBean.getFingerFlag() == UserInfoBean.FINGER_FLAG_USE) {
                isFingerprintPassword();
            } else if (currentUserInfoBean.getGestureFlag() != UserInfoBean.GESTURE_FLAG_USE
                    && currentUserInfoBean.getFingerFlag() != UserInfoBean.FINGER_FLAG_USE) {
                isLADPLogin();
            } else {
                Utils.ToastUtils.show(this, "不支持同时开启手势密码和指纹密码。");
                SettingGuestureActivity.this.finish();
            }
        }
        // Listeners are attached only after the switches are restored above. If they were attached
        // earlier, restoring a gesture setting would fire the gesture listener, which would save
        // again and launch the pattern-setup screen.
        loadConfigure();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.secure_login_rl_gesture_password:
                // Toggling here reaches the checked-change listener, so a tap on the row and a tap
                // on the switch follow the same path.
                if (view_gesturePassword.isChecked()) {
                    view_gesturePassword.setChecked(false);
                } else {
                    view_gesturePassword.setChecked(true);
                }
                break;
            case R.id.secure_login_rl_fingerprint_unlock:
                if (view_fingerprintUnlock.isChecked()) {
                    view_fingerprintUnlock.setChecked(false);
                } else {
                    view_fingerprintUnlock.setChecked(true);
                }
                break;
            case R.id.secure_login_tv_update_gesture_password:
                if (isRevise) {
                    startGesturePassLoginActivity(true);
                }
                break;
        }
    }

    /**
     * 手势密码和指纹校验均未开启
     */
    private void isLADPLogin() {
        // Called only from initData, before any listener exists, so these calls set the switches
        // and save nothing.
        view_gesturePassword.setChecked(false);
        view_fingerprintUnlock.setChecked(false);
        tv_updatePassword.setBackgroundResource(R.drawable.fillet_bg_btn_gray);
        isRevise = false;
    }

    /**
     * 打开手势密码
     */

    private void isGesturePassword() {
        if (!isOnClick) {
            isOnClick = true;
            view_gesturePassword.setChecked(true);
            // Once listeners are attached, unchecking fingerprint runs its listener, which stores
            // FINGER_FLAG_NO_USE, saves the user and shows the 'closed' toast; this is how turning
            // gestures on turns fingerprint off.
            if (view_fingerprintUnlock.isClickable()) {
                view_fingerprintUnlock.setChecked(false);
            }
            tv_updatePassword
                    .setBackgroundResource(R.drawable.fillet_bg_btn_orange);
            isRevise = true;
            // True only when the user switched gestures on, so restoring a saved setting does not
            // open the setup screen.
            if (isFirstGesturePassword) {
                startGesturePassLoginActivity(false);
            }
            isOnClick = false;
        }
    }

    /**
     * 开启指纹校验
     */
    private void isFingerprintPassword() {
        // Called only from initData before listeners are attached, so this only shows the saved
        // state.
        view_fingerprintUnlock.setChecked(true);
    }

    /**
     * 跳转至手势密码页面
     */
    private void startGesturePassLoginActivity(boolean isResetPass) {
        // Both callers get the same extras: GESTURE_SET mode, with JUST_FINISH_WHEN_END set to
        // true.
        Intent intent = new Intent(SettingGuestureActivity.this,
                PinLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("GESTURE_TYPE", PinLoginActivity.GESTURE_SET);
        bundle.putBoolean("JUST_FINISH_WHEN_END", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 监听事件
     */
    private void loadConfigure() {
        rl_gesturePassword.setOnClickListener(this);
        rl_fingerprintUnlock.setOnClickListener(this);
        tv_updatePassword.setOnClickListener(this);
        view_gesturePassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            isFirstGesturePassword = true;
                            isGesturePassword();
                        } else {
                            // Turning gestures off stores GESTURE_FLAG_NO_NEED and greys out the
                            // update button.
                            isFirstGesturePassword = false;
                            tv_updatePassword
                                    .setBackgroundResource(R.drawable.fillet_bg_btn_gray);
                            isRevise = false;
                            if (currentUserInfoBean != null) {
                                currentUserInfoBean.setGestureFlag(UserInfoBean.GESTURE_FLAG_NO_NEED);
                                UserInfoUtils.saveUserInfo(currentUserInfoBean);
                            }
                        }
                    }
                });
        view_fingerprintUnlock
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (currentUserInfoBean == null) {
                            return;
                        }
                        if (isChecked) {
                            currentUserInfoBean.setFingerFlag(UserInfoBean.FINGER_FLAG_USE);// 指纹校验
                            currentUserInfoBean.setGestureFlag(UserInfoBean.GESTURE_FLAG_NO_USE);// 手势校验
                            // If the gesture switch was on, this fires the gesture listener, which
                            // replaces the GESTURE_FLAG_NO_USE set just above with
                            // GESTURE_FLAG_NO_NEED and saves; the save below then writes the same
                            // bean again.
                            view_gesturePassword.setChecked(false);
                            Toast.makeText(SettingGuestureActivity.this,
                                    "指纹验证已经开启", Toast.LENGTH_SHORT).show();
                        } else {
                            currentUserInfoBean.setFingerFlag(UserInfoBean.FINGER_FLAG_NO_USE);
                            Toast.makeText(SettingGuestureActivity.this,
                                    "指纹验证已经关闭", Toast.LENGTH_SHORT).show();
                        }
                        // One save covers both branches; in the off branch the gesture flag stays
                        // as it was.
                        UserInfoUtils.saveUserInfo(currentUserInfoBean);
                    }
                });
    }

}
