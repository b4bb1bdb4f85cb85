/*
 * Adds or replaces a fragment in a container view through one FragmentManager transaction,
 * committed with commit(), which runs it asynchronously.
 */
package com.lannonix.unicorn.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtil {

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().add(containerId, fragment).commit();
    }

    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commit();
    }
}
