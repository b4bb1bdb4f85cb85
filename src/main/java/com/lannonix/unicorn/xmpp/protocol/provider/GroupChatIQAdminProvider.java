/*
 * Parses a group-chat admin IQ. item children become GroupChatItems through the user provider's
 * parseItem. Every other child goes to Smack's registered extension parsing, with a data form
 * wrapped as the room configuration and anything else kept as a plain extension.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatFormRoomConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQAdmin;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DataForm;
import org.xmlpull.v1.XmlPullParser;

public class GroupChatIQAdminProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        GroupChatIQAdmin iq = new GroupChatIQAdmin();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    iq.addItem(GroupChatExtensionUserProvider.parseItem(parser));
                } else {
                    // The parser is chosen by element name and namespace. Only a DataForm result
                    // is treated as the room form, and a later one replaces an earlier one.
                    PacketExtension extension = PacketParserUtils.parsePacketExtension(parser.getName(), parser.getNamespace(), parser);
                    if (extension instanceof DataForm) {
                        iq.setFormConfig(new GroupChatFormRoomConfig((DataForm) extension));
                    } else {
                        iq.addExtension(extension);
                    }
                }
            }
            eventType = parser.next();
        }
        return iq;
    }
}
