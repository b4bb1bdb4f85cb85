/*
 * Both lookups take a JID and return a card object that can be refreshed later.
 */
package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 名片：个人 vCard（vcard-temp）与组织架构名片，先取本地缓存，load() 时从服务器更新
 */
public interface RyVCardManager {

    RyVCard getVCard(String jid);

    RyOrgVCard getOrgVCard(String jid);
}
