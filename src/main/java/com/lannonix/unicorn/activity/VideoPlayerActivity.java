/*
 * Plays a video full screen in a loop, given a uri extra that is either a local file path or a
 * file-transfer URI. The string is first tried as a file, then as a key in the image loader's disk
 * cache. If both fail, a background download saves the stream into that cache under the same key
 * and plays it from there. Playback always goes through playVideo on the UI thread, and any touch
 * closes the screen.
 */
package com.lannonix.unicorn.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.tencent.bugly.crashreport.inner.InnerApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(resName = "activity_video_player")
@Fullscreen
@WindowFeature({Window.FEATURE_NO_TITLE})
public class VideoPlayerActivity extends RyBaseActivity {
    @ViewById(resName = "video_view")
    VideoView videoView;

    @Extra("uri")
    String uriStr;

    @Inject
    RyFileSessionManager fileSessionManager;

    @Bean
    ApplicationBean applicationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterView() {
        File file = new File(uriStr);
        if (file.exists()) {
            playVideo(file);
        } else if (ImageLoader.getInstance().getDiskCache().get(uriStr).exists()) {
            playVideo(ImageLoader.getInstance().getDiskCache().get(uriStr));
        } else {
            showLoading();
            download(uriStr);
        }
    }

    @Background
    void download(String uriStr) {
        boolean result = false;
        String jid = RyUriUtils.parseToJid(uriStr);
        String command = RyUriUtils.parseCommand(uriStr);
        String id = RyUriUtils.parseParamValue(uriStr, "hash");

        // Only receive-file URIs can be fetched; anything else only hides the loading view and
        // shows the failure toast.
        if (RyUriUtils.RECV_FILE.equals(command)) {
            // The hash parameter may carry an extension. Only the part before the first dot is the
            // id, so a hash of abc.mp4 becomes abc.
            if (id.contains(".")) {
                id = id.split("\\.")[0];
            }
            InputStream inputStream = null;
            try {
                inputStream = fileSessionManager.getInputStream(jid, id, null);

                // Copies the stream into the disk cache. When the result is false, nothing plays
                // and only the loading view closes.
                result = ImageLoader.getInstance().getDiskCache().save(uriStr, inputStream, null);

                if (result) {
                    hideLoading();
                    playVideo(ImageLoader.getInstance().getDiskCache().get(uriStr));
                }
            } catch (IOException e) {
                hideLoading();

                applicationBean.showToast(InnerApi.context, InnerApi.context.getString(R.string.download_video_failed));
            } finally {
                // Runs on every path through the try, so the loading view closes whether the save
                // succeeded, returned false or threw.
                hideLoading();
                RyFileUtils.closeQuietly(inputStream);
            }
        } else {
            hideLoading();

            applicationBean.showToast(InnerApi.context, InnerApi.context.getString(R.string.download_video_failed));
        }
    }

    // REUSE runs the body at once when already on the UI thread, as from afterViews, and posts it
    // to the UI thread when called from the download thread.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void playVideo(File file) {
        final Uri uri = Uri.fromFile(file);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Looping on the prepared player repeats the clip; the completion listener also
                // restarts playback from the same URI.
                mp.setLooping(true);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVideoURI(uri);
                videoView.start();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch, including the first down event, closes the player.
        finish();
        return super.dispatchTouchEvent(event);
    }
}
