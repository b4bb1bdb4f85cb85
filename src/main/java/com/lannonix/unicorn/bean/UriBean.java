/*
 * Acts on URI scheme links. dealWithUri takes the command part through RyUriUtils.parseCommand
 * and, for roster or groupchatjoin, hands the whole URI to addContact or join. Those two methods
 * run as background tasks, parse the target jid from the URI and call the injected contact or
 * group-chat manager. XMPP errors are logged rather than passed to the caller.
 */
package com.lannonix.unicorn.bean;

import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Uri Scheme handling Bean
 */
@EBean(scope = EBean.Scope.Singleton)
public class UriBean extends BaseBean {

    @Inject
    RyGroupChatManager groupChatManager;
    @Inject
    RyContactManager contactManager;

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }

    public void dealWithUri(final String uri) {
        final String command = RyUriUtils.parseCommand(uri);
        // Only roster and groupchatjoin trigger an action; the other listed commands, and any
        // command not listed, leave the switch with no effect.
        switch (command) {
            // roster
            case "roster":
                addContact(uri);
                break;

            // groupchatjoin
            case "groupchatjoin":
                join(uri);
                break;

            // //////////////////////////////////////////////////
            case "deviceinfo":
                break;
            case "takephoto":
                break;
            case "mapaccount":
                break;
            case "pickjid":
                break;
            case "sendmessage":
                break;
            case "closeWindow":
                break;
            case "barcode2d":
                break;
            case "uploadtourl":
                break;
        }
    }

    @Background
    void join(String uri) {
        // Returning while context is still null skips the request instead of using the managers
        // before init has set that field.
        if (context == null) {
            return;
        }
        try {
            String groupjid = RyUriUtils.parseToJid(uri);
            // When the jid parsed from the URI is empty or null, no join request is sent.
            if (!TextUtils.isEmpty(groupjid)) {
                groupChatManager.join(groupjid, "apply group");
            }
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
    }

    @Background
    void addContact(String uri) {
        if (context == null) {
            return;
        }
        try {
            String rosterjid = RyUriUtils.parseToJid(uri);
            // Likewise, no roster entry is added when no jid can be parsed.
            if (!TextUtils.isEmpty(rosterjid)) {
                contactManager.addRoster(rosterjid);
            }
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
    }


}
