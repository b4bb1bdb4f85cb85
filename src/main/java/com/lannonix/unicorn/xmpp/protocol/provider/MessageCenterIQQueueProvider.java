/*
 * Reads a queue-status IQ. It pulls events until the query end tag. For a queue child, it copies
 * waiter, message and status as strings, runs length, seat and topseat through JavaUtils.parseInt,
 * and attaches the resulting Queue to the IQ.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageCenterIQQueue;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 座席队列信息
 * 
 * 
 */
public class MessageCenterIQQueueProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
		MessageCenterIQQueue iqQueue = new MessageCenterIQQueue();

		boolean done = false;
		while (!done) {
			int eventType = xmlPullParser.next();
			String elementName = xmlPullParser.getName();
			xmlPullParser.getNamespace();

			if (eventType == XmlPullParser.START_TAG) {

				// Each queue start tag builds a new Queue and replaces any set earlier.
				if (elementName.equals("queue")) {
					// value is reused for each numeric attribute, and each one is parsed only when
					// present; a missing attribute leaves that field untouched.
					String value = null;
					// 座席信息
					MessageCenterIQQueue.Queue queue = new MessageCenterIQQueue.Queue();
					queue.setWaiter(xmlPullParser.getAttributeValue("", "waiter"));

					value = xmlPullParser.getAttributeValue("", "length");
					if (value != null) {
						int length = JavaUtils.parseInt(value, 0);
						queue.setLength(length);
					}
					queue.setMessage(xmlPullParser.getAttributeValue("", "message"));

					value = xmlPullParser.getAttributeValue("", "seat");
					if (value != null) {
						int seat = JavaUtils.parseInt(value, 0);
						queue.setSeat(seat);
					}
					queue.setStatus(xmlPullParser.getAttributeValue("", "status"));

					value = xmlPullParser.getAttributeValue("", "topseat");
					if (value != null) {
						int topseat = JavaUtils.parseInt(value, 0);
						queue.setTopseat(topseat);
					}

					// 座席队列
					iqQueue.setQueue(queue);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (xmlPullParser.getName().equals("query")) {
					done = true;
				}
			}
		}

		return iqQueue;
	}
}
