/*
 * Base for chooser fragments whose host activity must implement ContactChooseListener. The
 * listener is captured on attach so subclasses can switch fragments, report a chosen jid and read
 * the current selection.
 */
package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public abstract class RyBaseChooserFragment extends RyBaseRxFragment {

    protected ContactChooseListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host of the wrong type fails immediately on attach, with the activity named in the
            // message.
            listener = (ContactChooseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ContactChooseListener");
        }
    }

    public interface ContactChooseListener {

        void changeFragment(Fragment fragment);

        void chooseContact(String jid);

        ArrayList<String> getSelectedJids();
    }

}
