/*
 * Lets the user switch automatic meal ordering on or off. Each user toggle saves the value locally
 * through CanteenModel and then sends a request. The reply arrives at onRespointMessage, which
 * either records the switch state as confirmed or, on error, rolls the switch back to the last
 * confirmed value. confirmedAutoCanteen and restoring are shared between the change listener and
 * that callback.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.model.CanteenModel;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.CheckSwitchButton;
import cn.com.britevel.oa.view.HeaderBar;

public class CanteenSettingActivity extends BaseActivity implements HttpViewRespointListener {
    private final String TAG = "CanteenSettingActivity";
    private CheckSwitchButton checkSwitchButton;
    private CanteenModel canteenModel;
    /**
     * Last accepted value: the locally saved value at start, then the switch state after each
     * successful reply.
     */
    private boolean confirmedAutoCanteen;
    /**
     * True only while a rollback calls setChecked, so that the change listener skips sending a
     * request.
     */
    private boolean restoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canteen_setting);

        canteenModel = new CanteenModel(this,this);
        initNav();
        initView();
    }

    @Override
    public void onRespointMessage(HttpViewRequest viewRequest, HttpViewRespoint response) {
        // An error shows a toast and puts the switch and the locally saved setting back to the
        // last value the server accepted.
        if (response.error != null) {
            Toast.makeText(this, response.error.getMessage(), Toast.LENGTH_SHORT).show();
            restoring = true;
            checkSwitchButton.setChecked(confirmedAutoCanteen);
            restoring = false;
        } else {
            switch (response.requestCode) {
                // Only request code 305 is acted on, and other successful replies fall through to
                // default with no effect.
                case 305:
                    if (checkSwitchButton.isChecked()) {
                        Utils.ToastUtils.showToast(this, "你已启用自动订餐功能");
                    } else {
                        Utils.ToastUtils.showToast(this, "你已取消自动订餐功能,每月用餐记得及时手动预定");
                    }
                    // Read from the switch at reply time, so if the user toggled again before this
                    // reply arrived, the newer state is the one confirmed.
                    confirmedAutoCanteen = checkSwitchButton.isChecked();
                    Utils.L.d(TAG, "操作成功");
                    break;
                default:
                    break;
            }
        }
    }

    private void initNav() {
        new HeaderBar(this, "自动订餐设置");
    }

    private void initView() {
        checkSwitchButton = (CheckSwitchButton) findViewById(R.id.switch_on_off);
        confirmedAutoCanteen = canteenModel.isAutoCanteen(C.USER_NAME);
        // Set before the listener is attached, so showing the stored value sends no request.
        checkSwitchButton.setChecked(confirmedAutoCanteen);
        checkSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is saved locally first, then a request is sent. Each user toggle
                // sends one request; restoring after an error sends none.
                canteenModel.setAutoCanteen(C.USER_NAME, isChecked);
                if (!restoring) {
                    canteenModel.findAutoOrderSetting(C.USER_NAME, isChecked);
                }
            }
        });
        // The floating button opens a help page bundled with the app.
        ImageView floatButton = (ImageView) findViewById(R.id.iv_float_button);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWebViewActivity();
            }
        });
        canteenModel.addOnTouchListener(this, floatButton);
    }

    private void toWebViewActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        String url = "file:///android_asset/html/szdining.html";
        intent.putExtra("URL", url);
        startActivity(intent);
    }
}
