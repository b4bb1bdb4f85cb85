/*
 * Shows a settings screen of six notification switches, each bound to one boolean preference read
 * and written through RooyeeAboutSetUtils. onCreate binds the views, loads every stored value into
 * its switch, and only then attaches the click and checked-change listeners. Tapping a row
 * re-reads the stored value and sets its switch to the opposite; the switch's checked-change
 * callback then saves the new value under the same key, so the row and the switch share one write
 * path. The header back button closes the screen and posts a SettingDestroyEvent on the default
 * EventBus.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

/**
 * 消息通知设置Activity
 */
public class MessageNotificationActivity extends BaseActivity implements HeaderBar.HeaderBackListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The RelativeLayout fields are the tappable rows, the CheckSwitchButton fields are the
     * switches inside them, and the boolean fields hold the last value read from preferences for
     * the matching switch.
     */
    private RelativeLayout mMsgnotifiSoundItem;
    private RelativeLayout mMsgnotifiShockItem;
    private RelativeLayout mMsgnotifyNightDndItem;
    private RelativeLayout mMsgnotifyShowMsgContentItem;
    private CheckSwitchButton mMsgnotifiSoundBtn;
    private CheckSwitchButton mMsgnotifyShockBtn;
    private CheckSwitchButton mMsgnotifyNightDndBtn;
    private CheckSwitchButton mMsgnotifyShowContentBtn;
    private boolean mIsMsgnotifySoundChecked;
    private boolean mIsMsgnotifyShockChecked;
    private boolean mIsMsgnotifyNightDndChecked;
    private boolean mIsMsgnotifyShowMsgCotentChecked;


    private final String MSGNOTIFYSOUND = "msgnotifySound";
    private final String MSGNOTIFYSHOCK = "msgnotifyShock";
    private final String MSGNOTIFYNIGHTDND = "msgnotifyNightDnd";
    private final String MSGNOTIFYSHOWMSGCONTENT = "msgnotifyShowMsgContent";
    /**
     * The group and discussion rows follow the same row, switch and cached flag pattern as the
     * four fields above.
     */
    private RelativeLayout mUserGroupMessageOffItem;
    private CheckSwitchButton mUserGroupMessageOffBtn;
    private boolean mIsUserGroupMessageOffChecked;
    private RelativeLayout mUserDiscussionMessageOffItem;
    private CheckSwitchButton mUserDiscussionMessageOffBtn;
    private boolean mIsUserDiscussionMessageChecked;

    /**
     * 页面创建时
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notifi);
        initView();
        // initData restores the switch states before initEvent registers this activity as the
        // checked-change listener, so setting the initial states does not call onCheckedChanged
        // and writes nothing back to preferences.
        initData();
        initEvent();
    }

    private void initView() {
        mMsgnotifiSoundItem = findViewById(R.id.rl_msgnotifi_open_sound);
        mMsgnotifiShockItem = findViewById(R.id.rl_msgnotifi_open_msg_shock);
        mMsgnotifyNightDndItem = findViewById(R.id.rl_msgnotifi_night_dnd);
        mMsgnotifyShowMsgContentItem = findViewById(R.id.rl_msgnotifi_show_msgcontent);
        mUserGroupMessageOffItem = findViewById(R.id.rl_user_group_message_off);
        mUserDiscussionMessageOffItem = findViewById(R.id.rl_user_discussion_message_off);

        mMsgnotifiSoundBtn = findViewById(R.id.csb_msgnotifi_open_sound);
        mMsgnotifyShockBtn = findViewById(R.id.csb_msgnotifi_open_msg_shock);
        mMsgnotifyNightDndBtn = findViewById(R.id.csb_msgnotifi_night_dnd);
        mMsgnotifyShowContentBtn = findViewById(R.id.csb_msgnotifi_show_msgcontent);
        mUserGroupMessageOffBtn = findViewById(R.id.csb_user_group_message_off);
        mUserDiscussionMessageOffBtn = findViewById(R.id.csb_user_discussion_message_off);


    }

    private void initData() {
        // The HeaderBar is created only to show the title and forward its back tap to
        // onHeaderBackButton; no reference to it is kept.
        new HeaderBar(this, "消息通知").addHeaderBackListener(this);

        initVerifyState();
    }

    private void initEvent() {
        mMsgnotifiShockItem.setOnClickListener(this);
        mMsgnotifiSoundItem.setOnClickListener(this);
        mMsgnotifyNightDndItem.setOnClickListener(this);
        mMsgnotifyShowMsgContentItem.setOnClickListener(this);
        mUserDiscussionMessageOffItem.setOnClickListener(this);
        mUserGroupMessageOffItem.setOnClickListener(this);
        // All six switches share this one listener, and onCheckedChanged tells them apart by view
        // id.
        mMsgnotifiSoundBtn.setOnCheckedChangeListener(this);
        mMsgnotifyNightDndBtn.setOnCheckedChangeListener(this);
        mMsgnotifyShockBtn.setOnCheckedChangeListener(this);
        mMsgnotifyShowContentBtn.setOnCheckedChangeListener(this);
        mUserDiscussionMessageOffBtn.setOnCheckedChangeListener(this);
        mUserGroupMessageOffBtn.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_msgnotifi_open_sound://消息声音
                // The row handler reads the stored value again instead of trusting the field, so
                // the switch is flipped from what is actually saved. For example, if sys_sound_on
                // is stored as false, the sound switch is set to true, and onCheckedChanged then
                // saves true.
                mIsMsgnotifySoundChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_sound_on");
                changSettings(mMsgnotifiSoundBtn, mIsMsgnotifySoundChecked);
                break;
            case R.id.rl_msgnotifi_open_msg_shock://消息震动
                mIsMsgnotifyShockChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_vibrate_on");
                changSettings(mMsgnotifyShockBtn, mIsMsgnotifyShockChecked);
                break;
            case R.id.rl_msgnotifi_show_msgcontent:   //显示内容
                mIsMsgnotifyShowMsgCotentChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_show_content_notification");
                changSettings(mMsgnotifyShowContentBtn, mIsMsgnotifyShowMsgCotentChecked);
                break;
            case R.id.rl_user_group_message_off://关闭群消息通知
                mIsUserGroupMessageOffChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "user_group_message_off");
                changSettings(mUserGroupMessageOffBtn, mIsUserGroupMessageOffChecked);
                break;
            case R.id.rl_user_discussion_message_off://关闭讨论组消息通知
                mIsUserDiscussionMessageChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "user_discussion_message_off");
                changSettings(mUserDiscussionMessageOffBtn, mIsUserDiscussionMessageChecked);
                break;
            // Each row case uses the same preference key as the matching case in initVerifyState
            // and onCheckedChanged; renaming a key means changing it in all three places.
            case R.id.rl_msgnotifi_night_dnd:   //夜间免打扰
                mIsMsgnotifyNightDndChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_night_disturb");
                changSettings(mMsgnotifyNightDndBtn, mIsMsgnotifyNightDndChecked);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化开关状态
     */
    private void initVerifyState() {
        // A key that has never been saved yields whatever default getSpBoolean returns, and that
        // value becomes the switch's first visible state.
        mIsMsgnotifyNightDndChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_night_disturb");
        mIsMsgnotifyShockChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_vibrate_on");
        mIsMsgnotifyShowMsgCotentChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_show_content_notification");
        mIsMsgnotifySoundChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "sys_sound_on");
        mIsUserGroupMessageOffChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "user_group_message_off");
        mIsUserDiscussionMessageChecked = RooyeeAboutSetUtils.getSpBoolean(MessageNotificationActivity.this, "user_discussion_message_off");

        mMsgnotifyShockBtn.setChecked(mIsMsgnotifyShockChecked);
        mMsgnotifiSoundBtn.setChecked(mIsMsgnotifySoundChecked);
        mMsgnotifyNightDndBtn.setChecked(mIsMsgnotifyNightDndChecked);
        mMsgnotifyShowContentBtn.setChecked(mIsMsgnotifyShowMsgCotentChecked);
        mUserGroupMessageOffBtn.setChecked(mIsUserGroupMessageOffChecked);
        mUserDiscussionMessageOffBtn.setChecked(mIsUserDiscussionMessageChecked);
    }



    /**
     * Sets the switch to the negation of the passed-in stored state; the actual preference write
     * happens in onCheckedChanged, not here.
     */
    private void changSettings(CheckSwitchButton view, boolean isChanged) {
        view.setChecked(!isChanged);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch id picks the preference key, and isChecked is written as is, so this also
        // handles a direct tap on the switch itself, not only a row tap.
        switch (buttonView.getId()) {
            case R.id.csb_msgnotifi_open_sound:   // 声音
                RooyeeAboutSetUtils.saveSpBoolean(MessageNotificationActivity.this, "sys_sound_on", isChecked);
                break;
            case R.id.csb_msgnotifi_open_msg_shock: //震动
                RooyeeAboutSetUtils.saveSpBoolean(MessageNotificationActivity.this, "sys_vibrate_on", isChecked);
                break;
            case R.id.csb_msgnotifi_show_msgcontent:  //显示内容
                RooyeeAboutSetUtils.saveSpBoolean(MessageNotificationActivity.this, "sys_show_content_notification", isChecked);
                break;
            case R.id.csb_user_group_message_off:  //群消息免打扰
                RooyeeAboutSetUtils.saveSpBoolean(MessageNotificationActivity.this, "user_group_message_off", isChecked);
                break;
            case R.id.csb_user_discussion_message_off:  //讨论组消息免打扰
                RooyeeAboutSetUtils.saveSpBoolean(MessageNotificationActivity.this, "user_discussion_message_off", isChecked);
                break;
            case R.id.csb_msgnotifi_night_dnd:   //夜间免打扰
                RooyeeAboutSetUtils.saveSpBoolean(MessageNotificationActivity.this, "sys_night_disturb", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * 点击了返回按钮
     *
     * @param v
     */
    @Override
    public void onHeaderBackButton(View v) {
        // This class does not override the hardware back key, so only the header back button posts
        // SettingDestroyEvent from this screen.
        animFinish();
        //通知销毁SettingActivity
        EventBus.getDefault().post(new SettingDestroyEvent());
    }
}
