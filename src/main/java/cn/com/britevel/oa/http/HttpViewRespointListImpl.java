/*
 * Swaps a screen between its content layout and full-screen overlays for loading, error and no
 * data, and keeps the page counter for pull-to-refresh lists. It looks up main_layout and
 * content_layout once, in globalView if one is given and otherwise in the activity. Each overlay
 * is inflated on first use and reused after that; showing one hides the content and re-adds the
 * overlay to mainLayout. Around a request, myOnStart, myOnSuccess and myOnFailure swap these
 * views, and isFirst limits the loading and error overlays to the first load. The resultList
 * methods then use currentPage to decide whether a result replaces or extends the adapter data.
 */
package cn.com.britevel.oa.http;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.base.adapter.AbstractBaseExpandableListAdapter;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.utils.Utils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * T is the row type of the AbstractBaseAdapter given to the first resultList; onRespointMessage is
 * left for subclasses to implement.
 */
public abstract class HttpViewRespointListImpl<T>  implements HttpViewRespointListener, View.OnClickListener {
    private Activity activity;
    private View contentLayout;
    private ViewGroup mainLayout;
    private View loadingView;//加载中...
    private View notNetwortView;//网络不可用
    private View notDataView;//无数据
    private View errorView;
    /**
     * Every overlay is added with these match-parent params, so it fills mainLayout where the
     * hidden content was.
     */
    private ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private Button settingBtn;
    private Button refreshBtn;
    private Button errorRefreshBtn;
    /**
     * True until a response succeeds. While it is true, start shows the loading overlay and
     * failure shows the error overlay; later loads leave the current content on screen instead.
     */
    private boolean isFirst = true;
    /**
     * The page the next result belongs to: 1 means replace the list, and each non-empty result
     * moves it forward by one.
     */
    private int currentPage = 1;//默认1
    private View globalView;

    public HttpViewRespointListImpl(Activity activity) {
        this(activity,null);
    }

    public HttpViewRespointListImpl(Activity activity, View globalView) {
        this(activity,globalView,false);
    }

    /**
     * Views are looked up here, so the layout (setContentView or globalView) must already exist;
     * if either id is missing, every overlay method silently does nothing.
     */
    public HttpViewRespointListImpl(Activity activity, View globalView, boolean isShowLodding) {
        this.activity = activity;
        this.globalView = globalView;
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        contentLayout = findViewById(R.id.content_layout);
        if (isShowLodding) {
            this.addLoadingView();
        }
    }

    /**
     * Clears any overlay, and on the first load covers the content with the loading view.
     */
    public void myOnStart() {
        removeAllView();
        if (isFirst) {
            addLoadingView();
        }
    }

    /**
     * Overlays are cleared and content shown before onRespointMessage runs, so the handler can
     * still switch to the no-data overlay through setShowNotData or resultList.
     */
    public void myOnSuccess(HttpViewRequest httpViewRequest, HttpViewRespoint respoint) {

            removeAllView();
            showContentView();
            this.onRespointMessage(httpViewRequest, respoint);
            isFirst = false;

    }

    /**
     * The handler runs before removeAllView, so a no-data overlay it adds is removed again;
     * whatever the result state, the error overlay is added only while isFirst is true.
     */
    public void myOnFailure(HttpViewRequest httpViewRequest, HttpViewRespoint respoint) {
        this.onRespointMessage(httpViewRequest, respoint);
        removeAllView();
        if(respoint.resultState.equals(HttpState.RESULT_UNKNOWN_HOST)
                ||respoint.resultState.equals(HttpState.RESULT_TIME_OUT)
                ||respoint.resultState.equals(HttpState.RESULT_NO_NETWORK_CONNECT)){
            if (isFirst) {
                addErrorView();
            }
        }else{
            if (isFirst) {
                addErrorView();
            }
        }
    }

