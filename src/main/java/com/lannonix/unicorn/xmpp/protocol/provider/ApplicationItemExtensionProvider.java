/*
 * Turns an app item element into an ApplicationItemExtension. The jid comes from the item's own
 * attribute, and the text of each known child goes into the matching field. The loop runs until
 * the end tag equal to the extension's element name; unknown children are passed over without
 * reading their text.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationItemExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * ApplicationItemExtensionProvider
 * 
 * 
 */
public class ApplicationItemExtensionProvider implements PacketExtensionProvider {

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

		ApplicationItemExtension extension = new ApplicationItemExtension();
		// This is read before the first next() call, while the parser still sits on the item start
		// tag; after advancing, the attribute is no longer reachable.
		extension.setJid(parser.getAttributeValue("", "jid"));
		while (!done) {

			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				if ("title".equals(parser.getName())) {
					extension.setTitle(parser.nextText());
				} else if ("uri".equals(parser.getName())) {
					extension.setUrl(parser.nextText());
				} else if ("tags".equals(parser.getName())) {
					extension.setTags(parser.nextText());
				} else if ("icon".equals(parser.getName())) {
					extension.setIcon(parser.nextText());
				} else if ("download".equals(parser.getName())) {
					extension.setDownloadUrl(parser.nextText());
				} else if ("extra".equals(parser.getName())) {
					extension.setExtra(parser.nextText());
				} else if ("badge".equals(parser.getName())) {
					extension.setBadge(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					extension.setDescription(parser.nextText());
				} else if ("servicetype".equals(parser.getName())) {
					extension.setServiceType(parser.nextText());
				} else if ("sort".equals(parser.getName())) {
					extension.setSort(parser.nextText());
				} else if ("followed".equals(parser.getName())) {
					// followed acts as a presence flag: its text is never read, and an item
					// without it keeps the extension's default value.
					extension.setFollowed(true);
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
