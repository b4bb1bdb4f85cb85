/*
 * Parses a group-chat user extension. jid and name come from its start tag, then each child is
 * matched by name to an item, a status, a destroy or one of four notices. A reason child is
 * attached to the notice read before it, and the notice variable carries that link across loop
 * iterations.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionDestroy;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionUser;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatItem;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupChatExtensionUserProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        GroupChatExtensionUser user = new GroupChatExtensionUser();
        user.setJid(parser.getAttributeValue("", "jid"));
        user.setName(parser.getAttributeValue("", "name"));
        // Declared outside the loop so that a reason child can reach the notice set by an earlier
        // sibling.
        GroupChatExtensionUser.Notice notice = null;
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    user.setItem(parseItem(parser));
                } else if ("status".equals(name)) {
                    user.setStatus(new GroupChatExtensionUser.Status(parser.getAttributeValue("", "code")));
                } else if ("destroy".equals(name)) {
                    GroupChatExtensionDestroy destroy = new GroupChatExtensionDestroy();
                    destroy.setJid(parser.getAttributeValue("", "jid"));
                    user.setDestroy(destroy);
                } else if ("reason".equals(name) && notice != null) {
                    notice.setReason(parser.nextText());
                } else {
                    // Any other tag, including a reason with no notice before it, clears notice
                    // first. A stray element therefore breaks the link between a notice and a
                    // later reason.
                    notice = null;
                    if ("invite".equals(name)) {
                        user.setInvite((GroupChatExtensionUser.Invite) (notice = new GroupChatExtensionUser.Invite()));
                    } else if ("agree".equals(name)) {
                        user.setAgree((GroupChatExtensionUser.Agree) (notice = new GroupChatExtensionUser.Agree()));
                    } else if ("decline".equals(name)) {
                        user.setDecline((GroupChatExtensionUser.Decline) (notice = new GroupChatExtensionUser.Decline()));
                    } else if ("rejected".equals(name)) {
                        user.setRejected((GroupChatExtensionUser.Rejected) (notice = new GroupChatExtensionUser.Rejected()));
                    }
                    if (notice != null) {
                        // to and from come from the notice's own start tag, and missing ones stay
                        // null.
                        notice.setTo(parser.getAttributeValue("", "to"));
                        notice.setFrom(parser.getAttributeValue("", "from"));
                    }
                }
            }
            eventType = parser.next();
        }
        return user;
    }

    /** Reads {@code <item jid affiliation role/>} at the parser's position. */
    static GroupChatItem parseItem(XmlPullParser parser) {
        // Does not advance the parser; the admin IQ provider also uses it for its item list.
        GroupChatItem item = new GroupChatItem();
        item.setJid(parser.getAttributeValue("", "jid"));
        item.setAffiliation(parser.getAttributeValue("", "affiliation"));
        item.setRole(parser.getAttributeValue("", "role"));
        return item;
    }
}
