/*
 * Parses an application badge extension from an XMPP stanza. It pulls parser events until it
 * reaches the end tag that matches the extension's own element name, and copies the text of a
 * badge child into a new ApplicationBadgeExtension.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationBadgeExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * ApplicationBadgeExtensionProvider
 * 
 * 
 */
public class ApplicationBadgeExtensionProvider implements PacketExtensionProvider {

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

		ApplicationBadgeExtension extension = new ApplicationBadgeExtension();

		while (!done) {

			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				if ("badge".equals(parser.getName())) {
					// nextText consumes the text and leaves the parser on the badge end tag, so
					// the end-tag branch below never sees that tag.
					extension.setBadge(parser.nextText());
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals(extension.getElementName())) {
					done = true;
				}
			}
		}
		return extension;
	}

}
