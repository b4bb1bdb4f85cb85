/*
 * Shows the members of one contact group in an alphabetically indexed list with a letter sidebar,
 * and loads them off the main thread. afterViews wires the list, sidebar and scroll handling, then
 * calls handleData. handleData resolves the group from the type and groupName arguments and turns
 * each entry into a model keyed by the upper-cased first letter of its transliterated nickname. It
 * sorts the models, then on the main thread hands them to the adapter and sizes the sidebar to the
 * distinct letters. On a vCard-loaded event, doRefreshItem redraws the list only if that jid is
 * present, and both pipelines end at DESTROY_VIEW.
 */
package com.lannonix.unicorn.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.TagMemberAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.widget.sidebar.GroupMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.PinyinComparator;
import com.lannonix.unicorn.widget.sidebar.Sidebar;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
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
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(resName = "activity_group_member")
public class TagMemberFragment extends RyBaseRxFragment {

    /**
     * Read only when type is the custom kind, to select the group by name.
     */
    @FragmentArg
    String groupName;

    /**
     * Must be the exact name of a RyContactGroup.GroupType constant, because handleData parses it
     * with valueOf.
     */
    @FragmentArg
    String type;

    @ViewById(resName = "group_member_list")
    StickyListHeadersListView listView;

    @ViewById(resName = "sidebar")
    Sidebar sidebar;

    @ViewById(resName = "dialog")
    TextView dialogView;

    @ViewById(resName = "empty_layout")
    View empty_layout;

    @Bean
    TagMemberAdapter adapter;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyContactManager mContactManager;

    @Inject
    RyJidProperty property;

    RyFeatureManager featureManager;


    @AfterViews
    void afterViews(){
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // The adapter returns -1 when no item matches the touched letter; the list then
                // stays where it is.
                int position = adapter.getPositionForSection(s);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the contact card for the tapped row's jid; position indexes the adapter
                // data directly.
                startActivity(RooyeeIntentBuilder.buildVcard(getActivity(), adapter.getItem(position).getContact().getJid(), false));
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses while the list is dragged or flung and resumes only when
                // scrolling settles to idle, so images are not fetched for rows moving past.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: applicationBean.getImageLoader().resume();break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: applicationBean.getImageLoader().pause();break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: applicationBean.getImageLoader().pause();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        sidebar.setDialog(dialogView);
        // Loading starts only after the adapter and listeners are set, so the first result lands
        // in a fully wired list.
        handleData();

    }


