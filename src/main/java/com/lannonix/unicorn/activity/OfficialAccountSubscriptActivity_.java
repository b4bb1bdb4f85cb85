/*
 * Extends OfficialAccountSubscriptActivity, injecting the application bean and two Intent extras
 * before the base onCreate runs: an OfficialAccountModel carried as a Serializable, and a showBar
 * flag. It then sets the activity_official_subsctipt layout, which binds the icon, title,
 * description and subscription button and calls afterViews. Because of this order, afterViews sees
 * both the model and the views. IntentBuilder_ is the launch entry point; it writes the model
 * under "mode" and the flag under "showBar".
 */
package com.lannonix.unicorn.activity;

import java.io.Serializable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.model.OfficialAccountModel;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialAccountSubscriptActivity_
    extends OfficialAccountSubscriptActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Fired by each setContentView overload; this activity registers on it in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The model travels under the key "mode", so any sender must put a Serializable
     * OfficialAccountModel under that key.
     */
    public final static String M_OFFICIAL_ACCOUNT_MODEL_EXTRA = "mode";
    public final static String SHOW_BAR_EXTRA = "showBar";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that the registration in init_ targets it,
        // then restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the four views and calls afterViews.
        setContentView(R.layout.activity_official_subsctipt);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bean is obtained before super.onCreate, so the base onCreate can already use it.
        this.mApplicationBean = ApplicationBean_.getInstance_(this);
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

    public static OfficialAccountSubscriptActivity_.IntentBuilder_ intent(Context context) {
        return new OfficialAccountSubscriptActivity_.IntentBuilder_(context);
    }

    public static OfficialAccountSubscriptActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new OfficialAccountSubscriptActivity_.IntentBuilder_(fragment);
    }

    public static OfficialAccountSubscriptActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OfficialAccountSubscriptActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids leave null fields; a cast throws if an id belongs to a view of a different
        // class.
        this.mIcon = ((ImageView) hasViews.findViewById(R.id.application_icon));
        this.mTitle = ((TextView) hasViews.findViewById(R.id.application_name));
        this.mDesc = ((TextView) hasViews.findViewById(R.id.application_desc));
        this.mSub = ((Button) hasViews.findViewById(R.id.subscription));
        // Runs after the four bindings, so afterViews can use mIcon, mTitle, mDesc and mSub.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_OFFICIAL_ACCOUNT_MODEL_EXTRA)) {
                // getSerializable yields null if null was stored, and the cast throws
                // ClassCastException if a different Serializable type was put under "mode".
                this.mOfficialAccountModel = ((OfficialAccountModel) extras_.getSerializable(M_OFFICIAL_ACCOUNT_MODEL_EXTRA));
            }
            if (extras_.containsKey(SHOW_BAR_EXTRA)) {
                this.showBar = extras_.getBoolean(SHOW_BAR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacing Intent overwrites only the keys it contains, so an Intent that carries only
        // showBar keeps the old model.
        injectExtras_();
    }

    /**
     * Builder for Intents that target OfficialAccountSubscriptActivity_; its setters chain by
     * returning the builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfficialAccountSubscriptActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfficialAccountSubscriptActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), OfficialAccountSubscriptActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OfficialAccountSubscriptActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Target precedence is support fragment, then platform fragment, then Activity
            // context, else plain startActivity, where requestCode is ignored.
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
         * @param mOfficialAccountModel
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public OfficialAccountSubscriptActivity_.IntentBuilder_ mOfficialAccountModel(OfficialAccountModel mOfficialAccountModel) {
            // The explicit Serializable cast selects the Serializable overload of extra and
            // requires the model class to implement Serializable.
            return super.extra(M_OFFICIAL_ACCOUNT_MODEL_EXTRA, ((Serializable) mOfficialAccountModel));
        }

        /**
         * @param showBar
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public OfficialAccountSubscriptActivity_.IntentBuilder_ showBar(boolean showBar) {
            // Read back with getBoolean; when it is not set, showBar keeps its current value.
            return super.extra(SHOW_BAR_EXTRA, showBar);
        }
    }
}
