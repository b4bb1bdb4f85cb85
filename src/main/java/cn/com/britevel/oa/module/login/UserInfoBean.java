/*
 * Plain holder for one account's login settings: user id and password, account type,
 * second-authentication flag, gesture and fingerprint flags, the gesture pattern, and flags for
 * first-time loading and device reporting. PinLoginActivity reads and writes it through
 * UserInfoUtils.getCurrentUserInfoBean and saveUserInfo. A new bean starts as a normal account
 * that needs second authentication, with both usage flags at 0, which matches none of the flag
 * constants.
 */
package cn.com.britevel.oa.module.login;

/**
 * 用户信息的bean
 *
 */
public class UserInfoBean {


    /**
     * 该用户是处于初次登陆进来的加载页
     */
    private boolean isInitData;
    /**
     * 是否已经上报过设备信息
     */
    private boolean hasReportDeviceInfo;
    /**
     * 是否是默认用户
     */
    private boolean isDefaultUser;

    /**
     * 当前的账户登陆类型，是正常登陆，还是公共登陆
     */
    private int accountType = ACCOUNT_TYPE_NORMAL;
    /**
     * 账号是否需要二次认证
     */
    private boolean isAuthenticationTwice = true;
    /**
     * 当前用户的id
     */
    private String userId;
    /**
     * 用户密码
     */
    private String userPass;
    /**
     * PinLoginActivity stores GESTURE_FLAG_USE after a pattern is confirmed, GESTURE_FLAG_NO_NEED
     * when the user skips it, and -1 when the pattern is cleared.
     */
    public static final int GESTURE_FLAG_USE = 1;
    public static final int GESTURE_FLAG_NO_USE = 2;
    public static final int GESTURE_FLAG_NO_NEED = 4;
    /**
     * 手势密码使用的flag，可以用到上面几个变量的信息 1>使用，2>不使用，4>不需要
     */
    private int gestureFlag;
    /**
     * 手势密码
     */
    private String gesturePass;
    /**
     * Uses the same 1, 2, 4 values as the gesture flags, but is stored in the separate fingerFlag
     * field.
     */
    public static final int FINGER_FLAG_USE = 1;
    public static final int FINGER_FLAG_NO_USE = 2;
    public static final int FINGER_FLAG_NO_NEED = 4;
    /**
     * 指纹密码使用的flag，可以用到上面几个变量的信息 1>使用，2>不使用，4>不需要
     */
    private int fingerFlag;


    /**
     * 正常登录
     */
    public static final int ACCOUNT_TYPE_NORMAL = 2;
    /**
     * 公账号登录
     */
    public static final int ACCOUNT_TYPE_PUBLIC = 4;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean isAuthenticationTwice() {
        return isAuthenticationTwice;
    }

    public void setAuthenticationTwice(boolean authenticationTwice) {
        isAuthenticationTwice = authenticationTwice;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public String getGesturePass() {
        return gesturePass;
    }

    public void setGesturePass(String gesturePass) {
        this.gesturePass = gesturePass;
    }

    public boolean isInitData() {
        return isInitData;
    }

    public void setInitData(boolean initData) {
        isInitData = initData;
    }

    public boolean isDefaultUser() {
        return isDefaultUser;
    }

    public void setDefaultUser(boolean defaultUser) {
        isDefaultUser = defaultUser;
    }

    public boolean isHasReportDeviceInfo() {
        return hasReportDeviceInfo;
    }

    public void setHasReportDeviceInfo(boolean hasReportDeviceInfo) {
        this.hasReportDeviceInfo = hasReportDeviceInfo;
    }

    public int getGestureFlag() {
        return gestureFlag;
    }

    public void setGestureFlag(int gestureFlag) {
        this.gestureFlag = gestureFlag;
    }

    public int getFingerFlag() {
        return fingerFlag;
    }

    public void setFingerFlag(int fingerFlag) {
        this.fingerFlag = fingerFlag;
    }

    /**
     * Lists every field except accountType and isAuthenticationTwice.
     */
    @Override
    public String toString() {
        return "UserInfoBean{" +
                "userId='" + userId + '\'' +
                ", userPass='" + userPass + '\'' +
                ", gestureFlag=" + gestureFlag +
                ", gesturePass='" + gesturePass + '\'' +
                ", fingerFlag=" + fingerFlag +
                ", isInitData=" + isInitData +
                ", isDefaultUser=" + isDefaultUser +
                ", hasReportDeviceInfo=" + hasReportDeviceInfo +
                '}';
    }
}
