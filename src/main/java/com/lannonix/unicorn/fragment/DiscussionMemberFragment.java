/*
 * Lists the members of one discussion, grouped by initial letter with a side index. Tapping a
 * member adds it to a selection, returns it to the calling activity, or opens its card. afterViews
 * checks that jid names a discussion, otherwise showing a toast and finishing the activity. It
 * then configures the adapter, installs the inner ListDataHandleFacade as scroll, click and
 * sidebar listener, and starts a background load. The facade turns member jids into sorted models,
 * and refreshView pushes them into the adapter, toggles the empty layout and resizes the sidebar
 * to the letters present. Property-change, chooser-change and vCard events redraw the list, while
 * onActivityResult filters the loaded list by nickname.
 */
package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.DiscussionMemberAdapter;
import com.lannonix.unicorn.bean.AdapterBean;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.DiscussionBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.DiscussionMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.PinyinComparator;
import com.lannonix.unicorn.widget.sidebar.Sidebar;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.trello.rxlifecycle.android.FragmentEvent;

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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.androidannotations.annotations.IgnoreWhen.State.VIEW_DESTROYED;

@EFragment(resName = "activity_group_member")
public class DiscussionMemberFragment extends RyBaseChooserFragment {

    /**
     * Request code checked in onActivityResult; only results carrying this code filter the member
     * list.
     */
    public static final int FLAG_DISCUSSION = 1002;

    /**
     * In onItemClick, choose mode is tested first, so isRemind matters only when isChoose is
     * false.
     */
    @FragmentArg
    boolean isChoose;

    @FragmentArg
    boolean isRemind;

    @FragmentArg
    String jid;

    @StringRes(resName = "warning_create_discussion_failure")
    String warning_create_discussion_failure;

    @ViewById(resName = "sidebar")
    Sidebar sidebar;

    @ViewById(resName = "dialog")
    TextView dialogView;

    @ViewById(resName = "group_member_list")
    StickyListHeadersListView listView;

    @ViewById(resName = "empty_layout")
    View empty_layout;

    @Bean
    DiscussionMemberAdapter adapter;

    @Bean
    ApplicationBean applicationBean;
    @Bean
    DiscussionBean discussionBean;
    @Bean
    AdapterBean adapterBean;

    @Inject
    RyDiscussionManager discussionManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    RyJidProperty property;

    /**
     * Holds the full, unfiltered member list, so every search in onActivityResult filters from
     * this copy rather than from what the adapter currently shows.
     */
    private List<DiscussionMemberSortModel> lists;
    /**
     * Created in afterViews, before initDataInBackground starts, because the background load calls
     * its createData.
     */
    private ListDataHandleFacade facade;

