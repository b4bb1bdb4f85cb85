/*
 * Gesture pattern lock screen with four modes, chosen by the GESTURE_TYPE intent extra: verify,
 * restore, set, and reset. onCreate injects the views, reads the extras, and gives GestureLock a
 * 3x3 grid and the stored correct pattern. It then sets the tips for the mode. GestureLock passes
 * each finished pattern to OnComplete as a comma-separated string. Depending on the mode, that
 * string is compared with the pattern stored in UserInfoBean, entered twice to set a new one, or
 * checked before switching to set mode. Success opens MainActivity or LoadingDataActivity, or just
 * finishes. Five wrong attempts clear the stored pattern and open GeneralLoginActivity. The
 * switches share current_gesture_type, current_retry_count and first_set_pass.
 */
package cn.com.britevel.oa.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.MainPageFragment;
import cn.com.britevel.oa.module.mine.event.RefreshUserPhotoEvent;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.rooyee.RooyeeUtils;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.GestureLock;
import cn.com.britevel.oa.view.GestureLockView;
import cn.com.britevel.oa.view.MyStyleLockView2;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 手势登陆页面
 */
@ContentView(R.layout.activity_gesture_pass_login)
public class PinLoginActivity extends FragmentActivity implements
        View.OnClickListener {
    private static final String TAG = "PinLoginActivity";

    public static final int ADD_USER = 20;
    public static final int UPDATE_USER = 21;
    public static final int RESET = 10;
    public static final int RESTORE = 8;
    public static final int VERIFY = 11;

    /**
     * 是否初次设置手势
     */
    private boolean is_first_set_gesture = false;

    /**
     * Mode values passed in the GESTURE_TYPE extra; initTips, OnComplete and getRightGesture all
     * switch on them.
     */
    public static final int GESTURE_SET = 4;
    public static final int GESTURE_VERIFY = 2;
    public static final int GESTURE_RESET = 8;
    public static final int GESTURE_RESTORE = 16;
    public static final String GESTURE_TYPE = "GESTURE_TYPE";
    public static final String JUST_FINISH_WHEN_END = "JUST_FINISH_WHEN_END";

    /**
     * Defaults to verify when no extras are given. The reset flow changes it to GESTURE_SET after
     * the old pattern matches, which also changes what getRightGesture returns.
     */
    private int current_gesture_type = GESTURE_VERIFY;

    /**
     * 最大的可重试次数
     */
    private final int GESTURE_MAX_RETRY_COUNT = 5;
    /**
     * 当前已重试的次数
     */
    private int current_retry_count = 0;


    /**
     * 第一次输入手势密码
     */
    private SparseArray<Integer> first_set_gesture;
    /**
     * 第二次输入手势密码
     */
    private SparseArray<Integer> second_set_gesture;

    /**
     * 手势密码的最小长度
     */
    private final int MIN_PASS_LENGTH = 4;
    /**
     * 第一次滑动的密码
     */
    private String first_set_pass = "";


    @ViewInject(R.id.gesture_lock)
    private GestureLock gestureLock;

    /**
     * 用户头像
     */
    @ViewInject(R.id.iv_gesture_user_img)
    private ImageView iv_gesture_user_img;
    /**
     * 用户头像底下的提示文字
     */
    @ViewInject(R.id.tv_gesture_under_userImg)
    private TextView tv_gesture_under_userImg;
    /**
     * 不需要手势的提示
     */
    @ViewInject(R.id.tv_gesture_notNeed_pass)
    private TextView tv_gesture_notNeed_pass;
    /**
     * 忘记手势密码
     */
    @ViewInject(R.id.tv_gesture_enter_forget_tip)
    private TextView tv_gesture_enter_forget_tip;
    /**
     * 账号登录
     */
    @ViewInject(R.id.tv_gesture_enter_other_login_tip)
    private TextView tv_gesture_enter_other_login_tip;

    /**
     * 此界面是否直接结束，不进入mainActivity或者登录界面
     */
    private boolean justFinishWhenEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout and fills the @ViewInject fields; it must run before
        // initGestureLock and initTips, which use those fields.
        ViewUtils.inject(this);
        initData();
        initGestureLock();
        initTips();
    }

    private void initData() {
        // Registered for RefreshUserPhotoEvent, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            current_gesture_type = bundle.getInt(GESTURE_TYPE, GESTURE_VERIFY);
            justFinishWhenEnd = bundle.getBoolean(JUST_FINISH_WHEN_END, false);
            Utils.L.d(TAG, "手势解锁界面：" + current_gesture_type);
        }
    }

    /**
     * 初始化顶部的提示
     */
    private void initTips() {
        // There is no default branch, so an unknown mode keeps the layout's own visibility and
        // text, and is_first_set_gesture stays false.
        switch (current_gesture_type) {
            case GESTURE_VERIFY:
            case GESTURE_RESTORE:
                RooyeeAboutSetUtils.setCurrentUserImage(iv_gesture_user_img, true);
                tv_gesture_notNeed_pass.setVisibility(View.GONE);
                tv_gesture_enter_forget_tip.setVisibility(View.VISIBLE);
                tv_gesture_enter_other_login_tip.setVisibility(View.GONE);
                tv_gesture_under_userImg.setText(getString(R.string.gesture_enter_normal_tip));
                is_first_set_gesture = false;
                break;
            case GESTURE_SET:
                RooyeeAboutSetUtils.setCurrentUserImage(iv_gesture_user_img, true);
                tv_gesture_under_userImg.setText(getString(R.string.gesture_first_tip));
                tv_gesture_notNeed_pass.setVisibility(View.VISIBLE);
                tv_gesture_notNeed_pass.setText(getString(R.string.gesture_notNeed_gesture_tip));
                tv_gesture_enter_forget_tip.setVisibility(View.GONE);
                tv_gesture_enter_other_login_tip.setVisibility(View.GONE);
                is_first_set_gesture = true;
                break;
            case GESTURE_RESET:
                RooyeeAboutSetUtils.setCurrentUserImage(iv_gesture_user_img, true);
                tv_gesture_under_userImg.setText(getString(R.string.gesture_enter_normal_tip));
                tv_gesture_notNeed_pass.setVisibility(View.GONE);
                tv_gesture_enter_forget_tip.setVisibility(View.GONE);
                tv_gesture_enter_other_login_tip.setVisibility(View.GONE);
                break;
        }
        // Listeners are attached in every mode; views hidden above with GONE simply receive no
        // taps.
        tv_gesture_enter_forget_tip.setOnClickListener(this);
        tv_gesture_enter_other_login_tip.setOnClickListener(this);
        tv_gesture_notNeed_pass.setOnClickListener(this);
    }

    private void initGestureLock() {
        gestureLock.setAdapter(new GestureLock.GestureLockAdapter() {
            // get blocks count in horizontal and vertical direction
            @Override
            public int getDepth() {
                // A depth of 3 gives a 3x3 grid of blocks.
                return 3;
            }

            // get all correct gestures
            @Override
            public int[] getCorrectGestures() {
                // getRightGesture reads current_gesture_type at call time, so the answer follows
                // mode changes such as reset switching to set.
                return getRightGesture();
            }

            // get UnMatched max try num
            @Override
            public int getUnmatchedBoundary() {
                return 5;
            }

            // get block Gap size
            @Override
            public int getBlockGapSize() {
                return 0;
            }

            @Override
            public GestureLockView getGestureLockViewInstance(Context context, int id) {
                return new MyStyleLockView2(context);
            }
        });
        gestureLock.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {
            @Override
            public void onBlockSelected(int cId) {
            }

            // callback when one gestureLock has Completed , give result :
            // matched or not-matched
            @Override
            public void onGestureEvent(boolean matched) {
                Utils.L.d("cursor", "是否匹配：" + matched);
            }

            @Override
            public void onUnmatchedExceedBoundary() {
                Utils.L.d("cursor", "设定次数未匹配");
            }

            @Override
            public void OnComplete(String gesturePass) {
                Utils.L.d("cursor", "滑动的密码：******");
                switch (current_gesture_type) {
                    case GESTURE_VERIFY:
                    case GESTURE_RESTORE:
                        // A pattern that is too short only shows a warning; it does not count as a
                        // retry.
                        if (judgePassLength(gesturePass)) {
                            if (comparePass(gesturePass)) {
                                gestureLock.clear();
                                // Restore mode just closes and returns to whatever opened it,
                                // while verify mode continues to the main page.
                                if (current_gesture_type == GESTURE_RESTORE) {
                                    finish();
                                } else {
                                    enterMainActivity(null);
                                }
                            } else {
                                // Example: the first miss makes the count 1 and the message says 4
                                // tries remain; the fifth miss makes it 5, which leads to the
                                // login branch.
                                current_retry_count++;
                                if (current_retry_count < GESTURE_MAX_RETRY_COUNT) {
                                    postWrongGesturePass("密码输入错误，您还可以输入" + (GESTURE_MAX_RETRY_COUNT - current_retry_count) + "次");
                                } else {
                                    Utils.ToastUtils.show(PinLoginActivity.this, "超过限制次数，请重新登录");
                                    // Blanks the stored pattern, then opens account login with
                                    // C.USER_NAME under LOGINUSERNAME so the user name is
                                    // prefilled.
                                    clearCurrentGestureFlag();
                                    if (current_gesture_type == GESTURE_RESTORE) {
                                    }
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("LOGINUSERNAME", C.USER_NAME);
                                    enterLoginActivity(mBundle);
                                }
                            }
                        }
                        break;
                    case GESTURE_SET:
                        if (judgePassLength(gesturePass)) {
                            // An empty first_set_pass marks this drawing as the first of the two
                            // entries.
                            if (TextUtils.isEmpty(first_set_pass)) {
                                /**
                                 * first_set_pass 为空， 即第一次输入
                                 */
                                first_set_pass = gesturePass;
                                tv_gesture_under_userImg.setTextColor(getResources().getColor(
                                        R.color.font_gray_light_1));
                                tv_gesture_under_userImg.setText("请再次输入手势密码进行确认");
                                gestureLock.clear();
                            } else {
                                if (first_set_pass.equals(gesturePass)) {
                                    /**
                                     * 第二次输入成功
                                     */
                                    gestureLock.setTouchable(false);
                                    gestureLock.clear();
                                    saveUserGestureFlag(gesturePass);
                                    if (justFinishWhenEnd) {//本页面初次设置执行此方法·返回的结果为更改成功
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        enterMainActivity(null);
                                    }
                                } else {
                                    /**
                                     * 第二次输入错误
                                     */
                                    postWrongGesturePass("两次输入的密码不一致，请重新输入");
                                    // Clearing first_set_pass makes the next drawing count as a
                                    // new first entry; postWrongGesturePass clears the grid after
                                    // one second.
                                    first_set_pass = "";
                                }
                            }
                        }
                        break;
                    case GESTURE_RESET:
                        if (judgePassLength(gesturePass)) {
                            if (comparePass(gesturePass)) {
                                tv_gesture_under_userImg.setTextColor(getResources().getColor(R.color.font_gray_light_1));
                                tv_gesture_under_userImg.setText("请输入新的手势密码");
                                gestureLock.clear();
                                // first_set_pass is only filled in set mode, so it is still empty
                                // here, and the next two drawings run through the GESTURE_SET
                                // confirm flow.
                                current_gesture_type = GESTURE_SET;
                            } else {
                                current_retry_count++;
                                if (current_retry_count < GESTURE_MAX_RETRY_COUNT) {
                                    postWrongGesturePass("密码输入错误，您还可以输入" + (GESTURE_MAX_RETRY_COUNT - current_retry_count) + "次");
                                } else {
                                    Utils.ToastUtils.show(PinLoginActivity.this, "超过限制次数，请重新登录");
                                    // Unlike the verify branch, no user name bundle is passed to
                                    // the login page here.
                                    clearCurrentGestureFlag();
                                    //跳转到登录界面
                                    enterLoginActivity(null);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 清除掉当前的手势密码
     */
    private void clearCurrentGestureFlag() {
        UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        assert currentUserInfoBean != null;
        currentUserInfoBean.setGesturePass("");
        // -1 matches none of the UserInfoBean.GESTURE_FLAG_* values.
        currentUserInfoBean.setGestureFlag(-1);
        UserInfoUtils.saveUserInfo(currentUserInfoBean);
    }


    /**
     * 登陆成功，进入主页面
     */
    private void enterMainActivity(Bundle bundle) {
        // RooyeeUtils.doLogin runs with C.USER_NAME and the stored token only while
        // MainPageFragment.isInit is false.
        if (!MainPageFragment.isInit) {
            RooyeeUtils.newInstance(getApplicationContext()).doLogin(C.USER_NAME,
                    MangoU.getUserTokenString(getApplicationContext()));
        }
        MangoU.getEmpInfoData(getApplicationContext(), 3);
        // When MangoU.getIsInitData is false, the user goes through LoadingDataActivity first, and
        // the bundle is not passed on.
        if (MangoU.getIsInitData()) {
            enterActivity(MainActivity.class, bundle);
        } else {
            enterActivity(LoadingDataActivity.class, null);
        }
    }

    private void enterLoginActivity(Bundle bundle) {
        enterActivity(GeneralLoginActivity.class, bundle);
    }

    /**
     * 直接构建成跳转页面
     *
     * @param activity_class
     * @return void
     */
    private void enterActivity(Class<? extends Activity> activity_class, Bundle bundle) {
        Intent mIntent = new Intent(PinLoginActivity.this,
                activity_class);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        startActivity(mIntent);
        // Every page change through here closes this screen afterwards, so it does not stay on the
        // back stack.
        autoFinish();
    }

    /**
     * 登陆页面自动结束
     */
    private void autoFinish() {
        // Finishes half a second after startActivity rather than at once.
        gestureLock.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * 判断当前输入的密码长度是否满足条件
     *
     * @param gesturePass void
     */
    public boolean judgePassLength(String gesturePass) {
        // Example: "0,1,2" splits into 3 parts, which is fewer than 4, so the user sees a warning
        // and false is returned. An empty string skips the check and returns true. The 4 in the
        // message repeats MIN_PASS_LENGTH.
        if ((!TextUtils.isEmpty(gesturePass))
                && (gesturePass.split(",").length < MIN_PASS_LENGTH)) {
            postWrongGesturePass("至少连接" + 4 + "个点，请重新绘制");
            return false;
        }
        return true;
    }


    /**
     * 登陆成功，则进行数据保存
     */
    private void saveUserGestureFlag(String gesturePass) {
        UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        if (currentUserInfoBean != null) {
            Utils.L.d("cursor", "保存手势密码：" + currentUserInfoBean.getUserId());
            currentUserInfoBean.setGestureFlag(UserInfoBean.GESTURE_FLAG_USE);
            currentUserInfoBean.setGesturePass(gesturePass);
            UserInfoUtils.saveUserInfo(currentUserInfoBean);
        }
    }


    /**
     * 比较当前滑动的密码是否是符合的
     *
     * @return boolean
     */
    private boolean comparePass(String gesturePass) {
        // Compares part by part, as strings, against the stored ints, so order matters: "0,1,2,5"
        // matches [0,1,2,5], but "5,2,1,0" does not. A length difference or an empty input returns
        // false.
        if (!TextUtils.isEmpty(gesturePass)) {
            String[] split = gesturePass.split(",");
            int[] rightGesture = getRightGesture();
            if (split.length == rightGesture.length) {
                for (int i = 0; i < rightGesture.length; i++) {
                    if (!(split[i].equals(rightGesture[i] + ""))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 拿到设置的正确的密码
     *
     * @return int[]
     */
    private int[] getRightGesture() {
        int[] gesturePass;
        switch (current_gesture_type) {
            // Set mode has nothing to match yet, so GestureLock gets no correct pattern.
            case GESTURE_SET://初次设置手势密码，此处返回空数组
                gesturePass = new int[0];
                break;
            case GESTURE_VERIFY:
            case GESTURE_RESET:
            case GESTURE_RESTORE:
                UserInfoBean mCurrentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
                if (mCurrentUserInfoBean != null) {
                    // The stored pattern is kept in the same comma-separated form that OnComplete
                    // receives.
                    String[] split = mCurrentUserInfoBean.getGesturePass().split(",");
                    gesturePass = new int[split.length];
                    for (int i = 0; i < split.length; i++) {
                        gesturePass[i] = Integer.parseInt(split[i]);
                    }
                } else {
                    gesturePass = new int[0];
                }
                break;
            default:
                // An unknown mode gets the single-element pattern {0}.
                gesturePass = new int[]{0};
                break;
        }
        return gesturePass;
    }

    /**
     * 起手势不对的时候
     *
     * @param warning void
     */
    private void postWrongGesturePass(String warning) {
        tv_gesture_under_userImg.setVisibility(View.VISIBLE);
        tv_gesture_under_userImg.setTextColor(getResources().getColor(R.color.red));
        Animation shakeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.text_shake);
        tv_gesture_under_userImg.setAnimation(shakeAnimation);
        tv_gesture_under_userImg.setText(warning);
        // Touch stays off while the red, shaking warning shows; after one second the grid is
        // cleared and touch is turned back on.
        gestureLock.setTouchable(false);
        gestureLock.postDelayed(new Runnable() {
            @Override
            public void run() {
                gestureLock.clear();
                gestureLock.setTouchable(true);
            }
        }, 1000);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gesture_enter_forget_tip:
                //切换到账号登录
                clearCurrentGestureFlag();
                Bundle mBundle = new Bundle();
                mBundle.putString("LOGINUSERNAME", C.USER_NAME);
                enterLoginActivity(mBundle);
                break;
            case R.id.tv_gesture_notNeed_pass:
                // Normal entry stores GESTURE_FLAG_NO_NEED and continues to the main page. When
                // started for a result, it only reports RESULT_CANCELED and saves nothing.
                if (!justFinishWhenEnd) {
                    UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
                    assert currentUserInfoBean != null;
                    currentUserInfoBean.setGestureFlag(UserInfoBean.GESTURE_FLAG_NO_NEED);
                    UserInfoUtils.saveUserInfo(currentUserInfoBean);
                    enterMainActivity(null);//直接跳转
                } else {//本页面手势更改，用户选择不使用，返回的结果为更改失败
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case R.id.tv_gesture_enter_other_login_tip:
                enterLoginActivity(null);
                break;
        }
    }

    /**
     * Left empty so the back key cannot skip the gesture check.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the avatar when another screen posts RefreshUserPhotoEvent; EventBus delivers it on
     * the main thread.
     */
    public void onEventMainThread(RefreshUserPhotoEvent refreshUserPhotoEvent) {
        RooyeeAboutSetUtils.setCurrentUserImage(iv_gesture_user_img, true);
    }
}
