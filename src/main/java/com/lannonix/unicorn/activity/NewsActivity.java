/*
 * Shows a news page by placing a news fragment in the news frame, configured with the url, authkey
 * and token-flag extras. The title is taken from the URL when possible.
 */
package com.lannonix.unicorn.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.lannonix.unicorn.fragment.NewsFragment_;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 新闻页面
 */
@EActivity(resName = "activity_news")
public class NewsActivity extends RyBaseActivity {

    @Extra("url")
    String serverUrl;

    @Extra("title")
    String title;

    @Extra("authkey")
    String authkey;

    @Extra("requiresToken")
    boolean requiresToken;

    @AfterViews
    void afterViews() {
        try {
            // Takes the title from the decoded url between ';title=' and the next ';', so
            // 'a;title=Daily;id=2' gives 'Daily'. If either marker is missing, an exception is
            // logged and the title extra is kept.
            String titleTemp = Uri.decode(serverUrl).split(";title=")[1];
            title = titleTemp.substring(0, titleTemp.indexOf(";"));
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        }

        if (!TextUtils.isEmpty(title)) {
            getCustomActionBar().setTitle(title);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.news_frame, NewsFragment_.builder().serverUrl(serverUrl).authkey(authkey).requiresToken(requiresToken).build()).commit();
    }
}