    //没有数据需要显示
    private void addNotDataView() {
        if ((contentLayout != null && mainLayout != null)) {
            if (notDataView == null) {
                // Inflated with no parent, so its size comes from params when it is added.
                notDataView = activity.getLayoutInflater().inflate(R.layout.view_page_notdata, null);
            }
            contentLayout.setVisibility(View.GONE);
            // A view can have only one parent and addView throws if it already has one, so
            // removing first makes re-showing an overlay safe and puts it on top.
            mainLayout.removeView(notDataView);
            mainLayout.addView(notDataView, params);
        }
    }

    //网络不可用
    private void addNotNetwortView() {
        if ((contentLayout != null && mainLayout != null)) {
            if (notNetwortView == null) {
                notNetwortView = activity.getLayoutInflater().inflate(R.layout.view_page_network, null);
                settingBtn = (Button) notNetwortView.findViewById(R.id.notnetwork_setting_btn);
                refreshBtn = (Button) notNetwortView.findViewById(R.id.notnetwork_refresh_btn);
                settingBtn.setOnClickListener(this);
                refreshBtn.setOnClickListener(this);
            }
            contentLayout.setVisibility(View.GONE);
            mainLayout.removeView(notNetwortView);
            mainLayout.addView(notNetwortView, params);
        }
    }

    //添加加载中布局
    private void addLoadingView() {
        if ((contentLayout != null && mainLayout != null)) {
            if (loadingView == null) {
                loadingView = activity.getLayoutInflater().inflate(R.layout.view_page_lodding, null);
                SimpleDraweeView mLoadingView = (SimpleDraweeView) loadingView.findViewById(R.id.iv_loading);
                DraweeController mDraweeController =
                        Fresco.newDraweeControllerBuilder()
                                .setAutoPlayAnimations(true)
                                .setUri(Uri.parse("res://" + activity.getPackageName() + "/" + R.drawable.loading_gif))
                                .build();
                mLoadingView.setController(mDraweeController);
            }
            contentLayout.setVisibility(View.GONE);
            mainLayout.removeView(loadingView);
            mainLayout.addView(loadingView, params);
        }
    }
    private void addErrorView()
    {
        if ((contentLayout != null && mainLayout != null)) {
            if(errorView==null)
            {
                errorView=activity.getLayoutInflater().inflate(R.layout.view_page_net_error,null);
                errorRefreshBtn = (Button) errorView.findViewById(R.id.error_view_refresh_btn);
                errorRefreshBtn.setOnClickListener(this);
            }
            contentLayout.setVisibility(View.GONE);
            mainLayout.removeView(errorView);
            mainLayout.addView(errorView, params);
        }
    }

    /**
     * Only detaches overlays; content visibility is left as it is, so callers follow this with
     * showContentView or another overlay.
     */
    private void removeAllView() {
        if ((contentLayout != null && mainLayout != null))
        {

            if (loadingView != null) {
                mainLayout.removeView(loadingView);
            }
            if (notNetwortView != null) {
                mainLayout.removeView(notNetwortView);
            }
            if (notDataView != null) {
                mainLayout.removeView(notDataView);
            }
            if(errorView!=null)
            {
                mainLayout.removeView(errorView);
            }
        }
    }

