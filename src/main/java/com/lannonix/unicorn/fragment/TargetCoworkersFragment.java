/*
 * Shows a paged, newest-first feed of dynamics with a header image, either for every target (when
 * no jid argument is given) or for one jid. afterViews wires the adapter and listeners, then
 * starts loading. In the all-targets mode the cached page shows first and a server fetch follows
 * after a delay. Each server page runs on an io thread, and updateDynamic sorts it, records the
 * newest timestamp in configuration and merges it into the adapter; pageNo is the shared paging
 * cursor. Replies use drafts keyed by dynamic and comment ids held in mEditText's tags, and
 * changing the header background goes action sheet, image picker, upload, completion event,
 * setBackground.
 */
package com.lannonix.unicorn.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.adapter.CoworkerAdapter;
import com.lannonix.unicorn.adapter.TargetCoworkerAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.DraftBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.imagepicker.ImagePicker;
import com.lannonix.unicorn.imagepicker.bean.ImageItem;
import com.lannonix.unicorn.imagepicker.ui.ImageGridActivity;
import com.lannonix.unicorn.imagepicker.view.CropImageView;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.tools.UILImageLoader;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomProgressDrawable;
import com.lannonix.unicorn.widget.CustomSwipeRefreshLayout;
import com.lannonix.unicorn.widget.recyclerview.DividerItemDecoration;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.widget.recyclerview.LRecyclerView;
import com.lannonix.unicorn.xmpp.impl.RyXMPPComment;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyComment;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 目标企信
 */
@SuppressWarnings("ResourceType")
@EFragment(resName = "fragment_coworker")
public class TargetCoworkersFragment extends RyBaseRxFragment implements TargetCoworkerAdapter.OnDynamicClickListener, CustomSwipeRefreshLayout.OnRefreshListener {

    /**
     * Message id given to uploadMediaFile; the media-complete handler compares it with the event's
     * message id, so only this fragment's upload changes the background.
     */
    private static final String CHANGE_BACKGROUND = "CoworkersFragment.changeBackground";
    /**
     * Request code that links openImagePicker's startActivityForResult to onBackgroundSelected.
     */
    private static final int SELECT_BACKGROUND = 100;
    @ViewById(resName = "swipe_refresh_layout")
    CustomSwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById(resName = "toolbar_bottom")
    RelativeLayout mBottomBar;
    @ViewById(resName = "edit_input_text")
    EmojiconEditText mEditText;

    /**
     * Empty or null selects the all-targets feed with the connected user's own header. It also
     * decides how an avatar click is handled and whether the background may be changed.
     */
    @FragmentArg
    String jid;
    /**
     * Next page to fetch; 1 means a fresh list. onRefresh resets it to 1, and each page delivered
     * by the server advances it by one, so a failed request leaves it unchanged.
     */
    private int pageNo = 1;
    @ViewById(resName = "recyclerView")
    LRecyclerView mRecyclerView;
    @ColorRes(resName = "divider")
    int divider;
    @Bean
    TargetCoworkerAdapter coworkerAdapter;
    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyChat mChat;
    @Inject
    RyFeatureManager mFeatureManager;
    @Inject
    RyJidProperty property;
    @Inject
    RyConfiguration configuration;
    @Inject
    RyCoworkersManager coworkersManager;
    @Inject
    RyConnection connection;
    @Bean
    DraftBean mDraftBean;
    @StringRes(resName = "msg_number_count")
    String remindText;
    /**
     * Requested page size; a returned page shorter than this, or null, is treated as the last one.
     */
    private static int PAGE_SIZE = 10;
    /**
     * Display height in pixels, read once in afterViews and compared with the tapped y in
     * scrollListView.
     */
    private int screenHeight;
    /**
     * Header URL last applied by loadHeadImage, so a repeated fetch that returns the same URL does
     * not reset the header. It starts empty, and empty URLs never reach onNext because they are
     * filtered out.
     */
    private String lastBackground = "";

