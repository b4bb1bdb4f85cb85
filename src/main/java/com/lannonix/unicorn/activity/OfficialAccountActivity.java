/*
 * Shows the user's followed subscription accounts and every public-number account in an
 * alphabetically indexed sticky-header list with a letter sidebar. handleData reads both
 * collections from the RTP manager on a computation thread, keeps the followed or public entries,
 * derives a first-letter key for each title through Unidecode, sorts them, and then on the main
 * thread gives the rows to the adapter and rebuilds the sidebar. Pull-to-refresh and unfollowing
 * reload the applications from the server before handleData runs again, and follow-change events
 * rerun it directly. The list carries a search header at position 0, so adapter indices are list
 * positions minus one.
 */
package com.lannonix.unicorn.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.OfficialAccountAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.CommonSortModel;
import com.lannonix.unicorn.widget.sidebar.PinyinComparator;
import com.lannonix.unicorn.widget.sidebar.Sidebar;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.ActivityEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import me.xuender.unidecode.Unidecode;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The options menu resource supplies the group_add item that search() handles.
 */
@OptionsMenu(resName = "add")
@EActivity(resName = "activity_official_account")
public class OfficialAccountActivity extends RyBaseRxActivity {

    @ViewById(resName = "group_member_list")
    StickyListHeadersListView listView;

    @ViewById(resName = "sidebar")
    Sidebar sidebar;

    @ViewById(resName = "dialog")
    TextView dialogView;

    @ViewById(resName = "empty_layout")
    View empty_layout;

    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout ptrLayout;

    @Bean
    OfficialAccountAdapter mAccountAdapter;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyRTPManager mRTPManager;

    @Inject
    RyVCardManager vCardManager;

    @Bean
    SessionBean mSessionBean;


    /**
     * Collects the refresh and handleData subscriptions so that onDestroy can unsubscribe them all
     * at once.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();


    @AfterViews
    void afterViews() {

        getCustomActionBar().setTitle("公众号");

        // The header is inflated with no parent; tapping it opens the search screen with true,
        // while the menu action opens it with false.
        View header = getLayoutInflater().inflate(R.layout.view_crc_contact_search, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RooyeeIntentBuilder.buildOfficialAccountSearch(OfficialAccountActivity.this, true));
            }
        });

        // As a header it takes list position 0, which is why the click handlers below subtract one
        // before asking the adapter.
        listView.addHeaderView(header);


        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshApplications();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The wrapped inner list is passed instead of the sticky wrapper, so the default
                // top-of-list check runs against the view that actually scrolls.
                return super.checkCanDoRefresh(frame, listView.getWrappedList(), header);
            }
        });

        listView.setAdapter(mAccountAdapter);
        listView.setVerticalScrollBarEnabled(false);

        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // The adapter returns -1 when no row belongs to the touched letter, and the list
                // then stays where it is.
                int position = mAccountAdapter.getPositionForSection(s);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        sidebar.setDialog(dialogView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during any scroll and resumes only once the list is idle
                // again.
                if (scrollState == SCROLL_STATE_IDLE) {
                    applicationBean.getImageLoader().resume();
                } else {
                    applicationBean.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions are shifted by one because of the search header
                CommonSortModel commonSortModel = mAccountAdapter.getItem(position - 1);
                // Rows with an empty jid are ignored; any other row opens its notice screen.
                if (!TextUtils.isEmpty(commonSortModel.getContact().getJid())) {
                    startActivity(RooyeeIntentBuilder.buildNotice2(OfficialAccountActivity.this, commonSortModel.getContact().getJid()));
                }
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the search header; returning false reports the long press as
                // unhandled.
                if (position == 0) {
                    return false;
                }
                CommonSortModel commonSortModel = mAccountAdapter.getItem(position - 1);
                if (commonSortModel != null && !TextUtils.isEmpty(commonSortModel.getContact().getJid())) {
                    RyRTPApplication application = mRTPManager.getApplication(commonSortModel.getContact().getJid());
                    // Only subscription-type applications offer the delete dialog, so public
                    // numbers cannot be unfollowed from this list.
                    if (application != null && application.getServiceType() == RyRTPApplication.ServiceType.subscription) {
                        showOptionDialog(application.getJid());
                        return true;
                    }
                }

                return false;
            }
        });

        handleData();
    }

    private void showOptionDialog(final String jid) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_option_delete, null);

        dialogView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                unSubscription(jid);
            }
        });

        dialog.setContentView(dialogView);
        // The dialog is 90% of the display width, e.g. 1080 px gives (int)(1080 * 0.9f) = 972 px;
        // this is set before show().
        dialog.getWindow().getAttributes().width = (int) (ScreenUtil.getDisplayWidth(this) * 0.9f);

        dialog.show();
    }

    /**
     * Runs off the main thread. It unfollows on the server, removes the session, and then calls
     * refreshApplicationFormServer, which is itself a background method and returns at once.
     * handleData therefore rebuilds from the current local data, and rebuilds again once the
     * server refresh finishes. A RyXMPPException from follow or removeSession skips the remaining
     * steps, while hideLoading still runs in finally.
     */
    @Background
    void unSubscription(String jid) {

        showLoading();
        try {
            mRTPManager.follow(jid, false);
            mSessionBean.removeSession(jid, 3, "");
            refreshApplicationFormServer();
            handleData();
        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            hideLoading();
        }
    }

