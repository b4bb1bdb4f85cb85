/*
 * Pages through a server user search 50 JIDs at a time and shows each user's vCard in a
 * RecyclerView. afterViews shows a progress dialog, wires up the list, and starts the first
 * searchUser. Later pages start when the user scrolls to the bottom and the list goes idle. Each
 * batch moves between threads: searchUser (background), then searchResult (UI), then handleData
 * (background vCard fetches), then refreshListView (UI). The isLoading flag is shared across these
 * threads and keeps loads from overlapping; it is cleared at the end of each path.
 */
package com.lannonix.unicorn.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.lannonix.unicorn.adapter.SearchFriendAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.recyclerview.SimpleDividerItemDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "view_common_recycleview")
public class SearchFriendResultActivity extends RyBaseActivity {

    @Extra("jid")
    String keyWord;

    @Bean
    ApplicationBean applicationBean;
    @Bean
    SearchFriendAdapter adapter;

    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    RyJidProperty property;
    @Inject
    RySearch search;
    @Inject
    RyContactManager contactManager;

    @ViewById(resName = "listView")
    RecyclerView listView;

    @ViewById(resName = "empty_layout")
    View empty_layout;

    /**
     * Created lazily on the first searchUser call and kept so later calls continue from the same
     * position. It is never reset here, so one activity instance serves one keyword.
     */
    private Iterator<String> mUserIterator;
    private LinearLayoutManager layoutManager;
    private ProgressDialog dialog;
    private int lastItemIndex;

    /**
     * Declared volatile because background methods write it and the scroll listener reads it on
     * the UI thread.
     */
    private volatile boolean isLoading = false;

    @AfterViews
    void afterViews() {
        dialog = buildProgressDialog();
        dialog.show();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        SimpleDividerItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(this);
        listView.addItemDecoration(dividerItemDecoration);
        listView.setHasFixedSize(true);

        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchFriendAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String jid) {
                VCardHelper.start(SearchFriendResultActivity.this, jid);
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) being false means the list cannot scroll further down.
                // isLoading is set before searchUser is queued, so another idle event in the
                // meantime does not start a second load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !isLoading) {
                    isLoading = true;
                    RyLog.d("onScrollStateChanged");
                    searchUser();
                }
            }
        });
        searchUser();
    }

    private ProgressDialog buildProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getResources().getString(R.string.searching_friend));
        return dialog;
    }

    @Background
    void searchUser() {
        isLoading = true;
        try {
            // The search runs against connection.getServiceName() only once; later pages just pull
            // from the stored iterator.
            if (mUserIterator == null) {
                mUserIterator = search.searchUser(connection.getServiceName(), keyWord);
            }
            ArrayList<String> userList = new ArrayList<>();
            int count = 0;
            // Takes at most 50 JIDs per call. For example, 120 results come in calls of 50, 50 and
            // 20, and the next call finds 0.
            while (mUserIterator.hasNext() && (count < 50)) {
                String userJid = null;
                try {
                    // If next() fails, the batch ends early but keeps the JIDs already collected.
                    userJid = mUserIterator.next();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                userList.add(userJid);
                count++;
            }

            // An empty batch after items are already shown means the end of results, so it returns
            // quietly without the "user not exists" toast. An empty first batch falls through, and
            // searchResult shows that toast.
            if (count == 0 && adapter.getItemCount()>0) { isLoading = false; return; }
            searchResult(userList);

        } catch (RyXMPPException e) {
            // A search failure dismisses the progress dialog and shows the same "user not exists"
            // toast.
            e.printStackTrace();
            SearchResultErrorHandler();
            isLoading = false;
        }
    }

    @UiThread
    void searchResult(ArrayList<String> userList) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // isLoading is cleared here only for an empty batch; for a non-empty one, handleData
        // clears it after the vCards are fetched.
        if (userList.isEmpty()) {
            isLoading = false;
            Toast.makeText(this, R.string.warning_user_not_exists, Toast.LENGTH_SHORT).show();
        } else {
            handleData(userList);
        }
    }

    @UiThread
    void SearchResultErrorHandler() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(this, R.string.warning_user_not_exists, Toast.LENGTH_SHORT).show();
    }

    @Background
    void handleData(ArrayList<String> userList) {
        showLoading();
        List<RyVCard> contactModels = new ArrayList<>();
        if (userList != null && !userList.isEmpty()) {
            for (String userJid : userList) {
                RyVCard vCard = vCardManager.getVCard(userJid);
                contactModels.add(vCard);
            }
        }
        refreshListView(contactModels);
        isLoading = false;
    }

    @UiThread
    void refreshListView(List<RyVCard> contactModels) {
        adapter.addData(contactModels);
        adapter.notifyDataSetChanged();
        hideLoading();
        // The empty layout shows only when the adapter has no items after the update.
        if (adapter.getItemCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles vCard-loaded events by refreshing the row that holds the loaded card.
     */
    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        refreshItem(event.getVCard());
    }

    void refreshItem(RyVCard vCard) {
        // indexOf relies on RyVCard equality to find the row. The row is redrawn only if it is in
        // the visible range; rows off screen show the new data when they are next bound.
        int index = adapter.getDataList().indexOf(vCard);
        if (index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition()) {
            adapter.notifyItemChanged(index);
        }
    }
}
