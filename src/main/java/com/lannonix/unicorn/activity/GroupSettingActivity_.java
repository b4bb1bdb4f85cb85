/*
 * Extends GroupSettingActivity and wires it up through AndroidAnnotations. At creation it loads
 * localized strings, obtains bean and helper instances and reads the "jid" extra. When
 * setContentView inflates the layout, the notifier calls onViewChanged, which binds views,
 * attaches click listeners that forward to the parent's handlers and then calls afterView. Several
 * parent methods are overridden only to change the thread they run on: UI work is posted through
 * UiThreadExecutor, and long work goes to BackgroundExecutor, whose failures reach the default
 * uncaught exception handler. onActivityResult routes request codes to parent handlers, and
 * IntentBuilder_ builds and starts intents that carry the jid extra.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.MemberViewAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.bean.SettingBean_;
import com.lannonix.unicorn.helper.GroupAvatarSetterHelper_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HorizontalListView;
import com.lannonix.unicorn.widget.SwitchButton;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupSettingActivity_
    extends GroupSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Only delegates to the platform lookup, but it gives the HasViews contract that onViewChanged
     * relies on when it resolves views by id.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * injectExtras_ reads this key, and IntentBuilder_.jid writes the same literal "jid", so the
     * two must stay identical.
     */
    public final static String JID_EXTRA = "jid";
    /**
     * Notifier owned by this instance; it holds listeners registered during init_ and fires them
     * each time a setContentView variant runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier becomes the current one before init_, so
        // registerOnViewChangedListener in init_ attaches this activity to it. The previous
        // notifier is put back after super.onCreate, which leaves the shared current notifier as
        // it was before this activity was created.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so strings, beans and jid are already set when the
        // parent's onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate. The setContentView override then
        // fires onViewChanged, so view fields and afterView are not available before this point.
        setContentView(R.layout.activity_groupchat_setting);
    }

    /**
     * Fills the parent's fields with resource strings and with the instances returned by each
     * getInstance_(this), then reads the intent extras. Everything here must finish before
     * onViewChanged or afterView use these fields.
     */
    private void init_(Bundle savedInstanceState) {
        // Registration works only because onCreate made onViewChangedNotifier_ current just before
        // this call; otherwise the activity would never receive onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        chat_setting_person = resources_.getString(R.string.chat_setting_person);
        takePhoto = resources_.getString(R.string.vcard_change_head_from_camera);
        fromAlbum = resources_.getString(R.string.vcard_change_head_from_album);
        autoGen = resources_.getString(R.string.automatic_generated);
        selectGen = resources_.getString(R.string.select_member_generated);
        applicationBean = ApplicationBean_.getInstance_(this);
        mSettingBean = SettingBean_.getInstance_(this);
        adapter = MemberViewAdapter_.getInstance_(this);
        helper = GroupAvatarSetterHelper_.getInstance_(this);
        mSessionBean = SessionBean_.getInstance_(this);
        // Extras are read last; if the intent has no "jid", the field keeps whatever value it had.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the superclass has inflated, so onViewChanged finds the new
        // hierarchy. A second setContentView call would look up the views again, attach the
        // listeners again and run afterView again.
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
     * Three factories, for a Context, a platform Fragment and a support Fragment. The overload
     * chosen decides which starter startForResult uses later.
     */
    public static GroupSettingActivity_.IntentBuilder_ intent(Context context) {
        return new GroupSettingActivity_.IntentBuilder_(context);
    }

    public static GroupSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new GroupSettingActivity_.IntentBuilder_(fragment);
    }

    public static GroupSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new GroupSettingActivity_.IntentBuilder_(fragment);
    }

    /**
     * Resolves each view by id and casts it where the field has a narrower type. An id missing
     * from the layout gives null, and its listener is then skipped instead of failing. afterView
     * is called only after every field and listener is in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        textMemberNum = ((TextView) hasViews.findViewById(R.id.text_chat_setting_member));
        destroyGroup = ((Button) hasViews.findViewById(R.id.destroy_group));
        listView = ((HorizontalListView) hasViews.findViewById(R.id.listView));
        viewChatName = hasViews.findViewById(R.id.view_chat_setting_name);
        textGroupDesc = ((TextView) hasViews.findViewById(R.id.text_group_setting_desc));
        textGroupSubject = ((TextView) hasViews.findViewById(R.id.text_group_setting_subject));
        textGroupTag = ((TextView) hasViews.findViewById(R.id.text_group_setting_tag));
        viewChatAdd = hasViews.findViewById(R.id.chat_add);
        noDistuibButton = ((SwitchButton) hasViews.findViewById(R.id.switch_chat_setting_no_disturb));
        quit = ((Button) hasViews.findViewById(R.id.chat_setting_quit));
        modifyHeadView = hasViews.findViewById(R.id.view_chat_setting_head);
        itemManage = hasViews.findViewById(R.id.view_chat_setting_manage);
        imgAvatar = ((ImageView) hasViews.findViewById(R.id.img_avatar));
        // These views are looked up only to get a click listener and are not kept in fields.
        View view_view_chat_setting_qr_code = hasViews.findViewById(R.id.view_chat_setting_qr_code);
        View view_view_chat_setting_no_disturb = hasViews.findViewById(R.id.view_chat_setting_no_disturb);
        View view_view_chat_setting_history = hasViews.findViewById(R.id.view_chat_setting_history);
        View view_view_chat_setting_picture = hasViews.findViewById(R.id.view_chat_setting_picture);
        View view_view_chat_setting_clear = hasViews.findViewById(R.id.view_chat_setting_clear);
        View view_chat_setting_member = hasViews.findViewById(R.id.chat_setting_member);
        View view_view_group_setting_tag = hasViews.findViewById(R.id.view_group_setting_tag);
        View view_view_group_setting_desc = hasViews.findViewById(R.id.view_group_setting_desc);
        View view_view_group_setting_subject = hasViews.findViewById(R.id.view_group_setting_subject);
        // Each listener calls through GroupSettingActivity_.this, so virtual dispatch still
        // reaches any override defined in this class.
        if (viewChatAdd!= null) {
            viewChatAdd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.clickAddChat();
                }

            }
            );
        }
        if (view_view_chat_setting_qr_code != null) {
            view_view_chat_setting_qr_code.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.clickQRCode();
                }

            }
            );
        }
        if (itemManage!= null) {
            itemManage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.onManageClick();
                }

            }
            );
        }
        if (view_view_chat_setting_no_disturb != null) {
            view_view_chat_setting_no_disturb.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.clickNoDistub();
                }

            }
            );
        }
        if (view_view_chat_setting_history != null) {
            view_view_chat_setting_history.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.viewHistory();
                }

            }
            );
        }
        if (view_view_chat_setting_picture != null) {
            view_view_chat_setting_picture.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.viewPicture();
                }

            }
            );
        }
        // The header row and the avatar image have separate handlers: onGroupAvatarClick for the
        // row and onAvatarClick for the image.
        if (modifyHeadView != null) {
            modifyHeadView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.onGroupAvatarClick();
                }

            }
            );
        }
        if (imgAvatar != null) {
            imgAvatar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    GroupSettingActivity_.this.onAvatarClick();
                }

            }
            );
        }
        if (view_view_chat_setting_clear != null) {
            view_view_chat_setting_clear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.onClearClick();
                }

            }
            );
        }
        if (view_chat_setting_member != null) {
            view_chat_setting_member.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.viewMember();
                }

            }
            );
        }
        if (destroyGroup!= null) {
            destroyGroup.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.showDestroyGroup();
                }

            }
            );
        }
        if (quit!= null) {
            quit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.showQuitGroup();
                }

            }
            );
        }
        if (viewChatName!= null) {
            viewChatName.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.changeGroupName();
                }

            }
            );
        }
        if (view_view_group_setting_tag != null) {
            view_view_group_setting_tag.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.modifyGroupTag();
                }

            }
            );
        }
        if (view_view_group_setting_desc != null) {
            view_view_group_setting_desc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.modifyGroupDesc();
                }

            }
            );
        }
        if (view_view_group_setting_subject != null) {
            view_view_group_setting_subject.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupSettingActivity_.this.modifyGroupSubject();
                }

            }
            );
        }
        // Runs last so the parent's afterView can rely on every bound view and listener.
        afterView();
    }

    /**
     * Tolerates an intent without an extras bundle. A missing key also leaves jid unchanged, so a
     * replacement intent without "jid" keeps the earlier value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again so that jid follows an intent passed to setIntent, not only the
        // one the activity was started with.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees the result first. Then request code 100 goes to onCameraResult, 101
        // to onAlbumResult and 10754 to onMemberManagementResult, each with resultCode and data
        // passed unchanged. Any other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  100 :
                onCameraResult(resultCode, data);
                break;
            case  101 :
                onAlbumResult(resultCode, data);
                break;
            case  10754 :
                onMemberManagementResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void refreshView() {
        // The current thread is compared with the main looper's thread. On the main thread the
        // refresh runs at once and has finished when the method returns. From any other thread it
        // is posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshView();
        } else {
            // Posted with delay 0, so it runs after the UI thread finishes its current work, not
            // synchronously.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    GroupSettingActivity_.super.refreshView();
                }

            }
            , 0);
        }
    }

    @Override
    void showDestroy() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupSettingActivity_.super.showDestroy();
            }

        }
        , 0);
    }

    @Override
    void setAvatar(final Bitmap avatar) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setAvatar(avatar);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    GroupSettingActivity_.super.setAvatar(avatar);
                }

            }
            , 0);
        }
    }

    @Override
    void finishMyself() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupSettingActivity_.super.finishMyself();
            }

        }
        , 0);
    }

    @Override
    void loadVcard() {
        // Returns at once. The parent's loadVcard runs on a BackgroundExecutor thread, so any view
        // updates it makes would need the UI-thread overrides such as refreshView or setAvatar.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.loadVcard();
                } catch (Throwable e) {
                    // Any Throwable, Errors included, goes to the process-wide default handler, so
                    // a failure shows up like an uncaught exception and is not lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void handleData() {
        // Like loadVcard, the parent's handleData runs off the UI thread and the caller does not
        // wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void submitMemberList(final ArrayList<String> members) {
        // Tasks that share the serial "submitMemberList" are run one after another by
        // BackgroundExecutor, so two member submissions made quickly do not overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "submitMemberList") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.submitMemberList(members);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void dealGroupOwer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.dealGroupOwer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void clearMessagesAndSession() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.clearMessagesAndSession();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void destroyGroupChat() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.destroyGroupChat();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void quitGroup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.quitGroup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void saveAndSetAvatar(final Bitmap avatar) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupSettingActivity_.super.saveAndSetAvatar(avatar);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds at most one fragment, set by whichever constructor was used, and always targets
     * GroupSettingActivity_. startForResult chooses how to launch based on what is held.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupSettingActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, GroupSettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), GroupSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is support fragment, then platform fragment, then Activity context, then any
         * other context. On the platform-fragment and plain-context paths, lastOptions is passed
         * only from JELLY_BEAN on, where the overloads that take options exist. For example,
         * intent(fragment).jid(j).startForResult(5) calls fragment.startActivityForResult with
         * request 5.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no options, so any lastOptions set on the builder are dropped
                // here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat passes the request code and options to the activity.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A context that is not an Activity cannot receive a result, so
                            // requestCode is unused and a plain start is made.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Whichever path ran, the returned starter is bound to the builder's context so
            // callers can chain after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Puts jid under the same key that injectExtras_ reads and returns the builder, so calls
         * can be chained before starting.
         */
        public GroupSettingActivity_.IntentBuilder_ jid(String jid) {
            return super.extra("jid", jid);
        }

    }

}
