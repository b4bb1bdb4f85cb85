package com.lannonix.unicorn.xmpp.protocol.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.search.UserSearch;
import org.xmlpull.v1.XmlPullParser;

/**
 * jabber:iq:search answers keeping every child as an extension: the x:data rows and the result set
 * (XEP-0059) the searches page by, which Smack's own provider drops.
 */
public class UserSearchIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        UserSearch search = new UserSearch();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                search.addExtension(PacketParserUtils.parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
            }
            eventType = parser.next();
        }
        return search;
    }
}
