/*
 * Parses a group-chat owner IQ by handing each child start tag to Smack's extension parsing by
 * name and namespace and adding each result to the IQ.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQOwner;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every child (the x:data room form, destroy) becomes an extension of the owner IQ.
 */
public class GroupChatIQOwnerProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        GroupChatIQOwner iq = new GroupChatIQOwner();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                // The result is added without a type check, so a room form and a destroy element
                // both land among the IQ's extensions.
                iq.addExtension(PacketParserUtils.parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
            }
            eventType = parser.next();
        }
        return iq;
    }
}
