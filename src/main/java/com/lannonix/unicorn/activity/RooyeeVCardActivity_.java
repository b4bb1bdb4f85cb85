/*
 * Extends RooyeeVCardActivity to fill in its fields and move its work onto the right threads. In
 * onCreate it loads strings, bean instances and intent extras before the base onCreate runs.
 * Setting the content view then fires onViewChanged, which looks up the views, attaches click
 * handlers and calls afterViews last. Several base methods are overridden to run on the UI thread
 * or on BackgroundExecutor, and onActivityResult sends request codes 111, 112 and 113 to the
 * camera, album and crop handlers. IntentBuilder_ builds the intent that opens this activity,
 * carrying the jid and show_menu extras.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.ContactBean_;
import com.lannonix.unicorn.bean.SystemBean_;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RooyeeVCardActivity_ extends RooyeeVCardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Exposes the activity's own view lookup as the HasViews method that onViewChanged calls on
     * this instance.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Extra keys shared by injectExtras_, which reads them, and IntentBuilder_, which writes them,
     * so both sides always agree on the key.
     */
    public final static String SHOW_MENU_EXTRA = "show_menu";
    public final static String BARE_JID_EXTRA = "jid";
    /**
     * Holds the listeners registered during init_ and calls them each time a content view is set
     * on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so that registerOnViewChangedListener
        // inside init_ attaches to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the strings, beans, bareJid and showMenu are already
        // set when the base onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before, so later registrations elsewhere do not
        // land on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which runs onViewChanged and through it
        // afterViews.
        setContentView(R.layout.activity_rooyee_vcard);
    }

    /**
     * Fills the fields that do not depend on views: the listener registration, the resource
     * strings, the bean instances and the intent extras, in that order.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        vcardStr = resources_.getString(R.string.vcard);
        camera = resources_.getString(R.string.vcard_change_head_from_camera);
        album = resources_.getString(R.string.vcard_change_head_from_album);
        warning_remove_friend = resources_.getString(R.string.warning_remove_friend);
        warning_add_friend = resources_.getString(R.string.warning_add_friend);
        // The whole sex string array is loaded here, so the dialog can pick a label from it later.
        sexText = resources_.getStringArray(R.array.sex);
        applicationBean = ApplicationBean_.getInstance_(this);
        contactBean = ContactBean_.getInstance_(this);
        systemBean = SystemBean_.getInstance_(this);
        // Extras are read last, after the resources and beans are in place.
        injectExtras_();
    }

    /**
     * All three setContentView overloads notify after super returns, so views are bound again
     * whichever overload a caller uses.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this activity. The two fragment variants make startForResult send
     * the result back to that fragment rather than to the hosting activity.
     */
    public static RooyeeVCardActivity_.IntentBuilder_ intent(Context context) {
        return new RooyeeVCardActivity_.IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Looks up each view by id, stores it in its field and attaches its click handler, then calls
     * afterViews. An id missing from the layout leaves that field null and skips its handler. A
     * view of the wrong type fails at the cast.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mainContainer = ((View) hasViews.findViewById(R.id.main_container));
        headView = ((ImageView) hasViews.findViewById(R.id.head));
        nicknameContainer = hasViews.findViewById(R.id.nickname_container);
        signatureView = ((TextView) hasViews.findViewById(R.id.signature));
        sexContainer = hasViews.findViewById(R.id.sex_container);
        sexView = ((TextView) hasViews.findViewById(R.id.sex));
        jobContainer = hasViews.findViewById(R.id.job_container);
        jobPosition = ((TextView) hasViews.findViewById(R.id.job_position));
        organizationContainer = hasViews.findViewById(R.id.organization_container);
        organizationView = ((TextView) hasViews.findViewById(R.id.organization));
        departmentContainer = hasViews.findViewById(R.id.department_container);
        departmentView = ((TextView) hasViews.findViewById(R.id.department));
        phoneView = ((TextView) hasViews.findViewById(R.id.phone));
        mobileView = ((TextView) hasViews.findViewById(R.id.mobile));
        addressContainer = hasViews.findViewById(R.id.address_container);
        addressView = ((TextView) hasViews.findViewById(R.id.address));
        emailContainer = hasViews.findViewById(R.id.email_container);
        emailView = ((TextView) hasViews.findViewById(R.id.email));
        signature_container = hasViews.findViewById(R.id.signature_container);
        qrcode_container = hasViews.findViewById(R.id.qrcode_container);
        showMobile = ((ImageView) hasViews.findViewById(R.id.show_mobile));
        optionContainer = hasViews.findViewById(R.id.option_container);
        addFriend = hasViews.findViewById(R.id.add_friend);
        vcardName = ((TextView) hasViews.findViewById(R.id.vcard_name));
        vcardDesc = ((TextView) hasViews.findViewById(R.id.vcard_desc));
        phoneCall = hasViews.findViewById(R.id.phone_call);
        mobileCall = hasViews.findViewById(R.id.mobile_call);
        mailTo = hasViews.findViewById(R.id.mail_to);
        // These three views are held only as locals, because nothing needs them after their click
        // handlers are attached.
        View view_send = hasViews.findViewById(R.id.send);
        View view_phone_container = hasViews.findViewById(R.id.phone_container);
        View view_mobile_container = hasViews.findViewById(R.id.mobile_container);
        // Each handler is attached only when its view was found. A layout without a given id
        // simply loses that action.
        if (addFriend != null) {
            addFriend.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addFriendClick();
                }
            }
            );
        }
        if (mailTo != null) {
            mailTo.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    mail();
                }
            }
            );
        }
        if (sexContainer != null) {
            sexContainer.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    launchChangeSexDialog();
                }
            }
            );
        }
        if (view_send!= null) {
            view_send.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickSendMessage();
                }
            }
            );
        }
        if (phoneCall != null) {
            phoneCall.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickPhoneCall();
                }
            }
            );
        }
        if (showMobile != null) {
            showMobile.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickMibleShow();
                }
            }
            );
        }
        if (mobileCall != null) {
            mobileCall.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickMobileCall();
                }
            }
            );
        }
        if (headView != null) {
            headView.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickHead();
                }
            }
            );
        }
        if (signature_container != null) {
            signature_container.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickSignature();
                }
            }
            );
        }
        if (qrcode_container != null) {
            qrcode_container.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickQRCode();
                }
            }
            );
        }
        if (jobContainer != null) {
            jobContainer.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickJob();
                }
            }
            );
        }
        if (organizationContainer != null) {
            organizationContainer.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickOrganization();
                }
            }
            );
        }
        if (departmentContainer != null) {
            departmentContainer.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickDepartment();
                }
            }
            );
        }
        if (view_phone_container != null) {
            view_phone_container.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickPhone();
                }
            }
            );
        }
        if (view_mobile_container != null) {
            view_mobile_container.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickMobile();
                }
            }
            );
        }
        if (emailContainer != null) {
            emailContainer.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickEmail();
                }
            }
            );
        }
        if (addressContainer != null) {
            addressContainer.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickAddress();
                }
            }
            );
        }
        // Called after every field and handler is set, so afterViews can rely on all of them.
        afterViews();
    }

    /**
     * Copies each extra only when its key is present. A missing key, or a null extras bundle,
     * leaves the field at its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(BARE_JID_EXTRA)) {
                bareJid = extras_.getString(BARE_JID_EXTRA);
            }
            if (extras_.containsKey(SHOW_MENU_EXTRA)) {
                showMenu = extras_.getBoolean(SHOW_MENU_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again so that a new intent can replace bareJid and showMenu. Keys absent
     * from the new intent keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The base class sees the result first, then it is routed by request code. For example, code
     * 112 goes to onAlbumResult, and any code other than 111, 112 or 113 is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111 :
                this.onCameraResult(resultCode, data);
                break;
            case 112 :
                this.onAlbumResult(resultCode, data);
                break;
            case 113 :
                this.onCropResult(resultCode, data);
                break;
        }
    }

    /**
     * On the main thread the base update runs at once and finishes before this returns. On any
     * other thread it is posted to the UI thread with no delay and runs later.
     */
    void updateViews(final boolean deleteCache) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateViews(deleteCache);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RooyeeVCardActivity_.super.updateViews(deleteCache);
                }
            }
            , 0);
        }
    }

    /**
     * Always posted to the UI thread, even when called from it, so the refresh runs after the
     * current UI task ends.
     */
    void refreshSignature() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RooyeeVCardActivity_.super.refreshSignature();
            }
        }
        , 0);
    }

    /**
     * Runs the base addFriend on a background thread. Any Throwable is passed to the default
     * uncaught-exception handler, so it is not lost inside the executor.
     */
    void addFriend() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RooyeeVCardActivity_.super.addFriend();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Same background pattern as addFriend: the base handleData runs off the UI thread, and its
     * failures go to the default handler.
     */
    void handleData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RooyeeVCardActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    void requestAddOrDelete() {
        // The "VCardActivity" serial makes BackgroundExecutor run these tasks one after another,
        // never at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "VCardActivity") {


            @Override
            public void execute() {
                try {
                    RooyeeVCardActivity_.super.requestAddOrDelete();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the launch intent. The constructor used decides where startForResult sends the
     * result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RooyeeVCardActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on which fragment constructor was used. Both
         * stay null for the Context constructor.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RooyeeVCardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RooyeeVCardActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RooyeeVCardActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in a fixed order: support fragment, then platform fragment, then an
         * Activity context. A plain Context is used last.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is passed only on Jelly Bean and later, because that
                    // overload needs it. Older versions start without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A plain non-Activity context cannot get results back, so it falls through to
                    // startActivity, and the requestCode is dropped.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the bare JID under BARE_JID_EXTRA, where injectExtras_ reads it into bareJid.
         */
        public RooyeeVCardActivity_.IntentBuilder_ bareJid(String bareJid) {
            return ((RooyeeVCardActivity_.IntentBuilder_) super.extra(BARE_JID_EXTRA, bareJid));
        }

        /**
         * Stores the flag under SHOW_MENU_EXTRA for injectExtras_ to copy into showMenu.
         */
        public RooyeeVCardActivity_.IntentBuilder_ showMenu(boolean showMenu) {
            return ((RooyeeVCardActivity_.IntentBuilder_) super.extra(SHOW_MENU_EXTRA, showMenu));
        }

    }

}
