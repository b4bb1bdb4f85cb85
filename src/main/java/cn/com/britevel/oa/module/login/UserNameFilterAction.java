/*
 * Filters GeneralLoginActivity's cached-account popup as the user-name text changes: matching ids
 * refresh the list and show it, and no match hides it. It reads and writes the activity's
 * package-visible fields directly, so the activity's adapter must exist whenever matches are
 * found.
 */
package cn.com.britevel.oa.module.login;

import android.text.TextUtils;

import cn.com.britevel.oa.utils.Utils;

import java.util.List;

import rx.functions.Action1;

class UserNameFilterAction implements Action1<CharSequence> {

    final GeneralLoginActivity activity;

    UserNameFilterAction(GeneralLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(CharSequence charSequence) {
        String mS = charSequence.toString();
        Utils.L.d("GeneralLoginActivity", mS);
        // Skips only when both the new text and the last text are empty, so clearing the field
        // still runs once; for example, "li" followed by "" shows every cached id.
        if (!TextUtils.isEmpty(mS) || !TextUtils.isEmpty(activity.et_user_text)) {
            activity.et_user_text = mS;
            List<String> mShowUserList = activity.getShowUserList(mS);
            if (mShowUserList != null && !mShowUserList.isEmpty()) {
                activity.adapter_user_list.setData(mShowUserList);
                activity.adapter_user_list.notifyDataSetChanged();
                if (activity.mUserChoosePopWindow != null) {
                    activity.mUserChoosePopWindow.showAtLocation(
                            activity.login_content_view, 1, 0, 0
                    );
                }
            } else {
                if (activity.mUserChoosePopWindow != null) {
                    activity.mUserChoosePopWindow.dissmiss();
                }
            }
        }
    }
}
