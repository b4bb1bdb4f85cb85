/*
 * Parses a discussion refresh IQ whose content is not kept. The parser is moved past it with skip,
 * and a new DiscussionIQRefresh with no fields set is returned.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionIQRefresh;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DiscussionIQRefreshProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        MessageStateProvider.skip(parser);
        return new DiscussionIQRefresh();
    }
}
