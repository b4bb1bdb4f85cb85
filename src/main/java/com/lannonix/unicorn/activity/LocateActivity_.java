/*
 * Copies mode, coordinates, description and accuracy from the launch intent into superclass
 * fields, and wires a send menu action. onCreate installs this instance's notifier, injects extras
 * in init_ before the superclass onCreate runs, then restores the previous notifier. setIntent
 * re-injects, so a replacement intent refreshes the same fields. This class's init_ registers no
 * view listener. The nested builder writes the same extra keys that injectExtras_ reads, and
 * starts the activity from a context or from either fragment type.
 */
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
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocateActivity_
    extends LocateActivity
    implements HasViews
{

    /**
     * Plain delegation, kept for the HasViews interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Made the current notifier during onCreate; this class adds no listener to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by injectExtras_ and the builder's setters; callers that put extras by hand must
     * use the same strings.
     */
    public final static String MODE_EXTRA = "mode";
    public final static String LATITUDE_EXTRA = "latitude";
    public final static String LONGITUDE_EXTRA = "longitude";
    public final static String DESCRIPTION_EXTRA = "description";
    public final static String ACCURACY_EXTRA = "accuracy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the superclass already has mode and
        // coordinates when it runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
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

    public static LocateActivity_.IntentBuilder_ intent(Context context) {
        return new LocateActivity_.IntentBuilder_(context);
    }

    public static LocateActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LocateActivity_.IntentBuilder_(fragment);
    }

    public static LocateActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LocateActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The send menu is inflated before the superclass call.
        menuInflater.inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Consumes the send item by returning true after sendLocation; any other id falls through
        // to the superclass.
        if (itemId_ == R.id.action_send) {
            sendLocation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras bundle, every field keeps its prior value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked separately, so a partial intent overwrites only what it carries.
            // For example, extras holding only latitude 31.2 set latitude and leave longitude,
            // mode, description and accuracy unchanged.
            if (extras_.containsKey(MODE_EXTRA)) {
                this.mode = extras_.getInt(MODE_EXTRA);
            }
            if (extras_.containsKey(LATITUDE_EXTRA)) {
                // Bundle.getDouble yields 0.0 if the value under this key was stored as another
                // type; the builder's latitude setter stores a double.
                this.latitude = extras_.getDouble(LATITUDE_EXTRA);
            }
            if (extras_.containsKey(LONGITUDE_EXTRA)) {
                this.longitude = extras_.getDouble(LONGITUDE_EXTRA);
            }
            if (extras_.containsKey(DESCRIPTION_EXTRA)) {
                this.description = extras_.getString(DESCRIPTION_EXTRA);
            }
            if (extras_.containsKey(ACCURACY_EXTRA)) {
                // getInt yields 0 if the stored value is not an int, for example a long put by
                // hand.
                this.accuracy = extras_.getInt(ACCURACY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after the base call makes a new intent, such as one passed in from
        // onNewIntent, refresh the injected fields.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LocateActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LocateActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LocateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LocateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity
            // context with the request code; otherwise it does a plain start.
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
            // Returned so that callers can chain a transition after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Defaults to MODE_SEND when no extra is given. Any value other than the two constants leaves
         *  the title and the my-location settings untouched.
         * 
         * @param mode
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public LocateActivity_.IntentBuilder_ mode(int mode) {
            return super.extra(MODE_EXTRA, mode);
        }

        /**
         * latitude and longitude are read only in MODE_RECEIVE, to center the camera.
         * 
         * @param latitude
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public LocateActivity_.IntentBuilder_ latitude(double latitude) {
            // Stored as a double under LATITUDE_EXTRA, matching getDouble in injectExtras_.
            return super.extra(LATITUDE_EXTRA, latitude);
        }

        /**
         * @param longitude
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public LocateActivity_.IntentBuilder_ longitude(double longitude) {
            return super.extra(LONGITUDE_EXTRA, longitude);
        }

        /**
         * @param description
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public LocateActivity_.IntentBuilder_ description(String description) {
            // A null description is still stored under the key, so containsKey passes and the
            // field is injected as null.
            return super.extra(DESCRIPTION_EXTRA, description);
        }

        /**
         * @param accuracy
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public LocateActivity_.IntentBuilder_ accuracy(int accuracy) {
            // Put as an int, matching getInt on the reading side.
            return super.extra(ACCURACY_EXTRA, accuracy);
        }
    }
}
