/*
 * Extends OrganizationActivity to inject the setting bean and the nav string extra before the base
 * onCreate runs. It neither sets a layout in onCreate nor implements OnViewChangedListener, and
 * init_ registers no listener, so the setContentView overrides fire a notifier that this class
 * does not listen to. IntentBuilder_ launches the activity and writes nav under the key that
 * injectExtras_ reads; setIntent re-reads it.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.bean.SettingBean_;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrganizationActivity_
    extends OrganizationActivity
    implements HasViews
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Fired by each setContentView overload; nothing in this class registers on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String NAV_EXTRA = "nav";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in around init_ and the base onCreate, then restored; any listener registered
        // during that span lands on this notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // The bean is obtained before super.onCreate, so the base onCreate can use it.
        this.settingBean = SettingBean_.getInstance_(this);
        // nav is also filled before the base onCreate runs.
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

    public static OrganizationActivity_.IntentBuilder_ intent(Context context) {
        return new OrganizationActivity_.IntentBuilder_(context);
    }

    public static OrganizationActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new OrganizationActivity_.IntentBuilder_(fragment);
    }

    public static OrganizationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OrganizationActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // getExtras is null when the Intent has no extras, and then nav stays unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NAV_EXTRA)) {
                // An absent key leaves nav unchanged, so the null that getString gives for a
                // missing key never overwrites it here.
                this.nav = extras_.getString(NAV_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads nav from the replacing Intent; keys absent from it leave the field as it was.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrganizationActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrganizationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), OrganizationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OrganizationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Target precedence is support fragment, then platform fragment, then Activity
            // context; otherwise plain startActivity is used and requestCode has no effect.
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
         * @param nav
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public OrganizationActivity_.IntentBuilder_ nav(String nav) {
            // Passing null still stores the key, so injectExtras_ then sets nav to null instead of
            // keeping its earlier value.
            return super.extra(NAV_EXTRA, nav);
        }
    }
}
