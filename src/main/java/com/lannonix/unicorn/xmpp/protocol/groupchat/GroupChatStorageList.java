/*
 * Holds the joined rooms for private XML storage, writes them as one storage element in list order
 * and reads them back through Provider. Parsing feeds each group through addItem, so stored
 * entries and local edits share one rule: a JID appears once, compared without case.
 */
package com.lannonix.unicorn.xmpp.protocol.groupchat;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.PrivateData;
import org.jivesoftware.smackx.provider.PrivateDataProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Private XML storage (XEP-0049) of the joined rooms:
 * {@code <storage xmlns="storage:groups"><group jid name/></storage>}.
 */
public class GroupChatStorageList implements PrivateData {
    /**
     * getItems exposes this list itself, and adding through it bypasses the one-per-JID rule.
     */
    private final List<GroupChatInfo> items = new ArrayList<GroupChatInfo>();

    public List<GroupChatInfo> getItems() {
        return items;
    }

    public void addItem(GroupChatInfo item) {
        // Replaces rather than duplicates: if "Room@conf" is stored, adding "room@conf" removes it
        // and appends the new info, so the entry moves to the end.
        removeItem(item.getJid());
        items.add(item);
    }

    public void removeItem(String jid) {
        for (Iterator<GroupChatInfo> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getJid().equalsIgnoreCase(jid)) {
                it.remove();
            }
        }
    }

    @Override
    public String getElementName() {
        return "storage";
    }

    @Override
    public String getNamespace() {
        return "storage:groups";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<storage xmlns=\"storage:groups\">");
        for (GroupChatInfo item : items) {
            buf.append("<group jid=\"").append(StringUtils.escapeForXML(item.getJid())).append("\"");
            // Name is optional; null omits the attribute, and the provider then reads it back as
            // null.
            if (item.getName() != null) buf.append(" name=\"").append(StringUtils.escapeForXML(item.getName())).append("\"");
            buf.append("/>");
        }
        return buf.append("</storage>").toString();
    }

    public static class Provider implements PrivateDataProvider {
        @Override
        public PrivateData parsePrivateData(XmlPullParser parser) throws Exception {
            GroupChatStorageList list = new GroupChatStorageList();
            int eventType = parser.next();
            // The loop ends on the storage end tag, which is where the parser is left; groups
            // lacking jid are dropped, and for repeated JIDs the last one is kept.
            while (eventType != XmlPullParser.END_TAG || !"storage".equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG && "group".equals(parser.getName())) {
                    String jid = parser.getAttributeValue("", "jid");
                    if (jid != null) {
                        list.addItem(new GroupChatInfo(jid, parser.getAttributeValue("", "name")));
                    }
                }
                eventType = parser.next();
            }
            return list;
        }
    }
}
