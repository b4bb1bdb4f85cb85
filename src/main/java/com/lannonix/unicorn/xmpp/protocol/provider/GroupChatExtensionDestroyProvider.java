/*
 * Reads a group-chat destroy notice, keeping only its jid attribute and moving the parser past the
 * rest of the element.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionDestroy;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupChatExtensionDestroyProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        GroupChatExtensionDestroy destroy = new GroupChatExtensionDestroy();
        // A destroy without jid gives a null jid. jid is read before skip moves the parser off
        // this start tag.
        destroy.setJid(parser.getAttributeValue("", "jid"));
        MessageStateProvider.skip(parser);
        return destroy;
    }
}
