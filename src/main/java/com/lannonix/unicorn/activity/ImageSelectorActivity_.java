/*
 * Subclass of ImageSelectorActivity that supplies its string resources, bean, views, extras, menu
 * and main-thread dispatch. Before super.onCreate, init_ loads three strings, fetches
 * ApplicationBean_ and reads the gallery list and two flags from the intent. The later
 * setContentView binds the pager and two check boxes and calls afterViews. The menu's select item
 * calls clickSend, and refreshView is always run on the main thread. IntentBuilder_ writes the
 * three extras under the keys injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import java.io.Serializable;
import java.util.ArrayList;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HackyViewPager;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageSelectorActivity_
    extends ImageSelectorActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Collects the listener registered during init_ and is notified by every setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String DATAS_EXTRA = "gallery";
    public final static String IS_ORIGINAL_EXTRA = "original";
    public final static String SHOW_ORIGINAL_BOX_EXTRA = "show_original_box";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier for the registration inside init_ and restores the
        // previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Strings, bean and extras are all set before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override still notifies through the field, so
        // views bind here.
        setContentView(R.layout.activity_image_selector);
    }

    private void init_(Bundle savedInstanceState) {
        // The three strings are loaded once at creation and are not refreshed if the configuration
        // changes while this instance lives.
        Resources resources_ = this.getResources();

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.preview = resources_.getString(R.string.preview);
        this.gallery_select = resources_.getString(R.string.gallery_select);
        this.original = resources_.getString(R.string.imageselector_original);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after each layout change rebinds viewPager and both check boxes every time the
        // content is replaced.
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
     * Start points for this screen; chain datas, isOriginal and showOriginalBox before starting.
     */
    public static ImageSelectorActivity_.IntentBuilder_ intent(Context context) {
        return new ImageSelectorActivity_.IntentBuilder_(context);
    }

    public static ImageSelectorActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ImageSelectorActivity_.IntentBuilder_(fragment);
    }

    public static ImageSelectorActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ImageSelectorActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // IDs missing from the layout leave the matching field null, and nothing here checks for
        // that before afterViews.
        this.viewPager = ((HackyViewPager) hasViews.findViewById(R.id.view_pager));
        this.select_check = ((CheckBox) hasViews.findViewById(R.id.select_check));
        this.original_check = ((CheckBox) hasViews.findViewById(R.id.original_check));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The gallery menu is added before the parent's items.
        menuInflater.inflate(R.menu.gallary, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only action_select is consumed here, and it calls clickSend; every other item goes to
        // the parent.
        if (itemId_ == R.id.action_select) {
            clickSend();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DATAS_EXTRA)) {
                // The unchecked cast trusts the sender to have stored an ArrayList of GalleryInfo.
                // If the key is present with a null value, datas becomes null.
                this.datas = ((ArrayList<GalleryInfo> ) extras_.getSerializable(DATAS_EXTRA));
            }
            if (extras_.containsKey(IS_ORIGINAL_EXTRA)) {
                // Each key is checked on its own, so an intent carrying only "original" updates
                // isOriginal and leaves showOriginalBox at its current value.
                this.isOriginal = extras_.getBoolean(IS_ORIGINAL_EXTRA);
            }
            if (extras_.containsKey(SHOW_ORIGINAL_BOX_EXTRA)) {
                this.showOriginalBox = extras_.getBoolean(SHOW_ORIGINAL_BOX_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading on a new intent replaces only the fields whose keys that intent carries.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void refreshView() {
        // Runs immediately on the main thread; from other threads it is posted with zero delay and
        // runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ImageSelectorActivity_.super.refreshView();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ImageSelectorActivity_.super.refreshView();
            }
        }
        , 0L);
    }

    /**
     * Chooses between support fragment, platform fragment and context when starting, so the result
     * reaches whichever one built it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImageSelectorActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageSelectorActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ImageSelectorActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImageSelectorActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A non-Activity context falls through to startActivity, which cannot return a result,
            // so the request code is ignored there.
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
         * @param datas
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ImageSelectorActivity_.IntentBuilder_ datas(ArrayList<GalleryInfo> datas) {
            // The cast picks the Serializable overload of extra, which matches the getSerializable
            // read in injectExtras_.
            return super.extra(DATAS_EXTRA, ((Serializable) datas));
        }

        /**
         * @param isOriginal
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ImageSelectorActivity_.IntentBuilder_ isOriginal(boolean isOriginal) {
            // Stored under "original" and read back with getBoolean.
            return super.extra(IS_ORIGINAL_EXTRA, isOriginal);
        }

        /**
         * @param showOriginalBox
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ImageSelectorActivity_.IntentBuilder_ showOriginalBox(boolean showOriginalBox) {
            // Stored under "show_original_box", the key injectExtras_ checks before reading
            // showOriginalBox.
            return super.extra(SHOW_ORIGINAL_BOX_EXTRA, showOriginalBox);
        }
    }
}