    /**
     * Holds every Rx request this fragment starts. It is cleared in onDestroyView and again
     * whenever page 1 is requested.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @AfterViews
    void afterViews() {
        // Used later by scrollListView; a rotation or resize after this point is not reflected.
        screenHeight = ScreenUtil.getDisplayHeight(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        new DividerItemDecoration(getContext(), 1);

        // Draws dividers with the divider colour resource, passed the CoworkerAdapter.ViewHolder
        // class as the row type.
        mRecyclerView.addItemDecoration(new InsetDividerDecoration(CoworkerAdapter.ViewHolder.class, 1, 0, divider));

        // Replaces the swipe spinner with a drawable built from the logo bitmap on a black
        // background.
        CustomProgressDrawable drawable = new CustomProgressDrawable(getContext(), mSwipeRefreshLayout);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cc_logo);
        drawable.setBitmap(bitmap);
        mSwipeRefreshLayout.setProgressView(drawable);
        mSwipeRefreshLayout.setBackgroundColor(Color.BLACK);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.BLACK);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The header jid chosen here is also the jid whose background loadHeadImage fetches: the
        // connected user's own jid in the all-targets mode, or the given jid otherwise.
        if (TextUtils.isEmpty(jid)) {
            coworkerAdapter.setOpenCoworker(true);
            coworkerAdapter.setHeaderJid(connection.getJid());
        } else {
            coworkerAdapter.setHeaderJid(jid);
            coworkerAdapter.setOpenCoworker(false);
        }
        mRecyclerView.setAdapter(coworkerAdapter);
        // Reacts only when both old and new bottom edges are non-zero. When the bar's bottom moves
        // up, the list is scrolled relative to the bar's on-screen y; when it moves down, the
        // reply bar is hidden.
        mBottomBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && oldBottom > bottom) {

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Only the y coordinate is used; x is read but not passed on.
                    int x = location[0];
                    int y = location[1];
                    scrollListView(y);

                } else if (oldBottom != 0 && bottom != 0 && bottom > oldBottom) {
                    mBottomBar.setVisibility(View.GONE);
                }
            }
        });

        coworkerAdapter.setOnErrorClickListener(new TargetCoworkerAdapter.OnErrorClickListener() {

            @Override
            public void onClickRetry() {
                // Retries with the same pageNo, because a failed page never advances it.
                loadDynamicFromServer();
            }

            @Override
            public void onClickIgnore(View errorView) {
                // A negative dy scrolls the list back by the error view's height.
                mRecyclerView.scrollBy(0, -errorView.getHeight());
            }
        });

        coworkerAdapter.setOnHeaderClickListener(new TargetCoworkerAdapter.OnHeaderClickListener() {

            @Override
            public void clickRemind() {
                startActivity(RooyeeIntentBuilder.buildCoworkersRemind(getContext(), false));
            }

            @Override
            public void clickAvatar(String jid) {

                // In single-jid mode this opens the vCard for the fragment's own jid, whatever jid
                // was clicked. In all-targets mode it opens a target feed screen for the clicked
                // jid.
                if (!TextUtils.isEmpty(TargetCoworkersFragment.this.jid)) {
                    VCardHelper.start(getActivity(), TargetCoworkersFragment.this.jid);
                } else {
                    startActivity(RooyeeIntentBuilder.buildTargetCoworker(getActivity(), jid));
                }
            }

            @Override
            public void clickBackground() {
                // The background can only be changed in the all-targets mode, where the header
                // shows the user's own jid.
                if (TextUtils.isEmpty(TargetCoworkersFragment.this.jid))
                    showChangeBackground();
            }
        });

        coworkerAdapter.setOnDynamicClickListener(this);
        mRecyclerView.setLoadMoreListener(new LRecyclerView.LoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more uses the current pageNo, and the begin time comes from the adapter's
                // last item date.
                loadDynamicFromServer();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves the draft on every change, keyed by the ids of the dynamic and comment
                // stored in the edit text's tags. A missing tag becomes an empty id, so a reply to
                // the dynamic itself is keyed with an empty comment id. showReplyView reads back
                // the same key.
                RyDynamic dynamic = (RyDynamic) mEditText.getTag(R.id.tag_dynamic);
                RyComment comment = (RyComment) mEditText.getTag(R.id.tag_comment);
                String dynamicId = "";
                String commentId = "";
                if (dynamic != null) dynamicId = dynamic.getDynamicId();
                if (comment != null) commentId = comment.getCommentId();

                mDraftBean.putComment(dynamicId, commentId, s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // In single-jid mode the header is fetched again after delayLoadData's pause; the
        // lastBackground check keeps the second result from resetting an unchanged header.
        loadHeadImage();
        loadDynamic();

    }

    private void showChangeBackground() {
        // The sheet has one extra button, and index 0 is that button, so only it opens the picker;
        // cancel and outside taps do nothing.
        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.change_background))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            openImagePicker();
                        }
                    }
                }).show();
    }

    private void openImagePicker() {
        // The picker is a shared singleton, so every option is set again before each launch: one
        // image, rectangular crop enabled, output size 500.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UILImageLoader());             //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setOutPutSize(500);//输出尺寸

        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, SELECT_BACKGROUND);

    }

    private void loadHeadImage() {

        // Fetches the header background URL on an io thread. An exception ends the stream
        // silently, because onError is empty, and binding to DESTROY_VIEW stops callbacks once the
        // view is gone.
        Subscription subscription = Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        subscriber.onStart();
                        try {

                            String url = coworkersManager.getBackground(coworkerAdapter.getHeaderJid());

                            subscriber.onNext(url);
                            subscriber.onCompleted();

                        } catch (RyXMPPException e) {
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String url) {
                        LogUtil.d(url);

                        // Example: if the first fetch yields URL A, the header is set to A; a
                        // later fetch that also yields A changes nothing, while B replaces it.
                        if (!TextUtils.equals(url, lastBackground)) {
                            coworkerAdapter.setHearUrl(url);
                            lastBackground = url;
                        }
                    }
                });

        mSubscriptions.add(subscription);
    }


    @OnActivityResult(SELECT_BACKGROUND)
    void onBackgroundSelected(int resultCode, Intent data) {
        // Only the picker's item result code is handled, and only the first selected image is
        // used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {

                    // The loading state stays on until the media-complete event reports a failure
                    // or setBackground finishes.
                    showLoading();

                    String path = images.get(0).path;
                    // The file's MD5 goes with the upload, and the completion handler later builds
                    // the background URL from the hash it reports.
                    String hash = AlgorithmUtils.md5File(path);
                    mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), path, hash, RyFileUtils.MIMETYPE_JPG, CHANGE_BACKGROUND);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // clear(), unlike unsubscribe(), leaves the composite usable when the view is recreated.
        mSubscriptions.clear();
        // Clearing first stops pending callbacks from reaching views that are being destroyed.
        super.onDestroyView();
    }

    /**
     * Needs the tapped y stored in the list's tag_click_y tag and does nothing when that tag is
     * absent. Example: screenHeight 1920, clickY 1500, bar top 1000 gives 420 <= 1000, so the list
     * scrolls by 500 and the tapped point lands at the bar's top.
     */
    void scrollListView(int y) {
        if (mRecyclerView.getTag(R.id.tag_click_y) != null) {
            int clickY = (int) mRecyclerView.getTag(R.id.tag_click_y);
            if (screenHeight - clickY <= y) {
                mRecyclerView.scrollBy(0, clickY - y);
            }
        }
    }

