/*
 * Parses organization settings until the organization end tag, reading the sort order, a
 * presence-disable flag and the default weights from child element text.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * OrganizationExtensionProvider
 * 
 * 
 */
public class OrganizationExtensionProvider implements PacketExtensionProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.jivesoftware.smack.provider.PacketExtensionProvider#parseExtension(
	 * org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		boolean done = false;
		OrganizationExtension organizationExtension = new OrganizationExtension();
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("sort")) {
					organizationExtension.setSort(parser.nextText());
				}
				// After nextText the parser sits on that child's end tag, so these later checks
				// see a name that matches none of them.
				if (parser.getName().equals("disable_presence")) {
					String disable = parser.nextText();
					// Only the exact lowercase string "true" enables the flag; "True", "1" or an
					// empty value all clear it.
					if ("true".equals(disable)) {
						organizationExtension.setDisablePresence(true);
					} else {
						organizationExtension.setDisablePresence(false);
					}

				}
				if (parser.getName().equals("default_weights")) {
					organizationExtension.setWeight(parser.nextText());
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("organization")) {
					done = true;
				}
			}
		}

		return organizationExtension;
	}

}
