/*
 * Lets the user pick chat contacts, and also acts as the target for text, link and image share
 * intents. The launch extras seed a working list of selected JIDs and choose the mode: plain
 * choose, share or message transform. A hosted contact fragment reports each tap through
 * chooseContact. In share or transform mode a tap opens a chat and finishes; otherwise the JID is
 * toggled in the list, which a horizontal strip mirrors. In choose mode the OK button returns the
 * list as "resultJids".
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lannonix.unicorn.adapter.ContactChooseHorizontalAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.fragment.CrcContactCreateFragment_;
import com.lannonix.unicorn.fragment.RooyeeOrganizationFragment;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.FragmentUtil;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.tools.ShareUtil;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "midea_activity_contact_chooser")
public class ContactChooserActivity extends RyBaseActivity implements RyBaseChooserFragment.ContactChooseListener {

    @Bean
    ContactChooseHorizontalAdapter adapter;

    @ViewById(resName = "confirm_layout")
    View confirmLayout;

    @ViewById(resName = "selected")
    RecyclerView recyclerView;

    /**
     * Working selection, mutated in place and handed by reference to the adapter, to fragments
     * through getSelectedJids, and to change events.
     */
    ArrayList<String> selectedJids;

    public final static int REQUEST_CODE = 2;

    @Inject
    RyConnection connection;

    @Extra("jids")
    protected ArrayList<String> originalJids;

    @Extra("isChoose")
    protected boolean isChoose;

    @Extra("isTransform")
    protected boolean isTransform;

    @Extra("tranMessageIndex")
    protected long tranMessageIndex;

    /**
     * When true, any JID that came in through originalJids cannot be removed from the selection.
     */
    @Extra("lockOriginal")
    protected boolean lockOriginal;

    @Extra("isShare")
    protected boolean isShare;

    @Bean
    ApplicationBean applicationBean;

    @Extra("shareInfo")
    protected ShareInfo shareInfo;

    @Extra("urlBean")
    protected UrlBean urlBean;

    @Inject
    EventBus eventBus;

    @Inject
    RyDirectory mDirectory;

    @AfterInject
    void afterInject() {
        // The extras are copied rather than aliased, so originalJids keeps the starting set even
        // after the selection is edited.
        selectedJids = new ArrayList<>();
        if (originalJids != null) {
            selectedJids.addAll(originalJids);
        }
    }

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.contact_chooser));

        initBottomView();

        adapter.setLockOriginal(lockOriginal);
        adapter.setOriginalJids(originalJids);
        adapter.setData(selectedJids);
        adapter.setOnItemClickListener(new ContactChooseHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap on a chip in the strip deselects that contact. If there is no data, null
                // is passed, which performRemoveSelected ignores as empty.
                List<String> datas = adapter.getDatas();
                String s = null;
                if (datas != null) {
                    s = datas.get(position);
                }
                performRemoveSelected(s);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);


        // A share from another app overrides the isShare extra and builds either a ShareInfo, for
        // plain text or images, or a UrlBean, for text that contains a URL.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && null != type) {
            isShare = true;
            if (type.startsWith("text/")) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                String testUrl = ShareUtil.getUrlFromString(text);
                // If no URL is found, the whole text is shared as a message.
                if (TextUtils.isEmpty(testUrl)) {
                    shareInfo = new ShareInfo();
                    shareInfo.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
                } else {
                    String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                    String des = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // With no subject, the body doubles as the title.
                    if (TextUtils.isEmpty(title)) {
                        title = des;
                    }
                    // The title is trimmed to the text inside the first bracket pair when a
                    // closing bracket follows the opening one, e.g. "Read 【Foo】 today" becomes
                    // "Foo".
                    if (title.contains("【") && title.indexOf("】", title.indexOf("【")) != -1) {
                        title = title.substring(title.indexOf("【") + 1, title.indexOf("】", title.indexOf("【")));
                    }
                    if (des.contains("http")) {
                        des = des.substring(0, des.indexOf("http"));
                    }
                    String imgUrl = "http://upload-images.jianshu.io/upload_images/1871862-f5316e1953a84812.png?imageMogr2/auto-orient/strip%7CimageView2/2/w/1240";
                    ShareUtil.getUrlBeanImageUrl(testUrl);
                    // The query string is dropped only when the URL has both "?" and "=", e.g.
                    // "a/b?id=3" becomes "a/b"; "a/b?x" is kept.
                    if (testUrl.contains("=") && testUrl.contains("?")) {
                        testUrl = testUrl.substring(0, testUrl.indexOf("?"));
                    }
                    urlBean = new UrlBean(title, des, imgUrl, testUrl);
                }

            } else if (type.startsWith("image/")) {
                shareInfo = new ShareInfo();
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // The shared image goes to a fresh temp file, and that file's path, not the image
                // itself, is carried as the ShareInfo text.
                String tempImageUri = mDirectory.newTempFile().getAbsolutePath();
                ShareUtil.loadNetImageToCacheByUrl(getApplicationContext(), tempImageUri, uri);
                shareInfo.setTitle(getResources().getString(R.string.share_text_sign));
                shareInfo.setText(tempImageUri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Each image gets its own temp file, and the paths are joined with a trailing "$"
            // each, so two images give "p1$p2$".
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            isShare = true;
            if (shareInfo == null) {
                shareInfo = new ShareInfo();
            }
            shareInfo.setTitle(getResources().getString(R.string.share_text_sign));
            shareInfo.setText("");
            for (Uri uri : imageUris) {
                String tempImageUri = mDirectory.newTempFile().getAbsolutePath();
                ShareUtil.loadNetImageToCacheByUrl(getApplicationContext(), tempImageUri, uri);
                shareInfo.setText(shareInfo.getText() + tempImageUri + "$");
            }
        }


        // The contact fragment gets the final mode flags and share payload, so it must be built
        // after the intent parsing above.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), CrcContactCreateFragment_.builder().isTransform(isTransform).tranMessageIndex(tranMessageIndex).isChoose(isChoose).isShare(isShare).shareInfo(shareInfo).urlBean(urlBean).build(), R.id.container);
    }

    private void initBottomView() {
        // The confirm bar with the OK button is shown only in choose mode.
        if (isChoose) {
            confirmLayout.setVisibility(View.VISIBLE);
        } else {
            confirmLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void getConfigurationUserValue() {
    }

    /**
     * Nested screens go on the back stack, so Back returns to the previous list.
     */
    @Override
    public void changeFragment(Fragment fragment) {

        LogUtil.d(fragment.getClass().getSimpleName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void chooseContact(String jid) {
        // Selecting the signed-in user is refused with a toast before any mode handling.
        if (XMPPUtils.sameJid(connection.getJid(), jid, false)) {
            applicationBean.showToast(this, R.string.tip_could_not_choose_yourself);
        } else {
            if (isShare) {
                // A ShareInfo wins over a UrlBean when both exist.
                if (shareInfo != null)
                    startActivity(RooyeeIntentBuilder.buildChat(getApplicationContext(), jid, isShare, shareInfo));
                else if (urlBean != null) {
                    startActivity(RooyeeIntentBuilder.buildChat(getApplicationContext(), jid, isShare, null, urlBean));
                }
                finish();
            }
            if (isTransform) {
                startActivity(RooyeeIntentBuilder.buildChat(getApplicationContext(), jid, isTransform, tranMessageIndex));
                finish();
            }
            // A second tap on a selected contact deselects it.
            if (selectedJids.contains(jid)) {
                performRemoveSelected(jid);
            } else {
                performAddSelected(jid);
            }
        }
    }

    @Override
    public ArrayList<String> getSelectedJids() {
        return selectedJids;
    }

    /**
     * Empty JIDs are ignored. Outside choose mode the list changes without a UI refresh or change
     * event.
     */
    private void performAddSelected(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            selectedJids.add(jid);
            if (isChoose) {
                refreshSelected();
            }
        }
    }

    /**
     * This is run on the UI thread; the strip scrolls to the newest chip, e.g. position 2 of 3
     * items.
     */
    @UiThread
    void refreshSelected() {
        adapter.setData(selectedJids);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
        // Listeners get the live list instance, not a copy.
        eventBus.post(new RyEvent.ChooseContactChangedEvent(selectedJids));
    }

    private void performRemoveSelected(String jid) {
        // Removal is blocked for empty JIDs, and for original JIDs while lockOriginal is set.
        if (!TextUtils.isEmpty(jid) && (!lockOriginal || !originalJids.contains(jid))) {
            selectedJids.remove(jid);
            if (isChoose) {
                refreshSelected();
            }
        }
    }

    @Click(resName = "ok")
    void clickOk() {
        Intent intent = getIntent();
        // The result carries the live selection, including originals when lockOriginal kept them.
        intent.putStringArrayListExtra("resultJids", selectedJids);
        // The launch intent is reused, so its extras come back along with "resultJids".
        setResult(RESULT_OK, intent);
        finish();
    }

    @UiThread
    void tranMessage(String jid) {
        // Opens the chat with the message index to forward, then closes the chooser.
        ChatActivity_.intent(this).extra("jid", jid).extra("tranMessageIndex", tranMessageIndex).start();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The most recently added fragment gets the Back key first. An organization fragment
            // that can step up a level consumes it by returning true from preOrgan; otherwise the
            // default Back handling runs.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof RooyeeOrganizationFragment) {

                if (((RooyeeOrganizationFragment) fragment).preOrgan()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the preview image of a shared link once the event supplies a URL. It has no effect when
     * no link is being shared or the URL is null.
     */
    public void onEvent(RyEvent.LoadSuccessSharedImagesEvent event) {
        if (urlBean != null && event.getUrl() != null)
            urlBean.setImgUrl(event.getUrl());
    }
}
