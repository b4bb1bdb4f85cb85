/*
 * Parses a roaming result extension into a RoamingResultMessage. The queryid attribute comes from
 * the opening tag, and a forwarded child is handed to Smack's registered parser for the
 * urn:xmpp:forward:0 namespace. A read-cursor child is built into a RoamingReadCursor from its
 * attributes. Reading ends at the closing tag that matches the result's element name.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.protocol.packet.ForwardExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingReadCursor;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingResultMessage;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class RoamingResultMessageProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		RoamingResultMessage result = new RoamingResultMessage();

		boolean done = false;
		
		// This is read before the loop, while the parser still sits on the extension's opening
		// tag; after next() the attributes would belong to another element.
		result.setQueryid(parser.getAttributeValue(null, "queryid"));
		
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("forwarded")) {
					PacketExtension ext = PacketParserUtils.parsePacketExtension(parser.getName(), "urn:xmpp:forward:0",parser);
					result.setExtension((ForwardExtension)ext);
				}else if(parser.getName().equals("read-cursor")){
					RoamingReadCursor cursor = new RoamingReadCursor();
					cursor.setJid(parser.getAttributeValue(null, "jid"));
					cursor.setMessageType(Message.Type.fromString(parser.getAttributeValue(null, "message-type")));
					cursor.setUnread(parser.getAttributeValue(null, "unread"));
					cursor.setMessageId(parser.getAttributeValue(null, "message-id"));
					String st = parser.getAttributeValue(null, "message-stamp");
					// A missing, empty or unparsable message-stamp falls back to the current time,
					// so the cursor always carries a date.
					if(!TextUtils.isEmpty(st)){
						try{
							cursor.setMessageStamp(StringUtils.parseXEP0082Date(st));
						}catch(Exception e){
							cursor.setMessageStamp(new Date());				
						}	
					}else{
						cursor.setMessageStamp(new Date());
					}
					result.setReadCursor(cursor);
				}
			}else if (eventType == XmlPullParser.END_TAG) {
			
				if (parser.getName().equals(result.getElementName())) {
					done = true;
				}
			}
		}
		
		return result;
	}

}
