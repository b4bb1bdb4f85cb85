/*
 * Keeps a content area in one of several display states (loading, network error, empty, empty
 * search, page error, success) by stacking one full-size view per state under the detail_root
 * layout and switching their visibility. initPagerView must run after the content view is set,
 * because it looks up ll_success_view and detail_root and inflates the shared state views through
 * createCommonView. After that, showPagerSafe stores a new mState and passes showPagerView to
 * Utils.UIUtils.runInMainThread, which shows the view matching mState and hides the rest. The
 * net-error view's retry button calls reload, which subclasses override to fetch again.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.utils.Utils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class CommonStateActivity extends BaseActivity {

    /** 表示当前view处于未加载数据的空闲状态 */
    public static final int STATE_UNLOADED = 1;
    /** 正在加载 */
    public static final int STATE_LOADING = 2;
    /** 因网络问题导致界面无法加载数据 */
    public static final int STATE_NETERROR = 4;
    /** 表示当前界面加载的数据为空 */
    public static final int STATE_EMPTY = 8;
    /** 显示搜索结果为空 */
    public static final int STATE_SEARCH_EMPTY = 32;
    /** * 请求网络成功 */
    public static final int STATE_SUCCEED = 16;
    /** * 正在加载更多 */
    public static final int STATE_REFRESHING = 64;
    /** 页面错误 */
    public static final int STATE_PAGEERROR = 128;


    private View mNetErrorView;// 网络错误 --刷新重试页面
    private View mEmptyView;// 空页面--暂无数据
    private View mSearchEmptyView;// 搜索结果为空
    private View mLoadingView;// 加载页面
    private View mPageErrorView;// 页面错误view
    private View mSucceedView;// 页面成功view
    /**
     * Current display state. initPagerView resets it to STATE_UNLOADED, which showPagerView treats
     * like STATE_LOADING, and showPagerSafe(int) overwrites it. The state values are distinct
     * powers of two, but they are compared with ==, so a combined value such as STATE_EMPTY |
     * STATE_NETERROR (12) selects no view.
     */
    public int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 创建各状态界面并添加到根布局
     */
    void initPagerView() {
        // Starting from STATE_UNLOADED means a later showPagerSafe() with no argument displays the
        // loading view.
        mState = STATE_UNLOADED;

        // The success view is not inflated or moved. It must already be in the activity's own
        // layout as ll_success_view; if it is missing, findViewById gives null and showPagerView
        // skips it.
        if (null == mSucceedView) {
            mSucceedView = findViewById(R.id.ll_success_view);
        }

        /**添加一些常用的状态界面*/
        if (mLoadingView == null) {
            mLoadingView = createCommonView(STATE_LOADING);
        }
        // Each state view is created only once. The null checks reuse an existing view on a
        // repeated call and skip any view that createCommonView could not build.
        if (mLoadingView != null) {
            final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) mLoadingView.findViewById(R.id.iv_loading);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse("res://" +getPackageName()+ "/" + R.drawable.loading_gif))
                    .build();

            simpleDraweeView.setController(controller);
            // Unlike the other state views, the loading view stays visible after it is added, so
            // the page shows it until the first showPagerSafe call.
            addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        if (mNetErrorView == null) {
            mNetErrorView = createCommonView(STATE_NETERROR);
        }
        if (mNetErrorView != null) {
            addView(mNetErrorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Each later view is added on top of the earlier ones, so it is hidden right away,
            // leaving the loading view as the only visible state view. The same pattern repeats
            // for the empty, search-empty and page-error views.
            mNetErrorView.setVisibility(View.INVISIBLE);
        }
        if (mEmptyView == null) {
            mEmptyView = createCommonView(STATE_EMPTY);
        }
        if (mEmptyView != null) {
            addView(mEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mEmptyView.setVisibility(View.INVISIBLE);
        }
        if (mSearchEmptyView == null) {
        	mSearchEmptyView = createCommonView(STATE_SEARCH_EMPTY);
        }
        if (mSearchEmptyView != null) {
        	addView(mSearchEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        	mSearchEmptyView.setVisibility(View.INVISIBLE);
        }

        if (mPageErrorView == null) {
            mPageErrorView = createCommonView(STATE_PAGEERROR);
        }
        if (mPageErrorView != null) {
            addView(mPageErrorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mPageErrorView.setVisibility(View.INVISIBLE);
        }
    }

    private void addView(View view, FrameLayout.LayoutParams frameLayoutParams) {
        // Casts to RelativeLayout, so the current layout must contain detail_root of that type.
        RelativeLayout detail_root = (RelativeLayout) findViewById(R.id.detail_root);
        // A view that still has a parent is detached first, because ViewGroup.addView throws
        // IllegalStateException for a child that already has one. This lets a second initPagerView
        // call re-add the same views instead of failing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        detail_root.addView(view, frameLayoutParams);
    }

    /**
     * Sets the state first, then schedules the visibility pass. For example,
     * showPagerSafe(STATE_EMPTY) after a request that returned no rows shows mEmptyView and hides
     * the loading, error and success views.
     */
    void showPagerSafe(int state) {
        mState = state;
        showPagerSafe();
    }

    void showPagerSafe() {

        // mState is read when the Runnable runs, not when it is posted, so a state set before then
        // wins.
        Utils.UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                showPagerView();
            }
        });
    }

    /**
     * 显示当前状态的网络界面
     */
    private void showPagerView() {

		/*添加一些常用的状态界面*/
        if (mLoadingView != null) {
            // Loading covers both STATE_UNLOADED and STATE_LOADING. Every other view shows only on
            // an exact match, so a state with no view of its own, such as STATE_REFRESHING (64),
            // hides them all.
            mLoadingView.setVisibility((mState == STATE_UNLOADED || mState == STATE_LOADING) ? View.VISIBLE : View.INVISIBLE);
        }

        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(mState == STATE_NETERROR ? View.VISIBLE : View.INVISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mState == STATE_EMPTY ? View.VISIBLE : View.INVISIBLE);
        }
        if (mSearchEmptyView != null) {
            mSearchEmptyView.setVisibility(mState == STATE_SEARCH_EMPTY ? View.VISIBLE : View.INVISIBLE);
        }
        if(mSucceedView != null){
            mSucceedView.setVisibility(mState == STATE_SUCCEED ? View.VISIBLE : View.INVISIBLE);
        }

        if (mPageErrorView != null) {
            mPageErrorView.setVisibility(mState == STATE_PAGEERROR ? View.VISIBLE : View.INVISIBLE);
        }
    }


    //子类重写，点击重新加载数据
    protected void reload() {
    }

    /**
     * Inflates the view for one state through Utils.UIUtils.inflate. A state with no case, such as
     * STATE_SUCCEED or STATE_UNLOADED, returns null, which the null checks in initPagerView allow
     * for.
     */
    private View createCommonView(final int pageType) {

        View commonView = null;
        switch (pageType) {
            case STATE_LOADING:
                commonView = Utils.UIUtils.inflate(R.layout.view_page_lodding);
                break;
            case STATE_NETERROR:
                commonView = Utils.UIUtils.inflate(R.layout.view_page_net_error);
                Button errorOnclickBtn = (Button) commonView.findViewById(R.id.error_view_refresh_btn);
                // throttleFirst lets the first tap through and drops further taps for 1000 ms, so
                // a quick double tap calls reload once.
                RxView.clicks(errorOnclickBtn)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<Void>(){
                            @Override
                            public void call(Void aVoid) {
                                reload();
                            }
                        });
                break;
            case STATE_EMPTY:
                commonView = Utils.UIUtils.inflate(R.layout.view_page_notdata);
                break;
            case STATE_SEARCH_EMPTY:
            	// Search-empty uses the same no-data layout as STATE_EMPTY. The two differ only in
            	// which field holds the view and which state shows it.
            	commonView = Utils.UIUtils.inflate(R.layout.view_page_notdata);
            	break;
            case STATE_PAGEERROR:
                commonView = Utils.UIUtils.inflate(R.layout.view_page_error);
                break;
            default:
                break;
        }

        return commonView;
    }
}
