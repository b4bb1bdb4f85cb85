/*
 * Shows a bottom-sheet settings dialog for the reading page: it toggles a day/night preference,
 * copies the page link to the clipboard, and closes on cancel. showDialog creates or reuses the
 * fragment under a fixed tag and passes the link in its arguments under URL. getDialogView then
 * inflates the layout, wires the clicks and marks the stored mode as selected. The day/night
 * choice lives under the is_day_mode preference key, which is read when the sheet opens and
 * written on each toggle.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseBottomDialogFragment;
import cn.com.britevel.oa.utils.SharePreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class InfoReadSettingDialogFragment extends BaseBottomDialogFragment implements View.OnClickListener {
    private static final String TAG = InfoReadSettingDialogFragment.class.getSimpleName();
    private TextView day_mode, night_mode, copy_link;

    @Override
    public View getDialogView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.info_read_setting, null);
        initView(view);
        readPrefSetting();
        return view;
    }

    /**
     * The fragment is looked up by TAG first, so repeated calls reuse one instance. Only a newly
     * created one gets the URL argument, so a reused fragment keeps the URL it was created with.
     */
    public static InfoReadSettingDialogFragment showDialog(FragmentActivity activity,String url) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        InfoReadSettingDialogFragment dialogFragment = (InfoReadSettingDialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (dialogFragment == null) {
            dialogFragment = new InfoReadSettingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            dialogFragment.setArguments(bundle);
        }

        // Adding is skipped when the activity is finishing or the fragment is already added, so a
        // second tap does not add the same instance twice. commitAllowingStateLoss lets the add go
        // through even after the activity's state has been saved.
        if (!activity.isFinishing() && dialogFragment != null && !dialogFragment.isAdded()) {
            fragmentManager.beginTransaction().add(dialogFragment, TAG).commitAllowingStateLoss();
        }
        return dialogFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_mode:
                updateDayNightMode(true);
                break;
            case R.id.night_mode:
                updateDayNightMode(false);
                break;
            case R.id.copy_link:
                // A missing URL falls back to an empty string, which copyLink ignores.
                copyLink(getArguments().getString("URL", ""));
                break;
            case R.id.info_read_setting_cancel:
                this.getDialog().cancel();
                break;
        }
    }

    private void initView(View dialogView) {
        day_mode = (TextView) dialogView.findViewById(R.id.day_mode);
        night_mode = (TextView) dialogView.findViewById(R.id.night_mode);
        copy_link = (TextView) dialogView.findViewById(R.id.copy_link);

        day_mode.setOnClickListener(this);
        night_mode.setOnClickListener(this);
        copy_link.setOnClickListener(this);
        Button info_read_setting_cancel = (Button) dialogView.findViewById(R.id.info_read_setting_cancel);
        info_read_setting_cancel.setOnClickListener(this);
    }

    private void readPrefSetting() {
        // Defaults to day mode when nothing has been saved yet.
        Boolean isDayMode = SharePreferencesUtils.getInstance().getBooleanValue(getActivity(), "is_day_mode", true);
        if (isDayMode) {
            day_mode.setSelected(true);
        } else {
            night_mode.setSelected(true);
        }
    }

    /**
     * Keeps exactly one of the two options selected and saves the choice under the same key that
     * readPrefSetting reads back.
     */
    private void updateDayNightMode(boolean isDay) {
        day_mode.setSelected(isDay);
        night_mode.setSelected(!isDay);
        SharePreferencesUtils.getInstance().save(getActivity(), "is_day_mode", isDay);
    }

    private void copyLink(String str) {
        // Empty or null text copies nothing and shows no toast.
        if (!TextUtils.isEmpty(str)) {
            ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(ClipDescription.MIMETYPE_TEXT_PLAIN, str);
            clip.setPrimaryClip(clipData);
            Toast.makeText(getActivity(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }

    public interface DialogDataCallback {
        void onDialogDataListener(Map map);
    }

    private void callBack() {
        DialogDataCallback dataCallback = (DialogDataCallback) getActivity();
        if (dataCallback != null) {
            Map map = new HashMap();
            map.put("mode", "");
            map.put("textSize", "");
            dataCallback.onDialogDataListener(map);
        }
    }
}
