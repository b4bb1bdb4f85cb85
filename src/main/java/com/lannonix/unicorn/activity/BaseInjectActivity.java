/*
 * Adds RooyeeUI field injection after the base onCreate, so the injected connection is available
 * to subclasses only after their super.onCreate returns.
 */
package com.lannonix.unicorn.activity;

import android.os.Bundle;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import javax.inject.Inject;

public class BaseInjectActivity extends BaseActivity {

    @Inject
    protected RyConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RooyeeUI.getInstance().inject(this);
    }
}
