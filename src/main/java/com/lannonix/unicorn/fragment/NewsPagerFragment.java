/*
 * Lists the news of one category in a pull-to-refresh list: pulling down reloads page 0 and
 * pulling up loads page pageno. getNews fetches a page in the background, appends its non-null
 * items to the list the adapter shares, and serializes the whole list into newsJson. pageno and
 * newsJson are instance state, so after a restore afterViews rebuilds the list from the JSON
 * instead of requesting it. Tapping a non-carousel item opens it in a browser with the auth key.
 */
package com.lannonix.unicorn.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannonix.unicorn.adapter.NewsPagerAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.News;
import com.lannonix.unicorn.rest.RestfulApiManager;
import com.lannonix.unicorn.uicomponent.R;
import com.trello.rxlifecycle.android.FragmentEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

@EFragment(resName = "fragment_news_pager")
public class NewsPagerFragment extends RyBaseRxFragment implements AdapterView.OnItemClickListener {

    /**
     * Request code for the browser; NewsFragment also registers a result handler for this code.
     */
    public static final int REQUEST_BROWSER = 123;

    @FragmentArg
    String id;

    @FragmentArg
    String authKey;

    @FragmentArg
    String serverUrl;

    @Bean
    ApplicationBean applicationBean;

    @ViewById(resName = "list_view_news")
    PullToRefreshListView mPullToRefreshListView;

    @ViewById(resName = "text")
    TextView mTextView;

    @ViewById(resName = "empty_image")
    ImageView emptyImage;

    /**
     * Next page to request when loading more; it is set to the completed page plus one.
     */
    @InstanceState
    int pageno = 0;

    private int pagesize = 20;

    /**
     * Shared with the adapter through setNews, so changes made here show after
     * notifyDataSetChanged. If the list is replaced, setNews must be called again.
     */
    private List<News.ItemsBean> items = new ArrayList<>();

    private ListView mListView;

    @Bean
    NewsPagerAdapter mAdapter;

    @Inject
    RestfulApiManager mApiManager;

    /**
     * JSON of every loaded item, rewritten each time a page arrives.
     */
    @InstanceState
    String newsJson;

    @Inject
    EventBus mEventBus;

    public NewsPagerFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private Subscription mSubscription;

    @AfterViews
    void afterViews() {
        // BOTH enables pull-down and pull-up, which the listener below maps to getNews(true) and
        // getNews(false).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.font_gray_light_3)));
        mListView.setDividerHeight(1);
        mAdapter.setNews(items);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNews(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNews(false);
            }
        });
        // Saved JSON means this is a restore, so the list is rebuilt without a request and pageno
        // keeps its saved value.
        if(TextUtils.isEmpty(newsJson)){
            getNews(true);
        }
        else{
            items = new Gson().fromJson(newsJson, new TypeToken<List<News.ItemsBean>>() {
            }.getType());
            mAdapter.setNews(items);
            mAdapter.notifyDataSetChanged();
            emptyImage.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @OnActivityResult(REQUEST_BROWSER)
    void onResult(int resultCode, Intent data){

    }

    /**
     * @param firstPage true:刷新第一页的数据；false:加载下一页的数据
     */
    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void getNews(boolean firstPage) {
        // getNews runs on a background thread and is skipped once the view is destroyed; this
        // check also returns early when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        // Example: with two pages loaded pageno is 2, so pulling up requests page 2 and completion
        // sets pageno to 3. Pulling down requests page 0 and resets pageno to 1.
        final int currentPage = (firstPage ? 0 : pageno);
        mSubscription = mApiManager.getNewsList(serverUrl, authKey, id, currentPage, pagesize)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<News.ItemsBean>>() {
                    @Override
                    public void call(List<News.ItemsBean> itemsBeen) {
                        // The old list is cleared only when the first page's response arrives on
                        // the main thread, so it stays visible while the request runs.
                        if (firstPage) {
                            items.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Runs only on completion, so a failed request leaves pageno unchanged and
                        // the same page is requested again.
                        pageno = currentPage + 1;
                    }
                })
                .compose(NewsPagerFragment.this.<List<News.ItemsBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<List<News.ItemsBean>>() {
                    @Override
                    public void onCompleted() {
                        hideLoadingAndCompleteRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        RyLog.e(e);
                        hideLoadingAndCompleteRefresh();
                    }

                    @Override
                    public void onNext(List<News.ItemsBean> itemsBeans) {
                        for (News.ItemsBean itemsBean : itemsBeans) {
                            // Null entries in the response are skipped.
                            if (itemsBean != null) {
                                items.add(itemsBean);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        emptyImage.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        newsJson=new Gson().toJson(items);
                    }
                });
    }

    /**
     * Runs on the UI thread and is skipped once the view is gone. It also ends the pull-to-refresh
     * animation started by either pull.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void hideLoadingAndCompleteRefresh() {
        if (getActivity() == null) {
            return;
        }

        hideLoading();
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code treats list position 0 as a row ahead of the adapter's items, so position - 1
        // is the adapter index.
        News.ItemsBean item = (News.ItemsBean) mAdapter.getItem(position - 1);
        // Items with the carousel layout open nothing.
        if (!"carousel".equals(item.getLayout())) {
            getActivity().startActivityForResult(RooyeeIntentBuilder.buildBrowser(getContext(), item.getHref(), "", authKey), REQUEST_BROWSER);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the page request when the view goes away; only the most recent request is held.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
