/*
 * Hosts a single fragment, supplied by the subclass through getFragment, in the container of
 * activity_fragment_container. It needs connection and configuration to be injected by the time
 * super.onCreate returns, then copies the connection's JID into the configuration when it is not
 * empty.
 */
package com.lannonix.unicorn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import javax.inject.Inject;

public abstract class BaseFragmentActivity extends RyBaseActivity {
    @Inject RyConnection connection;
    @Inject RyConfiguration configuration;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        if (!TextUtils.isEmpty(connection.getJid())) {
            configuration.setUserJid(connection.getJid());
        }

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding again would give two copies.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, getFragment());
            fragmentTransaction.commit();
        }
    }

    protected abstract Fragment getFragment();
}
