/*
 * Shows the organisation vCard of a contact jid: avatar, name and employee number in a header,
 * with the remaining items listed through OrgVCardAdapter. afterViews closes the page for jids
 * that are not contacts. It then sets the buttons from the relationship to the viewer and shows
 * the cached card at once. updateVCard reloads the card on a background thread and shows it again.
 * The onEventMainThread handlers refresh the avatar, the add-contact button or the whole card when
 * matching events arrive for the same jid.
 */
package com.lannonix.unicorn.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.OrgVCardAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.OrganizationVCardListItem;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.recyclerview.DividerItemDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Organization's vcard page
 */

@EActivity(resName = "activity_rooyee_organ_vcard")
public class RooyeeOrganVCardActivity extends RyBaseActivity {

    @ViewById(resName = "rv")
    RecyclerView mRecyclerView;

    @ViewById(resName = "img_avatar")
    ImageView mImgAvatar;

    @ViewById(resName = "txt_name")
    TextView mTxtName;

    @ViewById(resName = "txt_id")
    TextView mTxtId;

    @ViewById(resName = "btn_send")
    Button mBtnSend;

    @ViewById(resName = "btn_add_contact")
    Button mBtnAddContact;

    @ViewById(resName = "txt_hint")
    TextView mTxtHint;

    @Inject
    RyClientConfig clientConfig;

    @Inject
    RyJidProperty mProperty;

    @Inject
    RyContactManager mContactManager;

    @Inject
    RyVCardManager mVCardManager;

    @Inject
    RyConnection mConnection;

    @Bean
    OrgVCardAdapter mAdapter;

    @Extra(value = "jid")
    String bareJid;

    @Bean
    ApplicationBean mAppBean;

