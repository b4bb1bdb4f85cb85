/*
 * Runs the username and password login for the general login screen. doLogin builds an encrypted
 * LDAP request, sends it through CRAPIAgent and decodes the Base64 fields of the reply. It then
 * maps the return code either to the success path or to one of several dialogs on the view. On
 * success, loginSunccessAndGoOn logs in to IM, saves the user record and binds the device, then
 * chooses between a fingerprint prompt and gesture login. The presenter registers with EventBus in
 * its constructor, so onDestory must be called to unregister it.
 */
package cn.com.britevel.oa.module.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.AsynTaskServices;
import cn.com.britevel.oa.rooyee.RooyeeUtils;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Actions;

/**
 * 通用登录页面的Presenter
 */
public class GeneralLoginActivityPresenter implements GeneralLoginActivityContract.GeneralLoginPresenter {
    private GeneralLoginActivityContract.GeneralLoginView mGeneralLoginView;
    private Context mContext;

    /**
     * The view must already return a usable context, and on login success that context must be an
     * Activity, because loginSunccessAndGoOn casts it.
     */
    public GeneralLoginActivityPresenter(GeneralLoginActivityContract.GeneralLoginView generalLoginView) {
        this.mGeneralLoginView = generalLoginView;
        mContext = mGeneralLoginView.getContext();
        // Paired with the unregister in onDestory; without that call the bus keeps holding this
        // presenter and, through it, the view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void onDestory() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void betaLogin(String userId, StringCallBack stringCallBack) {
        // A JSON error is swallowed, so the request is still posted with whatever fields were
        // added. The reply goes only to the caller's callback, never to this presenter's view.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userid", userId);
            paramsJson.put("appcode", MangoC.APPCODE);
        } catch (JSONException e) {
        }
        HttpManager.postJsonData(mContext, U.getBetaLogin(), paramsJson, stringCallBack);
    }

    /**
     * 开始登录
     *
     * @param username
     * @param password
     */
    @Override
    public void doLogin(final String username, final String password) {
        CRLDAPIdentify.CRLDAPIdentifyParam crldapIdentifyParam = getCrldapIdentifyParam(username, password);
        CRAPIAgent.getInstance(mContext).checkLDAP(crldapIdentifyParam, new StringCallBack() {
            @Override
            public void onBefore(Request request) {
                mGeneralLoginView.showLoginDialog(true);
            }

            @Override
            public void onResponse(Request request, String s) {
                Utils.L.d("cursor", s);
                try {

                    EMAPResponseBean syncResponseBean = JsonUtils.getObjectMapper().readValue(s, EMAPResponseBean.class);
                    // Stays as the four-letter text "null" when the reply has no description, and
                    // the default branch then shows that text.
                    String returnDesc = "null";
                    if (!TextUtils.isEmpty(syncResponseBean.returnDesc)) {
                        //对其进行BASE64解码
                        String afterbasedecode = new String(Base64.decode(syncResponseBean.returnDesc.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                        // The decoded text replaces the field only when it is non-empty and
                        // U.isMessyCode does not flag it; otherwise the raw value is kept and
                        // shown.
                        if (!TextUtils.isEmpty(afterbasedecode) && !U.isMessyCode(afterbasedecode)) {
                            syncResponseBean.returnDesc = afterbasedecode;
                        }
                        returnDesc = syncResponseBean.returnDesc;
                    }


                    if (!TextUtils.isEmpty(syncResponseBean.returnCode)) {
                        switch (syncResponseBean.returnCode) {
                            case "MS000A000":  //登录成功
                                String returnData = syncResponseBean.returnData;
                                // returnData is Base64 of a JSON object. A missing or malformed
                                // value throws here and lands in the catch below, which shows the
                                // data error.
                                String mReturnData = new String(Base64.decode(returnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                                JSONObject loginSuccess = new JSONObject(mReturnData);
                                // The typed name and the normal account type are kept unless the
                                // reply has both userName and userType.
                                String rel_user_name = username;
                                int account_type = UserInfoBean.ACCOUNT_TYPE_NORMAL;
                                // For example, {"userName":"ABC","userType":"OTHER"} gives user
                                // "abc" with the public type, while "Full-Time" or any other
                                // userType keeps the normal type.
                                if (loginSuccess.has("userName") && loginSuccess.has("userType")) {
                                    rel_user_name = loginSuccess.getString("userName").toLowerCase();
                                    String user_type = loginSuccess.getString("userType");
                                    if (TextUtils.equals(user_type, "Full-Time")) {
                                        account_type = UserInfoBean.ACCOUNT_TYPE_NORMAL;
                                    } else if (TextUtils.equals(user_type, "OTHER")) {
                                        account_type = UserInfoBean.ACCOUNT_TYPE_PUBLIC;
                                    }
                                }
                                // The password passed on is the one the user typed; nothing from
                                // the reply replaces it.
                                loginSunccessAndGoOn(rel_user_name, password,account_type);
                                break;
                            case "ME000FB01":  //用户名或密码错误
                                String description1 = "用户名或密码不正确";
                                mGeneralLoginView.showLoginErrorDialog("登录失败", description1);
                                break;
                            case "ME000FB11":
                                // The primary button opens a fixed web page through an ACTION_VIEW
                                // intent started from mContext, and the second button's listener
                                // does nothing.
                                mGeneralLoginView.showDialog("", "未找到此手机号码", true, "补充手机号码", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url = "https://password.example";
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        mContext.startActivity(intent);
                                    }
                                }, true, "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //do nothing
                                    }
                                });
                                break;
                            default: {
                                // Any other code shows the decoded description, or the text "null"
                                // when the reply had none.
                                mGeneralLoginView.showLoginErrorDialog("登录失败", returnDesc);
                            }
                            break;
                        }
                    } else {
                        // Without a return code, the whole raw reply is shown to the user.
                        String description1 = "未知错误信息-" + s;
                        mGeneralLoginView.showLoginErrorDialog("登录失败", description1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mGeneralLoginView.showLoginErrorDialog("登录失败", "数据异常");
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                e.printStackTrace();
                String msg = e.getLocalizedMessage();
                // Only a DNS lookup failure gets the friendly text; any other message is shown as
                // it is, even when it is null.
                if (!TextUtils.isEmpty(msg) && msg.contains("query dns failed")) {
                    msg = "网络开小差啦，再试一下吧";
                }
                mGeneralLoginView.showLoginErrorDialog("登录失败", msg);
            }

            @Override
            public void onAfter() {
                mGeneralLoginView.showLoginDialog(false);
            }
        });
    }

    /**
     * Empty handler that gives this class an event method, since this EventBus refuses to register
     * an object that has none.
     */
    public void onEventMainThread(AsynTaskEvent asynTaskEvent) {
    }

    /**
     * 登录成功后初始化IM、保存用户信息，并根据指纹情况弹出指纹选择或进入手势登录界面
     *
     * @param username
     * @param password
     */
    @Override
    public void loginSunccessAndGoOn(String username, String password, int account_type) {
        // IM login, saving the record, device binding and the login-success task all start before
        // the fingerprint check. The binding's result and errors are both dropped by the empty
        // actions.
        initIM(username);
        saveUserNameAndPass(username, password, account_type);
        MangoU.bindDevice(mContext).subscribe(Actions.empty(), Actions.empty());
        AsynTaskServices.getInstaner().sendLoginSucessAsyn();
        MangoU.checkFingerprint((Activity) mContext)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasFingerHardWare) {
                        UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
                        // The fingerprint prompt needs all three conditions: hardware reported, a
                        // stored current user and a finger flag other than FINGER_FLAG_NO_NEED. If
                        // any one is missing, the flow goes straight to gesture login.
                        if (hasFingerHardWare && currentUserInfoBean != null && currentUserInfoBean.getFingerFlag() != UserInfoBean.FINGER_FLAG_NO_NEED) {
                            Utils.L.d("cursor", "系统含有指纹数据，弹窗提示使用指纹");
                            mGeneralLoginView.showFingerprintChooseDialog();
                        } else {
                            Utils.L.d("cursor", "没有指纹硬件或没设置指纹或没给权限");
                            mGeneralLoginView.enterGestureLoginActivity();
                        }
                    }
                });
    }

    /**
     * 保存用户名和密码
     */
    private void saveUserNameAndPass(String username, String password, int account_type) {
        Utils.L.d("cursor", "登录成功，保存用户信息");
        MangoU.setUserId(username);
        // An existing record is reused, so fields not set below keep their saved values; only the
        // id, password, default flag and account type are overwritten.
        UserInfoBean userInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        if (userInfoBean == null) {
            userInfoBean = new UserInfoBean();
        }
        // The id saved here is read from C.USER_NAME, not taken from the username argument.
        userInfoBean.setUserId(C.USER_NAME);
        //当前环境为生产环境时不保存密码
        if (MangoC.isPrtEnvironment){
            // In the production environment an empty password is stored, so the real password is
            // not kept in the saved record.
            userInfoBean.setUserPass("");
        }else{
            userInfoBean.setUserPass(password);
        }
        userInfoBean.setDefaultUser(true);
        userInfoBean.setAccountType(account_type);
        UserInfoUtils.setDefaultUserInfo(userInfoBean);
    }

    /**
     * 初始化IM
     *
     * @param username
     */
    private void initIM(String username) {
        // Logs in to IM with the final user name, which may have been lowercased from the reply,
        // and the current user token from MangoU.
        RooyeeUtils.newInstance(mContext).doLogin(username, MangoU.getUserTokenString(mContext));
    }

    @NonNull
    private CRLDAPIdentify.CRLDAPIdentifyParam getCrldapIdentifyParam(String username, String password) {
        // Target, app code, API code, version and token all come from this prepared set; only the
        // user name and the enciphered password come from the caller.
        EMAPParamsU crldapIdentifyReq = U.getEMAPEncryptionLDAPParams3();

        CRLDAPIdentify.CRLDAPIdentifyParam crldapIdentifyParam = new CRLDAPIdentify.CRLDAPIdentifyParam();
        // An exception stops filling at that step and the partly filled parameter is still
        // returned, so checkLDAP is called with the remaining fields unset.
        try {
            crldapIdentifyParam.setTarget(crldapIdentifyReq.getTarget());
            crldapIdentifyParam.setUserName(username);
            crldapIdentifyParam.setUserPass(MangoU.passEncipher(password));
            crldapIdentifyParam.setAppcode(crldapIdentifyReq.getAppCode());
            crldapIdentifyParam.setApicode(crldapIdentifyReq.getApiCode());
            crldapIdentifyParam.setApiversion(crldapIdentifyReq.getApiVersion());
            crldapIdentifyParam.setToken(crldapIdentifyReq.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crldapIdentifyParam;
    }
}
