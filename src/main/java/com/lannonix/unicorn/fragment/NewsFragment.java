/*
 * Shows news categories as a horizontal strip of titles above a ViewPager with one page per
 * category. afterViews wires both adapters, and then refreshTitle fetches the categories, first
 * getting an auth key when needed. The resulting NewsCategory goes to updateNewsPager, which
 * rebuilds the shared name and id lists and picks the page to show. Title clicks, indicator clicks
 * and page swipes keep the highlighted title, the pager position and selectId in step. Requests
 * are bound to the view's lifetime, and a request that is still running is also cancelled in
 * onDestroy.
 */
package com.lannonix.unicorn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.NewsAdapter;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.NewsCategory;
import com.lannonix.unicorn.rest.RestfulApiManager;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.ViewPagerIndicator;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.FragmentEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@EFragment(resName = "fragment_news")
public class NewsFragment extends RyBaseRxFragment implements ViewPagerIndicator.OnIndicatorClickListener, ViewPager.OnPageChangeListener {

    @ViewById(resName = "recyclerView")
    RecyclerView mRecyclerView;

    @ViewById(resName = "news_pager")
    ViewPager newsPager;

    @FragmentArg("authkey")
    String authkey;

    @FragmentArg("requiresToken")
    boolean requiresToken;

    @FragmentArg
    String serverUrl;

    @Inject
    RestfulApiManager mApiManager;

    @Inject
    RyRTPManager mRtpManager;

    @Inject
    EventBus mEventBus;

    private NewsAdapter mAdapter;

    /**
     * Parallel to categoryNames: index i of both lists describes the same category and pager page.
     * Both are cleared and refilled together in updateNewsPager.
     */
    private java.util.List<String> categoryIds = new ArrayList<>();

    private List<String> categoryNames = new ArrayList<>();

    /**
     * Most recent category request; onDestroy unsubscribes it if it is still active.
     */
    private Subscription mSubscription;

    private TitleAdapter mTitleAdapter;

    /**
     * Id of the category being viewed. It is kept across refreshes so that updateNewsPager reopens
     * that category; when it is empty, the response's default category is used.
     */
    public String selectId;

    interface TitleClickListener {
        void clickTitle(int index);
    }


