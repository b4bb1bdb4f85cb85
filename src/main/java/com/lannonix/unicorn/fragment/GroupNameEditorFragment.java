/*
 * Edits the name of a new group with an EditText whose length is shown in an indicator label on
 * every change and after state restore. The next action passes the name on only when its length is
 * in the allowed range. Text changes reach the indicator through TextLengthWatcher, which forwards
 * to the private afterTextChanged. notifyNextClick reports either to mOnNextListener or with a
 * toast.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.lannonix.unicorn.activity.RyBaseActivity;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@OptionsMenu(resName = "group_creator")
@EFragment(resName = "fragment_group_creator_name_editor")
public class GroupNameEditorFragment extends GroupCreatorFragment {

    @Bean
    ApplicationBean mAppBean;

    @ViewById(resName = "edit_name")
    EditText mEditName;

    @ViewById(resName = "txt_indicator")
    TextView mTxtIndicator;

    /**
     * Inclusive bounds that notifyNextClick checks against String.length(), which counts UTF-16
     * units: lengths 2 through 10 pass.
     */
    private static final int NAME_MIN_BYTES_LENGTH = 2;
    private static final int NAME_MAX_BYTES_LENGTH = 10;

    @AfterViews
    void afterViews() {
        ((RyBaseActivity) getActivity()).getCustomActionBar()
                .setTitle(getString(R.string.label_group_name_editor));

        mEditName.addTextChangedListener(new TextLengthWatcher());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The base call restores the EditText content, so it has to run before the indicator is
        // recomputed from that text.
        super.onViewStateRestored(savedInstanceState);

        afterTextChanged(mEditName.getText()); // 恢复状态后立刻更新字数提示
    }

    /**
     * Only afterTextChanged does work, and it delegates so that the watcher and the restore path
     * share one indicator update.
     */
    private class TextLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {        }

        @Override
        public void afterTextChanged(Editable s) {
            GroupNameEditorFragment.this.afterTextChanged(s);
        }

    }

    @Override
    public void notifyNextClick() {
        // Without a listener the click is ignored and no toast is shown. Example: "ab" (2 units)
        // or a 10-character name is passed on under the key "Name" with this class as the source,
        // while "a" or an 11-character name shows the length toast instead.
        if (mOnNextListener != null) {
            String name = mEditName.getText().toString();

            int nameLength = name.length();
            if (nameLength >= NAME_MIN_BYTES_LENGTH && nameLength <= NAME_MAX_BYTES_LENGTH) {
                Bundle extras = new Bundle();
                extras.putString("Name", name);

                mOnNextListener.onNext(GroupNameEditorFragment.class, extras);
            } else {
                mAppBean.showToast(getActivity(), R.string.except_group_name_length);
            }
        }
    }

    private void afterTextChanged(Editable s) {
        mTxtIndicator.setText(getString(R.string.group_creator_name_length, s.length()));
    }

    private int getBytesLengthInUTF8(String name) {
        try {
            return name.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return name.getBytes().length; // 不支持 UTF-8 时按平台默认编码统计长度
        }
    }

    @SuppressWarnings("unused")
    private int getDisplayLength(String name) {
        // 按 UTF-8 字节数估算展示长度，每 3 个字节计为 1
        return getBytesLengthInUTF8(name) / 3;
    }

}
