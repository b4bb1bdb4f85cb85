/*
 * Shows a VideoView and, once views are bound, points it at the Uri passed in as the url extra and
 * starts playback at once.
 */
package com.lannonix.unicorn.activity;

import android.net.Uri;
import android.widget.VideoView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Plays back a video just recorded for the coworkers feed.
 */
@EActivity(resName = "activity_video_player")
public class CoworkVideoActivity extends RyBaseActivity {

    @ViewById(resName = "video_view")
    VideoView videoView;

    @Extra
    Uri url;

    @AfterViews
    void afterViews() {
        // Runs only after videoView is bound and url is injected.
        videoView.setVideoURI(url);
        videoView.start();
    }
}
