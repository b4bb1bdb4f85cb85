// Stand-in for com.baoyz.actionsheet.ActionSheet (ActionSheet library, not served by any registry):
// a bottom sheet of buttons shown as a DialogFragment, with the Builder members the app calls.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The sheet is a plain Dialog pinned to the bottom of the window, with no slide or fade animation;
 * the ActionSheet library instead slides its panel in over a dimmed background.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private CharSequence title;
    private CharSequence cancelTitle;
    private CharSequence[] otherTitles = new CharSequence[0];
    private int selectedIndex = -1;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(24, 24, 24, 24);
            sheet.addView(titleView);
        }
        for (int i = 0; i < otherTitles.length; i++) {
            final int index = i;
            Button button = addButton(sheet, otherTitles[i]);
            button.setSelected(i == selectedIndex);
            if (i == selectedIndex) {
                button.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = false;
                    dismiss();
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            });
        }
        if (cancelTitle != null) {
            addButton(sheet, cancelTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static Button addButton(LinearLayout sheet, CharSequence text) {
        Button button = new Button(sheet.getContext());
        button.setText(text);
        sheet.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setActionSheetTitle(String title) {
            sheet.title = title;
            return this;
        }

        public Builder setActionSheetTitle(int titleRes) {
            return setActionSheetTitle(context.getString(titleRes));
        }

        public Builder setCancelButtonTitle(int titleRes) {
            sheet.cancelTitle = context.getString(titleRes);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setOtherButtonTitles(int[] titleRes) {
            String[] titles = new String[titleRes.length];
            for (int i = 0; i < titleRes.length; i++) {
                titles[i] = context.getString(titleRes[i]);
            }
            return setOtherButtonTitles(titles);
        }

        public Builder setSelectedIndex(int index) {
            sheet.selectedIndex = index;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
