/*
 * Fragment base that turns ViewPager visibility hints into three callbacks. onFirstUserVisible
 * fires once the view exists and the page has first been shown; onUserVisible and onUserInvisible
 * fire on later changes. initPrepare is reached from both onActivityCreated and the first true
 * hint, and whichever comes second fires onFirstUserVisible. The first false hint is swallowed.
 */
package cn.com.britevel.oa.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.britevel.oa.plug.skin.ISkinUpdate;
import cn.com.britevel.oa.plug.skin.SkinConfig;

/**
 * Fragment 基类：在 ViewPager 中按可见性回调（首次可见、再次可见、不可见）
 */
public class BaseFragment extends Fragment {
    protected Activity mActivity;
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    /**
     * Set by whichever of the two triggers reaches initPrepare first.
     */
    private boolean isPrepared;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity. mActivity serves startActivity and skin
        // registration.
        mActivity = (Activity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPrepare();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else if (isFirstInvisible) {
            isFirstInvisible = false;
        } else {
            onUserInvisible();
        }
    }

    /** 视图就绪与首次可见都发生后才回调 onFirstUserVisible */
    private synchronized void initPrepare() {
        // Example: a page shown before onActivityCreated sets isPrepared on that hint, and
        // onActivityCreated then fires onFirstUserVisible. A page that is never shown gets only
        // one call and stays silent.
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    public void onFirstUserVisible() {
    }

    public void onUserVisible() {
    }

    public void onUserInvisible() {
    }

    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(mActivity, clazz));
    }

    public void createSkinView(View view, SkinConfig.AttrName attrName, int skinResId) {
        // Skin views are registered only when the host implements ISkinUpdate, as BaseActivity
        // does; otherwise the call does nothing.
        if (mActivity instanceof ISkinUpdate) {
            ((ISkinUpdate) mActivity).createSkinView(view, attrName, skinResId);
        }
    }
}
