package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BrowserActivity_
    extends BrowserActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String URL_EXTRA = "url";
    public final static String APPLICATION_ID_EXTRA = "application_id";
    public final static String AUTHKEY_EXTRA = "authkey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_browser);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BrowserActivity_.IntentBuilder_ intent(Context context) {
        return new BrowserActivity_.IntentBuilder_(context);
    }

    public static BrowserActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BrowserActivity_.IntentBuilder_(fragment);
    }

    public static BrowserActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BrowserActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.webView = ((WebView) hasViews.findViewById(R.id.web_view));
        this.webViewCover = ((WebView) hasViews.findViewById(R.id.web_view_cover));
        this.webProgress = ((ProgressBar) hasViews.findViewById(R.id.web_progress));
        this.btnLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_btn));
        this.customMenu = ((LinearLayout) hasViews.findViewById(R.id.layout_custommenu));
        this.quitFullScreen = ((ImageView) hasViews.findViewById(R.id.quit_full_screen));
        this.imageView = hasViews.findViewById(R.id.image_swipe_back);
        this.mFrameLayout = ((FrameLayout) hasViews.findViewById(R.id.frame_layout));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_share) {
            actionShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(URL_EXTRA)) {
                this.url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(APPLICATION_ID_EXTRA)) {
                this.applicationId = extras_.getString(APPLICATION_ID_EXTRA);
            }
            if (extras_.containsKey(AUTHKEY_EXTRA)) {
                this.authkey = extras_.getString(AUTHKEY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void callBack(final String callbackId, final String jsonData) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BrowserActivity_.super.callBack(callbackId, jsonData);
            }
        }
        , 0L);
    }

    @Override
    void updateProgressBar(final int newProgress) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BrowserActivity_.super.updateProgressBar(newProgress);
            }
        }
        , 0L);
    }

    @Override
    void getMyLocation(final String latitude, final String longitude, final String callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    BrowserActivity_.super.getMyLocation(latitude, longitude, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void getLbsRange(final String latitude, final String longitude, final String distance, final String callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    BrowserActivity_.super.getLbsRange(latitude, longitude, distance, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BrowserActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BrowserActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), BrowserActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BrowserActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * @param url
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public BrowserActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        /**
         * @param applicationId
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public BrowserActivity_.IntentBuilder_ applicationId(String applicationId) {
            return super.extra(APPLICATION_ID_EXTRA, applicationId);
        }

        /**
         * @param authkey
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public BrowserActivity_.IntentBuilder_ authkey(String authkey) {
            return super.extra(AUTHKEY_EXTRA, authkey);
        }
    }
}