    private void loadDynamic() {

        // The all-targets mode shows cached data first, and the cache subscriber calls
        // delayLoadData when it completes or fails. Single-jid mode has no cache and goes straight
        // to the delayed fetch.
        if (TextUtils.isEmpty(jid)) {
            loadDynamicFromCache();
        } else {
            delayLoadData();
        }
    }

    private void delayLoadData() {

        // The Handler is created on the calling thread, the main thread here, and runs the server
        // fetch and header reload 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDynamicFromServer();
                loadHeadImage();
            }
        }, 300);
    }

    private void loadDynamicFromCache() {

        mRecyclerView.setStatus(1);
        Subscription subscription = Observable
                .create(new Observable.OnSubscribe<List<RyDynamic>>() {

                    @Override
                    public void call(Subscriber<? super List<RyDynamic>> subscriber) {

                        subscriber.onStart();
                        // Runs on an io thread; no exception is caught here, so any throw reaches
                        // onError, which still schedules the server load.
                        List<RyDynamic> dynamics = coworkersManager.getCache();
                        subscriber.onNext(dynamics);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<RyDynamic>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<List<RyDynamic>>() {
                    @Override
                    public void onCompleted() {
                        delayLoadData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        delayLoadData();
                    }

                    @Override
                    public void onNext(List<RyDynamic> ryDynamics) {

                        // An empty or null cache leaves the list untouched. A non-empty one
                        // replaces the list (clear is true) and marks the end when it holds fewer
                        // than PAGE_SIZE items.
                        if (ryDynamics != null && ryDynamics.size() > 0)
                            updateDynamic(ryDynamics, true, ryDynamics == null ? true : ryDynamics.size() < PAGE_SIZE);
                    }
                });

        mSubscriptions.add(subscription);
    }

    void loadDynamicFromServer() {
        RyLog.d("loadDynamicFromServer" + pageNo);
        // The first page uses the pull-to-refresh spinner; later pages use the adapter's own
        // loading indicator.
        showLoading(pageNo == 1);
        // clear() unsubscribes every request still running in mSubscriptions, including pending
        // replies and header-image loads, but leaves the composite usable for the add() below.
        if (pageNo == 1)
            mSubscriptions.clear();

        Subscription subscription = Observable
                .create(new Observable.OnSubscribe<List<RyDynamic>>() {
                    @Override
                    public void call(Subscriber<? super List<RyDynamic>> subscriber) {
                        subscriber.onStart();
                        List<RyDynamic> dynamics = null;

                        String begin = "";
                        // pageNo and the adapter's last date are read on the io thread when the
                        // request runs, not when it is built.
                        if (pageNo == 1) {
                            // 第一页从本地当前时间开始往回查询
                            begin = local2UTC(new Date());
                        } else {
                            //如果不是第一页，从列表最后一条记录取时间
                            Date date = coworkerAdapter.getLastDate();
                            begin = local2UTC(date);
                        }

                        try {
                            if (TextUtils.isEmpty(jid)) {

                                // Both requests pass null and 0 unchanged for their third and last
                                // arguments; only the begin time and PAGE_SIZE vary.
                                dynamics = coworkersManager.getAllTargetPageDynamic(begin, null, PAGE_SIZE, 0);

                            } else {
                                dynamics = coworkersManager.getPageDynamic(jid, begin, null, PAGE_SIZE, 0);
                            }
                            subscriber.onNext(dynamics);
                            subscriber.onCompleted();

                        } catch (RyXMPPException e) {
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<RyDynamic>>() {
                    @Override
                    public void call(List<RyDynamic> ryDynamics) {
                        // Only a non-empty first page of the all-targets feed is cached, on the io
                        // thread before switching to main. loadDynamicFromCache therefore always
                        // shows the newest page fetched, and an empty reply does not erase it.
                        if (pageNo == 1 && TextUtils.isEmpty(jid)) {
                            if (ryDynamics != null && !ryDynamics.isEmpty())
                                coworkersManager.saveCache(ryDynamics);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<RyDynamic>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());

                        // A failed first page stops the spinner. A failed later page shows the
                        // adapter's error row, whose retry asks for the same pageNo again.
                        showError(pageNo == 1, e);
                    }

                    @Override
                    public void onNext(List<RyDynamic> ryDynamics) {

                        // pageNo == 1 is evaluated before the increment, so only the first page
                        // clears the list.
                        updateDynamic(ryDynamics, pageNo == 1, ryDynamics == null ? true : ryDynamics.size() < PAGE_SIZE);
                        pageNo++;
                    }
                });
        mSubscriptions.add(subscription);
    }

    public void showError(boolean firstPage, Throwable throwable) {
        RyLog.e(throwable);

        // Both branches guard against a null adapter or layout, but the final setStatus call
        // assumes mRecyclerView exists.
        if (!firstPage && coworkerAdapter != null) {
            coworkerAdapter.showError();
        }
        if (firstPage && mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.setStatus(2);
    }

    public void showLoading(boolean firstPage) {
        if (firstPage) {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(true);
        } else {
            if (coworkerAdapter != null)
                coworkerAdapter.showLoading();
        }
    }

    /**
     * Stops both loading indicators whichever one was started, since updateDynamic does not know
     * which page it received.
     */
    void hideFragmentLoading() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);

        if (coworkerAdapter != null)
            coworkerAdapter.hideLoading();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void updateDynamic(List<RyDynamic> dynamics, boolean clear, boolean noMore) {
        // As a @UiThread method this may be entered from the io callback chain; IgnoreWhen drops
        // the call once the view is destroyed.
        hideFragmentLoading();

        // The sort is in place, so the caller's list is reordered, and after it element 0 is the
        // newest dynamic.
        if (!(dynamics == null || dynamics.isEmpty())) {
            // newest first
            Collections.sort(dynamics, new Comparator<RyDynamic>() {
                @Override
                public int compare(RyDynamic dynamic1, RyDynamic dynamic2) {

                    // Reversed arguments give descending order; every timestamp must be non-null.
                    return dynamic2.getTimeStamp().compareTo(dynamic1.getTimeStamp());
                }
            });

            //reset base data
            configuration.edit().putBoolean("user_coworker_has_new_moments_updates", false).apply();
            // The stored latest timestamp only moves forward; an older page never lowers it, and
            // the owner moves with it.
            if (dynamics.get(0).getTimeStamp().getTime() > configuration.getLong("user_latest_coworker_timestamp")) {
                // Example: stored 1000 and a page whose newest is 1200 stores 1200 with that
                // dynamic's owner, while a page topping out at 900 changes neither.
                configuration.edit().putLong("user_latest_coworker_timestamp", dynamics.get(0).getTimeStamp().getTime()).apply();
                configuration.edit().putString("user_latest_coworker_owner", dynamics.get(0).getOwner()).apply();
            }
        }
        // Clearing happens after sorting and before merging, so a first page or cache replaces the
        // whole list.
        if (clear) {
            coworkerAdapter.clearData();
        }

        // Each page starts at the last shown item's time, so an item on the boundary can come
        // back. Items already in the adapter (by RyDynamic equality) are skipped rather than shown
        // twice. A null page, the end of paging, adds nothing.
        for (RyDynamic ryDynamic : dynamics == null ? Collections.<RyDynamic>emptyList() : dynamics) {
            if (!coworkerAdapter.getDatas().contains(ryDynamic))
                coworkerAdapter.addData(ryDynamic);
        }

        // A last page puts the list in its finished state and shows the adapter's finish footer;
        // otherwise the adapter is refreshed and the list status is set to 0.
        if (noMore) {
            mRecyclerView.setStatus(3);
            coworkerAdapter.showFinish();

        } else {
            coworkerAdapter.notifyDataSetChanged();
            mRecyclerView.setStatus(0);
        }
    }

    private String local2UTC(Date date) {
        // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
        // being shared between io threads. The 'Z' is a literal, so local 14:30:00 in a UTC+8 zone
        // is written as 06:30:00 with the date rolled back when needed.
        SimpleDateFormat UTCFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        UTCFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = UTCFormater.format(date);
        return utcTime;
    }

    @Click(resName = "button_send")
    void sendReply() {
        String text = mEditText.getText().toString();
        // Empty input only shows a toast; nothing is sent.
        if (TextUtils.isEmpty(text)) {

            if (TextUtils.isEmpty(text)) {
                Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            RyDynamic dynamic = (RyDynamic) mEditText.getTag(R.id.tag_dynamic);
            RyComment comment = (RyComment) mEditText.getTag(R.id.tag_comment);
            // The target dynamic, comment and position must already be in the edit text's tags,
            // where showReplyView also reads them.
            int position = (int) mEditText.getTag(R.id.tag_position);

            sendReply(dynamic, comment, position, text);

            // Clearing the field fires the text watcher while the tags are still set, so the draft
            // for this key is saved as empty. A failed send later restores it.
            mEditText.setText("");
            ((InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }


    /**
     * The reply is addressed to the author of the comment being answered, or to no one when
     * answering the dynamic itself. The server call runs on an io thread, and an empty returned
     * comment id is filtered out, so no local comment is added.
     */
    private void sendReply(final RyDynamic dynamic, final RyComment comment, int position, final String text) {
        Subscription subscription = Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        subscriber.onStart();
                        String target = null;
                        if (comment != null) {
                            if (comment.getFrom() != null) {
                                target = comment.getFrom();
                            }
                        }
                        try {
                            String comid = coworkersManager.commentDynamic(dynamic.getDynamicId(), text, target);

                            subscriber.onNext(comid);
                            subscriber.onCompleted();
                        } catch (RyXMPPException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RyLog.e(e);
                        // Puts the text back as the draft for the same key, so reopening the reply
                        // view shows it again.
                        mDraftBean.putComment(dynamic.getDynamicId(), comment != null ? comment.getCommentId() : "", text);
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String comid) {

                        String target = null;
                        if (comment != null) {
                            if (comment.getFrom() != null) {
                                target = comment.getFrom();
                            }
                        }

                        // Builds the comment locally from the returned id, the connected user's
                        // jid and the current time rather than reloading the dynamic.
                        RyXMPPComment result = new RyXMPPComment(comid, connection.getJid(), text, target, new Date(), dynamic.getDynamicId());
                        dynamic.getComments().add(result);
                        if (coworkerAdapter != null) {

                            // Finds the row by dynamic equality so only that row is redrawn.
                            int index = coworkerAdapter.getDatas().indexOf(dynamic);
                            coworkerAdapter.notifyItemChanged(index);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void showReplyView() {

        // Before this is called, the caller must store the dynamic and comment in mEditText's
        // tags, since both the draft lookup and sendReply read them.
        if (getActivity() != null) {
            mBottomBar.setVisibility(View.VISIBLE);
            //获取焦点
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            //打开软键盘
            InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mEditText, 0);
            //有缓存读取缓存，无缓存空内容
            RyDynamic dynamic = (RyDynamic) mEditText.getTag(R.id.tag_dynamic);
            RyComment comment = (RyComment) mEditText.getTag(R.id.tag_comment);
            String dynamicId = "";
            String commentId = "";
            if (dynamic != null) dynamicId = dynamic.getDynamicId();
            if (comment != null) commentId = comment.getCommentId();
            // The draft is looked up with the same dynamic-id and comment-id key that the text
            // watcher writes.
            CharSequence charSequence = mDraftBean.getCommentCache(dynamicId, commentId);

            if (!TextUtils.isEmpty(charSequence)) {
                mEditText.setText(charSequence);
            } else {
                mEditText.setText("");
            }
        }
    }

    public void onEvent(RyCoworkersManager.RyEventServicedDiscovery constant) {
        // refreshComplete is a @UiThread method, so the toast is shown on the main thread
        // whichever thread delivers the event.
        refreshComplete(R.string.coworker_service_discovery);
    }


    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshComplete(int id) {
        if (getActivity() != null)
            applicationBean.showToast(getActivity(), id);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void notifyDataSetChanged() {
        if (getActivity() != null)
            coworkerAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the dynamic on the server on an io thread, then drops it locally by equality; a
     * server error is ignored and leaves the list unchanged.
     */
    private void deleteDynamic(final RyDynamic dynamic, int position) {

        Subscription subscription = Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        subscriber.onStart();
                        try {
                            coworkersManager.deleteDynamic(dynamic.getDynamicId());
                            subscriber.onNext(true);
                            subscriber.onCompleted();

                        } catch (RyXMPPException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        int index = coworkerAdapter.getDatas().indexOf(dynamic);
                        coworkerAdapter.getDatas().remove(index);
                        coworkerAdapter.notifyItemRemoved(index);

                    }
                });
        mSubscriptions.add(subscription);
    }

    public void onEventMainThread(RyEvent.DynamicPublishedEvent event) {
        if (coworkerAdapter != null) {
            // The new dynamic is inserted at adapter position 1, after whatever occupies position
            // 0, and only that row is announced.
            coworkerAdapter.addData(1, event.getDynamic());
            coworkerAdapter.notifyItemInserted(1);
        }
    }

    public void onEventMainThread(RyChat.RyEventMediaFileComplete event) {

        if (event.isSuccess()) {
            // Successful uploads with other message ids are ignored, but any failed upload hides
            // the loading state.
            if (CHANGE_BACKGROUND.equals(event.getMessageId())) {
                String hash = event.getHash();

                // Builds an xmpp URI from the offline-file service and the uploaded file's hash,
                // and saves it as the background.
                String url = String.format("xmpp:%s?recvfile;protocol=offlinefile|hash=%s", mFeatureManager.getOfflineFile(), hash);
                setBackground(url);
            }
        } else {
            hideLoading();
        }

    }

    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void setBackground(String url) {
        try {
            coworkersManager.setBackground(url);
            updateHeaderUI(url);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {

            // In finally, so the loading state ends whether the server call succeeds or throws.
            hideLoading();
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void updateHeaderUI(String url) {
        coworkerAdapter.setHearUrl(url);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes loadDynamicFromServer cancel running requests, use the current time
        // and replace the list.
        pageNo = 1;
        loadDynamicFromServer();
        loadHeadImage();
    }

    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        // Any property change redraws the whole list through the @UiThread wrapper, which skips
        // the call when no activity is attached.
        notifyDataSetChanged();
    }

    @Override
    public void clickDynamic(String dynamicId) {

        // Opens the detail screen for the dynamic's id.
        startActivity(RooyeeIntentBuilder.buildDynamic(getActivity(), dynamicId));
    }
}
