/*
 * Subclass of CoworkerActivity that loads three strings from resources before the base onCreate
 * runs, then sets the activity_coworkers layout. On the view-changed notification it wires the
 * back and publish buttons and then calls afterViews. onActivityResult passes every result to the
 * base class first, then sends request codes 3, 1001 and 2 to onVideoResult, onResultCamera and
 * onImageResult. IntentBuilder_ starts the screen without extras.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CoworkerActivity_
    extends CoworkerActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ and super.onCreate run so the listener
        // registration lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged; the buttons have no listeners until then.
        setContentView(R.layout.activity_coworkers);
    }

    private void init_(Bundle savedInstanceState) {
        // The strings are resolved before super.onCreate, so the base onCreate and everything
        // after it can already use takePhoto, fromAlbum and recordVideo.
        Resources resources_ = this.getResources();

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.takePhoto = resources_.getString(R.string.vcard_change_head_from_camera);
        this.fromAlbum = resources_.getString(R.string.vcard_change_head_from_album);
        this.recordVideo = resources_.getString(R.string.record_video);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after attaching, so calling one again re-attaches the listeners
        // and reruns afterViews.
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

    public static CoworkerActivity_.IntentBuilder_ intent(Context context) {
        return new CoworkerActivity_.IntentBuilder_(context);
    }

    public static CoworkerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CoworkerActivity_.IntentBuilder_(fragment);
    }

    public static CoworkerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CoworkerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_title_bar_back = hasViews.findViewById(R.id.title_bar_back);
        View view_publish = hasViews.findViewById(R.id.publish);

        // Each listener is attached only if its view exists in the layout; a missing view gets no
        // handler and no error.
        if (view_title_bar_back!= null) {
            view_title_bar_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CoworkerActivity_.this.clickBack(view);
                }
            }
            );
        }
        if (view_publish!= null) {
            view_publish.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CoworkerActivity_.this.clickPublish(view);
                }
            }
            );
            // The long-click handler returns true, which consumes the press, so a long press on
            // publish does not also deliver a click.
            view_publish.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    CoworkerActivity_.this.longClickPublish(view);
                    return true;
                }
            }
            );
        }
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; the switch then adds the handler for known
        // codes, and any other code reaches only the super call.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // These codes have to equal the request codes used when the matching requests were
            // started; each handler receives only resultCode and data.
            case  3 :
            {
                CoworkerActivity_.this.onVideoResult(resultCode, data);
                break;
            }
            case  1001 :
            {
                CoworkerActivity_.this.onResultCamera(resultCode, data);
                break;
            }
            case  2 :
            {
                CoworkerActivity_.this.onImageResult(resultCode, data);
                break;
            }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CoworkerActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CoworkerActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment constructors use the host activity as the context and keep the fragment
            // so it gets the result.
            super(fragment.getActivity(), CoworkerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CoworkerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, platform fragment, Activity context, then plain
            // context. lastOptions is not passed on the support-fragment path, and no result
            // returns on the plain-context path.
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
    }
}
