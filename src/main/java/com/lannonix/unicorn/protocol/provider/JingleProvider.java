/*
 * Turns an incoming Jingle IQ into a generic IQ carrying the parsed <jingle> as its only
 * extension, leaving all element parsing to JingleExtensionProvider.
 */
package com.lannonix.unicorn.protocol.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Jingle IQs: the parsed {@code <jingle>} is the IQ's extension ("jingle", "urn:xmpp:jingle:1").
 */
public class JingleProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                // The child XML is just the attached extensions, so serialising the IQ again
                // writes the <jingle> element back.
                return getExtensionsXML();
            }
        };
        // A new provider per IQ is fine because the provider holds no state.
        iq.addExtension(new JingleExtensionProvider().parseExtension(parser));
        return iq;
    }
}
