/*
 * Checks that each named layout exists in the app's merged resources and inflates without error
 * under Robolectric. One test builds a FragmentActivity, looks up each name in LAYOUTS as a layout
 * id through getIdentifier, and inflates it against a throwaway FrameLayout parent. A name that no
 * longer resolves fails with that name as the message, and a layout whose views cannot be built
 * fails with the inflater's exception. A layout that is renamed or removed must be changed in
 * LAYOUTS by hand.
 */
package cn.com.britevel.oa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the OA app inflates through the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class OaLayoutsTest {

    /**
     * Resource entry names without the R.layout prefix; they are looked up as strings, so a
     * missing one reports its name at run time instead of breaking compilation.
     */
    private static final String[] LAYOUTS = {
            "activity_about", "activity_account_security", "activity_album", "activity_approve_common",
            "activity_approve_dealing_with_people", "activity_approve_dealing_with_people_item", "activity_auto_down",
            "activity_canteen", "activity_canteen_help", "activity_canteen_setting", "activity_common_mango_detail",
            "activity_create_detail", "activity_create_list", "activity_dataclean", "activity_discovery_colleague",
            "activity_discovery_fate", "activity_discovery_recruiting", "activity_feed_back_info",
            "activity_feedback", "activity_file_download", "activity_fingerprint_authentication",
            "activity_function_introduce", "activity_gesture_pass_login", "activity_information_details",
            "activity_jump_test", "activity_loading", "activity_login", "activity_main_mango", "activity_merp",
            "activity_message_notifi", "activity_mine_card", "activity_mine_favorite", "activity_mine_pay",
            "activity_mine_perisonalinfo", "activity_mine_photos", "activity_mine_team",
            "activity_modify_account_password", "activity_more_module", "activity_pic_preview",
            "activity_reader_content", "activity_runwork_qrcode", "activity_scheduledetailed",
            "activity_scheduledetailed_attachments_item", "activity_scheduledetailed_head_item",
            "activity_scheduledetailed_headlist_item", "activity_schedulepersons", "activity_schedulesmanage",
            "activity_schedulesmanage_calendar", "activity_schedulesmanage_calendar_item",
            "activity_schedulesmanage_data_item", "activity_scriptsize", "activity_setting",
            "activity_setting_clean2", "activity_setting_clean_checkoffice", "activity_setting_clean_filedetiled",
            "activity_setting_download_item", "activity_setting_download_pager", "activity_setting_downloadmanager",
            "activity_setting_network_settings", "activity_setting_secure_login", "activity_shareothers",
            "activity_show_image", "activity_todo_center", "activity_todo_center_fragment_item_child",
            "activity_todo_center_fragment_item_group", "activity_todo_center_model_pop",
            "activity_todo_center_model_pop_item", "activity_todo_center_search", "activity_todo_center_search_item",
            "activity_todo_center_search_pop", "activity_todo_center_search_pop_item",
            "activity_todo_center_secretary", "activity_topic", "activity_topic_main", "activity_userprivacy",
            "activity_version_function_detail", "activity_version_introduce", "activity_web_view",
            "activity_welcome_layout", "alert_deleteloading_layout", "approve_quick_suggest_dialog",
            "canteen_day_item", "chatting_item_msg_text_lift", "chatting_item_msg_text_right",
            "checkoffice_list_item", "checkoffice_list_item_footview", "common_view_pager_tab_layout",
            "create_list_item", "data_clean_empty_style_dialog", "dialog_alterdialog", "dialog_canteen_nextmonth",
            "dialog_canteen_wait", "dialog_crc_alterdialog", "dialog_imageselected", "dialog_remind",
            "draggable_grid_item", "feedback_history_recyclerview_item", "feedbackinfo_from_item_pic_text",
            "feedbackinfo_to_item_pic_text", "file_download_item", "fingerprint_dialog_container",
            "fragment_confirm_cancel", "fragment_contact", "fragment_discovery", "fragment_discovery_item",
            "fragment_feeb_back_histoty_list", "fragment_list_image_dir_popup_dialog", "fragment_main_page",
            "fragment_message", "fragment_mine", "fragment_process_transactor",
            "fragment_process_transactor_already_candidate", "fragment_process_transactor_department_menu",
            "fragment_process_transactor_no_candidate", "fragment_process_transactor_search_result", "grid_item",
            "info_read_setting", "list_dir_item", "list_item_sendto", "listview_category_item", "mine_business_item",
            "my_category_recyclerview_item", "my_module_recyclerview_item", "oa_header_bar", "page_state",
            "pop_up_simple_list_select_dialog", "pop_window_clean_more", "pop_window_downfile_more",
            "pop_window_numberpicker", "pop_window_onkey_clean", "popup_window_choose_user",
            "popup_window_choose_user_list_item", "simple_list_select_item", "topic_category_item", "topic_list_item",
            "topic_pop", "transactor_grid_item", "version_introduce_item", "view_page_error", "view_page_lodding",
            "view_page_net_error", "view_page_network", "view_page_notdata"
    };

    @Test
    public void everyOaLayoutInflates() {
        // An activity built through setup supplies a themed context, so layouts whose attributes
        // refer to theme values can resolve them while inflating.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Passing a parent lets the inflater apply each root's layout_ attributes, while
        // attachToRoot false keeps the views out of it, so the parent stays empty across the whole
        // loop.
        FrameLayout parent = new FrameLayout(activity);
        for (String name : LAYOUTS) {
            // getIdentifier returns 0 when no resource of that name and type exists in the
            // package.
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            // The name is the failure message, so the first missing layout names itself; entries
            // after it are not checked in that run.
            assertNotEquals(name, 0, id);
            // inflate throws rather than returning null on a broken layout, so such a failure
            // surfaces as that exception, and the assertNotNull only guards the returned view.
            assertNotNull(name, inflater.inflate(id, parent, false));
        }
    }
}
