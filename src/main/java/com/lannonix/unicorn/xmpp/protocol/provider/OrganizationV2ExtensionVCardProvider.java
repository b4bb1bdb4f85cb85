/*
 * Reads an organization vCard. Each start tag becomes an Item holding its element name, its title
 * and weight attributes, and its text. Items named by one of the twelve names checked below are
 * stored in the matching slot.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionVCard;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <vCard xmlns="urn:xmpp:rooyee:organization:vcard:2"><name title weight>value</name>...</vCard>}.
 */
public class OrganizationV2ExtensionVCardProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        OrganizationV2ExtensionVCard vCard = new OrganizationV2ExtensionVCard();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            // Every start tag at any depth is handled, not only direct children. Because nextText
            // throws on an element that holds child elements, these elements must contain text
            // only.
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                OrganizationV2ExtensionVCard.Item item = new OrganizationV2ExtensionVCard.Item(name);
                // The attributes are read before nextText moves the parser off the start tag.
                // Absent attributes come back as null.
                item.setTitle(parser.getAttributeValue("", "title"));
                item.setWeight(parser.getAttributeValue("", "weight"));
                // nextText leaves the parser on the child's end tag, and the next() below steps
                // past it.
                item.setValue(parser.nextText());
                // An unknown name still builds an Item, which is then dropped. A repeated name is
                // passed to its setter again.
                if ("name".equals(name)) vCard.setName(item);
                else if ("organization".equals(name)) vCard.setOrganization(item);
                else if ("group".equals(name)) vCard.setGroup(item);
                else if ("position".equals(name)) vCard.setPosition(item);
                else if ("phone".equals(name)) vCard.setPhone(item);
                else if ("mobile".equals(name)) vCard.setMobile(item);
                else if ("email".equals(name)) vCard.setEmail(item);
                else if ("number".equals(name)) vCard.setNumber(item);
                else if ("fullpath".equals(name)) vCard.setFullpath(item);
                else if ("sip".equals(name)) vCard.setSip(item);
                else if ("note1".equals(name)) vCard.setNote1(item);
                else if ("note2".equals(name)) vCard.setNote2(item);
            }
            eventType = parser.next();
        }
        return vCard;
    }
}
