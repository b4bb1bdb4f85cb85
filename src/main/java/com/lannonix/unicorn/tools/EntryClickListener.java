/*
 * Wires a row of contact action buttons (chat, vCard, phone, SMS, SIP call, video call) to one
 * shared click listener that dispatches on the clicked view's id. bindActionListener reads the
 * contact's SIP, phone and mobile numbers into a map that both its enable checks and the listener
 * use, and disables buttons whose number is missing. Dial and SMS actions launch system intents,
 * while SIP and video calls go through ScreenAV. A reduced binding for blocked entries wires only
 * chat and vCard and hides the bound view after a click.
 */
package com.lannonix.unicorn.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import java.util.HashMap;
import java.util.Map;

import org.fenvavia.imsdroid.screens.ScreenAV;
import org.fenvavia.ngn.media.NgnMediaType;

public class EntryClickListener {
    /**
     * Numbers are looked up by the bare address of jid, while the entry type is looked up with jid
     * as given; the listener also receives jid unchanged for chat and vCard.
     */
    public static void bindActionListener(View v, RyJidProperty jidProperty, Context context, String jid, boolean hasSip,
                                          RyFeatureManager mRyFeatureManager) {
        ImageButton buttonChat = (ImageButton) v.findViewById(R.id.button_chat);
        ImageButton buttonVcard = (ImageButton) v.findViewById(R.id.button_vcard);
        ImageButton buttonPhone = (ImageButton) v.findViewById(R.id.button_phone);
        ImageButton buttonSms = (ImageButton) v.findViewById(R.id.button_sms);
        ImageButton buttonSIP = (ImageButton) v.findViewById(R.id.button_sip);
        ImageButton buttonVideo = (ImageButton) v.findViewById(R.id.button_video);
        String barejid = XMPPUtils.parseBareAddress(jid);
        String sipNumber = jidProperty.getSip(barejid);
        String phoneNumber = jidProperty.getPhone(barejid);
        String mobileNumber = jidProperty.getMobile(barejid);
        Map<String, String> map = new HashMap<>();
        map.put("sipNumber", sipNumber);
        map.put("phoneNumber", phoneNumber);
        map.put("mobileNumber", mobileNumber);
        OnActionClickListener mOnActionClickListener = new OnActionClickListener(v, context, jid, map, mRyFeatureManager);
        // The vCard button is shown for contacts, hidden for discussions, group chats and customer
        // service, and left as laid out for any other type.
        switch (jidProperty.getType(jid)) {
            case contact:
                buttonVcard.setVisibility(View.VISIBLE);
                break;
            case discuss:
                buttonVcard.setVisibility(View.GONE);
                break;
            case groupchat:
                buttonVcard.setVisibility(View.GONE);
                break;
            case customerService:
                buttonVcard.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // One listener instance serves all six buttons and tells them apart by view id.
        buttonChat.setOnClickListener(mOnActionClickListener);
        buttonVcard.setOnClickListener(mOnActionClickListener);
        buttonPhone.setOnClickListener(mOnActionClickListener);
        buttonSms.setOnClickListener(mOnActionClickListener);
        buttonSIP.setOnClickListener(mOnActionClickListener);
        buttonVideo.setOnClickListener(mOnActionClickListener);

        // Phone stays enabled if either a landline or a mobile number exists; SMS needs the mobile
        // number, and SIP and video need both a SIP number and hasSip. A disabled button keeps its
        // listener but receives no clicks.
        if ((map.get("phoneNumber") == null || TextUtils.isEmpty(map.get("phoneNumber"))) && (map.get("mobileNumber") == null || TextUtils.isEmpty(map.get("mobileNumber")))) {
            disableImageButton(buttonPhone);
        }

        if (map.get("mobileNumber") == null || TextUtils.isEmpty(map.get("mobileNumber"))) {
            disableImageButton(buttonSms);
        }

        if (map.get("sipNumber") == null || TextUtils.isEmpty(map.get("sipNumber")) || !hasSip) {
            disableImageButton(buttonSIP);
            disableImageButton(buttonVideo);
        }
    }

    public static void bindBlockActionListener(View v, Context context, String jid, RyFeatureManager mRyFeatureManager) {
        ImageButton buttonChat = (ImageButton) v.findViewById(R.id.button_chat);
        ImageButton buttonVcard = (ImageButton) v.findViewById(R.id.button_vcard);

        OnBlockActionClickListener mOnActionClickListener = new OnBlockActionClickListener(v, context, jid, mRyFeatureManager);


        buttonChat.setOnClickListener(mOnActionClickListener);
        buttonVcard.setOnClickListener(mOnActionClickListener);
    }

    private static void disableImageButton(ImageButton button) {
        button.setEnabled(false);
    }

    private static void doCallAction(Context context, String telNum) {
        // The warning only informs: the dial intent is still sent for numbers starting with
        // neither 0 nor 1.
        if (!telNum.startsWith("0") && !telNum.startsWith("1")) {
            Toast.makeText(context, R.string.warn_tel_num_wrong, Toast.LENGTH_SHORT).show();
        }
        // One leading 0 is removed, so "0123" is dialed as "123", while "1234" passes through
        // unchanged; ACTION_DIAL opens the dialer without placing the call.
        Uri newUri = Uri.parse("tel://"
                + (telNum.startsWith("0") ? telNum.substring(1, telNum.length()) : telNum));
        Intent intent = new Intent(Intent.ACTION_DIAL, newUri);
        context.startActivity(intent);
    }

    /**
     * Mirrors doCallAction with an smsto URI, the same warning and the same leading-0 rule,
     * opening a messaging app through ACTION_SENDTO.
     */
    private static void doSmsAction(Context context, String telNum) {
        if (!telNum.startsWith("0") && !telNum.startsWith("1")) {
            Toast.makeText(context, R.string.warn_tel_num_wrong, Toast.LENGTH_SHORT).show();
        }
        Uri newUri = Uri.parse("smsto://"
                + (telNum.startsWith("0") ? telNum.substring(1, telNum.length()) : telNum));
        Intent intent = new Intent(Intent.ACTION_SENDTO, newUri);
        context.startActivity(intent);
    }

    /**
     * SIP numbers reach ScreenAV as they are, with no prefix rule; doVideoAction differs only in
     * the media type.
     */
    private static void doSipAction(Context context, String sipNum) {
        ScreenAV.makeCall(context, sipNum, NgnMediaType.Audio);
    }

    private static void doVideoAction(Context context, String sipNum) {
        ScreenAV.makeCall(context, sipNum, NgnMediaType.Video);
    }

    /**
     * Used for blocked entries: the chat button opens the contact settings screen rather than a
     * chat, and the vCard button opens the vCard.
     */
    static class OnBlockActionClickListener implements View.OnClickListener {

        private View view;
        private Context context;
        private String jid;
        private RyFeatureManager mRyFeatureManager;

        public OnBlockActionClickListener(View v, Context context, String jid, RyFeatureManager mRyFeatureManager) {
            super();
            this.context = context;
            this.jid = jid;
            this.view = v;
            this.mRyFeatureManager = mRyFeatureManager;
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_chat) {
                context.startActivity(RooyeeIntentBuilder.buildContactSetting(context, jid));
            } else if (id == R.id.button_vcard) {
                VCardHelper.start(context, jid);
            }
            // Runs after every click, including ids it does not handle, hiding the bound view.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the number map built in bindActionListener, so handlers see the values read at bind
     * time.
     */
    static class OnActionClickListener implements View.OnClickListener {

        private View view;
        private Context context;
        private String jid;
        private Map<String, String> map;
        private RyFeatureManager mFeatureManager;

        public OnActionClickListener(View v, Context context, String jid, Map<String, String> map, RyFeatureManager mFeatureManager) {
            super();
            this.context = context;
            this.jid = jid;
            this.map = map;
            this.view = v;
            this.mFeatureManager = mFeatureManager;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_chat) {
                context.startActivity(RooyeeIntentBuilder.buildChat(context, jid));
            } else if (id == R.id.button_phone) {
                // When both are present, only the mobile number is dialled.
                if (map.get("mobileNumber") != null && !TextUtils.isEmpty(map.get("mobileNumber")))
                    doCallAction(context, map.get("mobileNumber"));
                else if (map.get("phoneNumber") != null && !TextUtils.isEmpty(map.get("phoneNumber")))
                    doCallAction(context, map.get("phoneNumber"));
            } else if (id == R.id.button_sms) {
                // Each handler checks its number again, so a click does nothing when that number
                // is missing.
                if (map.get("mobileNumber") != null && !TextUtils.isEmpty(map.get("mobileNumber")))
                    doSmsAction(context, map.get("mobileNumber"));
            } else if (id == R.id.button_sip) {
                if (map.get("sipNumber") != null && !TextUtils.isEmpty(map.get("sipNumber")))
                    doSipAction(context, map.get("sipNumber"));
            } else if (id == R.id.button_video) {
                if (map.get("sipNumber") != null && !TextUtils.isEmpty(map.get("sipNumber")))
                    doVideoAction(context, map.get("sipNumber"));
            } else if (id == R.id.button_vcard) {
                VCardHelper.start(context, jid);
            }

        }
    }
}
