/*
 * Builds a RooyeeRichTextExtension by walking the parser from its current event to the matching
 * closing tag. It appends one rich item for each recognised child: text, audio, video, img, file,
 * location, url or remind. The type attribute on the outer element selects the element type, and
 * unrecognised children are passed over. Audio and video lengths and location coordinates that
 * fail to parse stay at zero instead of aborting the whole message.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeRichTextExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RooyeeRichTextExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		RooyeeRichTextExtension ext = new RooyeeRichTextExtension();
		// Starting from getEventType rather than next() lets the loop see the opening tag itself,
		// so its type attribute can be read.
		int eventType = parser.getEventType();
		// Only a closing tag with the extension's element name ends the loop, and each pass
		// advances one event at the bottom.
		while (eventType != XmlPullParser.END_TAG || !parser.getName().equals(ext.getElementName())) {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals(ext.getElementName())) {
				    String type = parser.getAttributeValue(null, "type");
				    if(!TextUtils.isEmpty(type)) {
				        try {
				            // valueOf needs the exact constant name; an unknown value is logged
				            // and the element type is left as it was.
				            ext.setElementType(RyMessage.ElementType.valueOf(type));
				        } catch (Exception e) {
				            RyLog.e(e);
				        }
				    }
				}else if(parser.getName().equals("text")) {
					String font = parser.getAttributeValue(null, "name");
					String size = parser.getAttributeValue(null, "size");
					String color = parser.getAttributeValue(null, "color");
					boolean bold = isSet(parser.getAttributeValue(null, "bold"));
					boolean italic = isSet(parser.getAttributeValue(null, "italic"));
					boolean underline = isSet(parser.getAttributeValue(null, "underline"));
					boolean strikeout = isSet(parser.getAttributeValue(null, "strikeout"));
					// nextText consumes the text and its closing tag, so the trailing next() moves
					// past it; empty text adds no item.
					String text = parser.nextText();
					if(!TextUtils.isEmpty(text)) {
						ext.putRichText(text, font, size, color, bold, italic, underline, strikeout);
					}
				}else if(parser.getName().equals("audio")) {
					String length_s = parser.getAttributeValue(null, "length");
					long length=0L;
					try{
						// A missing or non-numeric length throws, and the exception is swallowed,
						// leaving the length at 0; video does the same.
						length = Long.valueOf(length_s);
					}catch(Exception ex){
						
					}
					String mimetype = parser.getAttributeValue(null, "mimetype");
					String src = parser.getAttributeValue(null, "src");
					ext.putRichAudio(length, mimetype, src);
				}else if(parser.getName().equals("video")) {
					String length_s = parser.getAttributeValue(null, "length");
					long length=0L;
					try{
						length = Long.valueOf(length_s);
					}catch(Exception ex){
						
					}
					String mimetype = parser.getAttributeValue(null, "mimetype");
					String src = parser.getAttributeValue(null, "src");
					ext.putRichVideo(length, mimetype, src);
				}else if (parser.getName().equals("img")) {
					String type = parser.getAttributeValue(null, "type");
					String src = parser.getAttributeValue(null, "src");
					ext.putRichImage(type, src);
				}else if(parser.getName().equals("file")) {
					String session = parser.getAttributeValue(null, "session");
					String filename = parser.getAttributeValue(null, "filename");
					String src = parser.getAttributeValue(null, "src");
					String action = parser.getAttributeValue(null, "action");
					String reason = parser.getAttributeValue(null, "reason");
					String mime = parser.getAttributeValue(null, "mimetype");
					String size = parser.getAttributeValue(null, "size");
					ext.putRichFile(session, filename, JavaUtils.parseLong(size, 0L), mime, src, action, reason);
				}else if(parser.getName().equals("location")) {
					String lat_s = parser.getAttributeValue(null, "lat");
					// Latitude and longitude each default to 0 independently, so one bad value
					// does not discard the other.
					Double lat=0d;
					try{
						lat = Double.valueOf(lat_s);
					}catch(Exception ex){
						
					}

					String lon_s = parser.getAttributeValue(null, "lon");
					Double lon=0d;
					try{
						lon = Double.valueOf(lon_s);
					}catch(Exception ex){
						
					}
					String accuracy = parser.getAttributeValue(null, "accuracy");
					String description = parser.getAttributeValue(null, "description");
					ext.putRichLocation(lat, lon, JavaUtils.parseInt(accuracy, 0), description);
				}else if(parser.getName().equals("url")) {
					String url = parser.getAttributeValue(null, "src");
					String title = parser.getAttributeValue(null, "title");
					ext.putRichUrl(url, title);
				}else if(parser.getName().equals("remind")) {
					String text = parser.getAttributeValue(null, "text");
					String jid = parser.getAttributeValue(null, "jid");
					ext.putRemind(text, jid);
				}
			}
			eventType = parser.next();
		}
		return ext;
	}

	// RichText writes a style flag as "1".
	private static boolean isSet(String flag) {
		// For example "1" and "true" in any case give true, while "0", "yes" or null give false.
		return "1".equals(flag) || Boolean.parseBoolean(flag);
	}
}
