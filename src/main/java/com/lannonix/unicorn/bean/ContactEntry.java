/*
 * Immutable pair of a contact's jid and display name, both fixed at construction and only read
 * afterwards.
 */
package com.lannonix.unicorn.bean;

/**
 * 按首字母分组的联系人列表中的一个联系人
 */
public class ContactEntry {

    private final String jid;
    private final String name;

    public ContactEntry(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }
}
