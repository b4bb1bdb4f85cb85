/*
 * Base activity that installs a SkinFactory on its inflater and registers with SkinManager for the
 * activity's lifetime. It also closes on a rightward swipe that starts at the left edge. The skin
 * is applied once in onPostCreate, after the layout has been inflated through the factory.
 * onDestroy unregisters from SkinManager and then releases the factory.
 */
package cn.com.britevel.oa.base.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.com.britevel.oa.plug.skin.ISkinUpdate;
import cn.com.britevel.oa.plug.skin.SkinConfig;
import cn.com.britevel.oa.plug.skin.SkinFactory;
import cn.com.britevel.oa.plug.skin.SkinManager;
import cn.com.britevel.oa.utils.Utils;

/**
 * Activity 基类：换肤（SkinFactory 收集可换肤的 View）、从左边缘右滑关闭、带动画关闭
 */
public class BaseActivity extends AppCompatActivity implements ISkinUpdate {
    private SkinFactory mSkinFactory;
    private boolean swipeBackEnable = true;
    /**
     * -1 means no edge swipe is in progress; otherwise it holds the x of the down event.
     */
    private float swipeDownX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 必须在 super.onCreate 之前设置，之后 LayoutInflater 不再接受 Factory
        mSkinFactory = new SkinFactory();
        getLayoutInflater().setFactory(mSkinFactory);
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().addSkinUpdate(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (SkinManager.getInstance().isUseSkin()) {
            updateSkin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().removeSkinUpdate(this);
        mSkinFactory.onDestroy();
    }

    @Override
    public void updateSkin() {
        mSkinFactory.updateSkin();
    }

    @Override
    public void createSkinView(View view, SkinConfig.AttrName attrname, int skinResId) {
        mSkinFactory.createSkinView(view, attrname, skinResId);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * 从屏幕左边缘开始、向右滑过三分之一屏宽时关闭页面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a press within 20 dp of the left edge starts a swipe.
                    swipeDownX = ev.getX() < Utils.DisplayUtil.dip2px(20) ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: on a 1080 px wide window, a swipe from x=10 must end past x=370 (10
                    // + 360). The up event is then consumed, so views under the finger never see
                    // it. Shorter swipes pass through unchanged.
                    if (swipeDownX >= 0 && ev.getX() - swipeDownX > getWindow().getDecorView().getWidth() / 3) {
                        swipeDownX = -1;
                        scrollToFinishActivity();
                        return true;
                    }
                    break;
            }
        }
        // Move events, and all events when swiping is disabled, go straight to normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /** 向右滑出并关闭 */
    public void scrollToFinishActivity() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void animFinish() {
        scrollToFinishActivity();
    }
}
