package com.lannonix.unicorn.fragment;

import android.os.Bundle;

import com.lannonix.unicorn.RooyeeUI;

/**
 * Fills the @Inject fields of the fragment in onCreate, as BaseInjectActivity does for activities.
 */
public class BaseInjectFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RooyeeUI.getInstance().inject(this);
    }
}
