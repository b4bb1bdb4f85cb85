package com.lannonix.unicorn.model;

import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;

/**
 * 联系人列表（搜索结果、成员列表等）中的一行
 */
public class ContactModel {

    private String jid;
    private String title;
    private CharSequence content;
    private RyGroupChat.MemberType memberType;

    public ContactModel() {
    }

    public ContactModel(String jid, String title, CharSequence content) {
        this.jid = jid;
        this.title = title;
        this.content = content;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public RyGroupChat.MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(RyGroupChat.MemberType memberType) {
        this.memberType = memberType;
    }
}