    private void showContentView() {
        if ((contentLayout != null && mainLayout != null)) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private View findViewById(int id) {
        // globalView takes precedence, so the class also works with a view that is not the
        // activity's content.
        return globalView != null ? globalView.findViewById(id) : activity.findViewById(id);
    }


    /**
     * Inflates the same notDataView instance that addNotDataView reuses, so the text and icon set
     * here still apply when it is shown later.
     */
    public void setNoDataView(String text, @DrawableRes int iconRes) {
        if (notDataView == null) {
            notDataView = activity.getLayoutInflater().inflate(R.layout.view_page_notdata, null);
        }
        ImageView iconIv = (ImageView) notDataView.findViewById(R.id.view_page_notdata_icon_iv);
        TextView textIv = (TextView) notDataView.findViewById(R.id.view_page_notdata_text_tv);
        textIv.setText(text);
        iconIv.setImageResource(iconRes);
    }

    public void setShowNotData(boolean isShowNotData) {
        this.removeAllView();
        if (isShowNotData) {
            this.addNotDataView();
        } else {
            this.showContentView();
        }
    }

    public void showLoadingView() {
        removeAllView();
        this.addLoadingView();
    }

    /**
     * Lets a caller force or suppress the first-load overlays, for example false for a quiet
     * background reload.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * 处理列表数据的显示
     * @param adapter 列表对应的adapter对象
     * @param responseList 请求是成功的结果 集合
     */
    protected void resultList(PullToRefreshBase<?> refreshView,AbstractBaseAdapter<T> adapter, List<T> responseList){
        //刷新数据
        if (currentPage == 1) {
            // On page 1 the result replaces the list even when empty, so a refresh that returns
            // nothing clears old rows.
            adapter.setList(responseList);
            adapter.notifyDataSetChanged();
        }else if(!Utils.ArrayUtils.isEmpty(responseList)){
            //显示更多数据
            adapter.addAll(responseList);
            adapter.notifyDataSetChanged();
        }
        //当前页增加1
        if(!Utils.ArrayUtils.isEmpty(responseList)){
            // The page advances only on a non-empty result; for example, page 1 returns 20 rows
            // and moves to page 2, then page 2 returns none and it stays 2.
            currentPage++;
        }
        //没页数据的处理
        if(Utils.ArrayUtils.isEmpty(adapter.getList())){
            // Checks the adapter's whole list, not just this response, so an empty load-more after
            // earlier rows keeps the rows on screen.
            this.setShowNotData(true);
        }
        if(!Utils.ArrayUtils.isEmpty(responseList)) {

        }
        //重新载入完毕
        refreshView.onRefreshComplete();
    }

    /**
     * 处理列表数据的显示
     * @param adapter 列表对应的adapter对象
     * @param responseList 请求是成功的结果 集合
     */
    protected void resultList(PullToRefreshBase<?> refreshView,AbstractBaseExpandableListAdapter adapter, List<TodoListBean> responseList){
        //刷新数据
        if (currentPage == 1) {
            adapter.setList(responseList);
            adapter.notifyDataSetChanged();
        }else if(!Utils.ArrayUtils.isEmpty(responseList)){
            //显示更多数据
            adapter.addAll(responseList);
            adapter.notifyDataSetChanged();
        }
        //当前页增加1
        if(!Utils.ArrayUtils.isEmpty(responseList)){
            currentPage++;
        }
        //没页数据的处理
        if(Utils.ArrayUtils.isEmpty(adapter.getList())){
            this.setShowNotData(true);
        }
        if(!Utils.ArrayUtils.isEmpty(responseList)) {

        }
        //重新载入完毕
        refreshView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        if (settingBtn != null && v == settingBtn) {
            // 跳转至 设置->无限网络(3G/4G)->设置界面
            Intent intent = null;
            // 判断手机系统的版本  即API大于10 就是3.0或以上版本
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent = new Intent(
                        Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                intent = new Intent();
                ComponentName component = new ComponentName(
                        "com.android.settings",
                        "com.android.settings.WirelessSettings");
                intent.setComponent(component);
                intent.setAction("android.intent.action.VIEW");
            }
            activity.startActivity(intent);
        } else if (refreshBtn != null && v == refreshBtn) {
          // Both the network and the error refresh buttons go to the same onRefresh.
          onRefresh();
        }
        else if(errorRefreshBtn!=null&&v==errorRefreshBtn)
        {
            onRefresh();//获取数据
        }
    }

    /**
     * 下拉刷新
     */
    protected void onRefresh() {
        // Resets state only: isFirst true brings back the full-screen overlays, and page 1 makes
        // the next result replace the list.
        isFirst = true;
        currentPage = 1;//重置页数
    }


    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
