/*
 * Lets the user name a new contact group and asks the contact manager to create it while a spinner
 * shows. Once the group-created event arrives, it returns the name to the caller.
 */
package com.lannonix.unicorn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;

import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.EditTextWithDel;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;

import javax.inject.Inject;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_new_group")
@OptionsMenu(resName = "change_remark")
public class NewGroupActivity extends RyBaseActivity {

    @ViewById(resName = "groupname_edittext")
    EditTextWithDel groupNameEditText;

    @Inject
    RyContactManager contactManager;

    private ProgressDialog dialog;

    @OptionsItem(resName="complete")
    void onCompleteClick() {
        Editable groupName = groupNameEditText.getText();
        // An empty name does nothing: no dialog is shown and no request is made.
        if (!TextUtils.isEmpty(groupName)) {
            dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getResources().getString(R.string.submiting));
            dialog.show();
            // The outcome is reported later through onEventMainThread, not through a return value.
            contactManager.newGroup(groupNameEditText.getText().toString());
        }
    }

    @Override
    public void getConfigurationUserValue() {
    }

    /**
     * Runs on the group-created event. It hides the spinner, returns the field's current text as
     * the groupname extra with RESULT_OK, and finishes.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RyContactManager.RyEventXMPPContactGroupNew event) {
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        Editable groupName = groupNameEditText.getText();
        Intent intent = new Intent();
        intent.putExtra("groupname", groupName.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
