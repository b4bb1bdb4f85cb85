/*
 * Builds an RtpAccount for each item element inside an account element, using its jid and username
 * attributes, and adds each one to RtpExtensionAccount.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionAccount;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpAccount;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RtpExtensionAccountProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        RtpExtensionAccount extension = new RtpExtensionAccount();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            // Items at any depth are matched. Only attributes are read, so item text and children
            // are passed over, and a missing attribute gives null.
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                RtpAccount account = new RtpAccount(parser.getAttributeValue("", "jid"));
                account.setUserName(parser.getAttributeValue("", "username"));
                extension.addItem(account);
            }
            eventType = parser.next();
        }
        return extension;
    }
}
