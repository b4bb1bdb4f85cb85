/*
 * Reads a follow-state extension. It walks pull-parser events until the end tag named by the
 * extension's element name, setting followed to true for a follow child and false for an unfollow
 * child.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationFollowExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * ApplicationFollowExtensionProvider
 * 
 * 
 */
public class ApplicationFollowExtensionProvider implements PacketExtensionProvider {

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

		ApplicationFollowExtension extension = new ApplicationFollowExtension();

		while (!done) {

			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				// Both checks run on every start tag, so when both children appear the later one
				// wins; with neither, the flag keeps whatever value ApplicationFollowExtension
				// starts with.
				if ("follow".equals(parser.getName())) {
					extension.setFollowed(true);
				}

				if ("unfollow".equals(parser.getName())) {
					extension.setFollowed(false);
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
