/*
 * Pairs a discussion member's contact with a SortModel holding its name and initial letters. Both
 * are plain fields and stay null until set.
 */
package com.lannonix.unicorn.widget.sidebar;

import com.lannonix.unicorn.model.ContactModel;

/**
 * 左拼音建立实体类
 */
public class DiscussionMemberSortModel {

    private ContactModel contactModel;
    private SortModel sortModel;

    public ContactModel getContact() {
        return contactModel;
    }

    public void setContact(ContactModel contactModel) {
        this.contactModel = contactModel;
    }

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }


}
