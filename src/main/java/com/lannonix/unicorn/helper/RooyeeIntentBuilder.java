/*
 * Builds the Intents that open the app's screens, with one static factory per screen or screen
 * variant. Most factories ask getIntent for an Intent whose action is either the package-prefixed
 * screen name or a replacement registered earlier through replaceAction. They then attach that
 * screen's arguments as extras under fixed string keys. The map of replacements is static, so one
 * registration affects every later build of that action in the process. Callers get back an Intent
 * that has not been started, and many optional arguments are put only when non-empty, so a
 * receiving screen must cope with absent extras.
 */
package com.lannonix.unicorn.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.lannonix.unicorn.bean.FileBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.GalleryImage;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.model.MenuItem;
import com.lannonix.unicorn.model.OfficialAccountModel;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RooyeeIntentBuilder extends RooyeeIntentAction {
    /**
     * Maps a short action name, such as ROOYEE_CHAT, to the full action string used in its place.
     * It is static and shared by every builder for the life of the process, and nothing here ever
     * removes an entry.
     */
    private static Map<String, String> actionMap = new HashMap<>();

    // Uses a replaced action if one was registered, otherwise the package-prefixed default action
    private static Intent getIntent(Context context, String action) {
        // The lookup key is the short name, and the replacement value is used as it stands with no
        // package prefix added. For example, after replaceAction("ROOYEE_MAIN", "x.HOME"),
        // buildMain yields the action x.HOME.
        if (actionMap.containsKey(action)) {
            return new Intent(actionMap.get(action));
        } else {
            // In the default case, for package p, ROOYEE_MAIN becomes p.ROOYEE_MAIN. The target
            // activity must declare that exact action in its intent filter for this implicit
            // Intent to resolve.
            return new Intent(context.getPackageName() + "." + action);
        }
    }

    /**
     * Registers a redirect for one short action name, and a second call with the same oldAction
     * overwrites the first. oldAction must be the unprefixed name that builders pass to getIntent,
     * not the full package-prefixed action, or the lookup never matches. Only Intents built after
     * the call are affected.
     */
    public static void replaceAction(@NonNull String oldAction, @NonNull String newAction) {
        actionMap.put(oldAction, newAction);
    }

    public static Intent buildGuide(Context context, boolean isUpdate) {
        Intent intent = getIntent(context, "ROOYEE_GUIDE");
        // is_update is always set, true or false, so the guide screen never sees it absent.
        intent.putExtra("is_update", isUpdate);

        return intent;
    }

    public static Intent buildLogin(Context context, String user, String password, boolean isClearAccount) {
        Intent intent = getIntent(context, "ROOYEE_LOGIN");
        intent.putExtra("login_user", user);
        intent.putExtra("login_password", password);
        // setFlags replaces the Intent's flags rather than adding to them. NO_HISTORY keeps the
        // login activity out of the back stack once the user leaves it, so Back cannot return to
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        intent.putExtra("clear_userinfo", isClearAccount);

        return intent;
    }

    public static Intent buildMain(Context context) {
        Intent intent = getIntent(context, "ROOYEE_MAIN");

        return intent;
    }

    public static Intent buildInitGuide(Context context) {
        Intent intent = getIntent(context, "ROOYEE_INIT_GUIDE");

        return intent;
    }

    public static Intent buildOrganization(Context context, String nav) {
        Intent intent = getIntent(context, "ROOYEE_ORGANIZATION");
        // nav is stored even when null or empty; with null the receiver's getStringExtra returns
        // null.
        intent.putExtra(("nav"), nav);

        return intent;
    }

    public static Intent buildGroupchat(Context context) {
        Intent intent = getIntent(context, "ROOYEE_GROUPCHAT");

        return intent;
    }

    public static Intent buildJoinGroupchat(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_JOIN");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildGroupCreator(Context context) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_CREATOR");

        return intent;
    }

    public static Intent buildDiscussion(Context context) {
        Intent intent = getIntent(context, "ROOYEE_DISCUSSION");

        return intent;
    }

    /**
     * This plain chat entry sets only jid, so isShare, isTransform and every other chat flag are
     * absent from the Intent.
     */
    public static Intent buildChat(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_CHAT");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * This is the share variant, and a null shareInfo is still stored as an explicit entry.
     * Overload resolution tells this apart from the transform variant by the fourth parameter
     * type, ShareInfo versus long; a literal null picks this one, since null cannot be a long.
     */
    public static Intent buildChat(Context context, String jid, boolean isShare, ShareInfo shareInfo) {
        Intent intent = getIntent(context, "ROOYEE_CHAT");
        intent.putExtra("jid", jid);
        intent.putExtra("isShare", isShare);
        intent.putExtra("shareInfo", shareInfo);

        return intent;
    }

    public static Intent buildChat(Context context, String jid, boolean isShare, ShareInfo shareInfo, UrlBean urlBean) {
        Intent intent = getIntent(context, "ROOYEE_CHAT");
        intent.putExtra("jid", jid);
        intent.putExtra("isShare", isShare);
        intent.putExtra("shareInfo", shareInfo);
        intent.putExtra("urlBean", urlBean);

        return intent;
    }


    /**
     * tranMessageIndex is a long, so the receiver must read it with getLongExtra. Reading it as an
     * int returns the supplied default instead of the index.
     */
    public static Intent buildChat(Context context, String jid, boolean isTransform, long tranMessageIndex) {
        Intent intent = getIntent(context, "ROOYEE_CHAT");
        intent.putExtra("jid", jid);
        intent.putExtra("isTransform", isTransform);
        intent.putExtra("tranMessageIndex", tranMessageIndex);

        return intent;
    }

    /**
     * This full form sets every chat extra in one call, including displayOrgVCardName and
     * isFromNotify, which no shorter overload sets. Use it when a caller needs any mix of the
     * other overloads' extras.
     */
    public static Intent buildChat(Context context, String jid, boolean displayOrgVCardName,
                                   boolean isFromNotify, boolean isShare, ShareInfo shareInfo, UrlBean urlBean,
                                   boolean isTransform, long tranMessageIndex) {
        Intent intent = getIntent(context, "ROOYEE_CHAT");
        intent.putExtra("jid", jid);
        intent.putExtra("displayOrgVCardName", displayOrgVCardName);
        intent.putExtra("isFromNotify", isFromNotify);
        intent.putExtra("isShare", isShare);
        intent.putExtra("shareInfo", shareInfo);
        intent.putExtra("urlBean", urlBean);
        intent.putExtra("isTransform", isTransform);
        intent.putExtra("tranMessageIndex", tranMessageIndex);

        return intent;
    }

    public static Intent buildContactSetting(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_CONTACT_SETTING");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildGroupSetting(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_SETTING");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildGroupManager(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_MANAGER");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildGroupProfileEditor(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_PROFILE_EDITOR");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildGroupAdminSettter(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_ADMIN_SETTING");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * admins is omitted when null, but an empty list is still stored, so the receiver sees absent
     * and empty differently. max_admin_count is always set, and zero or negative values pass
     * through unchecked.
     */
    public static Intent buildGroupAdminSelector(Context context, String jid, ArrayList<String> admins, int maxCount) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_ADMIN_SELECTOR");
        intent.putExtra("jid", jid);
        if (admins != null) {
            intent.putStringArrayListExtra("admins", admins);
        }
        intent.putExtra("max_admin_count", maxCount);

        return intent;
    }

    public static Intent buildDiscussionSetting(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_DISCUSSION_SETTING");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * This transform-oriented chooser never sets jids or lockOriginal, so the chooser gets no
     * preselected members.
     */
    public static Intent buildContactChooser(Context context, boolean isTransform,
                                             long tranMessageIndex, boolean isChoose) {
        Intent intent = getIntent(context, "ROOYEE_CONTACT_CHOOSER");
        intent.putExtra("isTransform", isTransform);
        intent.putExtra("tranMessageIndex", tranMessageIndex);
        intent.putExtra("isChoose", isChoose);

        return intent;
    }

    /**
     * jids is added only for a non-null, non-empty list, so null and an empty list look the same
     * to the receiver. This overload never sets isTransform or tranMessageIndex.
     */
    public static Intent buildContactChooser(Context context, boolean isChoose,
                                             ArrayList<String> memberLists, boolean lockOriginal) {
        Intent intent = getIntent(context, "ROOYEE_CONTACT_CHOOSER");
        intent.putExtra("isChoose", isChoose);
        intent.putExtra("lockOriginal", lockOriginal);
        if (memberLists != null && memberLists.size() > 0) {
            intent.putStringArrayListExtra("jids", memberLists);
        }

        return intent;
    }

    public static Intent buildSearchFriend(Context context) {
        Intent intent = getIntent(context, "ROOYEE_SEARCH_FRIEND");

        return intent;
    }

    public static Intent buildSearchFriendResult(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_SEARCH_FRIEND_RESULT");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildSearchGroup(Context context) {
        Intent intent = getIntent(context, "ROOYEE_SEARCH_GROUP");

        return intent;
    }

    /**
     * Each field is added only when non-empty, so the receiver must handle any subset of the four
     * keys; passing only a category, for example, yields an Intent holding just group_category.
     * groupNumber travels under the key group_member, and the receiver must read it by that name.
     */
    public static Intent buildSearchGroupResult(Context context, String groupName, String desc, String category, String groupNumber) {
        Intent intent = getIntent(context, "ROOYEE_SEARCH_GROUP_RESULT");
        if (!TextUtils.isEmpty(groupName))
            intent.putExtra("group_name", groupName);
        if (!TextUtils.isEmpty(desc))
            intent.putExtra("group_desc", desc);
        if (!TextUtils.isEmpty(category))
            intent.putExtra("group_category", category);
        if (!TextUtils.isEmpty(groupNumber))
            intent.putExtra("group_member", groupNumber);

        return intent;
    }

    public static Intent buildVcard(Context context, String jid, boolean showMenu) {
        Intent intent = getIntent(context, "ROOYEE_VCARD");

        intent.putExtra("jid", jid);
        intent.putExtra("show_menu", showMenu);

        return intent;
    }

    /**
     * These are the field codes for buildVcardEditor's type extra, numbered 0 to 7. The editor
     * receives only the int, so these values must stay in step with how that screen interprets
     * them.
     */
    public static final int JOB = 0;
    public static final int ORGANIZATION = 1;
    public static final int DEPARTMENT = 2;
    public static final int EMAIL = 3;
    public static final int PHONE = 4;
    public static final int MOBILE = 5;
    public static final int ADDRESS = 6;
    public static final int NICKNAME = 7;
    /**
     * SOURCE retention means the IntDef check runs only in lint at build time. At runtime any int
     * passes through buildVcardEditor unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({JOB, ORGANIZATION, DEPARTMENT, EMAIL, PHONE, MOBILE, ADDRESS, NICKNAME})
    public @interface VCardType {
    }

    public static Intent buildVcardEditor(Context context, @VCardType int type) {
        Intent intent = getIntent(context, "ROOYEE_VCARD_EDITOR");

        intent.putExtra("type", type);

        return intent;
    }

    public static Intent buildInviteCenter(Context context) {
        return getIntent(context, "ROOYEE_INVITE_CENTER");
    }

    /**
     * In this full viewer form, url_list is stored even when null, unlike buildPhotoList, which
     * leaves out a null or empty array.
     */
    public static Intent buildPhotoViewer(Context context, String jid, String url, boolean cacheOnDisk, boolean showBar, String[] urlList) {
        Intent intent = getIntent(context, "ROOYEE_PHOTO_VIEWER");
        intent.putExtra("jid", jid);
        intent.putExtra("url", url);
        intent.putExtra("cacheOnDisk", cacheOnDisk);
        intent.putExtra("showBar", showBar);
        intent.putExtra("url_list", urlList);
        return intent;
    }

    /**
     * This jid-only form leaves url, showBar and url_list absent, so the viewer has only jid and
     * cacheOnDisk to work from.
     */
    public static Intent buildPhotoViewer(Context context, String jid, boolean cacheOnDisk) {
        Intent intent = getIntent(context, "ROOYEE_PHOTO_VIEWER");
        intent.putExtra("jid", jid);
        intent.putExtra("cacheOnDisk", cacheOnDisk);
        return intent;
    }

    /**
     * url_list is set only for a non-null array with at least one entry. position is always set
     * and is not checked against the array length, so position 5 with three URLs is passed through
     * as is.
     */
    public static Intent buildPhotoList(Context context, String[] urls, int position) {
        Intent intent = getIntent(context, "ROOYEE_PHOTO_LIST");
        if (urls != null && urls.length > 0) {
            intent.putExtra("url_list", urls);
        }
        intent.putExtra("position", position);

        return intent;
    }

    public static Intent buildVideoPlayer(Context context, String uri) {
        Intent intent = getIntent(context, "ROOYEE_VIDEO_PLAYER");
        intent.putExtra("uri", uri);

        return intent;
    }

    public static Intent buildVideoCapture(Context context) {
        Intent intent = getIntent(context, "ROOYEE_VIDEO_CAPTURE");
        return intent;
    }

    public static Intent buildSipCall(Context context) {
        return null;
    }

    public static Intent buildSearch(Context context) {
        return getIntent(context, "ROOYEE_SEARCH");
    }

    /**
     * type is an int array that the receiver reads with getIntArrayExtra; the one-argument
     * buildSearch leaves it absent.
     */
    public static Intent buildSearch(Context context, int[] type) {
        Intent intent = getIntent(context, "ROOYEE_SEARCH");
        intent.putExtra("type", type);

        return intent;
    }

    public static Intent buildChatHistory(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_CHAT_HISTORY");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildChatHistorySearch(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_CHAT_HISTORY_SEARCH");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * The group and discussion member screens take the same three extras, and is_remind and
     * is_select are always set.
     */
    public static Intent buildGroupMember(Context context, String jid, boolean isRemind, boolean isSelect) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_MEMBER");
        intent.putExtra("jid", jid);
        intent.putExtra("is_remind", isRemind);
        intent.putExtra("is_select", isSelect);

        return intent;
    }

    public static Intent buildDiscussionMember(Context context, String jid, boolean isRemind, boolean isSelect) {
        Intent intent = getIntent(context, "ROOYEE_DISCUSSION_MEMBER");
        intent.putExtra("jid", jid);
        intent.putExtra("is_remind", isRemind);
        intent.putExtra("is_select", isSelect);

        return intent;
    }

    public static Intent buildChangeRemark(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_CHANGE_REMARK");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildChangeGroup(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_CHANGE_GROUP");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildNewGroup(Context context) {
        return getIntent(context, "ROOYEE_NEW_GROUP");
    }

    public static Intent buildAddToMobile(Context context) {
        return getIntent(context, "ROOYEE_ADD_TO_MOBILE");
    }

    public static Intent buildOrganVcard(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_ORGAN_VCARD");
        intent.putExtra("jid", jid);

        return intent;
    }

    public static Intent buildChangeName(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_CHANGE_NAME");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * Here type is a String, while buildVcardEditor stores an int under the same key. Each
     * receiver must read it with the matching getter.
     */
    public static Intent buildModifyGroupConfig(Context context, String jid, String type) {
        Intent intent = getIntent(context, "ROOYEE_MODIFY_GROUP_CONFIG");
        intent.putExtra("jid", jid);
        intent.putExtra("type", type);

        return intent;
    }

    /**
     * All eight extras are set unconditionally, null strings included. fileSize is a long, so the
     * receiver must use getLongExtra.
     */
    public static Intent buildFileSession(Context context, String jid, String session, String Uri, String fileName,
                                          long fileSize, String mimeType, boolean isSent, boolean isRecvResult) {
        Intent intent = getIntent(context, "ROOYEE_FILE_SESSION");
        intent.putExtra("jid", jid);
        intent.putExtra("session", session);
        intent.putExtra("uri", Uri);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("isSent", isSent);
        intent.putExtra("isRecvResult", isRecvResult);

        return intent;
    }

    public static Intent buildFileChoose(Context context) {
        // This is an explicit component Intent that skips getIntent. replaceAction has no effect
        // here, and no intent filter is needed to resolve it.
        return new Intent(context, FileChooserActivity.class);
    }

    public static Intent buildAbout(Context context) {
        return getIntent(context, "ROOYEE_ABOUT");
    }

    public static Intent buildMessageNotification(Context context) {
        return getIntent(context, "ROOYEE_MESSAGE_NOTICE");
    }

    public static Intent buildSwitchAccount(Context context) {
        return getIntent(context, "ROOYEE_SWITCH_ACCOUNT");
    }

    public static Intent buildGroupAvatar(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_AVATAR");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * url is added only when non-empty. The four-argument form below uses the same action and adds
     * application_id and authkey under the same rule, so a receiver must handle each of those keys
     * being absent.
     */
    public static Intent buildBrowser(Context context, String url) {
        Intent intent = getIntent(context, "ROOYEE_BROSER");
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }

        return intent;
    }

    public static Intent buildBrowser(Context context, String url, String applicationId,
                                      String authKey) {
        Intent intent = getIntent(context, "ROOYEE_BROSER");
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        if (!TextUtils.isEmpty(applicationId)) {
            intent.putExtra("application_id", applicationId);
        }
        if (!TextUtils.isEmpty(authKey)) {
            intent.putExtra("authkey", authKey);
        }

        return intent;
    }

    public static Intent buildSetting(Context context) {
        return getIntent(context, "ROOYEE_SETTING");
    }

    public static Intent buildDialpad(Context context) {
        return getIntent(context, "ROOYEE_DIALPAD");
    }

    public static Intent buildAuxiliarySetting(Context context) {
        return getIntent(context, "ROOYEE_AUXILIARY_SETTING");
    }

    public static Intent buildFontSetting(Context context) {
        return getIntent(context, "ROOYEE_FONT_SETTING");
    }

    public static Intent buildNewMessageRemind(Context context) {
        return getIntent(context, "ROOYEE_NEW_MESSAGE_REMIND");
    }

    public static Intent buildSignature(Context context) {
        return getIntent(context, "ROOYEE_SIGNATURE");
    }

    public static Intent buildMyPicture(Context context) {
        return getIntent(context, "ROOYEE_MY_PICTURE");
    }

    public static Intent buildMyFile(Context context) {
        return getIntent(context, "ROOYEE_MY_FILE");
    }

    public static Intent buildApplicationSearch(Context context) {
        return getIntent(context, "ROOYEE_APPLICATION_SEARCH");
    }

    public static Intent buildPdfViewer(Context context, String url) {
        Intent intent = getIntent(context, "ROOYEE_PDF_VIEWER");
        intent.putExtra("url", url);

        return intent;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationMode {
    }

    /**
     * In this bare form, none of the position extras are set, so the receiver gets no mode,
     * accuracy, description or coordinates.
     */
    public static Intent buildLocate(Context context) {
        Intent intent = getIntent(context, "ROOYEE_LOCATION");

        return intent;
    }

    /**
     * latitude and longitude are doubles and accuracy is an int, and all three are always set;
     * description may be null. The mode annotation lists no values, so any int is accepted.
     */
    public static Intent buildLocate(Context context, @LocationMode int mode, int accuracy, String description,
                                     double latitude, double longitude) {
        Intent intent = getIntent(context, "ROOYEE_LOCATION");
        intent.putExtra("mode", mode);
        intent.putExtra("accuracy", accuracy);
        intent.putExtra("description", description);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);

        return intent;
    }

    public static Intent buildLocate2(Context context) {
        Intent intent = getIntent(context, "ROOYEE_LOCATION2");

        return intent;
    }

    public static Intent buildNotice(Context context, String jid, String noticeType, boolean isFromNotify) {
        Intent intent = getIntent(context, "ROOYEE_NOTICE");
        intent.putExtra("jid", jid);
        intent.putExtra("noticeType", noticeType);
        intent.putExtra("isFromNotify", isFromNotify);

        return intent;
    }

    public static Intent buildNotice2(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_NOTICE2");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * serverUrl is stored under the key url, and title and authkey are added only when non-empty.
     * requiresToken is always set, so it is never absent.
     */
    public static Intent buildNews(Context context, String serverUrl, boolean requiresToken, String title, String authKey) {
        Intent intent = getIntent(context, "ROOYEE_NEWS");

        if (!TextUtils.isEmpty(serverUrl)) {
            intent.putExtra("url", serverUrl);
        }
        intent.putExtra("requiresToken", requiresToken);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!TextUtils.isEmpty(authKey)) {
            intent.putExtra("authkey", authKey);
        }

        return intent;
    }

    /**
     * files is stored even when null or empty, with no emptiness check, unlike the gallery and
     * selector builders.
     */
    public static Intent buildFileList(Context context, String title, ArrayList<FileBean> files) {
        Intent intent = getIntent(context, "ROOYEE_FILE_LIST");
        intent.putExtra("title", title);
        intent.putExtra("files", files);

        return intent;
    }

    public static Intent buildCoworker(Context context) {
        Intent intent = getIntent(context, "ROOYEE_COWORKER");

        return intent;
    }

    public static Intent buildTargetCoworker(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_TARGET_COWORKER");
        intent.putExtra("jid", jid);

        return intent;
    }

    /**
     * The three publish overloads share one action, and each sets a different single extra:
     * just_text, url_list or urlBean. None of them sets the other two keys.
     */
    public static Intent buildPublishDynamic(Context context, boolean justText) {
        Intent intent = getIntent(context, "ROOYEE_COWORKER_PUBLISH");
        intent.putExtra("just_text", justText);

        return intent;
    }

    public static Intent buildPublishDynamic(Context context, ArrayList<String> imageList) {
        Intent intent = getIntent(context, "ROOYEE_COWORKER_PUBLISH");
        intent.putExtra("url_list", imageList);
        return intent;
    }

    public static Intent buildPublishDynamic(Context context, UrlBean urlBean) {
        Intent intent = getIntent(context, "ROOYEE_COWORKER_PUBLISH");
        intent.putExtra("urlBean", urlBean);
        return intent;
    }

    public static Intent buildGallery(Context context) {
        Intent intent = getIntent(context, "ROOYEE_GALLERY");

        return intent;
    }

    /**
     * justOnePicutre is the exact key string the gallery must read, and it is always set here.
     */
    public static Intent buildGallery(Context context, boolean justOne) {
        Intent intent = getIntent(context, "ROOYEE_GALLERY");
        intent.putExtra("justOnePicutre", justOne);
        return intent;
    }

    /**
     * selected_gallery is added only for a non-empty list, so the receiver cannot tell no
     * preselection from an empty one.
     */
    public static Intent buildGallery(Context context, ArrayList<String> selected) {
        Intent intent = getIntent(context, "ROOYEE_GALLERY");
        if (selected != null && selected.size() > 0) {
            intent.putExtra("selected_gallery", selected);
        }

        return intent;
    }

    public static Intent buildImagePicker(Context context) {
        Intent intent = getIntent(context, "ROOYEE_IMAGE_PICKER");

        return intent;
    }

    /**
     * gallery is left out for null or empty infos, while original and show_original_box are always
     * set. buildImageViewer below stores its gallery list unconditionally, null included.
     */
    public static Intent buildImageSelector(Context context, ArrayList<GalleryInfo> infos, boolean isOriginal, boolean showOriginalBox) {
        Intent intent = getIntent(context, "ROOYEE_IMAGE_SELECTOR");

        if (infos != null && infos.size() > 0) {
            intent.putExtra("gallery", infos);
        }

        intent.putExtra("original", isOriginal);
        intent.putExtra("show_original_box", showOriginalBox);

        return intent;
    }

    public static Intent buildImageViewer(Context context, ArrayList<GalleryImage> imageList, boolean isOriginal, boolean showOriginalBox) {
        Intent intent = getIntent(context, "ROOYEE_IMAGE_VIEWER");
        intent.putExtra("gallery", imageList);
        intent.putExtra("original", isOriginal);
        intent.putExtra("show_original_box", showOriginalBox);

        return intent;
    }

    /**
     * The nickname goes under Name with a capital N. The five-argument overload sets the same
     * three extras and adds jobPosition.
     */
    public static Intent buildQRCode(Context context, int type, String jid, String nickName) {
        Intent intent = getIntent(context, "ROOYEE_QR_CODE");
        intent.putExtra("type", type);
        intent.putExtra("jid", jid);
        intent.putExtra("Name", nickName);

        return intent;
    }

    public static Intent buildQRCode(Context context, int type, String jid, String nickName, String position) {
        Intent intent = getIntent(context, "ROOYEE_QR_CODE");
        intent.putExtra("type", type);
        intent.putExtra("jid", jid);
        intent.putExtra("Name", nickName);
        intent.putExtra("jobPosition", position);

        return intent;
    }

    /**
     * The boolean goes under the key type, which other builders use for int or String values, so
     * this receiver must read it with getBooleanExtra. buildOfficialAccountSearch does the same.
     */
    public static Intent buildCoworkersRemind(Context context, boolean showAllRemind) {
        Intent intent = getIntent(context, "ROOYEE_COWORKER_REMIND");
        intent.putExtra("type", showAllRemind);

        return intent;
    }

    /**
     * appname is stored under the key title, and both extras are added only when non-empty.
     */
    public static Intent buildVisitor(Context context, String appname, String tag) {
        Intent intent = getIntent(context, "ROOYEE_VISITOR");
        if (!TextUtils.isEmpty(appname)) {
            intent.putExtra("title", appname);
        }
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("tag", tag);
        }
        return intent;
    }

    /**
     * All four extras are always set, and items is stored even when null.
     */
    public static Intent buildVisitorChat(Context context, String jid, String channel, String channelName, ArrayList<MenuItem> items) {
        Intent intent = getIntent(context, "ROOYEE_VISITOR_CHAT");
        intent.putExtra("jid", jid);
        intent.putExtra("channel", channel);
        intent.putExtra("channelName", channelName);
        intent.putExtra("items", items);
        return intent;
    }

    public static Intent buildVisitorSetting(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_VISITOR_SETTING");
        intent.putExtra("jid", jid);
        return intent;
    }

    public static Intent buildChannelSearch(Context context) {
        return getIntent(context, "ROOYEE_VISITOR_CHANNEL_SEARCH");
    }

    public static Intent buildQRScanner(Context context) {
        return getIntent(context, "ROOYEE_QR_SCAN");
    }

    public static Intent buildOfficialAccount(Context context) {
        return getIntent(context, "ROOYEE_OFFICIAL_ACCOUNT");
    }

    public static Intent buildOfficialAccountSearch(Context context, boolean subscript) {
        Intent intent = getIntent(context, "ROOYEE_OFFICIAL_ACCOUNT_SEARCH");
        intent.putExtra("type", subscript);
        return intent;
    }

    /**
     * The model goes under the key mode and the flag under showBar. The two-argument overload
     * below does the same with showBar fixed to true.
     */
    public static Intent buildOfficialAccountSubscript(Context context, OfficialAccountModel officialAccountModel, boolean showSub) {
        Intent intent = getIntent(context, "ROOYEE_OFFICIAL_ACCOUNT_SUBSCRIPT");
        intent.putExtra("mode", officialAccountModel);
        intent.putExtra("showBar", showSub);
        return intent;
    }

    public static Intent buildOfficialAccountSubscript(Context context, OfficialAccountModel officialAccountModel) {
        Intent intent = getIntent(context, "ROOYEE_OFFICIAL_ACCOUNT_SUBSCRIPT");
        intent.putExtra("mode", officialAccountModel);
        intent.putExtra("showBar", true);
        return intent;
    }

    public static Intent buildMyGroups(Context context) {
        return getIntent(context, "ROOYEE_MY_GROUPS");
    }

    public static Intent buildContactTag(Context context) {
        return getIntent(context, "ROOYEE_CONTACT_TAG");
    }

    /**
     * The enum is sent as its name() string, so the receiver can rebuild it with
     * GroupType.valueOf. type must not be null, because calling name() on null throws
     * NullPointerException before any Intent is returned.
     */
    public static Intent buildTagMember(Context context, String groupName, RyContactGroup.GroupType type) {
        Intent intent = getIntent(context, "ROOYEE_TAG_MEMBER");
        intent.putExtra("Name", groupName);
        intent.putExtra("type", type.name());
        return intent;
    }

    /**
     * The id goes under dynamic_id and is stored even when null.
     */
    public static Intent buildDynamic(Context context, String id) {
        Intent intent = getIntent(context, "ROOYEE_COWORKERS_DYNAMIC");
        intent.putExtra("dynamic_id", id);

        return intent;
    }

    public static Intent buildGroupMemberSearch(Context context, String jid) {
        Intent intent = getIntent(context, "ROOYEE_GROUP_MEMBER_SEARCH");
        intent.putExtra("jid", jid);
        return intent;
    }
}