    private void handleData() {
        Observable.create(new Observable.OnSubscribe<Collection<RyContactEntry>>() {
            @Override
            public void call(Subscriber<? super Collection<RyContactEntry>> subscriber) {
                subscriber.onStart();
                // valueOf throws for null or for any string that is not a constant name.
                RyContactGroup.GroupType groupType = RyContactGroup.GroupType.valueOf(type);
                RyContactGroup group = null;
                // Custom groups are found by name; every other kind is found by its type.
                if (groupType == RyContactGroup.GroupType.custom) {
                    group = mContactManager.getGroup(groupName);
                } else {
                    group = mContactManager.getGroup(groupType);
                }
                // A missing group yields an empty list rather than no emission. The adapter is
                // then cleared and the sidebar gets zero height (0 letters × 20dp).
                if(group == null){
                    subscriber.onNext(new ArrayList<RyContactEntry>());
                }else {
                    subscriber.onNext((group.getEntries()));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .filter(new Func1<Collection<RyContactEntry>, Boolean>() {
                    @Override
                    public Boolean call(Collection<RyContactEntry> ryContactEntries) {
                        return ryContactEntries != null;
                    }
                })
                .map(new Func1<Collection<RyContactEntry>, List<GroupMemberSortModel>>() {
                    @Override
                    public List<GroupMemberSortModel> call(Collection<RyContactEntry> ryContactEntries) {
                        List<GroupMemberSortModel> lists = new ArrayList<>();
                        for (RyContactEntry ryContactEntry : ryContactEntries) {
                            GroupMemberSortModel model = new GroupMemberSortModel();
                            ContactModel contactModel = new ContactModel();
                            contactModel.setJid(ryContactEntry.getJid());
                            // Title and sort name both come from the nickname, and the content
                            // line comes from the property's group for that jid.
                            contactModel.setTitle(property.getNickName(ryContactEntry.getJid()));
                            contactModel.setContent(property.getGroup(ryContactEntry.getJid()));
                            model.setContact(contactModel);

                            SortModel sortModel = new SortModel();
                            sortModel.setName(property.getNickName(ryContactEntry.getJid()));
                            // The nickname is transliterated to ASCII first, so a name in a
                            // non-Latin script still gets a Latin index letter from its romanized
                            // form.
                            String pinyin = Unidecode.decode(property.getNickName(ryContactEntry.getJid()));
                            // An empty transliteration leaves this model's letter unset.
                            if (!TextUtils.isEmpty(pinyin)) {
                                char firstChar = pinyin.toUpperCase().charAt(0);
                                sortModel.setLetters(String.valueOf(firstChar).toUpperCase());
                            }
                            model.setSortModel(sortModel);
                            lists.add(model);
                        }
                        return lists;
                    }
                })
                .filter(new Func1<List<GroupMemberSortModel>, Boolean>() {
                    @Override
                    public Boolean call(List<GroupMemberSortModel> groupMemberSortModels) {
                        return groupMemberSortModels != null || groupMemberSortModels.size() > 0;
                    }
                })
                .doOnNext(new Action1<List<GroupMemberSortModel>>() {
                    @Override
                    public void call(List<GroupMemberSortModel> groupMemberSortModels) {
                        // Sorting runs on the io thread, before observeOn, so the main thread only
                        // binds the finished list.
                        Collections.sort(groupMemberSortModels, new SortGroupMemberByPinYin());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .compose(this.<List<GroupMemberSortModel>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<List<GroupMemberSortModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<GroupMemberSortModel> groupMemberSortModels) {
                        adapter.setData(groupMemberSortModels);
                        adapter.notifyDataSetChanged();

                        // Letters are collected in adapter order with duplicates dropped; e.g. A,
                        // A, B, D gives [A, B, D].
                        List<String> letters = new ArrayList<>();
                        for (GroupMemberSortModel item : adapter.getDatas()) {
                            String letter = item.getSortModel().getLetters();
                            if (!letters.contains(letter)) {
                                letters.add(letter);
                            }
                        }

                        // Sidebar height grows with the number of distinct index letters
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ScreenUtil.dip2px(getContext(), 30),
                                ScreenUtil.dip2px(getContext(), 20) * letters.size());
                        // The bar sits vertically centred on the right edge, 30dp wide and 20dp
                        // tall per letter; three letters give a 60dp bar.
                        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

                        sidebar.setLayoutParams(lp);
                        sidebar.setLetter(letters.toArray(new String[0]));
                    }
                });
    }

    /**
     * Handles a loaded vCard by redrawing the list if that contact is shown.
     */
    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        doRefreshItem(event.getVCard());
    }

    private void doRefreshItem(final RyVCard vCard) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onStart();
                // The position lookup runs on the io thread because of the subscribeOn below. A
                // jid that is not in the adapter gives -1, which the filter drops.
                subscriber.onNext(getVcardLoadPosition(vCard.getJid()));
                subscriber.onCompleted();
            }
        }).filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                return integer != -1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
          .subscribe(new Subscriber<Integer>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onNext(Integer integer) {
                  // The whole list is redrawn, not a single row; the position only decides whether
                  // a redraw happens at all.
                  adapter.notifyDataSetChanged();
              }
          });

    }

    /**
     * Linear scan comparing jids with equals that returns the first matching index or -1; e.g. a
     * jid held at index 2 of five items returns 2.
     */
    private int getVcardLoadPosition(String jid) {
        int position = -1;
        List<GroupMemberSortModel> list = adapter.getDatas();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getContact().getJid().equals(jid)) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Orders members by their SortModel alone, delegating to PinyinComparator, and creates a new
     * comparator for every comparison.
     */
    private class SortGroupMemberByPinYin implements Comparator<GroupMemberSortModel> {
        @Override
        public int compare(GroupMemberSortModel lhs, GroupMemberSortModel rhs) {
            SortModel sortModelL = lhs.getSortModel();
            SortModel sortModelR = rhs.getSortModel();
            return new PinyinComparator().compare(sortModelL, sortModelR);
        }
    }
}
