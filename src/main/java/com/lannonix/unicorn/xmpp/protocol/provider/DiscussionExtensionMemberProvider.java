/*
 * Parses a discussion member extension. The jid comes from the start tag, then each child start
 * tag yields an invite, join or decline notice, a destroy marker or an item. Each kind keeps its
 * last occurrence. parseItem is shared with the discussion IQ member provider.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionExtensionMember;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionItem;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DiscussionExtensionMemberProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        DiscussionExtensionMember member = new DiscussionExtensionMember();
        member.setJid(parser.getAttributeValue("", "jid"));
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // notice is reset for every start tag, so the to/from step below applies only to
                // the element just matched.
                DiscussionExtensionMember.Notice notice = null;
                if ("invite".equals(name)) {
                    member.setInvite((DiscussionExtensionMember.Invite) (notice = new DiscussionExtensionMember.Invite()));
                } else if ("join".equals(name)) {
                    member.setJoin((DiscussionExtensionMember.Join) (notice = new DiscussionExtensionMember.Join()));
                } else if ("decline".equals(name)) {
                    member.setDecline((DiscussionExtensionMember.Decline) (notice = new DiscussionExtensionMember.Decline()));
                } else if ("destroy".equals(name)) {
                    // destroy is not assigned to notice, so its to and from attributes are never
                    // read.
                    member.setDestroy(new DiscussionExtensionMember.Destroy());
                } else if ("item".equals(name)) {
                    member.setItem(parseItem(parser));
                }
                // to and from are read from the notice's own start tag, and missing ones stay
                // null.
                if (notice != null) {
                    notice.setTo(parser.getAttributeValue("", "to"));
                    notice.setFrom(parser.getAttributeValue("", "from"));
                }
            }
            eventType = parser.next();
        }
        return member;
    }

    /**
     * Reads the jid and affiliation attributes at the current start tag without advancing. The
     * caller's loop then continues from there, also visiting any children of the item.
     */
    static DiscussionItem parseItem(XmlPullParser parser) {
        DiscussionItem item = new DiscussionItem();
        item.setJid(parser.getAttributeValue("", "jid"));
        item.setAffiliation(parser.getAttributeValue("", "affiliation"));
        return item;
    }
}
