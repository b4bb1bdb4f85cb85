/*
 * Shows one received file with its name, readable size and type icon, plus a single button that
 * either opens the local copy or starts a download. The session id links everything. It comes from
 * the extras, or a random one is generated. `updateView` looks up the file session by that id each
 * time and chooses between the idle state and the downloading state. `downloadFile` starts a
 * transfer in the background. Progress and state events for the same session id call `updateView`
 * again, so the screen follows the transfer as it runs.
 */
package com.lannonix.unicorn.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.progressbar.SaundProgressBar;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSession;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;

import java.io.File;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_file_session")
public class FileSessionActivity extends RyBaseActivity {
    @Inject
    RyDirectory  directory;
    @Inject
    RyFileSessionManager     fileSessionManager;
    /**
     * Reloaded from the manager on every `updateView`. Null means no transfer exists for this
     * session id.
     */
    RyFileSession            fileSession;

    @ViewById(resName = "file_image")
    ImageView                fileImage;
    @ViewById(resName = "file_name")
    TextView                 fileNameText;
    @ViewById(resName = "file_size")
    TextView                 fileSizeText;
    @ViewById(resName = "button_open_download")
    Button                   buttonOpen;
    @ViewById(resName = "file_progress")
    SaundProgressBar         progressBar;

    @Extra("uri")
    String                   uri;
    @Extra("isRecvResult")
    boolean                  isRecvResult;
    @Extra("fileName")
    String                   fileName;
    @Extra("fileSize")
    long                     fileSize;
    @Extra("mimeType")
    String                   mimeType;
    @Extra("jid")
    String                   jid;
    @Extra("session")
    String                   session;
    @Extra("isSent")
    boolean                  isSent;
    @Bean
    ApplicationBean          applicationBean;

    @Override
    public void getConfigurationUserValue() {
    }

    @AfterViews
    void afterViews() {

        if (TextUtils.isEmpty(session)) {
            // Without a session id in the extras, a random one is used. A download started here
            // then has its own key, and that key is what the progress events are matched against.
            session = AlgorithmUtils.randomString();
        }
        getCustomActionBar().setTitle(getString(R.string.file_view));

        updateView(0);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateView(int progress) {
        fileSession = fileSessionManager.getFileSession(session);

        fileNameText.setText(fileName);
        fileSizeText.setText(RyFileUtils.readableFileSize(fileSize));
        applicationBean.setImageByMimeType(fileImage, RyFileUtils.getMimeType(fileName));
        progressBar.setProgress(progress);
        // A missing or complete session counts as idle. The bar is hidden, the button is enabled,
        // and the label says open or download depending on whether the local file exists. Any
        // other state shows the bar and disables the button.
        if (fileSession == null || fileSession.getState() == RyFileSession.State.complete) {
            progressBar.setVisibility(View.GONE);
            buttonOpen.setClickable(true);
            String fileLocationPath = fileSessionManager.getSessionLocalFile(session);
            File file = new File(fileLocationPath);
            if (file.exists()) {
                buttonOpen.setText(R.string.open);
            } else {
                buttonOpen.setText(R.string.download);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            buttonOpen.setText(R.string.downloading);
            buttonOpen.setClickable(false);
        }
    }

    @Click(resName = "button_open_download")
    void clickOpen() {
        try {
            String fileLocationPath = fileSessionManager.getSessionLocalFile(session);
            File file = new File(fileLocationPath);
            if (file.exists()) {
                // Existence is checked again at click time. An exception thrown while opening,
                // such as no app handling the type, shows a toast. `downloadFile` runs
                // asynchronously, so its errors are not caught here.
                openFile(this, fileSessionManager.getSessionLocalFile(session));
            } else {
                downloadFile();
            }

        } catch (Exception e) {
            applicationBean.showToast(this, R.string.can_not_open_file);
        }
    }

    public void openFile(Context context, String filePath) {
        Intent intent = new Intent();
        // `FLAG_ACTIVITY_NEW_TASK` lets this start an activity from any `Context`, not only from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = RyFileUtils.getMimeType(filePath);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        context.startActivity(intent);
    }

    @Background
    void downloadFile() {
        try {
            File downloadDir = directory.getUserRoot(connection.getJid());
            // The `hash` parameter of the file URI is passed to `recvFile` along with the sender
            // parsed from the same URI.
            String base64 = RyUriUtils.parseParamValue(uri, "hash");
            File target = new File(downloadDir.getPath() + File.separator + fileName);
            // Canonical paths resolve `..` segments and links. The trailing separator stops a
            // sibling directory whose name merely starts with the same text from matching. For
            // example, a `fileName` of `../x` resolves outside `downloadDir`, and the method
            // returns without downloading.
            String downloadDirPath = downloadDir.getCanonicalPath();
            if (!downloadDirPath.endsWith(File.separator)) {
                downloadDirPath = downloadDirPath + File.separator;
            }
            if (!target.getCanonicalPath().startsWith(downloadDirPath)) {
                return;
            }
            // The file is received into the same path that was checked above, under this
            // activity's session id. After `start`, progress is reported only through events.
            RyFileSession fileSession = fileSessionManager.recvFile(RyUriUtils.parseToJid(uri), downloadDir.getPath() + File.separator + fileName, base64, jid, session, fileSize, mimeType);
            fileSession.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionStateChange e) {
        LogUtil.d(e.getSession().getState());
        RyFileSession session = e.getSession();
        // Events arrive for every file session, and only the one matching this screen's id
        // refreshes the view.
        if (session.getSessionId().equals(this.session)) {
            // A state change redraws with progress 0, and a later progress event moves the bar
            // again.
            updateView(0);
        }
    }

    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionProgress e) {
        RyFileSession session = e.getSession();

        if (session.getSessionId().equals(this.session)) {

            // Progress is rounded to a whole number for the bar. For example, 42.6 becomes 43.
            int progress = Math.round(session.getProgress());

            updateView(progress);
        }
    }
}
