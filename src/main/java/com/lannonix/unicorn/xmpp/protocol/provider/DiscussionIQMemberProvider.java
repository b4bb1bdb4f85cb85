/*
 * Parses a discussion member IQ. Every item child is added to the IQ's list, and an x child is
 * handed to Smack's registered extension parsers and kept either as the member extension or as a
 * configuration data form.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionExtensionMember;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionIQMember;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DataForm;
import org.xmlpull.v1.XmlPullParser;

public class DiscussionIQMemberProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        DiscussionIQMember iq = new DiscussionIQMember();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    iq.addItem(DiscussionExtensionMemberProvider.parseItem(parser));
                } else if ("x".equals(parser.getName())) {
                    // The namespace of x selects which registered provider parses it, so one
                    // element name can yield a member extension or a DataForm. Any other result is
                    // dropped, and a later x of the same kind replaces an earlier one.
                    PacketExtension x = PacketParserUtils.parsePacketExtension("x", parser.getNamespace(), parser);
                    if (x instanceof DiscussionExtensionMember) {
                        iq.setXelement((DiscussionExtensionMember) x);
                    } else if (x instanceof DataForm) {
                        iq.setConfigDataForm((DataForm) x);
                    }
                }
            }
            eventType = parser.next();
        }
        return iq;
    }
}
