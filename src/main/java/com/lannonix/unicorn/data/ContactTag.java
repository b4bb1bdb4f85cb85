/*
 * Holds one row of the contact tag list, its group type, member count, title and content, all
 * filled in through setters.
 */
package com.lannonix.unicorn.data;

import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;

/**
 * 联系人标签（分组）列表中的一项
 */
public class ContactTag {

    /**
     * type stays null and count stays 0 until their setters are called.
     */
    private RyContactGroup.GroupType type;
    private int count;
    private String title;
    private String content;

    public RyContactGroup.GroupType getType() {
        return type;
    }

    public void setType(RyContactGroup.GroupType type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