    @AfterViews
    void afterViews() {
        // Starts as an empty list, so a failed load still hands refreshView a non-null collection.
        lists = new ArrayList<>();
        // The type is looked up before the emptiness check, so getType receives jid even when it
        // is empty.
        RyJidProperty.Type type = property.getType(jid);
        if (TextUtils.isEmpty(jid) || type != RyJidProperty.Type.discuss) {
            applicationBean.showToast(getActivity(), getString(R.string.jid_is_not_discussion));
            getActivity().finish();
            return;
        }
        adapter.showSelect(isChoose);
        // The selected jids come from the chooser listener only in choose mode; otherwise the
        // adapter is given none.
        if (isChoose)
            adapter.setSelectJids(listener.getSelectedJids());
        facade = new ListDataHandleFacade();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(facade);
        listView.setOnItemClickListener(facade);
        sidebar.setOnTouchingChangedListener(facade);
        sidebar.setDialog(dialogView);
        initDataInBackground();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FLAG_DISCUSSION) {
                // An empty "result" restores the full list. Otherwise only members whose nickname
                // contains the text are kept, with a case-sensitive match: "an" keeps "Dan" and
                // "Jane" but not "Anna". If nothing has been loaded, the view is not refreshed.
                if (data != null && data.hasExtra("result")) {
                    String resultStr = data.getStringExtra("result");
                    if (TextUtils.isEmpty(resultStr)) {
                        refreshView(lists);
                    } else {
                        List<DiscussionMemberSortModel> temp = new ArrayList<>();
                        if (lists != null && !lists.isEmpty()) {
                            for (DiscussionMemberSortModel item : lists) {
                                String nickNameStr = property.getNickName(item.getContact().getJid());
                                if (nickNameStr.contains(resultStr)) {
                                    temp.add(item);
                                }
                            }
                            refreshView(temp);
                        }
                    }
                }
            }
        }
    }

    @Background
    @IgnoreWhen(value = VIEW_DESTROYED)
    void initDataInBackground() {
        // Skips the load once the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        showLoading();
        try {
            RyDiscussion discussion = discussionManager.getDiscussion(jid);
            if (discussion != null) {
                // lists is replaced only when the discussion is found; otherwise it stays the
                // empty list set in afterViews.
                lists = facade.createData(discussion.getMembers());
            }
        } catch (Exception e) {
            // 获取群的时候会出现异常
            RyLog.e(e.getMessage());
        } finally {
            // Placed in finally so the list and empty layout are updated even after a failed
            // lookup. Called from this background thread, the refresh is posted to the UI thread.
            refreshView(lists);
        }
        // Runs only when the try block ends without an escaping throwable, since it sits outside
        // the finally.
        hideLoading();
    }

    @IgnoreWhen(value = VIEW_DESTROYED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView() {
        if (getActivity() == null) {
            return;
        }
        // Redraws without replacing data; used when the chooser's selection changes, so check
        // marks update.
        adapter.notifyDataSetChanged();
    }

    @IgnoreWhen(value = VIEW_DESTROYED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView(Collection<DiscussionMemberSortModel> lists) {
        if (getActivity() == null) {
            return;
        }
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
        // Checks the adapter's count after setData, so a filter with no matches also shows the
        // empty layout.
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
        // Collects distinct section letters in the order the adapter's items appear, to size and
        // fill the sidebar.
        List<String> letters = new ArrayList<String>();
        for (DiscussionMemberSortModel item : adapter.getDatas()) {
            String letter = item.getSortModel().getLetters();
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        // The sidebar is 30 dp wide and 20 dp tall per letter, converted to pixels. For example, 5
        // letters give a 30 by 100 dp index centred on the right edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 30), ScreenUtil.dip2px(getContext(), 20) * letters.size());
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(lp);
        sidebar.setLetter(letters.toArray(new String[letters.size()]));
    }

    @IgnoreWhen(value = VIEW_DESTROYED)
    @UiThread
    void goToChat() {
        if (getActivity() == null) {
            return;
        }
        // Opens the chat screen for this discussion's jid.
        startActivity(RooyeeIntentBuilder.buildChat(getActivity(), jid));
    }

    public void onEventMainThread(RyJidProperty.RyEventPropertyChange change) {
        if (change.isHeadImageChanged() || change.isNickNameChanged()
                || change.isGroupChanged()) {
            // The list is redrawn only when the changed jid belongs to a listed member, and only
            // once, however many entries match.
            for (DiscussionMemberSortModel item : adapter.getDatas()) {
                if (XMPPUtils.sameJid(item.getContact().getJid(), change.getJid(), false)) {
                    adapterBean.refreshView(adapter, true);
                    break;
                }
            }
        }

    }

    /**
     * 选择的联系人变化后刷新
     */
    public void onEvent(RyEvent.ChooseContactChangedEvent event) {
        refreshView();
    }

    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        doRefreshItem(event.getVCard());
    }

    private void doRefreshItem(final RyVCard vCard) {
        // The position search runs on the io scheduler and the result is delivered on the main
        // thread. The filter drops -1, so a vCard for someone not in the list causes no redraw.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onStart();
                subscriber.onNext(getVcardLoadPosition(vCard.getJid()));
                subscriber.onCompleted();
            }
        }).filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                return integer != -1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors from the search are dropped without effect.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Performs a linear scan using exact string equality. For example, with 3 items and no match
     * the loop ends with i equal to 3, and -1 is returned.
     */
    private int getVcardLoadPosition(String jid) {
        List<DiscussionMemberSortModel> list = adapter.getDatas();
        int i;
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).getContact().getJid().equals(jid))
                break;
        }
        return i == list.size() ? -1 : i;
    }

    /**
     * One object serves as scroll, click and sidebar listener, and also supplies the comparator
     * that createData uses to sort members.
     */
    private class ListDataHandleFacade implements AbsListView.OnScrollListener, Sidebar.OnTouchingChangedListener, AdapterView.OnItemClickListener, Comparator<DiscussionMemberSortModel> {

        private PinyinComparator pinyinComparator = new PinyinComparator();

        @Override
        public void onTouchingChanged(String s) {
            // The adapter returns -1 when the touched letter has no section, and the list is then
            // left where it is.
            int position = adapter.getPositionForSection(s);
            if (position != -1) {
                listView.setSelection(position);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DiscussionMemberSortModel item = (DiscussionMemberSortModel) parent.getAdapter().getItem(position);
            if (item == null) {
                return;
            }
            if (isChoose) {
                String jid = item.getContact().getJid();
                listener.chooseContact(jid);
            } else {
                if (isRemind) {
                    // The result Intent is the activity's own starting Intent with a "jid" extra
                    // added, after which the activity closes.
                    getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtra("jid", item.getContact().getJid()));
                    getActivity().finish();
                } else {
                    VCardHelper.start(getActivity(), item.getContact().getJid());
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            /**
             * 图片加载优化
             */
            if (scrollState == SCROLL_STATE_IDLE) {
                // Image loading is paused while the list moves and resumed once it is idle, to
                // keep scrolling smooth.
                applicationBean.getImageLoader().resume();
            } else {
                applicationBean.getImageLoader().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public List<DiscussionMemberSortModel> createData(Collection<String> src) {
            List<DiscussionMemberSortModel> result = new ArrayList<>();
            for (String jid : src) {
                DiscussionMemberSortModel model = new DiscussionMemberSortModel();
                SortModel sortModel = new SortModel();
                sortModel.setName(property.getNickName(jid));
                // Unidecode transliterates the nickname to ASCII, and its first character,
                // uppercased, becomes the section letter: "Bob" gives "B". An empty
                // transliteration leaves the letter unset.
                String pinyin = Unidecode.decode(property.getNickName(jid));
                if (!TextUtils.isEmpty(pinyin)) {
                    char c = pinyin.toUpperCase().charAt(0);
                    sortModel.setLetters(String.valueOf(c).toUpperCase());
                }
                // The contact model carries the jid, the nickname as title and the group as
                // content, for the adapter's rows.
                ContactModel contactModel = new ContactModel();
                contactModel.setJid(jid);
                contactModel.setTitle(property.getNickName(jid));
                contactModel.setContent(property.getGroup(jid));
                model.setContact(contactModel);
                model.setSortModel(sortModel);
                result.add(model);
            }
            // Sorted through this facade's compare, which orders members by their sort models.
            if (!result.isEmpty()) {
                Collections.sort(result, this);
            }
            return result;

        }

        @Override
        public int compare(DiscussionMemberSortModel lhs, DiscussionMemberSortModel rhs) {
            // Compares only the sort models, so ordering depends on name and letter, not on jid.
            return pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel());
        }

    }

}
