/*
 * Builds an outgoing room search request as a "submit" data form tagged with the search FORM_TYPE.
 * The search criteria reuse the field names defined by GroupChatFormRoomConfig.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

/**
 * Room search form, FORM_TYPE "urn:xmpp:rooyee:groupchat:v1:roomsearch"; the answer rows carry the
 * room configuration fields.
 */
public class GroupChatFormRoomSearch extends RooyeeBaseForm {

    /**
     * The FORM_TYPE is set first so that it precedes the criteria fields in the form.
     */
    public GroupChatFormRoomSearch() {
        super("submit");
        setFieldFormType(NameSpaces.XMLNS_GROUPCHAT_SEARCH);
    }

    /**
     * Each setter adds one answer field; fields that are never set are left out of the search.
     */
    public void setRoomName(String name) {
        setAnswer(GroupChatFormRoomConfig.ROOM_NAME, name);
    }

    public void setRoomDesc(String desc) {
        setAnswer(GroupChatFormRoomConfig.ROOM_DESC, desc);
    }

    public void setRoomCategory(String category) {
        setAnswer(GroupChatFormRoomConfig.ROOM_CATEGORY, category);
    }
}
