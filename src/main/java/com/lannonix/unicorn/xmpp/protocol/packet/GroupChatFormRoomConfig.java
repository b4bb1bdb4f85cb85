/*
 * Binds a generic data form to the room configuration fields through the RooyeeBaseForm field
 * helpers. Setters write answers into the form, and getters read field values back. The two
 * constructors cover the two directions: an empty "submit" form to send, or a wrapper around a
 * DataForm that was received. The room type is stored as its enum name but read back by name or by
 * ordinal, and the creation time is parsed as an XEP-0082 date.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;
import com.lannonix.unicorn.xmpp.protocol.groupchat.GroupChatInfo;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DataForm;

import java.util.Date;

/**
 * Room configuration form, FORM_TYPE "urn:xmpp:rooyee:groupchat:v1:roomconfig", with the fields
 * muc#roomconfig_roomjid, _roomname, _roomcategory, _roomtype (a RoomType name), _roomdesc,
 * _maxusers, _readonly ("1" or "0") and _createtime (XEP-0082 date-time).
 */
public class GroupChatFormRoomConfig extends RooyeeBaseForm {
    /**
     * These field names are public because GroupChatFormRoomSearch fills the same fields into its
     * search form.
     */
    public static final String ROOM_JID = "muc#roomconfig_roomjid";
    public static final String ROOM_NAME = "muc#roomconfig_roomname";
    public static final String ROOM_CATEGORY = "muc#roomconfig_roomcategory";
    public static final String ROOM_TYPE = "muc#roomconfig_roomtype";
    public static final String ROOM_DESC = "muc#roomconfig_roomdesc";
    public static final String ROOM_MAX_USERS = "muc#roomconfig_maxusers";
    public static final String ROOM_READONLY = "muc#roomconfig_readonly";
    public static final String ROOM_CREATE_TIME = "muc#roomconfig_createtime";

    /**
     * For building a request: the form type is "submit" and its FORM_TYPE field is set before any
     * answer is added.
     */
    public GroupChatFormRoomConfig() {
        super("submit");
        setFieldFormType(NameSpaces.XMLNS_GROUPCHAT_ROOMCONFIG);
    }

    /**
     * For reading a received form; the FORM_TYPE is not set here and is whatever the wrapped form
     * carries.
     */
    public GroupChatFormRoomConfig(DataForm dataForm) {
        super(dataForm);
    }

    public String getRoomName() {
        return getFieldValue(ROOM_NAME);
    }

    public void setRoomName(String name) {
        setAnswer(ROOM_NAME, name);
    }

    public String getRoomCategory() {
        return getFieldValue(ROOM_CATEGORY);
    }

    public void setRoomCategory(String category) {
        setAnswer(ROOM_CATEGORY, category);
    }

    public String getRoomDesc() {
        return getFieldValue(ROOM_DESC);
    }

    public void setRoomDesc(String desc) {
        setAnswer(ROOM_DESC, desc);
    }

    /** The room type, allowAnyone when the form names none or an unknown one. */
    public GroupChatInfo.RoomType getRoomType() {
        // A value matches either the constant's name or its ordinal as text, so "0" and the first
        // constant's name both give the first constant.
        String value = getFieldValue(ROOM_TYPE);
        for (GroupChatInfo.RoomType type : GroupChatInfo.RoomType.values()) {
            if (type.name().equals(value) || String.valueOf(type.ordinal()).equals(value)) {
                return type;
            }
        }
        return GroupChatInfo.RoomType.allowAnyone;
    }

    public void setRoomType(GroupChatInfo.RoomType type) {
        // A null type leaves any earlier answer in place rather than clearing it.
        if (type != null) {
            setAnswer(ROOM_TYPE, type.name());
        }
    }

    /**
     * Returned as the raw field text; nothing here checks that it is a number.
     */
    public String getRoomMaxUsers() {
        return getFieldValue(ROOM_MAX_USERS);
    }

    /**
     * Raw text as sent; comparing against "1" or "0" is left to the caller.
     */
    public String getRoomReadonly() {
        return getFieldValue(ROOM_READONLY);
    }

    public Date getRoomCreateDateTime() {
        String value = getFieldValue(ROOM_CREATE_TIME);
        try {
            // Both a missing field and any parse failure end in null, so callers cannot tell the
            // two apart.
            return value == null ? null : StringUtils.parseXEP0082Date(value);
        } catch (Exception e) {
            return null;
        }
    }
}
