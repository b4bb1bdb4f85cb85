package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionBulletin;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * A bulletin is the run of sibling fields subject / body / time / tag / author inside a pubsub item.
 * Called on the first of them, it reads them all, up to the end tag of the item.
 */
public class GroupChatExtensionBulletinProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        GroupChatExtensionBulletin bulletin = new GroupChatExtensionBulletin(parser.getNamespace());
        int depth = parser.getDepth();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() >= depth) {
            if (eventType == XmlPullParser.START_TAG && parser.getDepth() == depth) {
                String name = parser.getName();
                String value = parser.nextText();
                if ("subject".equals(name)) {
                    bulletin.setSubject(value);
                } else if ("body".equals(name)) {
                    bulletin.setBody(value);
                } else if ("time".equals(name)) {
                    bulletin.setTime(value);
                } else if ("tag".equals(name)) {
                    bulletin.setTag(value);
                } else if ("author".equals(name)) {
                    bulletin.setAuthor(value);
                }
            }
            eventType = parser.next();
        }
        return bulletin;
    }
}
