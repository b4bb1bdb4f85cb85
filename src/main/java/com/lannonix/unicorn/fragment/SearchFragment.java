/*
 * Runs a grouped contact search as the user types and routes a tap on a result according to how
 * the fragment was opened. Each edit queues doSearch on the serial "search" background queue.
 * doSearch queries five categories separately, turns each result list into rows through doSort,
 * and collects the rows in contactModelsData under its lock. A snapshot of those rows then reaches
 * refreshView on the main thread. A "more" row re-runs one category without truncation through
 * doClickMore, and vCard-loaded events redraw the matching row if it is on screen.
 */
package com.lannonix.unicorn.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.CommonContactNewAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.helper.ApplicationHelper;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.tools.AndroidUtils;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.widget.recyclerview.SimpleDividerItemDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyDictionary;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@EFragment(resName = "fragment_common_search")
public class SearchFragment extends RyBaseChooserFragment {
    /**
     * Per-category limit for typed searches; doSort shows five real rows, so getting six records
     * back is what tells it to add a "more" row.
     */
    public static final int DEFAULT_QUERY_COUNT = 6;

    @ViewById(resName = "search")
    EditText search;
    @ViewById(resName = "empty_layout")
    View emptyView;
    @ViewById(resName = "listView")
    RecyclerView listView;

    private LinearLayoutManager layoutManager;

    @Bean
    CommonContactNewAdapter dictionaryAdapter;
    @FragmentArg
    protected boolean isTransform;
    @FragmentArg
    protected long tranMessageIndex;
    @FragmentArg
    protected boolean isShare;
    @FragmentArg
    protected ShareInfo shareInfo;
    @FragmentArg
    protected UrlBean urlBean;
    @FragmentArg
    boolean isChoose;
    @FragmentArg
    int[] types;
    @Inject
    RyDictionary dictionary;
    @Inject
    RyMessageManager messageManager;
    @Inject
    RyJidProperty property;
    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyVCardManager vCardManager;
    @Bean
    ApplicationHelper applicationHelper;

    /**
     * Replaced wholesale by each doSearch on the background thread and read back by the Observable
     * inside that same call.
     */
    private List<RyDictionary.Record> rosterList = new ArrayList<>();
    private List<RyDictionary.Record> discussList = new ArrayList<>();
    private List<RyDictionary.Record> groupList = new ArrayList<>();
    private List<RyDictionary.Record> applicationList = new ArrayList<>();
    private List<RyDictionary.Record> subscriptionList = new ArrayList<>();

    /**
     * Rows of the current search run: doSort fills this on the background thread and copyResults
     * copies it on the main thread, so every access locks on the list itself.
     */
    List<ContactModel> contactModelsData = new ArrayList<>();

