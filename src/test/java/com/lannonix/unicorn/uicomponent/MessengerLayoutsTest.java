/*
 * Inflates every messenger layout under ImTheme and checks that selected views are of the classes
 * the code casts them to. It also checks that a colour resource exists for each capital letter.
 * Layout and id names are looked up by string at run time, so a renamed or removed resource shows
 * up as a failure here rather than at compile time. The inflation pass collects all failures
 * before asserting, so one run reports every broken layout.
 */
package com.lannonix.unicorn.uicomponent;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Every layout the messenger inflates builds, views and all, from the app's resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessengerLayoutsTest {

    /**
     * Names are separated by single spaces with a trailing space, which the test trims before
     * splitting; a new layout is added by appending its name followed by a space.
     */
    private static final String LAYOUTS =
            "action_extend_button_item activity_application_search activity_browser activity_change_group "
            + "activity_change_name activity_chat activity_chat_history activity_chat_history_search "
            + "activity_contact_setting activity_contact_tag activity_coworker_dynamic activity_coworkers "
            + "activity_discussion_setting activity_file_session activity_fragment_container activity_gallery "
            + "activity_group_administrator_setter activity_group_chat_transaction activity_group_creator "
            + "activity_group_manage_entry activity_group_member activity_groupchat_setting activity_image_selector "
            + "activity_invite activity_invite_center activity_locate activity_locate_use_list_layout "
            + "activity_modify_group_config activity_my_groups activity_new_group activity_news activity_notice2 "
            + "activity_official_account activity_official_subsctipt activity_photo_view activity_publish_dynamic "
            + "activity_qr_code activity_rooyee_organ_vcard activity_rooyee_vcard activity_search_friend "
            + "activity_search_group activity_search_group_result activity_signature activity_vcard_editor "
            + "activity_video_capture activity_video_player activtity_group_profile_editor coworkers_header_view "
            + "dialog_layout dialog_message_option dialog_option_delete dialog_transfer_item fragment_base_titled "
            + "fragment_chat_button fragment_common_contact fragment_common_list fragment_common_search "
            + "fragment_coworker fragment_group_creator_avatar_editor fragment_group_creator_name_editor "
            + "fragment_news fragment_news_pager fragment_rooyeeorganization fragment_session_new item_custommenu "
            + "item_error item_finish item_org_vcard item_progress item_publish_pic_grid list_group_item "
            + "midea_activity_contact_chooser midea_fragment_contact_create progress_dialog_layout "
            + "view_application_entry_more view_carousel_news view_chat_message_from view_chat_message_to "
            + "view_chat_news_group_main view_chat_news_group_other view_chat_picture_message_from "
            + "view_chat_picture_message_to view_chat_picture_text view_chooser_item view_common_contact "
            + "view_common_edittext_in_dialog view_common_listview view_common_recycleview view_common_search "
            + "view_contact_choose_header view_contact_expand_entry view_contact_expand_nav view_contact_group "
            + "view_contact_list_header view_contact_list_item_common view_contact_list_item_title "
            + "view_coworker_remind_image view_coworkers_list_item view_crc_contact_search view_custom_actionbar "
            + "view_dialog view_exists_groups_item view_file_transfer view_group_member_list_item_header "
            + "view_group_pop_menu view_invite view_invite_item view_item_contact_tag view_item_feed "
            + "view_item_groupmember view_item_groupmember_search view_item_invite view_item_remind "
            + "view_item_session_new view_location_list_item view_location_list_item_only_name view_news_bandpic "
            + "view_news_multipic view_news_summary view_org_contact view_organization_group_list_item "
            + "view_organization_title_list_item view_photo_viewer view_rich_file_session view_rich_image "
            + "view_rich_location view_rich_video view_rich_voice_from view_rich_voice_to view_rich_with_subject "
            + "view_search_group_result view_title view_toast ";

    /** One layout for each library or project view class: the view there is of the class the code casts it to. */
    private static final Object[][] VIEW_CLASSES = {
            {"activity_change_name", "group_name", com.rockerhieu.emojicon.EmojiconEditText.class},
            {"activity_chat", "ptrlv", com.handmark.pulltorefresh.library.PullToRefreshListView.class},
            {"activity_contact_setting", "listView", com.lannonix.unicorn.widget.HorizontalListView.class},
            {"activity_discussion_setting", "switch_chat_setting_no_disturb", com.lannonix.unicorn.widget.SwitchButton.class},
            {"activity_file_session", "file_progress", com.lannonix.unicorn.widget.progressbar.SaundProgressBar.class},
            {"activity_group_member", "group_member_list", se.emilsjolander.stickylistheaders.StickyListHeadersListView.class},
            {"activity_group_member", "sidebar", com.lannonix.unicorn.widget.sidebar.Sidebar.class},
            {"activity_image_selector", "view_pager", com.lannonix.unicorn.widget.HackyViewPager.class},
            {"activity_invite", "ptr_frame_layout", in.srain.cube.views.ptr.PtrClassicFrameLayout.class},
            {"activity_locate", "map_view", com.amap.api.maps2d.MapView.class},
            {"activity_locate_use_list_layout", "locations_list", com.lannonix.unicorn.widget.recyclerview.LRecyclerView.class},
            {"activity_new_group", "groupname_edittext", com.lannonix.unicorn.widget.EditTextWithDel.class},
            {"activity_video_capture", "movieRecorderView", com.lannonix.unicorn.widget.MovieRecorderView.class},
            {"fragment_common_list", "assort_view", com.lannonix.unicorn.widget.AssortView.class},
            {"fragment_coworker", "swipe_refresh_layout", com.lannonix.unicorn.widget.CustomSwipeRefreshLayout.class},
            {"fragment_rooyeeorganization", "actionbar_sync_bar", com.lannonix.unicorn.widget.RotateLoading.class},
            {"fragment_rooyeeorganization", "scroll", com.lannonix.unicorn.widget.MyHoveringScrollView.class},
            {"progress_dialog_layout", "dialog_progress", com.lannonix.unicorn.widget.roundprogressbar.RoundProgressBar.class},
            {"view_chat_message_from", "message_emoji", com.rockerhieu.emojicon.EmojiconTextView.class},
            {"view_coworkers_list_item", "coworkers_images_more", com.lannonix.unicorn.widget.coworkers.NineGridlayout.class},
            {"view_item_remind", "image_flow", com.lannonix.unicorn.widget.FlowLayout.class},
            {"view_photo_viewer", "photo_view", uk.co.senab.photoview.PhotoView.class}
    };

    @Test
    public void everyMessengerLayoutInflates() {
        // Layouts are inflated through the ImTheme wrapper, so theme attributes they refer to
        // resolve against that theme rather than the bare application's.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ImTheme);
        Resources res = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        for (String name : LAYOUTS.trim().split(" ")) {
            // getIdentifier returns 0 for a name with no layout. Inflating id 0 throws
            // Resources.NotFoundException, a RuntimeException, so a missing layout is recorded
            // just like a broken one.
            int id = res.getIdentifier(name, "layout", context.getPackageName());
            try {
                // A fresh FrameLayout supplies layout parameters for the root, while attachToRoot
                // false leaves the view unattached.
                inflater.inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                // Inflation wraps failures from view constructors, so the cause chain is followed
                // to the innermost throwable, which carries the underlying error.
                Throwable t = e; while (t.getCause() != null) t = t.getCause(); failed.add(name + ": " + t);
            }
        }
        // Comparing with an empty list makes the failure message print every collected name and
        // cause at once.
        assertEquals(new ArrayList<String>(), failed);
        for (Object[] row : VIEW_CLASSES) {
            // This pass runs only after every layout inflated, so it is not guarded. Each row
            // gives the layout name, the view id name and the expected class.
            View root = inflater.inflate(res.getIdentifier((String) row[0], "layout", context.getPackageName()),
                    new FrameLayout(context), false);
            View view = root.findViewById(res.getIdentifier((String) row[1], "id", context.getPackageName()));
            // isInstance is false for null, so an id missing from the layout fails just as a view
            // of the wrong class does; layout/id is the message.
            assertTrue(row[0] + "/" + row[1], ((Class<?>) row[2]).isInstance(view));
        }
    }

    @Test
    public void letterAvatarsFindAColourForEachCapital() {
        Application app = RuntimeEnvironment.getApplication();
        // The avatar colours are looked up by the letter itself as a color resource name;
        // getIdentifier gives 0 when a letter has none.
        for (char c = 'A'; c <= 'Z'; c++) {
            assertNotEquals(String.valueOf(c), 0,
                    app.getResources().getIdentifier(String.valueOf(c), "color", app.getPackageName()));
        }
    }
}
