package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class SearchFriendAdapter_
        extends SearchFriendAdapter {

    private Context context_;

    private SearchFriendAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SearchFriendAdapter_ getInstance_(Context context) {
        return new SearchFriendAdapter_(context);
    }

    /**
     * Fills the application bean and context from the given context. rebind swaps the context and
     * fills both again.
     */
    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
