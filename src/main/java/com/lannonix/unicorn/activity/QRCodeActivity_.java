/*
 * Extends QRCodeActivity by injecting a title string, a bean, four launch extras and five views,
 * and by adding an options menu. onCreate registers this activity on its own notifier, runs init_,
 * calls the parent onCreate, then sets the layout; that triggers onViewChanged, which binds the
 * views and calls afterViews. displayQRCode always runs on a background thread, while
 * onImageGenerated always runs on the main thread. The menu item qrcode calls clickScan, and
 * results for request code 1 go to onScanResult. IntentBuilder_ writes the extra keys that
 * injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QRCodeActivity_
    extends QRCodeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Passes through to Activity so that this class meets HasViews for the notifier's view
     * lookups.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Listeners registered while this notifier is current are called whenever the content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared by the builder's setters and injectExtras_, so both sides always use the same key
     * names.
     */
    public final static String JID_EXTRA = "jid";
    public final static String NAME_EXTRA = "Name";
    public final static String JOB_POSITION_EXTRA = "jobPosition";
    public final static String TYPE_EXTRA = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current during init_ and the parent onCreate, then restores the
        // previous one; the layout is set only afterwards, so views exist only after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_qr_code);
    }

    /**
     * Loads title from a string resource and fetches the bean before super.onCreate, so both are
     * ready when the parent's onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.title = resources_.getString(R.string.vcard_my_qrcode);
        this.mAppBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each overload notifies after the parent call, so views are bound again whenever the content
     * changes.
     */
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

    /**
     * The fragment overloads keep the fragment so that results can return to it.
     */
    public static QRCodeActivity_.IntentBuilder_ intent(Context context) {
        return new QRCodeActivity_.IntentBuilder_(context);
    }

    public static QRCodeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new QRCodeActivity_.IntentBuilder_(fragment);
    }

    public static QRCodeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new QRCodeActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Only binds views, with no listeners; a missing id leaves that field null. afterViews runs
     * after all five fields are set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mTxtHint = ((TextView) hasViews.findViewById(R.id.txt_hint));
        this.mImgHead = ((ImageView) hasViews.findViewById(R.id.img_head));
        this.mTxtName = ((TextView) hasViews.findViewById(R.id.txt_name));
        this.mTxtTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        this.mImgCode = ((ImageView) hasViews.findViewById(R.id.img_code));
        afterViews();
    }

    /**
     * Inflates the qrcode menu into the given menu; the parent's return value decides whether the
     * menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.qrcode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the qrcode item is consumed, returning true after clickScan; every other item goes to
     * the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.qrcode) {
            clickScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keys that are absent leave their fields unchanged. If type is present but holds a non-int
     * value, getInt returns 0.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                this.name = extras_.getString(NAME_EXTRA);
            }
            if (extras_.containsKey(JOB_POSITION_EXTRA)) {
                this.jobPosition = extras_.getString(JOB_POSITION_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                this.type = extras_.getInt(TYPE_EXTRA);
            }
        }
    }

    /**
     * A new intent re-runs extra injection, overwriting the fields for the keys it carries.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Only request code 1 is dispatched; any other code reaches only super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1 :
            {
                QRCodeActivity_.this.onScanResult(resultCode, data);
                break;
            }
        }
    }

    /**
     * Makes the parent's onImageGenerated always run on the main thread: a call already on it runs
     * synchronously, and a call from elsewhere is posted to the UI thread with zero delay and
     * returns at once.
     */
    @Override
    void onImageGenerated(final Bitmap bitmap) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            QRCodeActivity_.super.onImageGenerated(bitmap);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                QRCodeActivity_.super.onImageGenerated(bitmap);
            }
        }
        , 0L);
    }

    /**
     * The parent's displayQRCode runs on a background thread and this call returns at once. Work
     * that touches views must go back to the main thread, as onImageGenerated does. Any Throwable
     * goes to the default uncaught-exception handler.
     */
    @Override
    void displayQRCode(final String content) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    QRCodeActivity_.super.displayQRCode(content);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<QRCodeActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QRCodeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), QRCodeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), QRCodeActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment wins over a framework fragment, which wins over an Activity context.
         * A plain context uses startActivity, so requestCode is ignored and onActivityResult never
         * sees a result.
         */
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
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public QRCodeActivity_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }

        /**
         * @param name
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public QRCodeActivity_.IntentBuilder_ name(String name) {
            return super.extra(NAME_EXTRA, name);
        }

        /**
         * @param jobPosition
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public QRCodeActivity_.IntentBuilder_ jobPosition(String jobPosition) {
            return super.extra(JOB_POSITION_EXTRA, jobPosition);
        }

        /**
         * @param type
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public QRCodeActivity_.IntentBuilder_ type(int type) {
            // Stored as an int, matching getInt in injectExtras_.
            return super.extra(TYPE_EXTRA, type);
        }
    }
}
