/*
 * Checks RooyeeIntentBuilder against the manifest. Every builder's intent is resolved by the
 * package manager and must land on the expected activity. Three builders are also checked for the
 * extras they carry, and two activities must accept shared text and JPEG images. The intents are
 * resolved exactly as built, so a builder and a manifest filter that disagree on an action fail
 * here.
 */
package com.lannonix.unicorn.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lannonix.unicorn.bean.FileBean;
import com.lannonix.unicorn.model.MenuItem;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RooyeeIntentBuilderTest {

    /**
     * Package prefix of the messenger activities; the main screen alone is named from the app's
     * own package.
     */
    private static final String A = "com.lannonix.unicorn.activity.";

    @Test
    public void everyBuiltActionResolvesToItsScreen() {
        Context c = RuntimeEnvironment.getApplication();
        String j = "u1@localhost";
        // Each row pairs a built intent with the fully qualified activity it must resolve to.
        // Resolution matches an intent's action, categories, data and type against the manifest
        // filters, never its extras.
        Object[][] cases = {
                {RooyeeIntentBuilder.buildMain(c), "cn.com.britevel.oa.MainActivity"},
                {RooyeeIntentBuilder.buildChat(c, j), A + "ChatActivity_"},
                {RooyeeIntentBuilder.buildGroupchat(c), A + "GroupActivity_"},
                {RooyeeIntentBuilder.buildMyGroups(c), A + "MyGroupsActivity_"},
                {RooyeeIntentBuilder.buildGroupCreator(c), A + "GroupCreatorActivity_"},
                {RooyeeIntentBuilder.buildJoinGroupchat(c, j), A + "GroupChatTransactionActivity_"},
                {RooyeeIntentBuilder.buildGroupSetting(c, j), A + "GroupSettingActivity_"},
                {RooyeeIntentBuilder.buildGroupManager(c, j), A + "GroupManageEntryActivity_"},
                {RooyeeIntentBuilder.buildGroupProfileEditor(c, j), A + "GroupProfileEditorActivity_"},
                {RooyeeIntentBuilder.buildGroupAdminSettter(c, j), A + "GroupAdministratorSetterActivity_"},
                {RooyeeIntentBuilder.buildGroupAdminSelector(c, j, new ArrayList<String>(), 3), A + "GroupAdministratorSelectorActivity_"},
                {RooyeeIntentBuilder.buildGroupMember(c, j, false, false), A + "GroupMemberActivity_"},
                {RooyeeIntentBuilder.buildGroupMemberSearch(c, j), A + "GroupMemberSearchActivity_"},
                {RooyeeIntentBuilder.buildModifyGroupConfig(c, j, "tag"), A + "ModifyGroupConfigActivity_"},
                {RooyeeIntentBuilder.buildChangeName(c, j), A + "ChangeNameActivity_"},
                {RooyeeIntentBuilder.buildSearchGroup(c), A + "SearchGroupActivity_"},
                {RooyeeIntentBuilder.buildSearchGroupResult(c, "g", "", "", ""), A + "SearchGroupResultActivity_"},
                {RooyeeIntentBuilder.buildDiscussion(c), A + "DiscussionActivity_"},
                {RooyeeIntentBuilder.buildDiscussionSetting(c, j), A + "DiscussionSettingActivity_"},
                {RooyeeIntentBuilder.buildDiscussionMember(c, j, false, false), A + "DiscussionMemberActivity_"},
                {RooyeeIntentBuilder.buildContactSetting(c, j), A + "ContactSettingActivity_"},
                {RooyeeIntentBuilder.buildChangeGroup(c, j), A + "ChangeGroupActivity_"},
                {RooyeeIntentBuilder.buildNewGroup(c), A + "NewGroupActivity_"},
                {RooyeeIntentBuilder.buildContactTag(c), A + "ContactTagActivity_"},
                {RooyeeIntentBuilder.buildTagMember(c, "g", RyContactGroup.GroupType.values()[0]), A + "TagMemberActivity_"},
                {RooyeeIntentBuilder.buildContactChooser(c, true, new ArrayList<String>(), false), A + "ContactChooserActivity_"},
                {RooyeeIntentBuilder.buildSearchFriend(c), A + "SearchFriendActivity_"},
                {RooyeeIntentBuilder.buildSearchFriendResult(c, "u1"), A + "SearchFriendResultActivity_"},
                {RooyeeIntentBuilder.buildInviteCenter(c), A + "InviteCenter_"},
                {RooyeeIntentBuilder.buildOrganization(c, null), A + "OrganizationActivity_"},
                {RooyeeIntentBuilder.buildOrganVcard(c, j), A + "RooyeeOrganVCardActivity_"},
                {RooyeeIntentBuilder.buildVcard(c, j, true), A + "RooyeeVCardActivity_"},
                {RooyeeIntentBuilder.buildVcardEditor(c, 0), A + "VCardEditorActivity_"},
                {RooyeeIntentBuilder.buildSignature(c), A + "SignatureActivity_"},
                {RooyeeIntentBuilder.buildQRCode(c, 0, j, "u1"), A + "QRCodeActivity_"},
                {RooyeeIntentBuilder.buildSearch(c), A + "SearchActivity_"},
                {RooyeeIntentBuilder.buildChatHistory(c, j), A + "ChatHistoryActivity_"},
                {RooyeeIntentBuilder.buildChatHistorySearch(c, j), A + "ChatHistorySearchActivity_"},
                {RooyeeIntentBuilder.buildCoworker(c), A + "CoworkerActivity_"},
                {RooyeeIntentBuilder.buildTargetCoworker(c, j), A + "TargetCoworkersActivity_"},
                {RooyeeIntentBuilder.buildDynamic(c, "1"), A + "DynamicActivity_"},
                {RooyeeIntentBuilder.buildPublishDynamic(c, true), A + "PublishDynamicActivity_"},
                {RooyeeIntentBuilder.buildCoworkersRemind(c, true), A + "CoworkersRemindActivity_"},
                {RooyeeIntentBuilder.buildNotice2(c, j), A + "NoticeActivity2_"},
                {RooyeeIntentBuilder.buildOfficialAccount(c), A + "OfficialAccountActivity_"},
                {RooyeeIntentBuilder.buildOfficialAccountSearch(c, true), A + "OfficialAccountSearchActivity_"},
                {RooyeeIntentBuilder.buildOfficialAccountSubscript(c, null), A + "OfficialAccountSubscriptActivity_"},
                {RooyeeIntentBuilder.buildBrowser(c, "http://127.0.0.1/"), A + "BrowserActivity_"},
                {RooyeeIntentBuilder.buildNews(c, "http://127.0.0.1/", false, "t", null), A + "NewsActivity_"},
                {RooyeeIntentBuilder.buildFileSession(c, j, "s", "u", "f", 1, "text/plain", true, false), A + "FileSessionActivity_"},
                {RooyeeIntentBuilder.buildGallery(c), A + "GalleryActivity_"},
                {RooyeeIntentBuilder.buildImageSelector(c, null, false, false), A + "ImageSelectorActivity_"},
                {RooyeeIntentBuilder.buildPhotoViewer(c, j, false), A + "PhotoViewerActivity_"},
                {RooyeeIntentBuilder.buildVideoCapture(c), A + "VideoCaptureActivity_"},
                {RooyeeIntentBuilder.buildVideoPlayer(c, "/v.mp4"), A + "VideoPlayerActivity_"},
                {RooyeeIntentBuilder.buildLocate(c), A + "LocateActivity_"},
                {RooyeeIntentBuilder.buildLocate2(c), A + "LocateActivity2_"},
        };
        for (Object[] row : cases) {
            Intent intent = (Intent) row[0];
            // With flags 0 the lookup is not limited to filters that declare the default category;
            // null means no activity declares a matching filter.
            ResolveInfo info = c.getPackageManager().resolveActivity(intent, 0);
            // The action is the assertion message, so a failing row can be told apart among the
            // dozens.
            assertNotNull(intent.getAction(), info);
            // activityInfo.name is the fully qualified class name, compared with this row's
            // expected screen.
            assertEquals(intent.getAction(), row[1], info.activityInfo.name);
        }
    }

    @Test
    public void theNoticeIntentCarriesItsJidTypeAndFlag() {
        // buildNotice carries its three arguments as extras under jid, noticeType and
        // isFromNotify.
        Intent intent = RooyeeIntentBuilder.buildNotice(RuntimeEnvironment.getApplication(), "u1@localhost", "system", true);
        assertEquals("u1@localhost", intent.getStringExtra("jid"));
        assertEquals("system", intent.getStringExtra("noticeType"));
        // getBooleanExtra falls back to false here, so the assertion passes only when the flag
        // extra was set to true.
        assertTrue(intent.getBooleanExtra("isFromNotify", false));
    }

    @Test
    public void theFileListIntentCarriesItsTitleAndFiles() {
        // A single default FileBean makes the list non-empty; the extra read back under files must
        // equal the passed list.
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        files.add(new FileBean());
        Intent intent = RooyeeIntentBuilder.buildFileList(RuntimeEnvironment.getApplication(), "会议资料", files);
        assertEquals("会议资料", intent.getStringExtra("title"));
        assertEquals(files, intent.getSerializableExtra("files"));
    }

    @Test
    public void theVisitorChatIntentCarriesItsConversationAndMenu() {
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem());
        // buildVisitorChat stores its four values under jid, channel, channelName and items, and
        // each is read back with the getter for its type.
        Intent intent = RooyeeIntentBuilder.buildVisitorChat(RuntimeEnvironment.getApplication(), "kefu@localhost", "c1", "售后", items);
        assertEquals("kefu@localhost", intent.getStringExtra("jid"));
        assertEquals("c1", intent.getStringExtra("channel"));
        assertEquals("售后", intent.getStringExtra("channelName"));
        assertEquals(items, intent.getSerializableExtra("items"));
    }

    @Test
    public void sharedTextAndImagesReachTheChooserAndThePublisher() {
        Context c = RuntimeEnvironment.getApplication();
        // A text type and an image type are both queried, and each must list the contact chooser
        // and the dynamic publisher among its receivers.
        for (String type : new String[]{"text/plain", "image/jpeg"}) {
            Intent send = new Intent(Intent.ACTION_SEND).setType(type);
            // queryIntentActivities returns every matching activity rather than one best match, so
            // other filters for ACTION_SEND can't hide these two.
            List<ResolveInfo> list = c.getPackageManager().queryIntentActivities(send, 0);
            ArrayList<String> names = new ArrayList<String>();
            for (ResolveInfo info : list) {
                names.add(info.activityInfo.name);
            }
            // The MIME type is the assertion message; both activities must be present for each
            // type.
            assertTrue(type, names.contains(A + "ContactChooserActivity_") && names.contains(A + "PublishDynamicActivity_"));
        }
    }
}
