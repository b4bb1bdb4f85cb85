/*
 * Parses a coworker dynamic post into a CoworkersDynamicExtension. parseExtension walks events
 * until a dynamic end tag, storing text fields, a UTC timestamp, a comma-separated remind list and
 * a video URL. It hands the pictures and picturetext subtrees to parserPictures and
 * parserPictureText. Each helper consumes events up to its own closing tag and then returns, so
 * the main loop resumes after that subtree. An embedded set element is passed to Smack's extension
 * parsing under the result-set namespace.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersDynamicExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * CoworkersDynamicExtensionProvider
 * 
 * 
 */
public class CoworkersDynamicExtensionProvider implements PacketExtensionProvider {

	/**
	 * The pattern has no milliseconds or zone field; SimpleDateFormat.parse reads only the leading
	 * match, so trailing text after the seconds is ignored.
	 */
	private static final SimpleDateFormat XEP_0082_UTC_FORMAT_WITHOUT_MILLIS = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	static {
		// Timestamps are read as UTC, not in the device's default zone.
		XEP_0082_UTC_FORMAT_WITHOUT_MILLIS.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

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
		CoworkersDynamicExtension dynamic = new CoworkersDynamicExtension();
		while (!done) {
			int eventType = parser.next();
			String elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {

				// The checks are separate ifs, but each compares the same name against a different
				// string, so at most one branch runs per start tag.
				if ("dynamic-id".equals(elementName)) {
					dynamic.setDynamicId(parser.nextText());
				}
				if ("timestamp".equals(elementName)) {
					Date stamp = null;
					try {
						// Any failure in this block, including a malformed value, falls back to
						// the current time instead of failing the whole extension.
						stamp = XEP_0082_UTC_FORMAT_WITHOUT_MILLIS.parse(parser.nextText());
					} catch (Exception ex) {
						// 若数据转化异常则使用当前时间
						stamp = new Date();
					}
					dynamic.setTimestamp(stamp);
				}

				if ("owner".equals(elementName)) {
					dynamic.setOwner(parser.nextText());
				}
				if ("text".equals(elementName)) {
					dynamic.setText(parser.nextText());
				}

				if ("pictures".equals(elementName)) {
					List<String> pictures = parserPictures(parser);
					dynamic.setPictures(pictures);
				}
				if ("remind".equals(elementName)) {
					// split keeps empty inner entries but drops trailing ones. So "a,,b" gives
					// three entries, and an empty remind gives one empty string; Arrays.asList
					// yields a fixed-size list.
					String[] jids = parser.nextText().split(",");
					dynamic.setRemind(Arrays.asList(jids));
				}
				if ("location".equals(elementName)) {
					dynamic.setLocation(parser.nextText());
				}
				if ("picturetext".equals(elementName)) {
					dynamic.setPicturetext(parserPictureText(parser));
				}
				// Only the url attribute is used, and the parser is not advanced, so any content
				// inside video is seen by this same loop.
				if ("video".equals(elementName)) {
					// 视频的url路径
					dynamic.setVideo(parser.getAttributeValue("", "url"));
				}

				if ("target".equals(elementName)) {
					dynamic.setTarget(parser.nextText());
				}
				if ("begin".equals(elementName)) {
					dynamic.setBegin(parser.nextText());
				}
				if ("end".equals(elementName)) {
					dynamic.setEnd(parser.nextText());
				}

				// The namespace is fixed rather than read from the element, so the provider
				// registered for that namespace is used whatever the tag declares.
				if ("set".equals(elementName)) {
					// 数据集
					PacketExtension packetExtension = PacketParserUtils.parsePacketExtension(elementName,
							"http://jabber.org/protocol/rsm", parser);
					if (packetExtension instanceof ResultSetExtension) {
						dynamic.setSetExtension((ResultSetExtension) packetExtension);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("dynamic")) {
					done = true;
				}
			}
		}

		return dynamic;
	}

	/**
	 * 解析图文详情
	 * 
	 * @param parser
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public CoworkersDynamicExtension.Picturetext parserPictureText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// Expects the parser on the picturetext start tag. Subject and text come from child text;
		// image and link details come from attributes, and a later img or url overwrites an
		// earlier one.
		CoworkersDynamicExtension.Picturetext picturetext = new CoworkersDynamicExtension.Picturetext();

		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {

				if ("subject".equals(elementName)) {
					picturetext.setSubject(parser.nextText());
				}
				if ("text".equals(elementName)) {
					picturetext.setText(parser.nextText());
				}
				if ("img".equals(elementName)) {
					// Absent attributes come back as null and are stored as null.
					String imgType = parser.getAttributeValue("", "type");
					String imgSrc = parser.getAttributeValue("", "src");
					picturetext.setImgType(imgType);
					picturetext.setImgSrc(imgSrc);
				}
				if ("url".equals(elementName)) {
					// url的标题和链接
					String urlTitle = parser.getAttributeValue("", "title");
					String urlSrc = parser.getAttributeValue("", "src");
					picturetext.setUrlTitle(urlTitle);
					picturetext.setUrlSrc(urlSrc);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// Returning on this end tag hands control back to parseExtension, which continues
				// with the next element.
				if (parser.getName().equals("picturetext")) {
					done = true;
				}
			}
		}
		return picturetext;
	}

	/**
	 * 解析图片
	 * 
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private List<String> parserPictures(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Each picture adds its url attribute in document order, so a picture without one adds a
		// null entry; an empty pictures element gives an empty list.
		List<String> pictures = new ArrayList<String>();
		boolean done = false;

		while (!done) {
			int eventType = parser.next();
			String elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {

				if ("picture".equals(elementName)) {
					pictures.add(parser.getAttributeValue("", "url"));
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("pictures")) {
					done = true;
				}
			}
		}
		return pictures;
	}
}
