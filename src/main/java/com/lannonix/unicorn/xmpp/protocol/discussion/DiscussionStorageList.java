/*
 * Holds the user's discussion entries for private XML storage, writes them as one storage element
 * and parses them back through Provider. The provider fills a fresh list through addItem, so
 * entries from the server and local edits follow the same JID rule. toXML writes the entries in
 * list order.
 */
package com.lannonix.unicorn.xmpp.protocol.discussion;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.PrivateData;
import org.jivesoftware.smackx.provider.PrivateDataProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Private XML storage (XEP-0049) of the user's discussions:
 * {@code <storage xmlns="storage:discussion"><discussion jid name/></storage>}.
 */
public class DiscussionStorageList implements PrivateData {
    /**
     * Holds at most one entry per JID, compared without case, as long as callers go through
     * addItem; getItems hands out this same list, so edits made on it change what toXML writes and
     * skip that check.
     */
    private final List<DiscussionStorage> items = new ArrayList<DiscussionStorage>();

    public List<DiscussionStorage> getItems() {
        return items;
    }

    public void addItem(DiscussionStorage item) {
        // Dropping any entry with the same JID first makes adding act as replace: with "A@x"
        // stored, adding "a@x" removes it and appends the new entry at the end.
        removeItem(item.getJid());
        items.add(item);
    }

    public void removeItem(String jid) {
        for (Iterator<DiscussionStorage> it = items.iterator(); it.hasNext(); ) {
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
        return "storage:discussion";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<storage xmlns=\"storage:discussion\">");
        for (DiscussionStorage item : items) {
            buf.append("<discussion jid=\"").append(StringUtils.escapeForXML(item.getJid())).append("\"");
            // A null name leaves out the name attribute, and the provider then reads it back as
            // null.
            if (item.getName() != null) buf.append(" name=\"").append(StringUtils.escapeForXML(item.getName())).append("\"");
            buf.append("/>");
        }
        return buf.append("</storage>").toString();
    }

    public static class Provider implements PrivateDataProvider {
        @Override
        public PrivateData parsePrivateData(XmlPullParser parser) throws Exception {
            DiscussionStorageList list = new DiscussionStorageList();
            int eventType = parser.next();
            // Starts past the storage start tag and stops on its matching end tag, where the
            // parser is left; a discussion tag without jid is skipped.
            while (eventType != XmlPullParser.END_TAG || !"storage".equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG && "discussion".equals(parser.getName())) {
                    String jid = parser.getAttributeValue("", "jid");
                    if (jid != null) {
                        list.addItem(new DiscussionStorage(jid, parser.getAttributeValue("", "name")));
                    }
                }
                eventType = parser.next();
            }
            return list;
        }
    }
}
