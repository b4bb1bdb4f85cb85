/*
 * Plain data holder for one user's name, password, gesture password and whether a gesture password
 * is set, plus a flag for whether the protocol has been shown.
 */
package cn.com.britevel.oa.module.login.bean;

/**
 * 用户对象
 */
public class UserInfoBean {


    /**
     * 是否显示过协议
     */
    private boolean hasShowProtocol;

    /**
     * None of the getters or setters validate anything, so null strings are stored and returned
     * exactly as given.
     */
    public boolean isHasShowProtocol() {
        return hasShowProtocol;
    }

    public void setHasShowProtocol(boolean hasShowProtocol) {
        this.hasShowProtocol = hasShowProtocol;
    }

    //用户名
    private String mUserName;
    //用户密码
    private String mPassWord;
    //用户是否设置过手势密码
    private boolean mGestureFlag;
    //用户手势密码
    private String mGesturePass;

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setmPassWord(String mPassWord) {
        this.mPassWord = mPassWord;
    }


    public void setmGestureFlag(boolean mGestureFlag) {
        this.mGestureFlag = mGestureFlag;
    }

    public void setmGesturePass(String mGesturePass) {
        this.mGesturePass = mGesturePass;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmPassWord() {
        return mPassWord;
    }


    public boolean ismGestureFlag() {
        return mGestureFlag;
    }

    public String getmGesturePass() {
        return mGesturePass;
    }

    /**
     * Sets the four credential fields in argument order. hasShowProtocol is not a parameter, so it
     * starts false until setHasShowProtocol is called.
     */
    public UserInfoBean(String mUserName, String mPassWord, boolean mGestureFlag, String mGesturePass) {
        this.mUserName = mUserName;
        this.mPassWord = mPassWord;
        this.mGestureFlag = mGestureFlag;
        this.mGesturePass = mGesturePass;
    }
}
