/*
 * Edits one field of the signed-in user's vCard, chosen by the integer type extra from 0 to 7: job
 * title, organization, department, email, phone, mobile, address or nickname. The type picks the
 * screen title from a resource table. Once the card is loaded on a background thread, the type
 * also decides which field fills the editor and which keyboard it uses. The complete menu item
 * writes the trimmed text back into the same field, saves the card and closes the screen. The two
 * onEvent handlers reload the card when the connection comes up, and refresh the editor when a
 * card for this user finishes loading.
 */
package com.lannonix.unicorn.activity;

import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.EditTextWithDel;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 本人名片详情编辑页
 */
@EActivity(resName = "activity_vcard_editor")
@OptionsMenu(resName = "edit")
public class VCardEditorActivity extends RyBaseActivity {
    @ViewById(resName = "edittext")
    EditTextWithDel editText;

    @Inject
    RyConnection connection;
    @Inject
    RyVCardManager vCardManager;

    /**
     * Indexes titles and selects the branch in both switches. A value outside 0 to 7 makes
     * afterViews throw when it reads the title.
     */
    @Extra("type")
    int type;

    @Bean
    ApplicationBean applicationBean;

    private RyVCard vCard;
    /**
     * Matches the eight cases, 0 to 7, in both switches.
     */
    private final int titleLength = 8;
    private String[] titles = new String[titleLength];
    private String bareJid;

	@AfterViews
	void afterViews() {
        initTitles();
		getCustomActionBar().setTitle(titles[type]);

        bareJid = XMPPUtils.parseBareAddress(connection.getJid());

        // When offline, no load starts here; the connected-state event handler starts it later.
        if (connection.isConnected()) {
            loadVCard();
        }
	}

    private void initTitles() {
        Resources res = getResources();
        titles[0] = res.getString(R.string.vcard_job_position);
        titles[1] = res.getString(R.string.vcard_organization);
        titles[2] = res.getString(R.string.vcard_department);
        titles[3] = res.getString(R.string.vcard_email);
        titles[4] = res.getString(R.string.vcard_phone);
        titles[5] = res.getString(R.string.vcard_mobile);
        titles[6] = res.getString(R.string.vcard_address);
        titles[7] = res.getString(R.string.vcard_nickname);
    }

    @UiThread
    void updateViews() {
        if (vCard != null) {
            switch (type) {
                case 0:
                    // The job title is read and written by its raw field name, TITLE, rather than
                    // through a typed getter.
                    editText.setText(vCard.getField("TITLE"));
                    break;
                case 1:
                    editText.setText(vCard.getOrganization());
                    break;
                case 2:
                    editText.setText(vCard.getOrganizationUnit());
                    break;
                case 3:
                    editText.setText(vCard.getEmail());
                    // Email and the two phone types also switch the keyboard; the other types keep
                    // the layout's input type.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case 4:
                    editText.setText(vCard.getPhone(true));
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case 5:
                    editText.setText(vCard.getMobile());
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case 6:
                    editText.setText(vCard.getAddressField(true, "EXTADD"));
                    break;
                case 7:
                    editText.setText(vCard.getNickName());
                    break;
            }
        }
    }

    @Background
    void loadVCard() {
        // Fetches by the full connection jid, while the loaded-event check compares against
        // bareJid.
        RyVCard card = vCardManager.getVCard(connection.getJid());
        try {
            // Runs on the background thread, so the UI thread does not wait on the server.
            card.load();
            vCard = card;
            updateViews();
        } catch (RyXMPPException e) {
            e.printStackTrace();
            // No card is stored yet, so editing starts from an empty one.
            if ("item-not-found".equals(e.getCondition())) {
                // updateViews is not called here, so the editor stays empty, but Complete can now
                // fill and save the new card.
                vCard = card;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menu_edit = menu.findItem(R.id.edit);
        // Hides the shared edit item so only the complete action shows.
        menu_edit.setVisible(false);
        MenuItem menu_complete = menu.findItem(R.id.complete);
        menu_complete.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(resName = "complete")
    void clickComplete() {

        // Until a load succeeds or finds no stored card, Complete does nothing and the screen
        // stays open.
        if (vCard == null) {
            return;
        }

        String value = editText.getText().toString().trim();

        // Blank or whitespace-only input skips saving but still closes the screen.
        if (!TextUtils.isEmpty(value)) {
            switch (type) {
                case 0:
                    vCard.setField("TITLE", value);
                    break;
                case 1:
                    vCard.setOrganization(value);
                    break;
                case 2:
                    vCard.setOrganizationUnit(value);
                    break;
                case 3:
                    vCard.setEmail(value);
                    break;
                case 4:
                    vCard.setPhone(true, value);
                    break;
                case 5:
                    vCard.setMobile(value);
                    break;
                case 6:
                    vCard.setAddressField(true, "EXTADD", value);
                    break;
                case 7:
                    vCard.setNickName(value);
                    break;
            }

            try {
                // The toast reports the outcome, and finish below runs after both success and
                // failure.
                vCard.save();

                applicationBean.showToast(VCardEditorActivity.this, R.string.modify_success);
            } catch (RyXMPPException e) {
                e.printStackTrace();

                applicationBean.showToast(VCardEditorActivity.this, R.string.modify_fail);
            }
        }

        finish();
    }

    public void onEvent(RyConnection.RyEventConnectionState event) {
        switch (event.getState()) {
            // Each reconnect reloads the card, which covers a screen opened while offline.
            case connected:
                loadVCard();
                break;
        }
    }

    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        // Only cards for this user's bare address refresh the editor. updateViews reads the vCard
        // field set by loadVCard, not the card in the event.
        if (XMPPUtils.sameJid(bareJid, event.getVCard().getJid(), false)) {
            updateViews();
        }
    }
}
