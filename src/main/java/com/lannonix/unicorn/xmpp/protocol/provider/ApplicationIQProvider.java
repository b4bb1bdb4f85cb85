/*
 * Builds an ApplicationIQ from the children of an IQ query: an apps list with its search
 * attributes and nested app items, a token, or follow and unfollow markers. Any other element goes
 * to Smack's generic extension parsing and is attached to the IQ. parseIQ drives the loop until
 * the closing query tag. parseApps takes over the parser inside an apps element and returns once
 * it has consumed that element's end tag.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationItemExtension;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * ApplicationIQProvider
 * 
 * 
 */
public class ApplicationIQProvider implements IQProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.jivesoftware.smack.provider.IQProvider#parseIQ(org.xmlpull.v1.XmlPullParser
	 * )
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ApplicationIQ iq = new ApplicationIQ();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			// The name is read before the event type is checked, so it is null on text events; it
			// is only used for start and end tags.
			String elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if ("apps".equals(parser.getName())) {
					// The Apps object is attached before parseApps runs, because parseApps adds
					// items through iq.getApps(); attributes missing from the tag are stored as
					// null.
					ApplicationIQ.Apps query = new ApplicationIQ.Apps();
					iq.setApps(query);
					query.setServiceType(parser.getAttributeValue("", "servicetype"));
					query.setKeyword(parser.getAttributeValue("", "keyword"));
					query.setFollowed(parser.getAttributeValue("", "followed"));
					parseApps(parser, iq);
				} else if ("token".equals(parser.getName())) {
					ApplicationIQ.Token tokenQuery = new ApplicationIQ.Token();
					tokenQuery.setToken(parser.nextText());
					iq.setToken(tokenQuery);
				} else if ("follow".equals(parser.getName())) {
					ApplicationIQ.Follow follow = new ApplicationIQ.Follow();
					iq.setFollow(follow);
				} else if ("unfollow".equals(parser.getName())) {
					ApplicationIQ.UnFollow follow = new ApplicationIQ.UnFollow();
					iq.setUnFollow(follow);
				} else {
					PacketExtension packetExtension = PacketParserUtils.parsePacketExtension(elementName,
							parser.getNamespace(), parser);
					iq.addExtension(packetExtension);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// Only a query end tag stops the loop; the end tags of other children are passed
				// over.
				if ("query".equals(elementName)) {
					done = true;
				}
			}

		}
		return iq;
	}

	private void parseApps(XmlPullParser parser, ApplicationIQ extension) throws Exception {
		boolean done = false;
		// Depth is taken while the parser is on the apps start tag, so the loop ends only on the
		// matching end tag. A nested element also named apps cannot end it early.
		int startDepth = parser.getDepth();
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("app".equals(parser.getName())) {
					// Each app element goes to whatever provider Smack has registered for this
					// name and namespace; results of any other type are dropped.
					PacketExtension packetExtension = PacketParserUtils.parsePacketExtension("app",
							"urn:xmpp:rooyee:app:v1:item", parser);
					if (packetExtension instanceof ApplicationItemExtension) {
						// 添加应用项
						extension.getApps().addItem((ApplicationItemExtension) packetExtension);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("apps") && startDepth == parser.getDepth()) {
					done = true;
				}
			}
		}
	}

}
