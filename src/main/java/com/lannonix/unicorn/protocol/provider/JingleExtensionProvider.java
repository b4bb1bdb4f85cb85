/*
 * Pull-parses one <jingle> element into a JingleExtension, with the parser starting on the
 * <jingle> start tag and returning once its end tag is read. The top-level attributes are read
 * first; then one event loop tracks the current content, the open offline-file description and
 * whether it is inside <reason>, attaching each piece to the object built before it. A description
 * in another namespace is passed over, leaving its content without one, and targets are collected
 * only while an offline-file description is open.
 */
package com.lannonix.unicorn.protocol.provider;

import com.lannonix.unicorn.protocol.jingle.JingleActionEnum;
import com.lannonix.unicorn.protocol.packet.JingleContent;
import com.lannonix.unicorn.protocol.packet.JingleExtension;
import com.lannonix.unicorn.protocol.packet.JingleOfflineFileDescription;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <jingle xmlns="urn:xmpp:jingle:1">}. Of the descriptions, only the offline file one
 * is known; other contents keep no description.
 */
public class JingleExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        JingleExtension jingle = new JingleExtension();
        // Attributes are read before the first next() call, so the parser must still be on the
        // <jingle> start tag; a missing action attribute gives UNKNOWN.
        jingle.setAction(JingleActionEnum.getAction(parser.getAttributeValue("", "action")));
        jingle.setInitiator(parser.getAttributeValue("", "initiator"));
        jingle.setSid(parser.getAttributeValue("", "sid"));
        // Latest <content> seen; descriptions are attached to it.
        JingleContent content = null;
        // Non-null only between an offline-file <description> start and its end tag, which limits
        // where <target> values are taken.
        JingleOfflineFileDescription description = null;
        boolean inReason = false;
        // Depth of the <reason> start tag, used to pick its direct child as the condition.
        int reasonDepth = 0;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            // For text events getName returns null; every comparison below puts the literal first,
            // so null simply matches nothing.
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("content".equals(name)) {
                    // Each new content replaces the previous one as the current content and is
                    // added to the extension at once, so order follows the document.
                    content = new JingleContent(parser.getAttributeValue("", "creator"), parser.getAttributeValue("", "name"));
                    jingle.addContent(content);
                } else if ("description".equals(name) && content != null
                        && JingleOfflineFileDescription.NAMESPACE.equals(parser.getNamespace())) {
                    description = new JingleOfflineFileDescription();
                    description.setFileName(parser.getAttributeValue("", "name"));
                    String size = parser.getAttributeValue("", "size");
                    // A missing size becomes 0; a size that is not a decimal long throws
                    // NumberFormatException out of parseExtension.
                    description.setSize(size == null ? 0L : Long.parseLong(size));
                    description.setHash(parser.getAttributeValue("", "hash"));
                    description.setMimeType(parser.getAttributeValue("", "mime-type"));
                    description.setSession(parser.getAttributeValue("", "session"));
                    description.setUri(parser.getAttributeValue("", "uri"));
                    content.setDescription(description);
                } else if ("target".equals(name) && description != null) {
                    // nextText reads the text and stops on </target>, so that end tag never
                    // reaches the END_TAG branch.
                    description.addTarget(parser.nextText());
                } else if ("reason".equals(name)) {
                    inReason = true;
                    reasonDepth = parser.getDepth();
                } else if (inReason && !"text".equals(name) && parser.getDepth() == reasonDepth + 1) {
                    jingle.setReason(new JingleExtension.Reason(JingleExtension.Reason.Type.fromString(name)));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("reason".equals(name)) {
                    inReason = false;
                } else if ("description".equals(name)) {
                    // Closes the description window so later <target> elements are not attached to
                    // it.
                    description = null;
                } else if ("jingle".equals(name)) {
                    // The loop stops on </jingle>, leaving the parser on that end tag for the IQ
                    // parser that called in.
                    done = true;
                }
            }
        }
        return jingle;
    }
}
