/*
 * Extends ContactSettingActivity to fill its fields, bind its views and decide which thread each
 * of its operations runs on. onCreate swaps in this instance's view-change notifier, then loads
 * the warning strings, the bean instances and the "jid" extra before the base onCreate runs.
 * Setting the layout fires the notifier, which calls onViewChanged to bind the views, attach click
 * handlers and finally call afterView. Overridden base methods are re-routed: some are posted to
 * the UI thread, the rest run on a background executor. The nested IntentBuilder_ builds and
 * launches the Intent that opens this activity with a jid extra.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannonix.unicorn.adapter.MemberViewAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.DiscussionBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.bean.SettingBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HorizontalListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSettingActivity_
    extends ContactSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Delegates to the Activity lookup so this class can serve as the HasViews source that
     * onViewChanged resolves its views from.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * One key serves both sides: IntentBuilder_.jid writes it and injectExtras_ reads it, so
     * changing it in one place breaks the other.
     */
    public final static String JID_EXTRA = "jid";
    /**
     * Owned by this instance: init_ registers this activity on it, and every setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers its listener through a static call that goes to whichever notifier is
        // current, so this instance's notifier must be installed first; the previous one is put
        // back once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so the strings, beans and jid are already set when the
        // parent's creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last; the setContentView override then fires the notifier, and that is
        // what binds the views and calls afterView.
        setContentView(R.layout.activity_contact_setting);
    }

    /**
     * Everything here must finish before any view exists, because onViewChanged and afterView
     * depend on these fields.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each of the four warning strings is read once here; a later configuration change does
        // not update them.
        Resources resources_ = this.getResources();
        warning_add_friend = resources_.getString(R.string.warning_add_friend);
        warning_remove_friend = resources_.getString(R.string.warning_remove_friend);
        warning_move_to_blacklist = resources_.getString(R.string.warning_move_to_blacklist);
        warning_remove_blacklist = resources_.getString(R.string.warning_remove_blacklist);
        // Each bean comes from its getInstance_ with this activity as the context.
        applicationBean = ApplicationBean_.getInstance_(this);
        mSettingBean = SettingBean_.getInstance_(this);
        adapter = MemberViewAdapter_.getInstance_(this);
        discussionBean = DiscussionBean_.getInstance_(this);
        mSessionBean = SessionBean_.getInstance_(this);
        // Done last in init, so jid comes from the Intent that launched the activity.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires again on every call, so setting the content a second time rebinds every view field
        // and runs afterView again.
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
     * Three entry points differ only in where the launch starts from; a Fragment-based builder
     * lets a result go back to that fragment.
     */
    public static ContactSettingActivity_ .IntentBuilder_ intent(Context context) {
        return new ContactSettingActivity_ .IntentBuilder_(context);
    }

    public static ContactSettingActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ContactSettingActivity_ .IntentBuilder_(fragment);
    }

    public static ContactSettingActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ContactSettingActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the current layout lacks that id; the fields are assigned
        // either way, and the null checks below stop a handler being attached to a missing view.
        listView = ((HorizontalListView) hasViews.findViewById(R.id.listView));
        viewChatAdd = hasViews.findViewById(R.id.chat_add);
        viewGroupManager = hasViews.findViewById(R.id.chat_setting_group_manager);
        vcardLayout = hasViews.findViewById(R.id.vcard_layout);
        contactLayout = hasViews.findViewById(R.id.modify_friend);
        addOrRemoveBlock = ((Button) hasViews.findViewById(R.id.contact_add_block));
        deleteContact = ((Button) hasViews.findViewById(R.id.contact_delete_friend));
        headLayout = hasViews.findViewById(R.id.head_layout);
        addFriendButton = hasViews.findViewById(R.id.contact_add_friend);
        organVcard = hasViews.findViewById(R.id.chat_setting_organ_vcard);
        changeNickname = hasViews.findViewById(R.id.chat_setting_nickname);
        // These five views only need a click handler, so they stay local instead of becoming
        // fields.
        View view_chat_setting_vcard = hasViews.findViewById(R.id.chat_setting_vcard);
        View view_chat_setting_add_contacts = hasViews.findViewById(R.id.chat_setting_add_contacts);
        View view_chat_setting_history = hasViews.findViewById(R.id.chat_setting_history);
        View view_chat_setting_picture = hasViews.findViewById(R.id.chat_setting_picture);
        View view_chat_setting_clear = hasViews.findViewById(R.id.chat_setting_clear);
        if (viewChatAdd != null) {
            viewChatAdd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each handler calls the base method directly on the UI thread; that method
                    // chooses whether to hand work to the thread-switching overrides below.
                    ContactSettingActivity_.this.clickAddChat();
                }

            });
        }
        if (addFriendButton != null) {
            addFriendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.clickAddFriend();
                }

            });
        }
        if (changeNickname != null) {
            changeNickname.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.clickModifyNickName();
                }

            });
        }
        if (view_chat_setting_vcard != null) {
            view_chat_setting_vcard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.clickVcard();
                }

            });
        }
        if (organVcard != null) {
            organVcard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.clickOrganVcard();
                }

            });
        }
        if (deleteContact != null) {
            deleteContact.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.deleteFriendClick();
                }

            });
        }
        if (addOrRemoveBlock != null) {
            addOrRemoveBlock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.addOrRemoveToBlockClick();
                }

            });
        }
        if (viewGroupManager != null) {
            viewGroupManager.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.managerGroup();
                }

            });
        }
        if (view_chat_setting_add_contacts != null) {
            view_chat_setting_add_contacts.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.insertToPhoneContact();
                }

            });
        }
        if (view_chat_setting_history != null) {
            view_chat_setting_history.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.viewHistory();
                }

            });
        }
        if (view_chat_setting_picture != null) {
            view_chat_setting_picture.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.viewPicture();
                }

            });
        }
        if (view_chat_setting_clear != null) {
            view_chat_setting_clear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSettingActivity_.this.onClearClick();
                }

            });
        }
        // Called only after every field above is assigned, so afterView can use any bound view but
        // should treat a missing one as null.
        afterView();
    }

    /**
     * When the Intent has no extras, or lacks the jid key, jid keeps its current value instead of
     * becoming null.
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
        // Re-reads the extras so jid follows a replacement Intent; if the new Intent has no jid,
        // the old value stays.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; its resultCode and data go on unchanged to
        // onResultContactChooser, and any other code is ignored once the base method has run.
        switch (requestCode) {
            case 1:
                onResultContactChooser(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void showViews() {
        // The base method is always handed to UiThreadExecutor with no delay and an empty id, so
        // it runs on the main thread whatever thread the caller is on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactSettingActivity_.super.showViews();
            }

        }, 0L);
    }

    @Override
    public void changeBlockText(@StringRes final int res) {
        // res is final so the Runnable can capture it; the base method receives the same string
        // resource id on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactSettingActivity_.super.changeBlockText(res);
            }

        }, 0L);
    }

    @Override
    void refreshView() {
        // Unlike showViews and finishMyself, refreshView runs at once when already on the main
        // thread and is only posted from other threads.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ContactSettingActivity_.super.refreshView();
                }

            }, 0L);
        }
    }

    @Override
    void finishMyself() {
        // The finish is routed through the UI thread, so background tasks below can call it
        // without touching the activity off the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactSettingActivity_.super.finishMyself();
            }

        }, 0L);
    }

    @Override
    void loadVcard() {
        // Returns at once; the base loadVcard runs later on the background executor, so the caller
        // cannot use its result right after this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.loadVcard();
                } catch (Throwable e) {
                    // Any Throwable, including Errors, is passed to the process's default
                    // uncaught-exception handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void addFriend() {
        // Same background pattern as loadVcard: the base method runs off the main thread, and any
        // exception goes to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.addFriend();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void deleteFriend() {
        // Runs the base deletion off the main thread; the caller gets no signal of when it
        // finishes or whether it succeeded.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.deleteFriend();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void insertContact(final android.content.Context context, final java.lang.String name, final java.lang.String phone) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.insertContact(context, name, phone);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void addToBlock() {
        // Adding to the block list and removing from it below use separate background tasks, and
        // nothing here orders one against the other.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.addToBlock();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void removeFromBlock() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.removeFromBlock();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void handleData() {
        // Runs the base data handling in the background; whatever UI update follows has to go
        // through the UI-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void clearMessagesAndSession() {
        // Clearing messages and the session runs in the background and returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.clearMessagesAndSession();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void createDiscussionRoom(final java.util.List<java.lang.String> jids) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactSettingActivity_.super.createDiscussionRoom(jids);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the launch Intent for ContactSettingActivity_; the constructor used decides which
     * fragment field, if either, is set.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactSettingActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the platform-Fragment constructor; the Context constructor leaves both
         * fragment fields null.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactSettingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity is used as the Intent's context, while the fragment
            // itself is kept for starting the activity for a result.
            super(fragment.getActivity(), ContactSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ContactSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, then platform fragment, then an Activity
            // context. For example, a builder made from an Application context reaches the last
            // branch, and requestCode is dropped because there is no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Launch options are passed only on Jelly Bean and later; on older releases
                    // the call goes without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat handles passing lastOptions on older platform releases
                        // when the context is an activity.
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
            // Returned on every path, including the one with no result, so callers can keep
            // chaining.
            return new PostActivityStarter(context);
        }

        public ContactSettingActivity_ .IntentBuilder_ jid(String jid) {
            // Stores the jid under JID_EXTRA, the key that injectExtras_ reads when the activity
            // starts.
            return super.extra(JID_EXTRA, jid);
        }

    }

}
