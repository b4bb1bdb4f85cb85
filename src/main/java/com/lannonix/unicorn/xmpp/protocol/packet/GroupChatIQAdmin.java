/*
 * Serializes the admin query. The item elements come first, in the order they were added, then the
 * optional configuration form, then any extensions. One class serves both member lists and
 * configuration changes because every part is optional.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:groupchat:v1:admin"><item jid affiliation role/>*<x xmlns="jabber:x:data"/></query>}:
 * member lists (GET with an affiliation), affiliation changes and room configuration (SET).
 */
public class GroupChatIQAdmin extends IQ {
    /**
     * Items are appended in the order they were added, and nothing removes duplicates.
     */
    private final List<GroupChatItem> items = new ArrayList<GroupChatItem>();
    private GroupChatFormRoomConfig formConfig;

    public void addItem(GroupChatItem item) {
        items.add(item);
    }

    /**
     * Returns the live list, so adding to it directly has the same effect as addItem.
     */
    public List<GroupChatItem> getItems() {
        return items;
    }

    public GroupChatFormRoomConfig getFormConfig() {
        return formConfig;
    }

    public void setFormConfig(GroupChatFormRoomConfig formConfig) {
        this.formConfig = formConfig;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"urn:xmpp:rooyee:groupchat:v1:admin\">");
        for (GroupChatItem item : items) {
            buf.append(item.toXML());
        }
        // Uses the form's send copy, so only answered fields go out; when no form is set, no
        // x:data element is written.
        if (formConfig != null) buf.append(formConfig.getDataFormToSend().toXML());
        // Extensions are placed inside the query after the items and the form.
        buf.append(getExtensionsXML());
        return buf.append("</query>").toString();
    }
}
