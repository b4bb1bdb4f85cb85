/*
 * Reads the element's text as the nickname of a NickNameExtension.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.NickNameExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class NickNameExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        NickNameExtension extension = new NickNameExtension();
        // nextText returns an empty string for an empty element, throws if the element holds child
        // elements, and leaves the parser on the end tag.
        extension.setNickName(parser.nextText());
        return extension;
    }
}