    @AfterViews
    void afterViews() {
        LogUtil.d(mApiManager);
        LogUtil.d(serverUrl);
        LogUtil.d(requiresToken);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mTitleAdapter = new TitleAdapter();
        // Highlights the tapped title and jumps the pager without animation. When the page
        // actually changes, ViewPager also calls onPageSelected, which updates selectId.
        mTitleAdapter.setListener(new TitleClickListener() {
            @Override
            public void clickTitle(int index) {
                mTitleAdapter.setIndex(index);
                newsPager.setCurrentItem(index, false);
                mTitleAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(mTitleAdapter);
        mAdapter = new NewsAdapter(getFragmentManager());
        mAdapter.setServerUrl(serverUrl);
        newsPager.setAdapter(mAdapter);
        newsPager.addOnPageChangeListener(this);
        // Runs last because the category response writes into both adapters set up above.
        refreshTitle();
    }

    private void refreshTitle() {

        // Categories are fetched in one of three ways: an authkey argument is used directly;
        // otherwise, if requiresToken is set, a passport is first exchanged for a key; otherwise
        // the request goes out with an empty key.
        if (!TextUtils.isEmpty(authkey)) {
            mAdapter.setAuthKey(authkey);
            // Each chain delivers on the main thread and stops once the view is destroyed, so
            // onNext never touches released views.
            mSubscription = mApiManager.getCategory(serverUrl, authkey)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<NewsCategory>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(getSubscriber());
        } else if (requiresToken) {
            // The passport from getRtpToken, fetched on the io scheduler, is exchanged for an auth
            // key. That key is given to the pager adapter before the categories are requested with
            // it.
            mSubscription = getRtpToken()
                    .flatMap(new Func1<String, Observable<String>>() {
                        @Override
                        public Observable<String> call(String s) {
                            return mApiManager.getAuthKey(serverUrl, s);
                        }
                    })
                    .flatMap(new Func1<String, Observable<NewsCategory>>() {
                        @Override
                        public Observable<NewsCategory> call(String s) {
                            mAdapter.setAuthKey(s);
                            return mApiManager.getCategory(serverUrl, s);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .compose(NewsFragment.this.<NewsCategory>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(getSubscriber());
        } else {
            mSubscription = mApiManager.getCategory(serverUrl, "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(NewsFragment.this.<NewsCategory>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(getSubscriber());
        }
    }

    /**
     * Each request gets a fresh subscriber. onStart shows the loading indicator before any
     * emission, completion and error both hide it, and errors are only logged.
     */
    private Subscriber<NewsCategory> getSubscriber() {
        return new Subscriber<NewsCategory>() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                RyLog.e(e);
                hideLoading();
            }

            @Override
            public void onNext(NewsCategory newsCategory) {
                updateNewsPager(newsCategory);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        };
    }

    @OnActivityResult(NewsPagerFragment.REQUEST_BROWSER)
    void onResult(int resultCode, Intent data){

    }

    /**
     * Example: with items whose ids are a, b, c, an empty selectId and a response default of b,
     * the page is 1. A selectId of z, which is not in the list, gives page 0 and stays z.
     */
    private void updateNewsPager(NewsCategory newsCategory) {
        categoryNames.clear();
        categoryIds.clear();
        for (NewsCategory.ItemsBean item : newsCategory.getItems()) {
            categoryNames.add(item.getName());
            categoryIds.add(item.getId());
        }

        int page = 0;
        if (TextUtils.isEmpty(selectId)) {
            selectId = newsCategory.getDefaultCategoryId();
        }
        if (!TextUtils.isEmpty(selectId) && categoryIds.contains(selectId)) {
            page = categoryIds.indexOf(selectId);
        }
        // The title strip is refreshed from the new names before the pager gets the new items and
        // jumps to the chosen page.
        mTitleAdapter.notifyDataSetChanged();
        mAdapter.setItems(newsCategory.getItems());
        mAdapter.notifyDataSetChanged();
        newsPager.setCurrentItem(page, false);
        hideLoading();
    }

    public NewsFragment() {
    }

    /**
     * Wraps the blocking getPassport call in an Observable that runs on the io scheduler. A
     * RyXMPPException becomes onError, which ends the chain in the subscriber's onError.
     */
    private Observable<String> getRtpToken() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    subscriber.onStart();
                    String passport = mRtpManager.getPassport();
                    subscriber.onNext(passport);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * index must be a valid position in categoryIds.
     */
    @Override
    public void onIndicatorClick(int index) {
        newsPager.setCurrentItem(index, false);
        selectId = categoryIds.get(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Keeps selectId and the highlighted title in step with swipes, and scrolls the title strip so
     * the selected title comes into view.
     */
    @Override
    public void onPageSelected(int position) {
        selectId = categoryIds.get(position);
        mTitleAdapter.setIndex(position);
        mTitleAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Draws categoryNames, showing the title at index at 16sp in the selected color and every
     * other title at 14sp. It has no items until the first category response arrives.
     */
    class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.ViewHolder> {
        private int index = 0;

        private TitleClickListener mLisntener;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_title, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (index == position) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.title.setTextColor(getResources().getColor(R.color.news_title_selected));
            } else {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.title.setTextColor(getResources().getColor(R.color.news_title_unselected));
            }
            holder.title.setText(categoryNames.get(position));
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLisntener != null) {
                        // Reads the holder's current adapter position at click time, because the
                        // position captured at bind time can go stale when the list changes.
                        mLisntener.clickTitle(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryNames.size();
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setListener(TitleClickListener lisntener) {
            mLisntener = lisntener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title_text);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
