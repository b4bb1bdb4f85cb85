package com.lannonix.unicorn.fragment;

import android.os.Bundle;

/**
 * One step of group creation. The host's next button calls notifyNextClick; the step then hands
 * its result to the OnNextListener.
 */
public abstract class GroupCreatorFragment extends BaseInjectFragment {

    public interface OnNextListener {
        void onNext(Class clazz, Bundle extras);
    }

    protected OnNextListener mOnNextListener;

    public void setOnNextListener(OnNextListener onNextListener) {
        mOnNextListener = onNextListener;
    }

    public abstract void notifyNextClick();
}
