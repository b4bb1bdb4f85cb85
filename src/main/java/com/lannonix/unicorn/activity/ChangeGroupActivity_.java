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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeGroupActivity_
    extends ChangeGroupActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_group);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static ChangeGroupActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeGroupActivity_.IntentBuilder_(context);
    }

    public static ChangeGroupActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChangeGroupActivity_.IntentBuilder_(fragment);
    }

    public static ChangeGroupActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChangeGroupActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((ListView) hasViews.findViewById(R.id.exists_groups));
        this.currentGroupView = ((TextView) hasViews.findViewById(R.id.current_group));
        View view_new_group = hasViews.findViewById(R.id.new_group);
        View view_exists_groups_container = hasViews.findViewById(R.id.exists_groups_container);

        if (view_new_group!= null) {
            view_new_group.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChangeGroupActivity_.this.onNewGroupClick();
                }
            }
            );
        }
        if (view_exists_groups_container!= null) {
            view_exists_groups_container.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChangeGroupActivity_.this.clickExistsGroups();
                }
            }
            );
        }
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.change_remark, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.complete) {
            onCompleteClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangeGroupActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChangeGroupActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ChangeGroupActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChangeGroupActivity_.class);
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
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ChangeGroupActivity_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }
    }
}
