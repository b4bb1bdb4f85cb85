/*
 * Parses an update-queue extension. The channel attribute is read from the extension element
 * itself. Events are then pulled until an x end tag, and a queue child yields a queue whose only
 * filled field is topseat.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageCenterExtensionUpdateQueue;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageCenterIQQueue;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 更新座席队列扩展元素
 * 
 * 
 */
public class MessageCenterExtensionUpdateQueueProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xmlPullParser) throws Exception {

		MessageCenterExtensionUpdateQueue updateQueue = new MessageCenterExtensionUpdateQueue();
		updateQueue.setChannelId(xmlPullParser.getAttributeValue("", "channel"));
		boolean done = false;
		while (!done) {
			int eventType = xmlPullParser.next();
			String elementName = xmlPullParser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (elementName.equals("queue")) {
					// 座席信息
					MessageCenterIQQueue.Queue queue = new MessageCenterIQQueue.Queue();
					String topseat = xmlPullParser.getAttributeValue("", "topseat");
					// When topseat is absent, setTopseat is never called and the queue keeps its
					// initial value; a later queue element replaces the earlier one.
					if (topseat != null) {
						int value = JavaUtils.parseInt(topseat, 0);
						queue.setTopseat(value);
					}
					// 座席队列
					updateQueue.setQueue(queue);
				}
			} else if (eventType == XmlPullParser.END_TAG) {

				if (xmlPullParser.getName().equals("x")) {
					done = true;
				}
			}
		}

		return updateQueue;
	}

}
