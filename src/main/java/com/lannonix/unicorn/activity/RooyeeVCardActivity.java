/*
 * Shows the vCard profile for the JID passed in the "jid" extra, and lets the signed-in user edit
 * their own card. After the views are bound, afterViews rejects any JID that is not a contact,
 * fetches the vCard from the manager, fills the views and then reloads the card in the background
 * so updateViews runs again. The vCard loaded and committed events also call updateViews for the
 * same JID. On another user's card the screen offers roster add, calls, mail, chat and photo
 * viewing; on the user's own card each container opens an editor unless its key is in the
 * configured non-editable set. A new avatar goes through camera or album, then crop, then decode
 * and scale to 120x120, then vCard save, with the imageUri field shared across every step.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.ContactBean;
import com.lannonix.unicorn.bean.SystemBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyPresence;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.res.StringRes;

@EActivity(resName = "activity_rooyee_vcard")
public class RooyeeVCardActivity extends RyBaseActivity {

    private static final String TAG = "VCardActivity";
    /**
     * Public constant for callers; nothing in this class reads it.
     */
    public static final int TYPE_NONE_MENU = 1;
    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyContactManager contactManager;
    @Inject
    RyPresenceManager presenceManager;
    @Inject
    RyJidProperty property;
    @Inject
    RyConnection connection;
    @Inject
    RyClientConfig clientConfig;
    @Inject
    RyDirectory directory;
    @Bean
    ApplicationBean applicationBean;
    @Bean
    ContactBean contactBean;
    @Bean
    SystemBean systemBean;
    @ViewById(resName = "main_container")
    View mainContainer;
    @ViewById(resName = "add_friend")
    View addFriend;
    @StringRes
    String warning_add_friend;
    @StringRes
    String warning_remove_friend;
    @ViewById(resName = "phone_call")
    View phoneCall;
    @ViewById(resName = "mobile_call")
    View mobileCall;
    @ViewById(resName = "mail_to")
    View mailTo;
    @ViewById(resName = "head")
    public ImageView headView;
    @ViewById(resName = "sex")
    public TextView sexView;
    @ViewById(resName = "address")
    public TextView addressView;
    @ViewById(resName = "organization")
    public TextView organizationView;
    @ViewById(resName = "department")
    public TextView departmentView;
    @ViewById(resName = "job_position")
    public TextView jobPosition;
    @ViewById(resName = "phone")
    public TextView phoneView;
    @ViewById(resName = "mobile")
    public TextView mobileView;
    @ViewById(resName = "email")
    public TextView emailView;
    @ViewById(resName = "signature_container")
    View signature_container;
    @ViewById(resName = "signature")
    public TextView signatureView;
    @ViewById(resName = "vcard_name")
    TextView vcardName;
    @ViewById(resName = "vcard_desc")
    TextView vcardDesc;
    @StringArrayRes(resName = "sex")
    String[] sexText;
    @StringRes(resName = "vcard")
    String vcardStr;
    @StringRes(resName = "vcard_change_head_from_camera")
    String camera;
    @StringRes(resName = "vcard_change_head_from_album")
    String album;
    @ViewById(resName = "qrcode_container")
    View qrcode_container;
    @ViewById(resName = "email_container")
    View emailContainer;
    @ViewById(resName = "job_container")
    View jobContainer;
    @ViewById(resName = "organization_container")
    View organizationContainer;
    @ViewById(resName = "department_container")
    View departmentContainer;
    @ViewById(resName = "nickname_container")
    View nicknameContainer;
    @ViewById(resName = "option_container")
    View optionContainer;
    @ViewById(resName = "sex_container")
    View sexContainer;
    @ViewById(resName = "address_container")
    View addressContainer;
    @ViewById(resName = "show_mobile")
    ImageView showMobile;
    @Extra("jid")
    String bareJid;
    @Extra("show_menu")
    boolean showMenu;
    /**
     * Card for bareJid, taken from vCardManager in afterViews and replaced after an avatar save;
     * while it is null, afterViews fills no views.
     */
    private RyVCard vCard;
    /**
     * Coalesces presence events so only one refreshSignature is pending at a time. It is volatile
     * because onEvent sets it and refreshSignature, which runs on the UI thread, clears it.
     */
    private volatile boolean refreshingSignature;
    private Menu menu;
    /**
     * Index 0 holds the full mobile number from the vCard and index 1 the masked form from
     * getHideNumbers; clickMibleShow switches mobileView between the two.
     */
    private String[] mobile = new String[2];
    /**
     * True while mobileView shows the masked number, so the next tap on show_mobile reveals the
     * full one.
     */
    private boolean isHideMobile;

    /**
     * Both sides are 120, so the crop is square and createBitmapThumbnail always yields a 120x120
     * bitmap.
     */
    private static final int CROP_HEIGHT = 120;
    private static final int CROP_WIDTH = 120;
    /**
     * Keys of vCard items the user may not edit, such as "sex", "head" or "job", read from
     * configuration; each click handler checks its key before opening an editor.
     */
    private Set<String> diseditableSet;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(vcardStr);
        // Only contact JIDs are shown; for any other type the activity closes before any view is
        // filled.
        if (property.getType(bareJid) != RyJidProperty.Type.contact) {
            finish();
            return;
        }
        // The add-friend entry shows only when there is no roster entry or no subscription, and
        // the JID is not the user's own.
        if (property.getType(bareJid) == RyJidProperty.Type.contact
                && (contactManager.getEntry(bareJid) == null || !contactManager.getEntry(bareJid).isSubscription())
                && !XMPPUtils.sameJid(bareJid, connection.getJid(), false)) {
            addFriend.setVisibility(View.VISIBLE);
        } else {
            addFriend.setVisibility(View.GONE);
        }
        vCard = vCardManager.getVCard(bareJid);
        // Loaded before any click can fire, because every edit handler calls contains() on this
        // set.
        diseditableSet = configuration.getStringSet("sys_vcard_item_diseditable_set");

        // On the user's own card the title becomes "me", the chat/call options are hidden and the
        // QR code entry is shown. Both branches hide the signature container.
        if (isMyself()) {
            getCustomActionBar().setTitle(getString(R.string.me));
            optionContainer.setVisibility(View.GONE);
            qrcode_container.setVisibility(View.VISIBLE);
            signature_container.setVisibility(View.GONE);
        } else {
            qrcode_container.setVisibility(View.GONE);
            signature_container.setVisibility(View.GONE);
        }
        // The views are filled at once from whatever the manager holds, then handleData reloads
        // the card and fills them again.
        if (vCard != null) {
            updateViews(false);
            handleData();
        }
    }

    @Click(resName = "add_friend")
    void addFriendClick() {
        // Action sheet with one button, whose title is the warning text formatted with the
        // contact's nickname; tapping the only button, index 0, starts addFriend on a background
        // thread.
        ActionSheet
                .createBuilder(this,
                        getSupportFragmentManager())
                .setActionSheetTitle(
                        String.format(warning_add_friend,
                                property.getNickName(bareJid))
                )
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(new String[]{
                        getString(R.string.vcard_add_friend),
                }).setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet,
                                          boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(
                            ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                addFriend();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void getConfigurationUserValue() {

    }

    /**
     * Runs on a background thread. Whether the roster request succeeds or fails, the finally block
     * hides the loading indicator and closes the activity, so the user always leaves this screen.
     */
    @Background
    void addFriend() {
        showLoading();
        try {
            contactManager.addRoster(bareJid);
            applicationBean.showToast(this, getString(R.string.roster_invite_sent));
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.failed_add_friend);
            RyLog.e(e.getMessage());
        } finally {
            hideLoading();
            finish();
        }

    }

    /**
     * Compares the connected account's JID with the shown one; isMyself gates the self layout and
     * every edit handler.
     */
    private boolean isMyself() {
        return XMPPUtils.sameJid(connection.getJid(), bareJid, false);
    }

    /**
     * Background reload of the card. updateViews sits in finally, so the views refresh even when
     * load throws, and REUSE propagation posts that refresh to the UI thread.
     */
    @Background
    void handleData() {
        try {
            vCard.load();
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        } finally {
            updateViews(false);
        }
    }

    /**
     * With REUSE propagation this runs directly when already on the UI thread, as from afterViews
     * and the event handlers, and is posted otherwise, as from handleData.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateViews(boolean deleteCache) {
        phoneView.setText(vCard.getPhone(true));
        mobile[0] = vCard.getMobile();
        mobile[1] = getHideNumbers(mobile[0]);
        mobileView.setText(mobile[1]);
        // The reveal toggle appears only when the masked number is longer than 3 characters and
        // privacy visibility is on. It then starts in the masked state, and isHideMobile is left
        // unchanged when the toggle is not shown.
        if (!TextUtils.isEmpty(mobile[1]) && mobile[1].length() > 3 && clientConfig.getPrivacyVisible()) {
            showMobile.setVisibility(View.VISIBLE);
            showMobile.setBackgroundResource(R.drawable.ic_hide_number);
            isHideMobile = true;
        }
        applicationBean.loadHeadImage(headView, bareJid, true, false);
        refreshSignature();

        // The stored values "male" and "female", in any case, are shown as the localized man/woman
        // strings; any other value is shown as stored.
        String sex = vCard.getSex();
        if ("male".equalsIgnoreCase(sex)) {
            sex = getString(R.string.man);
        } else if ("female".equalsIgnoreCase(sex)) {
            sex = getString(R.string.woman);
        }
        sexView.setText(sex);
        addressView.setText(vCard.getAddressField(true, "EXTADD"));
        String organization = vCard.getOrganization();
        String unit = vCard.getOrganizationUnit();
        String email = vCard.getEmail();
        vcardName.setText(vCard.getName());
        vcardDesc.setText(vCard.getOrganization());
        jobPosition.setText(vCard.getField("TITLE"));
        organizationView.setText(organization);
        departmentView.setText(unit);
        emailView.setText(email);
        // Call and mail buttons become INVISIBLE rather than GONE, so the layout keeps their space
        // when the value is empty or only whitespace.
        if (!TextUtils.isEmpty(vCard.getPhone(true)) && !TextUtils.isEmpty(vCard.getPhone(true).trim())) {
            phoneCall.setVisibility(View.VISIBLE);
        } else {
            phoneCall.setVisibility(View.INVISIBLE);
        }
        // Checks the masked form, which is empty exactly when the full number is empty.
        if (!TextUtils.isEmpty(mobile[1]) && !TextUtils.isEmpty(mobile[1].trim())) {
            mobileCall.setVisibility(View.VISIBLE);
        } else {
            mobileCall.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email.trim())) {
            mailTo.setVisibility(View.VISIBLE);
        } else {
            mailTo.setVisibility(View.INVISIBLE);
        }
    }

    @Click(resName = "mail_to")
    void mail() {
        // Opens an ACTION_SENDTO intent with a mailto: URI so a mail app can handle it; nothing
        // happens while the card is not loaded or the trimmed address is empty.
        if (vCard != null && !TextUtils.isEmpty(vCard.getEmail().trim())) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + vCard.getEmail().trim()));
            startActivity(intent);
        }
    }

    /**
     * Posted to the UI thread. Clearing the flag first lets the next presence event schedule a new
     * refresh. The signature text changes only when a presence with a non-null status exists.
     */
    @UiThread
    void refreshSignature() {
        refreshingSignature = false;
        RyPresence presence = presenceManager.getPresence(bareJid);
        if (signatureView != null && presence != null && presence.getStatus() != null) {
            signatureView.setText(presence.getStatus());
        }
    }

    @Click(resName="sex_container")
    void launchChangeSexDialog() {
        // Only the user's own card can change sex, and only when "sex" is not in the non-editable
        // set.
        if (diseditableSet.contains("sex") || !isMyself()) {
            return;
        }

        final String curSex = sexView.getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vcard_modify_sex);
        // Preselects the option whose label equals the text now shown. If none matches, as with an
        // empty value, option 0 is preselected.
        int selected = 0;
        for (int i = 0; i < sexText.length; i++) {
            if (curSex.equals(sexText[i])) {
                selected = i;
                break;
            }
        }

        builder.setSingleChoiceItems(sexText, selected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The display label itself is stored as the sex value, then saved. If save
                        // throws, the old value is put back and the dialog stays open, so the user
                        // can pick again.
                        String oldSex = vCard.getSex();
                        vCard.setSex(sexText[which]);
                        try {
                            vCard.save();
                            sexView.setText(sexText[which]);
                            dialog.dismiss();
                        } catch (RyXMPPException e) {
                            vCard.setSex(oldSex);
                            e.printStackTrace();
                        }

                    }
                }
        );
        builder.create().show();
    }

    /**
     * True only when a roster entry exists and that entry reports a subscription; a missing entry
     * counts as not a friend.
     */
    private boolean isMyFriend(String jid) {
        RyContactEntry entry = contactManager.getEntry(jid);
        return entry != null ? entry.isSubscription()
                : false;
    }

    /**
     * Background tasks sharing the "VCardActivity" serial run one at a time in order. Each call
     * removes the contact when it is already a friend and sends a roster request otherwise.
     */
    @Background(serial = "VCardActivity")
    void requestAddOrDelete() {
        try {
            if (isMyFriend(bareJid)) {
                contactManager.removeRoster(bareJid, true);
            } else {
                contactManager.addRoster(bareJid);
            }
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.failed_add_friend);
            RyLog.e(e.getMessage());
        }
    }


    /**
     * Masks digits 4 to 7 of numbers at least 7 characters long, e.g. "13812345678" becomes "138"
     * + "****" + "5678" = "138****5678", and "1234567" becomes "123****". Shorter, empty or null
     * input is returned unchanged.
     */
    private String getHideNumbers(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 7) {
            str = str.substring(0, 3) + "****" + str.substring(7);
        }
        return str;
    }

    @Click(resName = "send")
    void clickSendMessage() {
        ChatActivity_.intent(this).jid(bareJid).start();
    }

    @Click(resName = "phone_call")
    void clickPhoneCall() {
        // The number to dial comes from the JID property store, not from the vCard text shown in
        // phoneView; when it is empty a toast is shown instead of a call.
        String phone = property.getPhone(bareJid);
        if (!TextUtils.isEmpty(phone)) {
            AppUtils.doCallAction(phone, this);
        } else {
            applicationBean.showToast(this, R.string.tips_tel_number_is_empty);
        }
    }

    @Click(resName = "show_mobile")
    void clickMibleShow() {
        // Switches between the full number in mobile[0] and the masked one in mobile[1], swapping
        // the icon and flag together so they stay in step.
        if (isHideMobile) {
            mobileView.setText(mobile[0]);
            showMobile.setBackgroundResource(R.drawable.ic_show_number);
            isHideMobile = false;
        } else {
            mobileView.setText(mobile[1]);
            showMobile.setBackgroundResource(R.drawable.ic_hide_number);
            isHideMobile = true;
        }
    }

    @Click(resName = "mobile_call")
    void clickMobileCall() {
        // Like clickPhoneCall, the mobile number is read from the JID property store rather than
        // from the mobile array.
        String mobile = property.getMobile(bareJid);
        if (!TextUtils.isEmpty(mobile)) {
            AppUtils.doCallAction(mobile, this);
        } else {
            applicationBean.showToast(this, R.string.tips_phone_number_is_empty);
        }
    }

    @Click(resName = "head")
    void clickHead() {

		if (diseditableSet.contains("head")) {
			return;
		}

        // The user's own avatar opens a camera/album chooser: index 0 starts the camera and index
        // 1 the album. Another user's avatar opens the photo viewer with a one-entry URL list
        // built from the vCard URI.
        if (isMyself()) {
            ActionSheet
                    .createBuilder(this,
                            getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(new String[]{
                            camera,
                            album}).setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {

                        @Override
                        public void onDismiss(ActionSheet actionSheet,
                                              boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(
                                ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    startCameraForResult();
                                    break;
                                case 1:
                                    startAlbumForResult();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
        } else {
            String[] urls = new String[1];
            urls[0] = RyUriUtils.buildVCardUri(bareJid);

            PhotoViewerActivity_.intent(this).url(urls[0]).urlList(urls).start();
        }
    }

    @Click(resName = "signature_container")
    void clickSignature() {
        // Opens the signature editor only on the user's own card; editing is blocked when "head"
        // is in the non-editable set.
        if (isMyself() && !diseditableSet.contains("head")) {
            startActivity(RooyeeIntentBuilder.buildSignature(this));
        }
    }

    @Click(resName = "qrcode_container")
    void clickQRCode() {
        // The QR code screen receives the JID, the nickname and the vCard TITLE field; vCard must
        // be non-null here.
        Intent intent = RooyeeIntentBuilder.buildQRCode(this,
                257, bareJid, property.getNickName(bareJid),
                vCard.getField("TITLE"));
        startActivity(intent);
    }

    @Click(resName = "job_container")
    void clickJob() {
		// Each field editor opens only on the user's own card and when its key is absent from the
		// non-editable set; each container passes its own editor index.
		if (isMyself() && !diseditableSet.contains("job")) {
			Intent intent = RooyeeIntentBuilder.buildVcardEditor(this, 0);
			startActivity(intent);
		}
	}

    @Click(resName = "organization_container")
    void clickOrganization() {
		if (isMyself() && !diseditableSet.contains("organization")) {
			Intent intent = RooyeeIntentBuilder.buildVcardEditor(this, 1);
			startActivity(intent);
		}
	}

    @Click(resName = "department_container")
    void clickDepartment() {
		if (isMyself() && !diseditableSet.contains("department")) {
			Intent intent = RooyeeIntentBuilder.buildVcardEditor(this, 2);
			startActivity(intent);
		}
	}

    @Click(resName = "phone_container")
    void clickPhone() {
        if (isMyself() && !diseditableSet.contains("phone")) {
            Intent intent = RooyeeIntentBuilder.buildVcardEditor(this, 4);
            startActivity(intent);
        }
    }

    @Click(resName = "mobile_container")
    void clickMobile() {
        if (isMyself() && !diseditableSet.contains("mobile")) {
            Intent intent = RooyeeIntentBuilder.buildVcardEditor(this, 5);
            startActivity(intent);
        }
    }

    @Click(resName = "email_container")
    void clickEmail() {
        if (isMyself() && !diseditableSet.contains("email")) {
            Intent intent = RooyeeIntentBuilder.buildVcardEditor(this, 3);
            startActivity(intent);
        }
    }

    @Click(resName = "address_container")
    void clickAddress() {
        if (isMyself() && !diseditableSet.contains("address")) {
            Intent intent = RooyeeIntentBuilder.buildVcardEditor(this, 6);
            startActivity(intent);
        }
    }

    public static final int CAMERA_REQUEST_CODE = 0x6f;
    public static final int ALBUM_REQUEST_CODE = 0x70;
    public static final int CROP_REQUEST_CODE = 0x71;
    /**
     * Temp file created once and then reused. It is the camera's output, the crop's output for
     * both flows, and the file onCropResult decodes, so it must exist before cropping starts.
     */
    private Uri imageUri;

    private void startCameraForResult() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (imageUri == null) {
            // The camera writes the photo to this file via EXTRA_OUTPUT, so the result intent's
            // data is not needed.
            imageUri = Uri.parse("file:///" + directory.newTempFile());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void startAlbumForResult() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Prepared here even though the album result supplies its own input path, because the crop
        // step writes to imageUri.
        if (imageUri == null) {
            imageUri = Uri.parse("file:///" + directory.newTempFile());
        }
        startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    @OnActivityResult(CAMERA_REQUEST_CODE)
    void onCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The captured file's orientation is corrected in place before cropping; the same URI
            // is then both crop input and output.
            applicationBean.correctBitmapOrientation(imageUri.getPath());
            cropImageByUri(imageUri, CROP_HEIGHT, CROP_WIDTH);
        }
    }

    @OnActivityResult(ALBUM_REQUEST_CODE)
    void onAlbumResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picked content URI is resolved to a file path and cropped as a file URI; if the
            // path cannot be resolved, no crop starts and the avatar is unchanged.
            Uri picUri = data.getData();
            String filePath = AppUtils.getPath(this, picUri);
            if (!TextUtils.isEmpty(filePath)) {
                picUri = Uri.parse("file:///" + filePath);
                cropImageByUri(picUri, CROP_HEIGHT, CROP_WIDTH);
            }
        }
    }

    @OnActivityResult(CROP_REQUEST_CODE)
    void onCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // If decoding fails, bitmap is null and createBitmapThumbnail throws on it. The
                // catch below turns that, or any save/load failure, into the avatar-failure toast.
                Bitmap bitmap = createBitmapFromUri(imageUri);
                vCard.setAvatar(applicationBean.bitmap2Byte(bitmap));
                vCard.save();
                // After the save, the card is fetched from the manager again and loaded, so later
                // views read the stored avatar.
                vCard = vCardManager.getVCard(bareJid);
                vCard.load();
            } catch (Exception e) {
                RyLog.e(e.getMessage());
                e.printStackTrace();
                applicationBean.showToast(this, R.string.warning_set_avatar_failure);
            }
        }
    }

    private void cropImageByUri(Uri uri, int outputX, int outputY) {
        // Requests a square (1:1) crop scaled to the given size, written as JPEG to imageUri. With
        // return-data false no bitmap comes back in the intent, so onCropResult reads the file
        // instead.
        Intent intent = new Intent("com.android.camera.action.CROP", null);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    private Bitmap createBitmapFromUri(Uri uri) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // The stream is closed in finally whether or not decoding succeeds; a failure only
            // prints the trace and leaves bitmap null.
            inputStream = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return createBitmapThumbnail(bitmap);
    }

    /**
     * Scales each axis separately to 120, so the aspect ratio is not kept: a 480x360 source gets
     * factors 0.25 and 0.333 and becomes 120x120. bitMap must be non-null.
     */
    public Bitmap createBitmapThumbnail(Bitmap bitMap) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        int new_width = CROP_WIDTH;
        int new_height = CROP_HEIGHT;
        float scaleWidth = (float) new_width / width;
        float scaleHeight = (float) new_height / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
                matrix, true);
        return newBitMap;
    }

    /**
     * Reloads only the head image when the changed JID matches the shown one; the other fields
     * stay as they are.
     */
    public void onEventMainThread(RyEvent.VCardHeadChange event) {
        if (XMPPUtils.sameJid(event.getJid(), bareJid, false)) {
            applicationBean.loadHeadImage(headView, bareJid);
        }
    }

    /**
     * Both the loaded and committed events redraw every field for the matching JID; events for
     * other JIDs are ignored.
     */
    public void onEventMainThread(RyVCard.RyEventXMPPVCardLoaded event) {
        if (XMPPUtils.sameJid(bareJid, event.getVCard().getJid(), false)) {
            updateViews(false);
        }
    }

    public void onEventMainThread(RyVCard.RyEventXMPPVCardCommit event) {
        if (XMPPUtils.sameJid(bareJid, event.getVCard().getJid(), false)) {
            updateViews(false);
        }
    }

    /**
     * Any presence event, for any JID, schedules at most one refresh until refreshSignature runs
     * and clears the flag.
     */
    public void onEvent(RyPresenceManager.RyEventXMPPPresence event) {
        if (!refreshingSignature) {
            refreshingSignature = true;
            refreshSignature();
        }
    }
}