    @AfterViews
    void afterViews() {

        // Only contact jids have an organisation card page; any other type finishes the activity
        // before any view is set up.
        if (mProperty.getType(bareJid) != RyJidProperty.Type.contact) {
            finish();
            return;
        }

        getCustomActionBar().setTitle(getString(R.string.vcard_organ_label));

        boolean isMyAccount = XMPPUtils.sameJid(mConnection.getJid(), bareJid, false);
        boolean isMyContact = isMyContact(bareJid);

        // On the user's own card both buttons are hidden; on anyone else's, send is always shown
        // and add only when the jid is not yet a subscribed contact.
        if (isMyAccount) {
            setAddContactButtonVisible(false);
            setSendButtonVisible(false);
        } else {
            setAddContactButtonVisible(!isMyContact);
            setSendButtonVisible(true);
        }

        mAdapter.setClientConfig(clientConfig);
        mAdapter.setOnIconClickListener(new OnItemIconClickListener());
        // The adapter packs the row position into the first character of req, so only positions 0
        // to 9 round-trip, and a non-digit falls back to 0. For example, "2138****5678" gives
        // position 2 and the value "138****5678", which contains '*', so setHide(false) is called
        // before row 2 is redrawn.
        mAdapter.setmOnHideClickListener(new OrgVCardAdapter.OnHideClickListener() {
            @Override
            public void onClick(String req) {
                // first character is the item position, the rest is the displayed value
                int position = JavaUtils.parseInt(String.valueOf(req.charAt(0)), 0);
                req = req.substring(1, req.length());
                mAdapter.setHide(!req.contains("*"));
                mAdapter.notifyItemChanged(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                this, 1));
        mRecyclerView.setAdapter(mAdapter);

        // The cached card is shown first for an immediate display, then refreshed from the server
        // in the background.
        showVCard();
        updateVCard();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showVCard() {
        RyOrgVCard vcard = mVCardManager.getOrgVCard(bareJid);
        showVCard(vcard);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showVCard(RyOrgVCard vcard) {
        mAppBean.loadHeadImage(mImgAvatar, bareJid, true);

        RyOrgVCard.Item name = vcard.getName();
        RyOrgVCard.Item empNo = vcard.getNumber();

        mTxtName.setText((name == null) ? null : name.getValue());
        // The employee number is shown with its label prefix; when it is missing or empty, null
        // clears the view instead of showing a bare label.
        String empNoStr = ((empNo == null) || TextUtils.isEmpty(empNo.getValue())) ? null : (getString(R.string.vcard_empno) + empNo.getValue());
        mTxtId.setText(empNoStr);

        mAdapter.setVCard(vcard);
        mAdapter.notifyDataSetChanged();

        // An empty adapter hides the list and shows the hint text in its place.
        boolean hasEmpty = (mAdapter.getItemCount() == 0);
        mRecyclerView.setVisibility(hasEmpty ? View.GONE : View.VISIBLE);
        mTxtHint.setVisibility(hasEmpty ? View.VISIBLE : View.GONE);

    }

    /**
     * The serial key queues repeated calls so only one load runs at a time.
     */
    @Background(serial = "updateVCard")
    void updateVCard() {
        RyOrgVCard vcard = mVCardManager.getOrgVCard(bareJid);
        if (vcard != null) {
            try {
                // A failed load is only logged, and the finally block still shows whatever the
                // vCard object holds.
                vcard.load();
            } catch (RyXMPPException e) {
                RyLog.e(e.getMessage());
            } finally {
                showVCard(vcard);
            }
        }
    }

    @Click(resName = "btn_send")
    void onClickSendButton() {
        ChatActivity_.intent(this)
                .jid(bareJid)
                .displayOrgVCardName(true)
                .start();
    }

    /**
     * This runs in the background because addRoster goes to the server, and the serial key keeps
     * double taps from overlapping. setAddContactButtonVisible posts itself back to the UI thread.
     */
    @Background(serial = "requestAddContact")
    @Click(resName = "btn_add_contact")
    void requestAddContact() {
        try {
            // The re-check skips addRoster when the contact became subscribed after the page
            // opened, but the button is still hidden in that case.
            if (!isMyContact(bareJid)) {
                mContactManager.addRoster(bareJid);
            }
            setAddContactButtonVisible(false);
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
            // On failure the button stays visible, so the user can retry after the toast.
            mAppBean.showToast(RooyeeOrganVCardActivity.this, R.string.failed_add_friend);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setAddContactButtonVisible(boolean visible) {
        mBtnAddContact.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setSendButtonVisible(boolean visible) {
        mBtnSend.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A contact counts only when a roster entry exists and reports a subscription; an entry
     * without one still lets the add button show.
     */
    boolean isMyContact(String jid) {
        RyContactEntry contact = mContactManager.getEntry(jid);
        return ((contact != null) && contact.isSubscription());
    }

    public void onEventMainThread(RyJidProperty.RyEventPropertyChange evt) {
        // The avatar is reloaded only for this jid, and only when the change event flags the head
        // image.
        if (XMPPUtils.sameJid(bareJid, evt.getJid(), false) && evt.isHeadImageChanged()) {
            mAppBean.loadHeadImage(mImgAvatar, bareJid);
        }
    }

    public void onEventMainThread(RyContactManager.RyEventXMPPContactEntryNew evt) {
        // A new roster entry for this jid hides the add button, covering additions made from other
        // screens.
        if (XMPPUtils.sameJid(bareJid, evt.getEntry().getJid(), false)) {
            setAddContactButtonVisible(false);
        }
    }

    public void onEventMainThread(RyContactManager.RyEventXMPPContactEntryRemove evt) {
        // Removing this jid from the roster shows the add button again, even on the user's own
        // card.
        if (XMPPUtils.sameJid(bareJid, evt.getEntry().getJid(), false)) {
            setAddContactButtonVisible(true);
        }
    }

    public void onEventMainThread(RyOrgVCard.RyEventXMPPVCardOrgLoaded evt) {
        // Both card-loaded events re-read the card from the manager rather than using the event's
        // object.
        if (XMPPUtils.sameJid(bareJid, evt.getVCard().getJid(), false)) {
            showVCard();
        }
    }

    public void onEventMainThread(RyVCard.RyEventXMPPVCardLoaded evt) {
        if (XMPPUtils.sameJid(bareJid, evt.getVCard().getJid(), false)) {
            showVCard();
        }
    }

    /**
     * Only items of type 1 react to an icon click, by dialling the item's value; every other type
     * is ignored.
     */
    private class OnItemIconClickListener implements OrgVCardAdapter.OnIconClickListener {
        @Override
        public void onClick(OrganizationVCardListItem item) {
            switch (item.type) {
                case 1:
                    String phone = item.value;
                    // An empty number shows a toast instead of starting a call.
                    if (TextUtils.isEmpty(phone)) {
                        mAppBean.showToast(RooyeeOrganVCardActivity.this, R.string.tips_tel_number_is_empty);
                        return;
                    } else {
                        AppUtils.doCallAction(phone, getApplicationContext());
                    }

                    break;
            }
        }
    }
}
