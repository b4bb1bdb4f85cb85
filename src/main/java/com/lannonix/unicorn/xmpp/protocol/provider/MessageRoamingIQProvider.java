/*
 * Builds a MessageRoamingIQ from a roaming query. queryid comes from the start tag; children set a
 * search, an open or closed state, a read cursor or an error, and anything else becomes a generic
 * extension. parseIQ loops until the query end tag. parserSearch owns the parser from the search
 * start tag to its end tag, filling in the peer JID, the message ID range and the result-set page.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.protocol.packet.MessageRoamingIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingReadCursor;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析消息漫游请求对象
 * 
 * 
 */
public class MessageRoamingIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
		MessageRoamingIQ iq = new MessageRoamingIQ();
		// This must be read before next() leaves the start tag; a null namespace makes the lookup
		// ignore the attribute's namespace.
		iq.setQueryid(xmlPullParser.getAttributeValue(null, "queryid"));

		boolean done = false;
		while (!done) {
			int eventType = xmlPullParser.next();
			if (eventType == XmlPullParser.START_TAG) {

				String elementName = xmlPullParser.getName();
				if (elementName.equals("search")) {
					MessageRoamingIQ.Search search = new MessageRoamingIQ.Search();
					parserSearch(search, xmlPullParser);
					iq.setSearch(search);
				} else if (elementName.equals("open")) {
					// open and close are empty markers: the last one seen wins, and without either
					// the state keeps its default.
					iq.setOpenState(true);
				} else if (xmlPullParser.getName().equals("close")) {
					iq.setOpenState(false);
				} else if (xmlPullParser.getName().equals("read-cursor")) {
					RoamingReadCursor readCursor = new RoamingReadCursor();
					readCursor.setJid(xmlPullParser.getAttributeValue(null, "jid"));
					readCursor.setMessageType(Message.Type.fromString(xmlPullParser.getAttributeValue(null,
							"message-type")));
					readCursor.setUnread(xmlPullParser.getAttributeValue(null, "unread"));
					readCursor.setMessageId(xmlPullParser.getAttributeValue(null, "message-id"));
					String messageStamp = xmlPullParser.getAttributeValue(null, "message-stamp");
					// A missing, empty or unparseable message-stamp falls back to the current
					// time, so every read cursor gets a stamp.
					if (!TextUtils.isEmpty(messageStamp)) {
						try {
							readCursor.setMessageStamp(StringUtils.parseXEP0082Date(messageStamp));
						} catch (Exception e) {
							readCursor.setMessageStamp(new Date());
						}
					} else {
						readCursor.setMessageStamp(new Date());
					}

					iq.setReadCursor(readCursor);

				} else if (elementName.equals("error")) {
					// Smack's parseError reads the error element, and the resulting XMPPError is
					// attached to the IQ.
					XMPPError ex = PacketParserUtils.parseError(xmlPullParser);
					iq.setError(ex);
				} else {
					PacketExtension packetExtension = PacketParserUtils.parsePacketExtension(elementName,
							xmlPullParser.getNamespace(), xmlPullParser);
					iq.addExtension(packetExtension);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (xmlPullParser.getName().equals("query")) {
					done = true;
				}
			}
		}

		return iq;
	}

	/**
	 * @param search
	 * @throws Exception
	 */
	private void parserSearch(MessageRoamingIQ.Search search, XmlPullParser xmlPullParser) throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = xmlPullParser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String elementName = xmlPullParser.getName();
				String namespace = xmlPullParser.getNamespace();
				if (elementName.equals("with")) {
					search.setWithJid(xmlPullParser.nextText());
				} else if (elementName.equals("begin")) {
					search.setBeginMessageId(xmlPullParser.nextText());
				} else if (elementName.equals("end")) {
					search.setEndMessageId(xmlPullParser.nextText());
				} else if (elementName.equals("set")) {
					// The namespace comes from the set element itself, so a result is kept only
					// when the provider registered there produces a ResultSetExtension.
					PacketExtension packetExtension = PacketParserUtils.parsePacketExtension(elementName, namespace,
							xmlPullParser);
					if (packetExtension instanceof ResultSetExtension) {
						search.setResultSet((ResultSetExtension) packetExtension);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (xmlPullParser.getName().equals("search")) {
					done = true;
				}
			}
		}
	}

}
