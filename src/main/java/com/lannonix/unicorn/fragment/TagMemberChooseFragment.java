/*
 * Lists the contacts of one contact group, sorted by the first letter of their transliterated
 * nickname with a letter sidebar, and acts on a tapped contact according to the fragment
 * arguments. handleData loads the group on an io thread (custom groups by groupName, others by the
 * type argument as a GroupType), turns each entry into a GroupMemberSortModel and sorts the list.
 * Then, on the main thread, it fills the adapter and sizes the sidebar to the distinct letters.
 * The subscription is bound to the view's lifetime, and a tap either passes the JID to the chooser
 * listener or opens a chat for sharing or forwarding and closes the activity.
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
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.model.ShareInfo;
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

/**
 * AndroidAnnotations inflates activity_group_member for this fragment and fills the argument, bean
 * and view fields.
 */
@EFragment(resName = "activity_group_member")
public class TagMemberChooseFragment extends RyBaseChooserFragment {
    @FragmentArg
    boolean isChoose;
    /**
     * Must be the name of a GroupType constant, since valueOf throws IllegalArgumentException for
     * any other string.
     */
    @FragmentArg
    String type;
    /**
     * Read only when type is custom.
     */
    @FragmentArg
    String groupName;

    @FragmentArg
    protected boolean isShare;
    @FragmentArg
    protected boolean isTransform;
    @FragmentArg
    protected UrlBean urlBean;
    @FragmentArg
    protected ShareInfo shareInfo;
    /**
     * Passed to the chat only when isTransform is set.
     */
    @FragmentArg
    protected long tranMessageIndex;
    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyJidProperty property;
    @Inject
    RyContactManager mContactManager;
    @Bean
    TagMemberAdapter adapter;

    @ViewById(resName = "group_member_list")
    StickyListHeadersListView listView;
    @ViewById(resName = "sidebar")
    Sidebar sidebar;
    @ViewById(resName = "dialog")
    TextView dialogView;
    @ViewById(resName = "empty_layout")
    View empty_layout;

    RyFeatureManager featureManager;

    @AfterViews
    void afterViews() {
        listView.setAdapter(adapter);

        listView.setVerticalScrollBarEnabled(false);

        // 设置右侧触摸监听
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {

            @Override
            public void onTouchingChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s);
                // -1 means no row starts with the touched letter, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupMemberSortModel memberSortModel = adapter.getItem(position);
                if (null != memberSortModel && null != memberSortModel.getContact()) {
                    ContactModel entry = memberSortModel.getContact();
                    // isChoose takes priority over isShare and leaves the activity open.
                    if (isChoose) {
                        listener.chooseContact(entry.getJid());
                    } else if (isShare) {
                        // shareInfo is preferred over urlBean; when both are null no chat opens
                        // but the activity still finishes.
                        if (shareInfo != null) {
                            startActivity(RooyeeIntentBuilder.buildChat(getContext(), entry.getJid(), isShare, shareInfo));
                        } else if (urlBean != null) {
                            startActivity(RooyeeIntentBuilder.buildChat(getContext(), entry.getJid(), isShare, null, urlBean));
                        }
                        getActivity().finish();
                    }
                    // Checked apart from the two flags above, so it also runs after a choose or
                    // share.
                    if (isTransform) {
                        startActivity(RooyeeIntentBuilder.buildChat(getContext(), entry.getJid(), isTransform, tranMessageIndex));
                        getActivity().finish();
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses while the list scrolls and resumes when it comes to rest.
                if (scrollState == SCROLL_STATE_IDLE)
                    applicationBean.getImageLoader().resume();
                else
                    applicationBean.getImageLoader().pause();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        // The sidebar shows the touched letter in this view.
        sidebar.setDialog(dialogView);

        handleData();

    }

    private void handleData() {
        Observable.create(new Observable.OnSubscribe<Collection<RyContactEntry>>() {
            @Override
            public void call(Subscriber<? super Collection<RyContactEntry>> subscriber) {
                subscriber.onStart();
                RyContactGroup.GroupType type = RyContactGroup.GroupType.valueOf(TagMemberChooseFragment.this.type);
                RyContactGroup entries;
                // Custom groups are found by name, built-in groups by their type.
                if (type == RyContactGroup.GroupType.custom) {
                    entries = mContactManager.getGroup(groupName);
                } else {
                    entries = mContactManager.getGroup(type);
                }
                // A missing group is sent as an empty list, so the chain still ends in onNext and
                // the adapter is cleared.
                if (entries == null) {
                    subscriber.onNext(new ArrayList<RyContactEntry>());
                } else {
                    subscriber.onNext(entries.getEntries());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .filter(new Func1<Collection<RyContactEntry>, Boolean>() {
                    @Override
                    public Boolean call(Collection<RyContactEntry> ryContactEntries) {
                        return ryContactEntries != null || ryContactEntries.size() > 0;
                    }
                })
                .map(new Func1<Collection<RyContactEntry>, List<GroupMemberSortModel>>() {
                    @Override
                    public List<GroupMemberSortModel> call(Collection<RyContactEntry> ryContactEntries) {
                        List<GroupMemberSortModel> lists = new ArrayList<>();

                        for (RyContactEntry ryContactEntry : ryContactEntries) {
                            GroupMemberSortModel model = new GroupMemberSortModel();
                            ContactModel contact = new ContactModel();
                            contact.setJid(ryContactEntry.getJid());
                            // The nickname serves as the row title and the sort name, and the
                            // JID's group name as the row content.
                            contact.setTitle(property.getNickName(ryContactEntry.getJid()));
                            contact.setContent(property.getGroup(ryContactEntry.getJid()));
                            model.setContact(contact);
                            SortModel sortModel = new SortModel();
                            sortModel.setName(property.getNickName(ryContactEntry.getJid()));
                            // Unidecode turns the nickname into ASCII, so a Chinese name such as
                            // "张三" starts with "Z" and files under that letter.
                            String pinyin = Unidecode.decode(property.getNickName(ryContactEntry.getJid()));
                            // When the transliteration is empty the letter stays unset.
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
                        // Placed before observeOn, so the sort runs on the io thread and not on
                        // the main thread.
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

                        List<String> letters = new ArrayList<>();

                        // The letters are collected in sorted list order and each is kept once, so
                        // initials A, A, B, D give the sidebar A, B, D.
                        for (GroupMemberSortModel item : adapter.getDatas()) {
                            String letter = item.getSortModel().getLetters();
                            if (!letters.contains(letter)) {
                                letters.add(letter);
                            }
                        }
                        // The sidebar is 30 wide and 20 tall per letter, both run through dip2px,
                        // so three letters give a height of 60 before conversion.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 30), ScreenUtil.dip2px(getContext(), 20) * letters.size());
                        // Keeps the sidebar on the right edge, centered vertically.
                        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        sidebar.setLayoutParams(lp);
                        sidebar.setLetter(letters.toArray(new String[]{}));
                    }
                });
    }

    /**
     * Orders members only by their SortModel through PinyinComparator; the contact data plays no
     * part.
     */
    private class SortGroupMemberByPinYin implements Comparator<GroupMemberSortModel> {
        public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
            SortModel sortModelL = o1.getSortModel();
            SortModel sortModelR = o2.getSortModel();
            Comparator<SortModel> pinYinComparator = new PinyinComparator();
            return pinYinComparator.compare(sortModelL, sortModelR);
        }
    }
}
