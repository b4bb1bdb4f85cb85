/*
 * Base activity that ties screens to the injected connection and configuration. In onCreate it
 * gets the local broadcast manager, registers a receiver for system-dialog close broadcasts, and
 * copies the connection's bare JID into the configuration. The same copy runs again on each
 * connection-state event. It keeps two dialog slots, a plain loading dialog and a progress dialog,
 * and every show, update and hide of them runs on the UI thread. The dialogs are hidden in onStop
 * and the receiver is unregistered in onDestroy. Subclasses read user settings by overriding
 * getConfigurationUserValue.
 */
package com.lannonix.unicorn.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.DialogUtil;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.roundprogressbar.RoundProgressBar;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import javax.inject.Inject;

public abstract class RyBaseActivity
        extends BaseInjectActivity {

    /**
     * Receives the user's bare JID in initConfiguration.
     */
    @Inject
    RyConfiguration configuration;

    /**
     * Source of the JID. When its JID is empty, the configuration is left untouched.
     */
    @Inject
    RyConnection connection;

    /**
     * Registered in onCreate and unregistered in onDestroy, so each activity instance has one
     * registration for its lifetime.
     */
    private ScreenBroadcastReceiver mScreenBroadcast;

    /**
     * Extra key and reason values that the receiver compares against the broadcast's reason
     * string.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    protected Dialog mDialog;
    protected Dialog progressDialog;
    /**
     * Set to true when back is pressed while the progress dialog has focus. Nothing in this class
     * resets it.
     */
    protected boolean pressBackWithDialog;
    protected LocalBroadcastManager mBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        mScreenBroadcast = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mScreenBroadcast, filter);
        // Runs after the receiver is registered, copying the current JID into the configuration if
        // one is already known.
        initConfiguration();
    }

    /**
     * The home/up item is handled by navigateUp and reported as consumed. Every other item goes to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Only a non-empty JID is stored, in its bare form. getConfigurationUserValue runs only after
     * that, so subclasses can read values for that user.
     */
    public void initConfiguration(){
        if (!TextUtils.isEmpty(connection.getJid())) {
            configuration.setUserJid(XMPPUtils.parseBareAddress(connection.getJid()));
            getConfigurationUserValue();
        }
    }
    /**
     * Empty hook. Subclasses override it to load values for the user set just before.
     */
    public void getConfigurationUserValue(){

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses both dialogs whenever the activity stops, so none stays open over another
        // screen.
        hideLoading();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenBroadcast != null) {
            unregisterReceiver(mScreenBroadcast);
        }
    }

    /**
     * Uses the declared parent activity when there is one. Otherwise it just finishes this
     * activity.
     */
    public void navigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            finish();
        }
    }

    /**
     * A dialog that is already showing is dismissed and replaced with a new one. A dialog that
     * exists but is hidden is reused and shown again.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (mDialog == null) {
                    mDialog = DialogUtil.showDialog(RyBaseActivity.this);
                }
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
            }

        });

    }
    public void showWithProgressLoading(final int progress,final boolean canCancel) {

        // A progress dialog already on screen is replaced, so its progress and message start over.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (progressDialog == null) {
                    // The new dialog starts with the text "0.0%" and the given progress.
                    progressDialog = DialogUtil.showDialog(RyBaseActivity.this, "0.0%", progress);
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            switch (keyCode){
                                case KeyEvent.KEYCODE_BACK:
                                    pressBackWithDialog = true;
                                    break;
                            }
                            // Returning false leaves normal back handling in place: the dialog
                            // still cancels if cancelable, and the flag only records the key.
                            return false;
                        }
                    });
                }
                // Applied on every call, including when a hidden dialog is reused, so the latest
                // canCancel wins.
                progressDialog.setCancelable(canCancel);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

        });

    }

    /**
     * Uses cancelable true when creating the dialog.
     */
    public void updateProgressLoading(final int progress,final String message){
        updateProgressLoading(progress,message,true);
    }
    /**
     * When the dialog is already showing, the text and the bar are updated in place. Otherwise a
     * new dialog is created with this progress. In that case the message is not applied, and the
     * dialog shows "0.0%" until the next update.
     */
    public void updateProgressLoading(final int progress,final String message,final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    RoundProgressBar progressBar = (RoundProgressBar) progressDialog.findViewById(R.id.dialog_progress);
                    TextView tv = (TextView)progressDialog.findViewById(R.id.dialog_text);
                    tv.setText(message);

                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }else{
                    showWithProgressLoading(progress,cancelable);
                }
            }
        });
    }

    /**
     * Clears a slot only when its dialog is showing. A hidden dialog stays in its field and can be
     * reused.
     */
    public void hideLoading(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        });
    }

    /**
     * Each connection-state event with a non-empty JID refreshes the configuration, so a user who
     * logs in after onCreate is still recorded.
     */
    public void onEventMainThread(RyConnection.RyEventConnectionState event) {
        if (!TextUtils.isEmpty(connection.getJid())) {
            initConfiguration();
        }
    }

    /**
     * Handles the system-dialog close broadcasts registered in onCreate and sorts them by reason:
     * home key, recent apps or lock in one branch, assist in the other.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)
                        || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)
                        || SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                }
            }
        }
    }
}
