/*
 * Parses a service-center query in which the name of a child element selects the action. The
 * action's index in ACTIONS is recorded, and the trimmed text of each item under items is
 * collected into a list of JIDs. The list is handed to the IQ once the closing tag at the entry
 * depth is reached.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterIQHotChannel;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:servicecenter:v1"><hot-channel|...><items><item>jid</item></items></...></query>}.
 */
public class ServiceCenterIQHotChannelProvider implements IQProvider {
    /**
     * Index 0 is an empty placeholder so that real actions are numbered from 1. The matching loop
     * starts at 1, so the placeholder never matches.
     */
    private static final String[] ACTIONS = {"", "hot-channel", "already-sub-channels", "sub-channel", "cancel-sub-channel", "channel-tag"};

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ServiceCenterIQHotChannel iq = new ServiceCenterIQHotChannel();
        // The list stays null when no items element occurs, so setItems then gets null. An items
        // element with no item children gives an empty list.
        List<String> jids = null;
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                for (int action = 1; action < ACTIONS.length; action++) {
                    if (ACTIONS[action].equals(name)) {
                        iq.setAction(action, null);
                    }
                }
                if ("items".equals(name)) {
                    jids = new ArrayList<String>();
                } else if ("item".equals(name) && jids != null) {
                    // Item text is kept only once an items element has been opened. An item seen
                    // before that is skipped.
                    jids.add(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
        iq.setItems(jids);
        return iq;
    }
}
