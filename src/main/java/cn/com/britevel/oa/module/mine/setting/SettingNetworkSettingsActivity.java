/*
 * Lets the user choose between automatic downloads on any network and downloads over Wi-Fi only,
 * stored as one boolean per user in shared preferences. The current choice comes from the
 * 'downloadType' intent extra, matched by its text against the two list labels. A tap on a row
 * compares the chosen mode with the stored flag. Turning any-network downloads on waits for a
 * confirmation dialog, while turning them off saves at once and may remove downloads. Picking the
 * mode that is already stored only shows and then hides the loading dialog.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.module.mine.setting.adapter.NetworkSettingsAdapter;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络设置
 */
public class SettingNetworkSettingsActivity extends BaseActivity {
    private HeaderBar headerBar;
    private ListView lv_main;
    private NetworkSettingsAdapter autoDownAdapter; // 当前栏的自动下载设置adapter
    private List<String> dataList;
    private final static String TAG = "SetNetworkSettingsFragment";

    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent.
     */
    private String networkType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_network_settings);
        initView();
        initData();
    }

    private void initData() {
        // Row order matters: position 0 is all_auto_down and position 1 is only_wifi, and the
        // dialog's cancel path checks row 1 by index.
        dataList = new ArrayList<String>();
        dataList.add(getResources().getString(R.string.all_auto_down));
        dataList.add(getResources().getString(R.string.only_wifi));
        networkType = getIntent().getStringExtra("downloadType");
        autoDownAdapter = new NetworkSettingsAdapter(this);
        autoDownAdapter.setDataList(dataList);
        lv_main.setAdapter(autoDownAdapter);
        lv_main.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int position = getSelectedPosition();
        // When the extra matches no label, no row is checked and the click listener is never set,
        // so taps change nothing.
        if (-1 != position) {
            lv_main.setItemChecked(position, true);
            lv_main.setOnItemClickListener(onItemClick);
        }
    }

    /**
     * 设置网络下载状态
     */
    private void saveDownStatus(boolean status) {
        // The key ends with C.USER_NAME so each user keeps a separate flag; true means download on
        // any network.
        Utils.SharedPreferencesUtils.setParam(
                "SETTING_DOWNLOAD_FLAG" + C.USER_NAME, status);
    }

    private int getSelectedPosition() {
        int position = -1;
        // Returns the first index whose label equals networkType, or -1; a null networkType never
        // matches because equals(null) is false.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equals(networkType)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 弹窗提示
     */
    private void showPromptDialog() {
        new AlertDialog.Builder(SettingNetworkSettingsActivity.this)
                .setTitle("提示")
                .setMessage(
                        "您确定在打开WI-FI/2G/3G/4G网络下载开关吗？2G/3G/4G网络下载会消耗流量，请参考您的话费套餐情况进行设置。")
                .setCancelable(false)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 保存下载状态
                        saveDownStatus(true);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel puts back both the stored flag and the list: the tap had checked
                        // row 0, so it is unchecked and row 1 is checked again.
                        SettingNetworkSettingsActivity.this
                                .runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveDownStatus(false);
                                        lv_main.setItemChecked(0, false);
                                        lv_main.setItemChecked(1, true);
                                        autoDownAdapter.notifyDataSetChanged();
                                    }
                                });
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void initView() {
        headerBar = new HeaderBar(this, "网络设置");

        lv_main = (ListView) findViewById(R.id.autodown_lv_main);
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            final String networkTypeStr = dataList.get(position);
            // Item clicks arrive on the UI thread, where runOnUiThread runs the Runnable at once,
            // so the loading dialog shows before the work below.
            SettingNetworkSettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstaner().showDialog(
                            SettingNetworkSettingsActivity.this, "正在设置，请稍后...");
                }
            });
            boolean status = false;
            if (networkTypeStr.equals(getResources().getString(
                    R.string.all_auto_down))) {
                // Example: tapping the only-Wi-Fi row while the stored flag is true gives status
                // false and flag true, so they differ and false is saved.
                status = true;
            }
            boolean flag = (Boolean) Utils.SharedPreferencesUtils.getParam(
                    "SETTING_DOWNLOAD_FLAG" + C.USER_NAME,
                    false);
            if (status != flag) {
                // Turning any-network downloads on is not saved here; the loading dialog is closed
                // and the confirmation dialog decides.
                if (status) {
                    LoadingDialog.getInstaner().dismiss();
                    SettingNetworkSettingsActivity.this
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPromptDialog();
                                }
                            });
                    return;
                }
                saveDownStatus(status);
                // This local shadows the networkType field. When the value is 2 or more,
                // DownloadHelper.removeDownload runs after the switch to Wi-Fi only; below 2 the
                // downloads are left alone.
                int networkType = Utils.NetUtils.getNetworkType();
                Utils.L.i(TAG, "手机网络类型---:" + networkType);
                if (networkType >= 2) {
                    DownloadHelper.getInstance(
                            getApplicationContext()).removeDownload();
                }
            }
            SettingNetworkSettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstaner().dismiss();
                }
            });
        }
    };
}
