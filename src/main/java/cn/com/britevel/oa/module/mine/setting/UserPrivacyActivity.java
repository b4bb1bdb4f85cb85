/*
 * Shows three privacy switches and keeps each one in step with where it is stored. The
 * add-me-verification switch is stored in local preferences under 'user_need_authenticate' through
 * RooyeeAboutSetUtils. The stranger-message and phone-visibility switches read and write the
 * RooyeeUI client config. The switches are set from stored values before listeners are attached,
 * so opening the screen writes nothing back. Tapping a row sets its switch to the opposite of the
 * stored value, and the single onCheckedChanged handler then saves the change.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

public class UserPrivacyActivity extends BaseActivity implements View.OnClickListener, HeaderBar.HeaderBackListener,
        CompoundButton.OnCheckedChangeListener {

    private RelativeLayout mAddMeVerifyItem;

    private RelativeLayout mAllowStrangSendMsgItem;

    private RelativeLayout mPublicPhNumItem;

    private CheckSwitchButton mAddMeVerifyBtn;

    private CheckSwitchButton mAllowStrangSendMsgBtn;

    private CheckSwitchButton mPublicPhNumBtn;

    /**
     * Used by both listener methods, which rely on initVerifyState having set it first.
     */
    private RyClientConfig mClientConfig;

    /**
     * These three hold the last value read from storage; onClick reads the value again before each
     * toggle instead of using the cached copy.
     */
    private boolean isAllowStrangSendMsgChecked;

    private boolean isPublicPhoneNumChecked;

    private boolean isAddMeChecked;

    private String TAG = "UserPrivacyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userprivacy);
        // Order matters: views must be found before initData sets them, and initEvent comes last
        // so the first setChecked calls run no listener.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mAddMeVerifyItem = (RelativeLayout) findViewById(R.id.rl_userprivacy_addmeverify_item);
        mAllowStrangSendMsgItem = (RelativeLayout) findViewById(R.id.rl_userprivacy_allowstrangsendmsg_item);
        mPublicPhNumItem = (RelativeLayout) findViewById(R.id.rl_userprivacy_publicphnum_item);

        mAddMeVerifyBtn = (CheckSwitchButton) findViewById(R.id.csb_userprivacy_addmeverify);
        mAllowStrangSendMsgBtn = (CheckSwitchButton) findViewById(R.id.csb_userprivacy_allowstrangsendmsg);
        mPublicPhNumBtn = (CheckSwitchButton) findViewById(R.id.csb_userprivacy_publicphnum);
    }

    private void initData() {
        HeaderBar headerBar = new HeaderBar(this, "隐私");
        headerBar.addHeaderBackListener(this);
        initVerifyState();
    }

    private void initVerifyState() {
        mClientConfig = RooyeeUI.getInstance().getClientConfig();
        isAllowStrangSendMsgChecked = mClientConfig.getStrangerMessage();
        isPublicPhoneNumChecked = mClientConfig.getPrivacyVisible();
        isAddMeChecked = RooyeeAboutSetUtils.getSpBoolean(this, "user_need_authenticate");
        mAllowStrangSendMsgBtn.setChecked(isAllowStrangSendMsgChecked);
        mAddMeVerifyBtn.setChecked(isAddMeChecked);
        mPublicPhNumBtn.setChecked(isPublicPhoneNumChecked);
    }

    private void initEvent() {
        mAllowStrangSendMsgItem.setOnClickListener(this);
        mAddMeVerifyItem.setOnClickListener(this);
        mPublicPhNumItem.setOnClickListener(this);

        mAllowStrangSendMsgBtn.setOnCheckedChangeListener(this);
        mAddMeVerifyBtn.setOnCheckedChangeListener(this);
        mPublicPhNumBtn.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_userprivacy_addmeverify_item:
                // Example: a stored true gives changSettings(..., true), which sets the switch to
                // false; the resulting onCheckedChanged saves false.
                isAddMeChecked = RooyeeAboutSetUtils.getSpBoolean(this, "user_need_authenticate");
                changSettings(mAddMeVerifyBtn, isAddMeChecked);
                break;
            case R.id.rl_userprivacy_allowstrangsendmsg_item:
                isAllowStrangSendMsgChecked = mClientConfig.getStrangerMessage();
                changSettings(mAllowStrangSendMsgBtn, isAllowStrangSendMsgChecked);
                break;

            case R.id.rl_userprivacy_publicphnum_item:
                isPublicPhoneNumChecked = mClientConfig.getPrivacyVisible();
                changSettings(mPublicPhNumBtn, isPublicPhoneNumChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.csb_userprivacy_addmeverify:
                // Saved through RooyeeAboutSetUtils; no RyXMPPException is caught here, unlike the
                // two client-config cases below.
                RooyeeAboutSetUtils.saveSpBoolean(this, "user_need_authenticate", isChecked);
                break;
            case R.id.csb_userprivacy_allowstrangsendmsg:
                // On an XMPP failure the user is told. The switch keeps its new position, which
                // the client config has already stored locally.
                try {
                    mClientConfig.setStrangerMessage(isChecked);
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.csb_userprivacy_publicphnum:
                // Handles failure the same way as the stranger-message case, and also logs the
                // message through Utils.L.
                try {
                    mClientConfig.setPrivacyVisible(isChecked);
                } catch (RyXMPPException e) {
                    Utils.L.d(TAG, "onCheckedChanged :" + e.getMessage() + "," + e.toString());
                    e.printStackTrace();
                    Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sets the switch to the negation of the stored value passed in; the resulting checked change
     * reaches onCheckedChanged, which saves it.
     */
    private void changSettings(CheckSwitchButton view, boolean isChanged) {
        view.setChecked(!isChanged);
    }

    @Override
    public void onHeaderBackButton(View v) {
        // 结束当前Activity
        this.animFinish();
        // Besides closing the screen, tells EventBus subscribers of SettingDestroyEvent that the
        // back button was pressed here.
        EventBus.getDefault().post(new SettingDestroyEvent());
    }
}
