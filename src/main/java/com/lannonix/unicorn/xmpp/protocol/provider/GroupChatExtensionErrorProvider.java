/*
 * Groups the parsers for group-chat application errors; Retry reads a retry value from the
 * element's text.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionError;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Application errors of urn:xmpp:rooyee:groupchat:v1:error.
 */
public class GroupChatExtensionErrorProvider {

    /** {@code <retry>seconds</retry>}. */
    public static class Retry implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            GroupChatExtensionError.Retry retry = new GroupChatExtensionError.Retry();
            // nextText moves the parser to the end tag. After trimming, " 30 " is stored as "30",
            // and whitespace-only text is stored as null rather than as an empty string.
            String time = parser.nextText().trim();
            retry.setTime(time.length() == 0 ? null : time);
            return retry;
        }
    }
}
