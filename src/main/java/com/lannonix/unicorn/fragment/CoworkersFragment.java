/*
 * Shows a paged feed of posts and their comments and praises, either the signed-in user's combined
 * feed when the jid argument is empty or a single user's posts when it is set. For the combined
 * feed the cached first page is shown first, and 300 ms after that load ends the server is asked
 * for pages keyed by the timestamp of the oldest post held. Replies, praises and deletions run on
 * the io scheduler through coworkersManager and then patch the adapter in place. The reply box
 * state lives in view tags on mEditText and mRecyclerView, which the click callbacks set before
 * showReplyView, sendReply and scrollListView read them. Changing the header background goes from
 * the image picker to an upload through mChat tagged CHANGE_BACKGROUND, and the matching
 * completion event then calls setBackground.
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
import com.lannonix.unicorn.activity.PhotoViewerActivity_;
import com.lannonix.unicorn.activity.RooyeeOrganVCardActivity_;
import com.lannonix.unicorn.adapter.CoworkerAdapter;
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
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomProgressDrawable;
import com.lannonix.unicorn.widget.CustomSwipeRefreshLayout;
import com.lannonix.unicorn.widget.recyclerview.DividerItemDecoration;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.widget.recyclerview.LRecyclerView;
import com.lannonix.unicorn.xmpp.impl.RyXMPPComment;
import com.lannonix.unicorn.xmpp.impl.RyXMPPPraise;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyComment;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyPraise;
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

@EFragment(resName = "fragment_coworker")
public class CoworkersFragment extends RyBaseRxFragment implements CoworkerAdapter.OnDynamicClickListener, CustomSwipeRefreshLayout.OnRefreshListener {

    /**
     * Message id given to the background upload, so onEventMainThread can tell its completion
     * event apart from other media uploads.
     */
    private static final String CHANGE_BACKGROUND = "CoworkersFragment.changeBackground";

    @StringRes(resName = "msg_number_count")
    String remindText;

    @ViewById(resName = "toolbar_bottom")
    RelativeLayout mBottomBar;
    @ViewById(resName = "edit_input_text")
    EmojiconEditText mEditText;

    @ViewById(resName = "recyclerView")
    LRecyclerView mRecyclerView;
    @ViewById(resName = "swipe_refresh_layout")
    CustomSwipeRefreshLayout mSwipeRefreshLayout;

    @Bean
    CoworkerAdapter coworkerAdapter;

    @ColorRes(resName = "divider")
    int divider;
    @Inject
    RyConfiguration configuration;

    @Bean
    DraftBean mDraftBean;

    @Inject
    RyJidProperty property;
    @Inject
    RyChat mChat;//获取上传文件id

    @Inject
    RyConnection connection;
    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyCoworkersManager coworkersManager;//朋友圈等等
    /**
     * Empty or null selects the signed-in user's combined feed, in which case the cache, the
     * remind count and background changing are used; any other value shows only that user's posts.
     */
    @FragmentArg
    String jid;

    /**
     * One-based number of the next server page; it is raised only after a page arrives, so a
     * failed load retries the same page, and onRefresh resets it to 1.
     */
    private int pageNo = 1;
    /**
     * A server page shorter than this is taken as the end of the feed.
     */
    private static int PAGE_SIZE = 10;

    /**
     * Holds the feed, header, remind and action subscriptions; a first-page load and onDestroyView
     * both clear it, which unsubscribes everything still pending.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Screen height in pixels, read once here and used by scrollListView to compare the tapped row
     * with the reply bar.
     */
    private int screenHeight;

    @AfterViews
    void afterViews() {
        screenHeight = ScreenUtil.getDisplayHeight(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(), 1);
        mRecyclerView.addItemDecoration(new InsetDividerDecoration(CoworkerAdapter.ViewHolder.class, 1, 0, divider));

        CustomProgressDrawable drawable = new CustomProgressDrawable(getContext(), mSwipeRefreshLayout);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cc_logo);
        drawable.setBitmap(bitmap);
        mSwipeRefreshLayout.setProgressView(drawable);
        mSwipeRefreshLayout.setBackgroundColor(Color.BLACK);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.BLACK);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // With no jid, the header and feed belong to the connection's own jid; otherwise they
        // belong to the viewed user.
        if (TextUtils.isEmpty(jid)) {
            coworkerAdapter.setOpenCoworker(true);
            coworkerAdapter.setHeaderJid(connection.getJid());//查询属于当前用户的
        } else {
            coworkerAdapter.setHeaderJid(jid);
            coworkerAdapter.setOpenCoworker(false);
        }

        mRecyclerView.setAdapter(coworkerAdapter);
        // Reacts to the reply bar moving; zero bottoms are skipped so the first layout pass does
        // nothing.
        mBottomBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The bar's bottom edge moved up, for example from 1920 to 1200, so its new screen
                // y is passed on to scroll the tapped row above it; if the edge moves down again
                // the bar is hidden.
                if (oldBottom != 0 && bottom != 0 && oldBottom > bottom) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    scrollListView(y);
                } else if (oldBottom != 0 && bottom != 0 && bottom > oldBottom) {
                    mBottomBar.setVisibility(View.GONE);
                }
            }
        });

        coworkerAdapter.setOnErrorClickListener(new CoworkerAdapter.OnErrorClickListener() {
            @Override
            public void onClickRetry() {

                // Retry reloads the same pageNo, because a failed load did not advance it.
                loadDynamicFromServer();
            }

            @Override
            public void onClickIgnore(View errorView) {
                // Scrolling up by the error row's height moves the error row out of view without
                // loading again.
                mRecyclerView.scrollBy(0, -errorView.getHeight());
            }
        });


        coworkerAdapter.setOnHeaderClickListener(new CoworkerAdapter.OnHeaderClickListener() {
            @Override
            public void clickRemind() {
                startActivity(RooyeeIntentBuilder.buildCoworkersRemind(getContext(), false));
            }

            @Override
            public void clickAvatar(String selfJid) {
                // On another user's feed the avatar opens that user's card; on the own feed it
                // opens the feed of the jid passed in by the header.
                if (!TextUtils.isEmpty(jid)) {
                    VCardHelper.start(getActivity(), jid);
                } else {
                    startActivity(RooyeeIntentBuilder.buildTargetCoworker(getActivity(), selfJid));
                }
            }

            @Override
            public void clickBackground() {

                if (TextUtils.isEmpty(jid)) {
                    showChangeBackground();
                }
            }
        });

        coworkerAdapter.setOnDynamicClickListener(this);
        mRecyclerView.setLoadMoreListener(new LRecyclerView.LoadMoreListener() {
            @Override
            public void loadMore() {
                loadDynamicFromServer();
            }
        });

        // Every edit is stored as a draft keyed by the post and comment the box currently targets,
        // with an empty string for a missing tag, so switching targets and coming back restores
        // the text.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RyDynamic dynamic = (RyDynamic) mEditText.getTag(R.id.tag_dynamic);
                RyComment comment = (RyComment) mEditText.getTag(R.id.tag_comment);
                String dynamicId = "";
                String commentId = "";
                if (dynamic != null) {
                    dynamicId = dynamic.getDynamicId();
                }
                if (comment != null) {
                    commentId = comment.getCommentId();
                }
                mDraftBean.putComment(dynamicId, commentId, s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // For the combined feed loadHeadImage runs again after the delayed server load clears
        // mSubscriptions, and lastBackground stops the same url being set twice.
        loadHeadImage();
        loadDynamic();
        if (TextUtils.isEmpty(jid)) {
            loadRemind();
        }
    }

    /**
     * Offered only on the own feed; the single extra button at index 0 opens the picker.
     */
    private void showChangeBackground() {
        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.change_background))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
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

    /**
     * The picker is a shared instance, so it is configured again on each open: one image, cropped
     * to a rectangle with output size 500, and the result comes back under SELECT_BACKGROUND.
     */
    private void openImagePicker() {


        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UILImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setCrop(true);
        imagePicker.setOutPutSize(500);
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, SELECT_BACKGROUND);
    }

    /**
     * The background url last applied to the header, compared in loadHeadImage so an unchanged url
     * does not reset the header.
     */
    private String lastBackground = "";

    /**
     * Fetches the background url for the header jid on an io thread, drops empty results, and
     * ignores errors, so the header keeps whatever it showed before.
     */
    private void loadHeadImage() {

        Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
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
        }).subscribeOn(Schedulers.io()).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return !TextUtils.isEmpty(s);
            }
        }).observeOn(AndroidSchedulers.mainThread())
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
                        if (!TextUtils.equals(url, lastBackground)) {
                            coworkerAdapter.setHearUrl(url);
                            lastBackground = url;
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    //Image Picker
    private static final int SELECT_BACKGROUND = 100;

    @OnActivityResult(SELECT_BACKGROUND)
    void onBackgroundSelected(int resultCode, Intent data) {
        // Only the first picked image is used; its md5 hash goes with the upload and returns in
        // the completion event, where it builds the background uri.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && !images.isEmpty()) {
                showLoading();
                String path = images.get(0).path;
                String hash = AlgorithmUtils.md5File(path);
                // The upload result arrives later as RyEventMediaFileComplete carrying
                // CHANGE_BACKGROUND as its message id.
                mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), path, hash, RyFileUtils.MIMETYPE_JPG, CHANGE_BACKGROUND);
            }
        }
    }

    @Inject
    RyFeatureManager mFeatureManager;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clearing before the view goes away unsubscribes pending loads so their callbacks do not
     * reach destroyed views.
     */
    @Override
    public void onDestroyView() {
        mSubscriptions.clear();
        super.onDestroyView();
    }

    /**
     * bottomY is the reply bar's screen y and the tag is the screen y of the tapped row's bottom
     * edge. With screenHeight 1920, clickY 1500 and bottomY 1000, 420 <= 1000 holds and the list
     * scrolls by 500, putting the row's bottom at the bar's top; with clickY 600 the test 1320 <=
     * 1000 fails and nothing scrolls.
     */
    void scrollListView(int bottomY) {
        if (mRecyclerView.getTag(R.id.tag_click_y) != null) {

            int clickY = (int) mRecyclerView.getTag(R.id.tag_click_y);
            if (screenHeight - clickY <= bottomY) {
                mRecyclerView.scrollBy(0, clickY - bottomY);
            }
        }
    }

    /**
     * Only the own combined feed has a cache; another user's feed goes straight to the delayed
     * server load.
     */
    private void loadDynamic() {

        if (TextUtils.isEmpty(jid)) {
            loadDynamicFromCache();
        } else {
            delayLoadData();
        }
    }

    /**
     * The Handler is created on the calling main thread, so after 300 ms the server load and then
     * the header load start there; the header load comes second so the first-page clear does not
     * cancel it.
     */
    private void delayLoadData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDynamicFromServer();
                loadHeadImage();
            }
        }, 300);
    }

    /**
     * The cached page replaces the list when it is not empty; both completion and error then start
     * the delayed server load, so a missing or failing cache still leads to a fresh fetch.
     */
    private void loadDynamicFromCache() {
        mRecyclerView.setStatus(1);
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<RyDynamic>>() {
            @Override
            public void call(Subscriber<? super List<RyDynamic>> subscriber) {
                subscriber.onStart();
                List<RyDynamic> dynamics = coworkersManager.getCache();
                subscriber.onNext(dynamics);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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

                        if (ryDynamics != null && ryDynamics.size() > 0) {
                            updateDynamic(ryDynamics, true, ryDynamics == null || ryDynamics.size() < PAGE_SIZE);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Page 1 asks for posts before now; later pages ask for posts before the adapter's oldest
     * date. Both use the UTC form from local2UTC and request PAGE_SIZE items.
     */
    void loadDynamicFromServer() {
        RyLog.d("loadDynamicFromServer" + pageNo);
        showLoading(pageNo == 1);

        // A fresh first page cancels every pending subscription, including an older page load
        // whose result would otherwise be appended after the new list.
        if (pageNo == 1) {
            mSubscriptions.clear();
        }
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<RyDynamic>>() {

            @Override
            public void call(Subscriber<? super List<RyDynamic>> subscriber) {
                subscriber.onStart();

                String begin;

                if (pageNo == 1) {
                    begin = local2UTC(new Date());
                } else {
                    Date date = coworkerAdapter.getLastDate();

                    begin = local2UTC(date);

                }
                try {

                    List<RyDynamic> dynamics;
                    // The combined feed and a single user's feed use different manager calls with
                    // the same paging arguments.
                    if (TextUtils.isEmpty(jid)) {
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
        }).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<RyDynamic>>() {
                    @Override
                    public void call(List<RyDynamic> ryDynamics) {
                        if (pageNo == 1 && TextUtils.isEmpty(jid) && ryDynamics != null && !ryDynamics.isEmpty()) {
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
                        // The inline error row with retry appears only for later pages. A
                        // first-page failure stops the spinner and changes the list status.
                        showError(pageNo == 1, e);
                    }

                    @Override
                    public void onNext(List<RyDynamic> ryDynamics) {
                        // The page replaces the list on page 1 and is appended otherwise; for
                        // example 7 posts with PAGE_SIZE 10 mark the end of the feed. pageNo moves
                        // on only here, after a successful page.
                        updateDynamic(ryDynamics, pageNo == 1, ryDynamics == null || ryDynamics.size() < PAGE_SIZE);
                        pageNo++;
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Later-page failures show the adapter's error row with retry and ignore; every failure sets
     * list status 2.
     */
    public void showError(boolean firstPage, Throwable throwable) {
        RyLog.e(throwable);
        if (!firstPage && coworkerAdapter != null) {
            coworkerAdapter.showError();
        }
        if (firstPage && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRecyclerView.setStatus(2);

    }

    /**
     * The first page uses the pull-to-refresh spinner while later pages use the adapter's loading
     * row; hideFragmentLoading turns both off because updateDynamic does not know which one was
     * shown.
     */
    public void showLoading(boolean firstPage) {
        if (firstPage) {

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        } else {
            if (coworkerAdapter != null) {
                coworkerAdapter.showLoading();
            }
        }
    }

    void hideFragmentLoading() {

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (coworkerAdapter != null) {
            coworkerAdapter.hideLoading();
        }
    }

    /**
     * Runs on the UI thread and is skipped once the view is destroyed, since the cache and server
     * callbacks both end here.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void updateDynamic(List<RyDynamic> dynamics, boolean clearOldData, boolean noMoreData) {

        hideFragmentLoading();

        if (dynamics != null && !dynamics.isEmpty()) {

            // Sorted newest first, so index 0 holds the newest post in this batch and is the one
            // compared with the stored timestamp.
            Collections.sort(dynamics, new Comparator<RyDynamic>() {
                @Override
                public int compare(RyDynamic ryDynamic, RyDynamic ryDynamic1) {
                    return ryDynamic1.getTimeStamp().compareTo(ryDynamic.getTimeStamp());
                }
            });
            // Opening the feed clears the new-moments flag. The stored latest timestamp only ever
            // moves forward, and the latest owner moves with it.
            configuration.edit().putBoolean("user_coworker_has_new_moments_updates", false).apply();
            // For example, with 1000 stored and a newest post at 1500, both timestamp and owner
            // are replaced; a later page whose newest post is older leaves them as they are.
            if (dynamics.get(0).getTimeStamp().getTime() > configuration.getLong("user_latest_coworker_timestamp")) {
                configuration.edit().putLong("user_latest_coworker_timestamp", dynamics.get(0).getTimeStamp().getTime()).apply();
                configuration.edit().putString("user_latest_coworker_owner", dynamics.get(0).getOwner()).apply();
            }
        }

        if (clearOldData) {
            coworkerAdapter.clearData();
        }

        // Items the adapter already holds are skipped, based on RyDynamic equality. This stops
        // overlapping pages from adding the same post twice. A null page, the end of paging, adds
        // nothing.
        for (RyDynamic dynamic : dynamics == null ? Collections.<RyDynamic>emptyList() : dynamics) {
            if (!coworkerAdapter.getDatas().contains(dynamic)) {
                coworkerAdapter.addData(dynamic);
            }
        }

        // A short page sets status 3 and shows the end row; otherwise the list is refreshed and
        // set to status 0 so loadMore can fire again.
        if (noMoreData) {
            mRecyclerView.setStatus(3);
            coworkerAdapter.showFinish();
        } else {
            coworkerAdapter.notifyDataSetChanged();
            mRecyclerView.setStatus(0);
        }
    }

    /**
     * A new formatter on each call means page loads on io threads never share one. The result has
     * seconds precision and a literal Z, so 10:00:00 local time at UTC+8 becomes 02:00:00Z.
     */
    private String local2UTC(Date date) {
        SimpleDateFormat utcFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = utcFormater.format(date);
        return utcTime;
    }


    /**
     * Shown when the user taps one of their own comments; the only extra button, index 0, deletes
     * it.
     */
    void showAction(final RyDynamic dynamic, final RyComment comment, final int position) {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        deleteDynamicComment(dynamic, comment, position);
                        break;
                    default:
                        break;
                }
            }
        };

        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.delete))
                .setCancelableOnTouchOutside(true).setListener(listener).show();
    }


    /**
     * The server call uses the comment's own dynamic id. On success the comment is removed from
     * the post's local list and the row at the position captured at click time is redrawn;
     * failures change nothing.
     */
    private void deleteDynamicComment(final RyDynamic dynamic, final RyComment comment, final int index) {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                try {
                    coworkersManager.deleteDynamicComment(comment.getDynamicId(), comment.getCommentId());
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                        if (coworkerAdapter != null) {

                            dynamic.getComments().remove(comment);
                            coworkerAdapter.notifyItemChanged(index);

                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Reads the target post, comment and row position from the tags before clearing the box;
     * clearing fires the text watcher, which stores an empty draft for that target, and a failed
     * send later puts the text back.
     */
    @Click(resName = "button_send")
    void sendReply() {
        String text = mEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            RyDynamic dynamic = (RyDynamic) mEditText.getTag(R.id.tag_dynamic);
            RyComment comment = (RyComment) mEditText.getTag(R.id.tag_comment);
            // The position tag is set by clickReply and clickComment before the bar is shown.
            int index = (int) mEditText.getTag(R.id.tag_position);
            sendReply(dynamic, comment, index, text);
            mEditText.setText("");
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * toJid is the sender of the comment being answered, or null for a reply to the post itself. A
     * failed send ends with an error and puts the text back as the draft, and an empty id is
     * filtered out, so no local comment is added in either case.
     */
    private void sendReply(final RyDynamic dynamic, final RyComment comment, final int index, final String text) {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onStart();
                String toJid = null;
                if (comment != null && comment.getFrom() != null) {
                    toJid = comment.getFrom();
                }
                String comid = null;
                try {
                    comid = coworkersManager.commentDynamic(dynamic.getDynamicId(), text, toJid);
                    subscriber.onNext(comid);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return !TextUtils.isEmpty(s);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RyLog.e(e);
                        mDraftBean.putComment(dynamic.getDynamicId(), comment != null ? comment.getCommentId() : "", text);
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String comid) {
                        String toJid = null;
                        if (comment != null && comment.getFrom() != null) {
                            toJid = comment.getFrom();
                        }
                        // The local comment uses the id the server returned, the connection's jid
                        // as sender and the current time, so it shows without reloading the page.
                        RyXMPPComment xmppComment = new RyXMPPComment(comid, connection.getJid(), text, toJid, new Date(), dynamic.getDynamicId());
                        dynamic.getComments().add(xmppComment);
                        if (coworkerAdapter != null) {
                            // The row is looked up again by indexOf rather than taken from the
                            // captured index, because a published post inserted at 1 or a deletion
                            // can shift positions while the send is running.
                            int index = coworkerAdapter.getDatas().indexOf(dynamic);
                            coworkerAdapter.notifyItemChanged(index);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Shows the bar, focuses the box and raises the soft keyboard; showing the bar changes its
     * layout, which triggers the scroll in afterViews.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void showReplyView() {
        if (getActivity() != null) {

            mBottomBar.setVisibility(View.VISIBLE);

            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mEditText, 0);


            RyDynamic dynamic = (RyDynamic) mEditText.getTag(R.id.tag_dynamic);
            RyComment comment = (RyComment) mEditText.getTag(R.id.tag_comment);
            String dynamicId = "";
            String commentId = "";
            if (dynamic != null) {
                dynamicId = dynamic.getDynamicId();
            }
            if (comment != null) {
                commentId = comment.getCommentId();
            }

            // Restores the draft for the tagged post and comment, or empties the box so text typed
            // for another target is not carried over; either setText also passes through the text
            // watcher.
            CharSequence comment1 = mDraftBean.getCommentCache(dynamicId, commentId);
            if (!TextUtils.isEmpty(comment1)) {
                mEditText.setText(comment1);
            } else {
                mEditText.setText("");
            }
        }
    }


    public void onEvent(RyCoworkersManager.RyEventServicedDiscovery event) {
        refreshComplete(R.string.coworker_service_discovery);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshComplete(int res) {
        if (getActivity() != null) {
            applicationBean.showToast(getActivity(), res);
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void notifyDataSetChanged() {
        if (getActivity() != null) {
            coworkerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On the own feed any new remind reloads the header count; the praise check has no body.
     */
    public void onEvent(RyCoworkersManager.RyEventRemind event) {

        if (TextUtils.isEmpty(jid)) {
            loadRemind();
        }

        if ("praise".equals(event.getRemind().getType())) {

        }
    }

    /**
     * Only read events for this fragment's own connection object, compared by reference, refresh
     * the count, and only on the own feed.
     */
    public void onEvent(RyCoworkersManager.RyEventRemindRead event) {

        if (event.getConnection() == connection && TextUtils.isEmpty(jid)) {
            loadRemind();
        }
    }

    /**
     * Without subscribeOn, the count is read on the calling thread and delivered on the main
     * thread to the header, row 0. No onCompleted is sent, so the subscription stays in
     * mSubscriptions until it is cleared.
     */
    void loadRemind() {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onStart();
                subscriber.onNext(coworkersManager.getUnreadRemindCount());

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer integer) {
                coworkerAdapter.setRemindCounts(integer);
                coworkerAdapter.notifyItemChanged(0);
            }
        });
        mSubscriptions.add(subscription);

    }

    /**
     * Records the screen y of the tapped row's bottom edge, for example top 800 plus height 300
     * gives 1100, for scrollListView, and a null comment tag so the reply goes to the post and its
     * draft key uses an empty comment id.
     */
    @Override
    public void clickReply(View view, View itemView, RyDynamic dynamic, int index) {
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int height = itemView.getHeight();
        y += height;

        mRecyclerView.setTag(R.id.tag_click_y, y);
        mEditText.setTag(R.id.tag_position, index);

        mEditText.setTag(R.id.tag_dynamic, dynamic);
        mEditText.setTag(R.id.tag_comment, null);

        showReplyView();
    }

    /**
     * Tapping a comment the signed-in user wrote offers deletion; tapping anyone else's opens a
     * reply addressed to its sender. The local jid here shadows the field.
     */
    @Override
    public void clickComment(RyDynamic dynamic, RyComment comment, View itemView, int index) {
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int height = itemView.getHeight();
        y += height;
        mRecyclerView.setTag(R.id.tag_click_y, y);
        mEditText.setTag(R.id.tag_position, index);

        mEditText.setTag(R.id.tag_dynamic, dynamic);
        mEditText.setTag(R.id.tag_comment, comment);

        String jid = comment.getFrom();
        if (XMPPUtils.sameJid(connection.getJid(), jid, false)) {
            showAction(dynamic, comment, index);
        } else {
            showReplyView();
        }
    }

    /**
     * If any praise belongs to the signed-in user the tap cancels it and returns after the first
     * match; otherwise a new praise is sent.
     */
    @Override
    public void clickPraise(final RyDynamic dynamic, final int index) {

        if (dynamic.getPraises().size() > 0) {

            for (RyPraise ryPraise : dynamic.getPraises()) {
                if (XMPPUtils.sameJid(ryPraise.getJid(), connection.getJid(), false)) {
                    //取消
                    Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            subscriber.onStart();
                            try {

                                coworkersManager.cancelDynamicPraise(dynamic.getDynamicId());
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            } catch (RyXMPPException e) {
                                subscriber.onError(e);
                            }

                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                                    // After the cancel succeeds, the loop keeps the last praise
                                    // matching the user and removes it locally, then redraws the
                                    // row found again by indexOf.
                                    RyPraise handlerPraise = null;
                                    for (RyPraise ryPraise : dynamic.getPraises()) {
                                        if (XMPPUtils.sameJid(ryPraise.getJid(), connection.getJid(), false)) {
                                            handlerPraise = ryPraise;
                                        }
                                    }

                                    if (coworkerAdapter != null && handlerPraise != null) {
                                        dynamic.getPraises().remove(handlerPraise);
                                        int index = coworkerAdapter.getDatas().indexOf(dynamic);
                                        coworkerAdapter.notifyItemChanged(index);
                                    }
                                }
                            });
                    mSubscriptions.add(subscription);
                    return;

                }
            }
        }

        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                try {

                    coworkersManager.praiseDynamic(dynamic.getDynamicId());
                    subscriber.onNext(true);
                    subscriber.onCompleted();

                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RyLog.e(e);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // A successful praise is added locally with the connection's jid and the
                        // current time, so the row updates without a reload.
                        dynamic.getPraises().add(new RyXMPPPraise(connection.getJid(), new Date()));

                        if (coworkerAdapter != null) {

                            int index = coworkerAdapter.getDatas().indexOf(dynamic);
                            coworkerAdapter.notifyItemChanged(index);
                        }
                    }
                });
        mSubscriptions.add(subscription);

    }

    /**
     * Asks for confirmation first; only the delete button at index 0 removes the post.
     */
    @Override
    public void clickDeleteDynamic(final int position, final RyDynamic dynamic) {

        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        deleteDynamic(dynamic, position);
                        break;
                    default:
                        break;
                }
            }
        };

        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.delete))
                .setCancelableOnTouchOutside(true).setListener(listener).show();
    }

    private void deleteDynamic(final RyDynamic dynamic, final int index) {


        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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

                        // The post's current position is looked up again, since the position
                        // captured at click time may be stale after inserts or other deletions.
                        int removeIndex = coworkerAdapter.getDatas().indexOf(dynamic);
                        coworkerAdapter.getDatas().remove(removeIndex);
                        coworkerAdapter.notifyItemRemoved(removeIndex);
                    }
                });
        mSubscriptions.add(subscription);

    }

    /**
     * Viewing one user's feed opens the post owner's card; the combined feed opens that owner's
     * own feed instead.
     */
    @Override
    public void clickAvatar(RyDynamic dynamic, int index) {
        if (!TextUtils.isEmpty(jid)) {
            RooyeeOrganVCardActivity_.intent(getActivity()).bareJid(dynamic.getOwner()).start();
        } else {
            startActivity(RooyeeIntentBuilder.buildTargetCoworker(getActivity(), dynamic.getOwner()));

        }
}

    @Override
    public void clickPictures(RyDynamic dynamic, int index, int subIndex) {
        // Copies the post's pictures into an array so the viewer can page through all of them,
        // starting at the tapped picture subIndex.
        String[] list = new String[dynamic.getPictures().size()];
        list = dynamic.getPictures().toArray(list);
        PhotoViewerActivity_.intent(getActivity()).url(dynamic.getPictures().get(subIndex)).urlList(list).start();
    }

    public void onEventMainThread(RyEvent.DynamicPublishedEvent event) {

        if (coworkerAdapter != null) {
            // A newly published post goes in at position 1, just below the header at 0.
            coworkerAdapter.addData(1, event.getDynamic());
            coworkerAdapter.notifyItemInserted(1);
        }
    }

    /**
     * Only a successful upload carrying CHANGE_BACKGROUND becomes a background change; a failed
     * upload hides the loading state whatever its message id.
     */
    public void onEventMainThread(RyChat.RyEventMediaFileComplete event) {
        if (event.isSuccess()) {
            if (CHANGE_BACKGROUND.equals(event.getMessageId())) {
                String hash = event.getHash();
                // The new background is stored as an xmpp recvfile uri naming the offline file
                // service and the uploaded file's hash.
                String path = String.format("xmpp:%s?recvfile;protocol=offlinefile|hash=%s", mFeatureManager.getOfflineFile(), hash);

                setBackground(path);
            }
        } else {
            hideLoading();
        }

    }

    /**
     * Runs off the main thread; the header updates only when the server accepts the path, and
     * loading is hidden in either case.
     */
    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void setBackground(String path) {
        try {
            coworkersManager.setBackground(path);
            updateHeaderUI(path);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            //ignore
        } finally {
            hideLoading();

        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void updateHeaderUI(String path) {
        // Recording the path in lastBackground stops the next loadHeadImage from setting the same
        // header again.
        coworkerAdapter.setHearUrl(path);
        lastBackground = path;

    }

    /**
     * Resetting pageNo to 1 makes the server load cancel pending work and replace the list; the
     * header load starts afterwards so that clear leaves it running.
     */
    @Override
    public void onRefresh() {
        pageNo = 1;
        loadDynamicFromServer();

        loadHeadImage();
    }

    public void onEvent(final RyJidProperty.RyEventPropertyChange event) {

        // Avatars and nicknames are drawn on many rows, so a change to either redraws the whole
        // list.
        if (event.isHeadImageChanged() || event.isNickNameChanged()) {
            notifyDataSetChanged();
        }
    }
}