    @OptionsItem(resName = "group_add")
    void search() {
        startActivity(RooyeeIntentBuilder.buildOfficialAccountSearch(this, false));
    }

    /**
     * Pull-to-refresh handler. Fetches the application list on the io scheduler, rebuilds rows in
     * onNext, and ends the pull indicator in onCompleted or onError. The stream is cut off when the
     * activity is destroyed.
     */
    private void refreshApplications() {
        Subscription refreshSub = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onStart();
                try {
                    mRTPManager.refreshApplications();
                    // The null value is only a signal that the server refresh succeeded; onNext
                    // then rebuilds the rows from the refreshed local data.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    // A failed refresh still reaches onError, which ends the pull indicator
                    // without touching the list.
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Void>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        ptrLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ptrLayout.refreshComplete();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        handleData();
                    }
                });
        // Stream is also bound to DESTROY, so adding it here is a second way to cancel it.
        mSubscriptions.add(refreshSub);
    }

    /**
     * Callers include the main thread, background methods and event handlers; subscribeOn and
     * observeOn place the work on a computation thread and the UI update on the main thread
     * regardless of the caller. Earlier calls are not cancelled, so the list shows whichever run
     * delivers its onNext last.
     */
    void handleData() {

        Subscription handleSub = Observable.create(new Observable.OnSubscribe<Collection<RyRTPApplication>>() {
            @Override
            public void call(Subscriber<? super Collection<RyRTPApplication>> subscriber) {
                subscriber.onStart();
                try {
                    Collection<RyRTPApplication> subApplications = mRTPManager.getSubscriptionApplications();
                    Collection<RyRTPApplication> publicApplications = mRTPManager.getPublicApplications();
                    // Subscription applications come first, then public ones; null or empty
                    // collections are skipped, so apps ends up empty when both are missing.
                    Collection<RyRTPApplication> apps = new ArrayList<>();
                    if (subApplications != null && !subApplications.isEmpty()) {
                        apps.addAll(subApplications);
                    }

                    if (publicApplications != null && !publicApplications.isEmpty()) {
                        apps.addAll(publicApplications);
                    }
                    subscriber.onNext(apps);
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Collection<RyRTPApplication>, List<CommonSortModel>>() {
                    @Override
                    public List<CommonSortModel> call(Collection<RyRTPApplication> ryRTPApplications) {
                        List<CommonSortModel> commonSortModels = new ArrayList<>();

                        if (ryRTPApplications != null && !ryRTPApplications.isEmpty()) {
                            for (RyRTPApplication application : ryRTPApplications) {

                                // Keeps followed applications of any type plus every public
                                // number, whether followed or not.
                                if (application.isFollowed() || application.getServiceType() == RyRTPApplication.ServiceType.publicNumber) {

                                    CommonSortModel commonSortModel = new CommonSortModel();
                                    ContactModel contactModel = new ContactModel();
                                    contactModel.setJid(application.getJid());
                                    contactModel.setTitle(application.getTitle());
                                    commonSortModel.setContact(contactModel);

                                    SortModel sortModel = new SortModel();
                                    sortModel.setName(application.getTitle());
                                    // Unidecode transliterates the title to ASCII and the first
                                    // character, uppercased, becomes the section letter, e.g.
                                    // "weather" gives "W". If the result is empty, letters stays
                                    // unset.
                                    String pinyin = Unidecode.decode(sortModel.getName());
                                    if (!TextUtils.isEmpty(pinyin)) {
                                        char firstChar = pinyin.toUpperCase().charAt(0);
                                        sortModel.setLetters(String.valueOf(firstChar).toUpperCase());
                                    }
                                    commonSortModel.setSortModel(sortModel);

                                    commonSortModels.add(commonSortModel);
                                }


                            }
                            // Sorting happens only for non-empty input; the comparator orders rows
                            // by their SortModels.
                            Collections.sort(commonSortModels, new SortGroupMemberByPinYin());
                        }
                        return commonSortModels;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<CommonSortModel>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<List<CommonSortModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<CommonSortModel> commonSortModels) {

                        // With no rows, the empty view is switched on and the adapter is given
                        // the empty list.
                        if (commonSortModels.size() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                            mAccountAdapter.setData(commonSortModels);
                            mAccountAdapter.notifyDataSetChanged();
                        } else {
                            empty_layout.setVisibility(View.GONE);
                            mAccountAdapter.setData(commonSortModels);
                            // Only runs when there are rows; the vCard loads are queued on a
                            // serial background executor and do not block this update.
                            refreshVCard(commonSortModels);
                            mAccountAdapter.notifyDataSetChanged();
                        }

                        // Collects distinct letters in row order, which follows the sort, so the
                        // sidebar shows them in the order their sections appear.
                        List<String> letters = new ArrayList<String>();
                        for (CommonSortModel commonSortModel : commonSortModels) {
                            String letter = commonSortModel.getSortModel().getLetters();
                            if (!letters.contains(letter)) {
                                letters.add(letter);
                            }
                        }

                        // The sidebar is 30 dp wide and 20 dp tall per letter, e.g. five letters
                        // give 100 dp, pinned to the right and vertically centred; with no rows
                        // its height is 0.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(OfficialAccountActivity.this, 30), ScreenUtil.dip2px(OfficialAccountActivity.this, 20) * letters.size());
                        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        sidebar.setLayoutParams(lp);
                        sidebar.setLetter(letters.toArray(new String[0]));
                    }
                });
        mSubscriptions.add(handleSub);
    }

    /**
     * The serial key makes calls run one after another, so overlapping list rebuilds never load
     * vCards in parallel. The first RyXMPPException ends the loop, and the remaining rows are not
     * loaded.
     */
    @Background(serial = "refreshVcard")
    void refreshVCard(List<CommonSortModel> contactModelList) {
        try {
            for (CommonSortModel commonSortModel : contactModelList) {
                if (commonSortModel.getContact() != null && !TextUtils.isEmpty(commonSortModel.getContact().getJid())) {
                    RyVCard yyCard = vCardManager.getVCard(commonSortModel.getContact().getJid());
                    if(yyCard!=null){
                        yyCard.load();
                    }
                }
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.clear();
    }

    /**
     * Any application-subscription event closes this screen.
     */
    public void onEvent(RyEvent.RyEventApplicationSubscript event) {
        finish();
    }

    /**
     * Rebuilds from local data without a server round trip.
     */
    public void onEvent(RyRTPManager.RyEventApplicationFollowChanged event) {
        handleData();
    }

    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        // Only nickname or head image changes redraw the rows; the row data itself is not rebuilt.
        if (event.isNickNameChanged() || event.isHeadImageChanged()) {
            notifyPropertyChange();
        }
    }

    /**
     * Posted to the main thread so the adapter is notified there whatever thread delivered the
     * event.
     */
    @UiThread
    void notifyPropertyChange() {
        mAccountAdapter.notifyDataSetChanged();
    }

    /**
     * Runs off the main thread; on a RyXMPPException the list is not rebuilt.
     */
    @Background
    void refreshApplicationFormServer() {
        try {
            mRTPManager.refreshApplications();
            handleData();
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapts PinyinComparator to CommonSortModel by comparing the rows' SortModels, creating a new
     * PinyinComparator for each comparison.
     */
    private class SortGroupMemberByPinYin implements Comparator<CommonSortModel> {

        @Override
        public int compare(CommonSortModel lhs, CommonSortModel rhs) {
            SortModel sortModelL = lhs.getSortModel();
            SortModel sortModelR = rhs.getSortModel();
            return new PinyinComparator().compare(sortModelL, sortModelR);
        }
    }
}
