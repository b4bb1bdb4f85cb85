/*
 * Holds a bottom dialog fragment with day and night mode choices, a copy-link action and a cancel
 * button; the outer class keeps no state. showDialog finds or creates the fragment under a fixed
 * tag and passes the URL as an argument. onCreateDialog inflates the layout, wires the clicks and
 * marks the saved mode, and onClick routes each tap. The mode is kept as a boolean preference
 * under "is_day_mode", and day mode is assumed when it is unset.
 */
package cn.com.britevel.oa.module.mine.setting.event;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.SharePreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class FinishSettingEvent {

    /**
     * 设置
     */
    public static class LogoutDialogFragment extends DialogFragment implements View.OnClickListener {
        /**
         * A callback that the host activity can implement to receive a map of settings.
         */
        public interface DialogDataCallback {
            void onDialogDataListener(Map dataMap);
        }

        private TextView day_mode;
        private TextView night_mode;
        private TextView copy_link;
        /**
         * The fragment tag used both to look up an existing instance and to add a new one, so a
         * later showDialog call reuses the instance already added.
         */
        private static final String TAG = LogoutDialogFragment.class.getSimpleName();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.info_read_setting, null);

            // initView must run before readPrefSetting, because readPrefSetting marks the
            // TextViews that initView sets.
            initView(view);
            readPrefSetting();

            final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
            dialog.setContentView(view);
            // A touch outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            Window win = dialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            // The dialog spans the full width and is anchored to the bottom centre of the window.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            win.setAttributes(lp);

            return dialog;
        }

        public static LogoutDialogFragment showDialog(FragmentActivity activity, String urlStr) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // An instance already known under TAG is reused. Only a new instance gets the URL, so
            // a reused one keeps the URL it was first given.
            LogoutDialogFragment bottomDialogFragment = (LogoutDialogFragment) fragmentManager.findFragmentByTag(TAG);

            if (bottomDialogFragment == null) {
                bottomDialogFragment = new LogoutDialogFragment();
                //1.向LogoutDialogFragment传值 显示url
                Bundle bundle = new Bundle();
                bundle.putString("URL", urlStr);
                bottomDialogFragment.setArguments(bundle);
            }

            // Adding is skipped when the activity is finishing or the fragment is already added.
            // commitAllowingStateLoss lets this run after the activity has saved its state, but
            // the add can then be lost when that state is restored.
            if (!activity.isFinishing() && bottomDialogFragment != null && !bottomDialogFragment.isAdded()) {
                fragmentManager.beginTransaction().add(bottomDialogFragment, TAG).commitAllowingStateLoss();
            }
            return bottomDialogFragment;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.day_mode:
                    updateDayNightMode(true);
                    break;
                case R.id.night_mode:
                    updateDayNightMode(false);
                    break;
                case R.id.copy_link:
                    //2.获取传值
                    Bundle bundleBack = getArguments();
                    // Defaults to an empty string, which makes copyLink do nothing.
                    String url = bundleBack.getString("URL", "");
                    copyLink(url);
                    break;
                case R.id.info_read_setting_cancel:
                    getDialog().cancel();
                    break;
            }
        }

        private void initView(View view) {
            day_mode = (TextView) view.findViewById(R.id.day_mode);
            night_mode = (TextView) view.findViewById(R.id.night_mode);
            copy_link = (TextView)view.findViewById(R.id.copy_link);

            day_mode.setOnClickListener(this);
            night_mode.setOnClickListener(this);
            copy_link.setOnClickListener(this);

            Button info_read_setting_cancel = (Button) view.findViewById(R.id.info_read_setting_cancel);
            info_read_setting_cancel.setOnClickListener(this);
        }

        private void readPrefSetting() {
            // An unset preference means day mode. Only one TextView is marked here, and the other
            // keeps its default unselected state.
            Boolean isDayMode = SharePreferencesUtils.getInstance().getBooleanValue(getActivity(), "is_day_mode", true);
            if (isDayMode) {
                day_mode.setSelected(true);
            } else {
                night_mode.setSelected(true);
            }

        }

        private void updateDayNightMode(boolean isCheckedDay) {
            // Exactly one of the two is selected, and the choice is saved at once, with no confirm
            // step.
            day_mode.setSelected(isCheckedDay);
            night_mode.setSelected(!isCheckedDay);

            SharePreferencesUtils.getInstance().save(getActivity(), "is_day_mode", isCheckedDay);
        }

        private void copyLink(String url){
            // Copies the URL as plain text with "text/plain" as the clip label, then shows a short
            // toast. An empty URL is ignored.
            if(!TextUtils.isEmpty(url)){
                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text/plain",url);
                clip.setPrimaryClip(clipData);

                Toast.makeText(getActivity(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }

        private void callBack() {
            // The host activity is cast to the callback, so an activity that does not implement
            // DialogDataCallback throws ClassCastException. Both map entries are sent as empty
            // strings.
            DialogDataCallback dataCallback = (DialogDataCallback) getActivity();
            if (dataCallback != null) {
                Map<String, String> data = new HashMap<>();
                data.put("mode", "");
                data.put("textSize", "");
                dataCallback.onDialogDataListener(data);
            }
        }


    }
}
