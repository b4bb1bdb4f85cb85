/*
 * Provides one shared RichTextStringBuilder_ per process, created on first request with the
 * application context. init_ resolves the audio and power services, the audio player, the video
 * player and the application bean through their getInstance_ methods. It then assigns context and
 * runs afterInject, so every field set above is already in place when afterInject runs.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RichTextStringBuilder_
    extends RichTextStringBuilder
{
    private Context context_;
    private static RichTextStringBuilder_ instance_;

    private RichTextStringBuilder_(Context context) {
        context_ = context;
    }

    public static RichTextStringBuilder_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RichTextStringBuilder_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        audioManager = ((AudioManager) context_.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        powerManager = ((PowerManager) context_.getSystemService(Context.POWER_SERVICE));
        audioPlayer = RooyeeAudioPlayer_.getInstance_(context_);
        videoPlayer = RooyeeVideoPlayer_.getInstance_(context_);
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
