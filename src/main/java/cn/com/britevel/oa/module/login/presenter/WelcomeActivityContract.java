/*
 * Pairs the welcome screen with its presenter; the presenter runs the version check and login, and
 * the view offers enterNewActivity for opening the next screen.
 */
package cn.com.britevel.oa.module.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.com.britevel.oa.base.BasePresenter;
import cn.com.britevel.oa.base.BaseView;

/**
 * 欢迎页面的契约类
 */
public interface WelcomeActivityContract {

    interface WelcomeView extends BaseView<WelcomePresenter> {
        Context getContext();
        /**
         * bundle may be null, and the activity may open the feature introduction screen instead of
         * the given class.
         */
        void enterNewActivity(Class<? extends Activity> activity, Bundle bundle);

    }

    interface WelcomePresenter extends  BasePresenter {
        void checkVersionAndLogin();
    }
}
