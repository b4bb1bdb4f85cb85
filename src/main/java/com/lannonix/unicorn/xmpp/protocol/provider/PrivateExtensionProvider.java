/*
 * Reads a privacy extension from the XML stream into a PrivacyExtension whose flags are only ever
 * switched off here: a reject_stranger child clears the stranger-message flag, and a hide_privacy
 * child clears the privacy-visible flag.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.PrivacyExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PrivateExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		boolean done = false;
		
		PrivacyExtension extension = new PrivacyExtension();
		
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("reject_stranger")) {
					extension.setStrangerMessage(false);
				} else if(parser.getName().equals("hide_privacy")){
					extension.setPrivacyVisible(false);
				}
			}else if (eventType == XmlPullParser.END_TAG) {

				// Parsing stops at the closing tag named like the extension's element, and closing
				// tags of children are passed over.
				if (parser.getName().equals(extension.getElementName())) {
					done = true;
				}
				
			}
		}
		
		return extension;
	}

}
