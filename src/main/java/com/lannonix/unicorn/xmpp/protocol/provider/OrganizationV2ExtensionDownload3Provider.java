/*
 * Collects a download descriptor until the download end tag. The text of every url child is
 * appended to the URL list in document order, and the text of a hash child is stored.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionDownload3;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * OrganizationV2ExtensionDownload3Provider
 * 
 * 
 */
public class OrganizationV2ExtensionDownload3Provider implements PacketExtensionProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.jivesoftware.smack.provider.PacketExtensionProvider#parseExtension(
	 * org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser xmlPullParser) throws Exception {
		OrganizationV2ExtensionDownload3 extensionDownload = new OrganizationV2ExtensionDownload3();
		boolean done = false;
		while (!done) {
			int eventType = xmlPullParser.next();
			String elementName = xmlPullParser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (elementName.equals("url")) {
					// Items are appended straight into the list returned by getUrls(), so that
					// list must be non-null and mutable before parsing starts.
					extensionDownload.getUrls().add(xmlPullParser.nextText());
				} else if (elementName.equals("hash")) {
					extensionDownload.setHash(xmlPullParser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// The url and hash end tags were already consumed by nextText, so only download's
				// own end tag, or one from an unknown child, arrives here.
				if (elementName.equals("download")) {
					done = true;
				}
			}
		}

		return extensionDownload;
	}

}
