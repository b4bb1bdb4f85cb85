/*
 * Wires up VideoCaptureActivity's injected fields and views, and gives callers a builder that
 * starts it. onCreate makes this activity's own view-change notifier the current one and runs
 * init_, which registers the activity as a listener, sets the application bean and asks for a
 * full-screen window. Only then does the parent's onCreate run; the previous notifier is restored
 * and the layout is set. Every setContentView variant fires the notifier, so onViewChanged binds
 * the views, hooks the cancel click and calls afterView. refreshTime and finishActivity are queued
 * on the UI thread, and IntentBuilder_ starts the activity from a context or either kind of
 * fragment.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.MovieRecorderView;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoCaptureActivity_
    extends VideoCaptureActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Part of HasViews: onViewChanged looks its views up through this method.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Holds the listeners registered while it is the current notifier, and tells them each time
     * the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back
        // after super.onCreate and later registrations elsewhere do not land on this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the application bean and window flags are already in place
        // while the parent's onCreate runs; the views are still null at that point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the view fields and afterView are only ready
        // after this line.
        setContentView(R.layout.activity_video_capture);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        // Window flags go in before any content view is set.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every setContentView rebinds the view fields and reruns afterView
        // whenever the content changes.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoCaptureActivity_.IntentBuilder_ intent(Context context) {
        return new VideoCaptureActivity_.IntentBuilder_(context);
    }

    public static VideoCaptureActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new VideoCaptureActivity_.IntentBuilder_(fragment);
    }

    public static VideoCaptureActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new VideoCaptureActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id the current layout lacks, so any of these fields can
        // be null.
        this.mRecorderView = ((MovieRecorderView) hasViews.findViewById(R.id.movieRecorderView));
        this.shootView = ((TextView) hasViews.findViewById(R.id.shoot_view));
        this.shootLayout = hasViews.findViewById(R.id.shoot_layout);
        this.cancelTV = ((TextView) hasViews.findViewById(R.id.cancel));
        this.redImage = ((ImageView) hasViews.findViewById(R.id.red_point));
        this.recordTimeRemain = ((TextView) hasViews.findViewById(R.id.record_time_remain));
        this.spaceView = hasViews.findViewById(R.id.space_view);
        // Guard so that a layout without the cancel view does not fail here; the click then does
        // nothing.
        if (this.cancelTV!= null) {
            this.cancelTV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoCaptureActivity_.this.cancel();
                }
            }
            );
        }
        // Called last, once every view field has been assigned.
        afterView();
    }

    @Override
    void refreshTime() {
        // Each call queues the parent's refreshTime on the UI thread to run 500 ms later, instead
        // of running it now.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VideoCaptureActivity_.super.refreshTime();
            }
        }
        , 500L);
    }

    @Override
    void finishActivity() {
        // Queued on the UI thread with no delay rather than run inline, so a caller on any thread
        // can use it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VideoCaptureActivity_.super.finishActivity();
            }
        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoCaptureActivity_.IntentBuilder_>
    {
        /**
         * At most one of the two fragments is set, and it decides how startForResult launches.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoCaptureActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), VideoCaptureActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), VideoCaptureActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Unlike the other routes, this call gets no lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
