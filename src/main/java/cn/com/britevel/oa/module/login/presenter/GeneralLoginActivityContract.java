/*
 * Pairs the general login view with its presenter. The view exposes the loading and error dialogs
 * and the screens that can follow, while the presenter runs the login request and the steps after
 * it.
 */
package cn.com.britevel.oa.module.login.presenter;

import android.content.Context;
import android.view.View;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.oa.base.BasePresenter;
import cn.com.britevel.oa.base.BaseView;

/**
 * 通用登录页面的契约类
 */
public interface GeneralLoginActivityContract {

    interface GeneralLoginView extends BaseView<GeneralLoginPresenter> {
        Context getContext();

        void showLoginDialog(boolean isShow);

        void showLoginErrorDialog(String title, String msg);

        void enterLoadingOrMainActivity();

        void enterGestureLoginActivity();

        /**
         * Generic two-button dialog. The presenter uses it with an empty title, an OK action that
         * opens a web page and a cancel action that does nothing.
         */
        void showDialog(String title, String msg,
                        boolean cancelabled, String okText,
                        View.OnClickListener okClickListener,
                        boolean isShowCancelButtonOrNot,
                        String cancelText,
                        View.OnClickListener cancelClickListener);

        void showFingerprintChooseDialog();
    }

    interface GeneralLoginPresenter extends BasePresenter {

        void doLogin(String username, String password);

        /**
         * account_type takes the UserInfoBean account type constants worked out from the login
         * reply.
         */
        void loginSunccessAndGoOn(String mUserName, String userPwd,int account_type);

        /**
         * Must be called when the view goes away, because the presenter registers itself with
         * EventBus when it is built.
         */
        void onDestory();

        void betaLogin(String userId, StringCallBack stringCallBack);
    }
}
