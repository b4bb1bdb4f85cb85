/*
 * Lets the user choose between downloading on all networks and only on Wi-Fi, stored as a boolean
 * preference keyed by "SETTING_DOWNLOAD_FLAG" followed by C.USER_NAME, where true means all
 * networks. bindViews loads the stored mode into two check boxes. A tap on either row checks that
 * box, unchecks the other, saves the mode, returns it as a result with code 102 and closes the
 * screen.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.view.HeaderBar;

public class SettingAutoDownActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mHeaderMoreBtn;
    private RelativeLayout mHeaderLayout;
    private TextView mHeaderTitleTv;
    private TextView mHeaderLeftTv;
    private RelativeLayout mAll_auto_down_ll;
    private CheckBox mAll_auto_down_cb;
    private RelativeLayout mOnly_wifi_ll;
    private CheckBox mOnly_wifi_cb;
    /**
     * Custom result code passed to setResult, so the caller sees 102 in onActivityResult rather
     * than RESULT_OK.
     */
    private static final int SETTING_RESULT_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_down);
        new HeaderBar(this, "设置");
        bindViews();
    }

    private void bindViews() {
        mAll_auto_down_ll = (RelativeLayout) findViewById(R.id.all_auto_down_rl);
        mAll_auto_down_cb = (CheckBox) findViewById(R.id.all_auto_down_cb);
        mOnly_wifi_ll = (RelativeLayout) findViewById(R.id.only_wifi_rl);
        mOnly_wifi_cb = (CheckBox) findViewById(R.id.only_wifi_cb);

        setCurrentStatus();

        mAll_auto_down_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two boxes are kept opposite. Tapping a row selects that row's mode,
                // so tapping the checked row keeps the current mode.
                mAll_auto_down_cb.setChecked(true);
                mOnly_wifi_cb.setChecked(false);
                saveDownStatus();

            }
        });

        mOnly_wifi_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the row above: selects Wi-Fi only, then saves and closes.
                mAll_auto_down_cb.setChecked(false);
                mOnly_wifi_cb.setChecked(true);
                saveDownStatus();
            }
        });
    }

    private void setCurrentStatus() {

        // Only one box is checked here; the other keeps whatever state the layout gives it.
        boolean flag = SharePreferencesUtils.getInstance().getBooleanValue(this, "SETTING_DOWNLOAD_FLAG" + C.USER_NAME);//从sp中获取当前下载模式（在WiFi或者所有网络下下载）
        if (flag) {
            mAll_auto_down_cb.setChecked(true);
        } else {
            mOnly_wifi_cb.setChecked(true);
        }
    }

    private void saveDownStatus() {
        // The all-networks box alone decides the flag, since both row handlers keep the two boxes
        // opposite.
        boolean flag = mAll_auto_down_cb.isChecked();
        SharePreferencesUtils.getInstance().save(this, "SETTING_DOWNLOAD_FLAG" + C.USER_NAME, flag);//把下载模式保存到sp中
        Intent intent = new Intent();
        // The extra uses the same key as the preference, so the caller can read the new mode from
        // the result intent.
        intent.putExtra("SETTING_DOWNLOAD_FLAG" + C.USER_NAME, flag);
        this.setResult(SETTING_RESULT_CODE, intent);
        // Every save ends the screen, so one tap on a row both picks the mode and closes it.
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v == mHeaderLeftTv) {
            finish();
        }
    }
}