    @AfterViews
    void afterViews() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        SimpleDividerItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(getActivity());
        listView.addItemDecoration(dividerItemDecoration);
        listView.setAdapter(dictionaryAdapter);
        dictionaryAdapter.setvCardManager(vCardManager);
        dictionaryAdapter.setOnItemClickListener(new CommonContactNewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int data) {
                // The int passed to the listener is used directly as the adapter position.
                ContactModel contactModel = dictionaryAdapter.getItem(data);

                // Rows without a jid are ignored, as are positions for which getItem returns null.
                if (contactModel == null || TextUtils.isEmpty(contactModel.getJid())) {
                    return;
                }

                // On a "more" row the query is read back from getContent and the category from
                // getTitle; the loading indicator stays up until doClickMore's subscriber
                // completes or fails.
                if (contactModel.getJid().equals("##SEARCHTYPE##MORE")){
                    showLoading();
                    doClickMore((String)contactModel.getContent(), contactModel.getTitle());
                } else {
                    // Mode precedence is isChoose, then isTransform, then isShare, then the
                    // default open behaviour; only the first flag that is set is honoured.
                    if (isChoose) {
                        // In choose mode, group chats and discussions open a member picker instead
                        // of choosing the jid itself.
                        if (property.getType(contactModel.getJid()) == RyJidProperty.Type.groupchat) {
                            listener.changeFragment(GroupMemberFragment_.builder().jid(contactModel.getJid())
                                    .selectMode(true).build());
                        } else if (property.getType(contactModel.getJid()) == RyJidProperty.Type.discuss) {
                            listener.changeFragment(DiscussionMemberFragment_.builder()
                                    .jid(contactModel.getJid()).isChoose(true).build());
                        } else {
                            listener.chooseContact(contactModel.getJid());
                        }
                    } else if (isTransform) {
                        // Forwards the message at tranMessageIndex into the chosen chat and closes
                        // this screen.
                        startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid(), isTransform, tranMessageIndex));
                        getActivity().finish();
                    } else if (isShare) {
                        // shareInfo wins over urlBean, and only the urlBean path finishes the
                        // activity; with both null the tap does nothing.
                        if (shareInfo != null){
                            startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid(), isShare, shareInfo));
                        } else if (urlBean != null) {
                            startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid(), isShare, null, urlBean));
                            getActivity().finish();
                        }

                    } else {
                        // org becomes true only when the types argument contains 10; only then are
                        // contact jids opened with VCardHelper instead of a chat.
                        boolean org = false;
                        if (types != null) {
                            for (int value : types) {
                                if (value == 10) {
                                    org = true;
                                    break;
                                }
                            }
                        }

                        if (org && property.getType(contactModel.getJid()) == RyJidProperty.Type.contact) {
                            VCardHelper.start(getActivity(), contactModel.getJid());
                        } else if (property.getType(contactModel.getJid()) == RyJidProperty.Type.application) {
                            startActivity(RooyeeIntentBuilder.buildNotice2(getActivity(), contactModel.getJid()));
                        } else {
                            startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid()));
                        }
                    }
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit queues a search; the serial queue runs them in order, so the results
                // of the latest text are delivered last.
                doSearch(editable.toString());
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The IME search action only hides the keyboard and reports the event as handled;
                // the search itself already ran from the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AndroidUtils.hideSoftKeyboard(getActivity());
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Background(serial = "search")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void doClickMore(final String tokens, final String type) {
        // Clearing first means only the tapped category's rows are shown after the refresh.
        synchronized (contactModelsData) { contactModelsData.clear(); }

        int[] tempType = null;
        // Uses the same type codes as doSearch; a type string matching no case leaves tempType
        // null, and that null is passed to dictionary.search as it is.
        switch (type) {
            case "roster":
                tempType = new int[]{10, 20};
                break;
            case "discuss":
                tempType = new int[]{40};
                break;
            case "group":
                tempType = new int[]{30};
                break;
            case "application":
                tempType = new int[]{60};
                break;
            case "subscription":
                tempType = new int[]{70};
                break;
        }

        final int[] finalTempType = tempType;
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriber.onStart();

                // moreMode true means nothing is truncated and no "more" row is added; the count
                // of -1 differs from DEFAULT_QUERY_COUNT, and the emitted string is ignored.
                subscriber.onNext(doSort(true, dictionary.search(tokens, -1, finalTempType), type, tokens));

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(FragmentEvent.STOP))
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                        // The snapshot is taken on the main thread under the lock, so later clears
                        // by the next queued search cannot change the list handed to the adapter.
                        refreshView(copyResults());
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    @Background(serial = "search")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void doSearch(final String tokens) {
        // Returns early only when a types filter was given and the fragment has lost its activity.
        if (types != null && types.length > 0 && getActivity() == null) {
            return;
        }

        // An empty query returns before any list or contactModelsData is touched.
        if (TextUtils.isEmpty(tokens)) {
            return;
        }

        // Each category is queried on its own with a limit of six, so one busy category cannot
        // crowd out the others.
        rosterList = dictionary.search(tokens, DEFAULT_QUERY_COUNT, new int[]{10, 20});
        groupList = dictionary.search(tokens, DEFAULT_QUERY_COUNT, new int[]{30});
        discussList = dictionary.search(tokens, DEFAULT_QUERY_COUNT, new int[]{40});
        applicationList = dictionary.search(tokens, DEFAULT_QUERY_COUNT, new int[]{60});
        subscriptionList = dictionary.search(tokens, DEFAULT_QUERY_COUNT, new int[]{70});

        // Cleared only after the five queries, right before doSort refills it on this same thread.
        synchronized (contactModelsData) { contactModelsData.clear(); }
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The emission order sets the display order (roster, discuss, group, application,
                // subscription), which differs from the query order above.
                subscriber.onNext(doSort(false, rosterList, "roster", tokens));
                subscriber.onNext(doSort(false, discussList, "discuss", tokens));
                subscriber.onNext(doSort(false, groupList, "group", tokens));
                subscriber.onNext(doSort(false, applicationList, "application", tokens));
                subscriber.onNext(doSort(false, subscriptionList, "subscription", tokens));

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(FragmentEvent.STOP))
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        refreshView(copyResults());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    /**
     * Converts records to rows and appends them to contactModelsData: each row takes the keyword
     * as jid, the record content as title and the jid's group as content.
     */
    private String doSort(boolean moreMode, List<RyDictionary.Record> recordList, String type, String tokens) {
        List<ContactModel> contactModels = new ArrayList<>();
        for (RyDictionary.Record record : recordList) {
            ContactModel contactModel = new ContactModel();
            contactModel.setJid(record.getKeyword());
            contactModel.setTitle(record.getContent());
            contactModel.setContent(property.getGroup(record.getKeyword()));
            contactModels.add(contactModel);
        }

        LogUtil.e(type + "count = " + contactModels.size());
        // Example: six records in normal mode keep rows 0–5, and row 5 is replaced by the "more"
        // row, giving five real rows plus "more"; five or fewer records are left as they are.
        if (contactModels.size() > 5 && !moreMode) {
            contactModels = contactModels.subList(0, 6);
            contactModels.set(contactModels.size() - 1,
                new ContactModel("##SEARCHTYPE##MORE", type, tokens));
        }

        // A header row carrying the category goes in front of any non-empty block, so six records
        // become seven rows and an empty category adds nothing.
        if (contactModels.size() > 0) {
            contactModels.add(0, new ContactModel("##SEARCHTYPE##HEAD", type, ""));
        }

        synchronized (contactModelsData) { contactModelsData.addAll(contactModels); }

        return "done";
    }

    /**
     * Returns a separate list so the adapter never holds the list the background thread clears and
     * refills.
     */
    private List<ContactModel> copyResults() {
        synchronized (contactModelsData) {
            return new ArrayList<>(contactModelsData);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshView(List<ContactModel> contactModels) {
        if (getActivity() == null) {
            return;
        }

        dictionaryAdapter.addData(contactModels);
        dictionaryAdapter.notifyDataSetChanged();
        // Shows the empty layout instead of the list when the adapter ends up with no items.
        if (dictionaryAdapter.getItemCount() < 1) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Click(resName = "cancel")
    void clickCancel() {
        getActivity().finish();
    }

    /**
     * Called with each loaded vCard to update that contact's row in place.
     */
    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        doRefreshItem(event.getVCard());
    }

    /**
     * Finds the row on the io scheduler, drops -1 (not listed), and notifies on the main thread
     * until the view is destroyed.
     */
    private void doRefreshItem(final RyVCard vCard) {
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
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        // Only rows between the first and last visible positions are notified,
                        // passing the vCard's "EXTADD" address field as the change payload.
                        if (integer >= layoutManager.findFirstVisibleItemPosition() && integer <= layoutManager.findLastVisibleItemPosition()) {
                            dictionaryAdapter.notifyItemChanged(integer, vCard.getAddressField(true, "EXTADD"));
                        }
                    }
                });
    }

    /**
     * Linear scan returning the first adapter position whose jid equals the given one, or -1 when
     * none does.
     */
    private int getVcardLoadPosition(String jid) {
        List<ContactModel> list = dictionaryAdapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getJid().equals(jid)) {
                return i;
            }
        }
        return -1;
    }
}
