/*
 * Singleton bean answering group membership questions from the injected RyGroupChatManager.
 */
package com.lannonix.unicorn.bean;

import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import javax.inject.Inject;

/**
 * 群相关Bean
 */
@EBean(scope = EBean.Scope.Singleton)
public class GroupChatBean extends BaseBean {

    @Inject
    RyGroupChatManager groupChatManager;

    /**
     * Only delegates to BaseBean's afterInject.
     */
    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * 是否已经是该群的成员
     */
    public boolean isAlreadyInGroup(String jid) {
        // Membership means the manager returns a group chat for this jid; a null result counts as
        // not a member.
        return groupChatManager.getGroupChat(jid) != null;
    }
}
