/*
 * Parses an RTP apps extension into RtpExtensionApps: parseApp reads each item or app child into
 * an RtpApp, which is added in document order. The outer loop stops at the closing tag that
 * matches the extension's element name. parseApp consumes everything up to its own closing tag, so
 * the outer loop resumes after each app.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionApps;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpApp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RtpExtensionAppsProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		boolean done = false;
		
		RtpExtensionApps extension = new RtpExtensionApps();
		
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName()) || "app".equals(parser.getName())) {
				    RtpApp app = parseApp(parser);
					extension.addApp(app);
				}
			}else if (eventType == XmlPullParser.END_TAG) {

				if (parser.getName().equals(extension.getElementName())) {
					done = true;
				}
				
			}
		}
		
		return extension;
	}

	/**
	 * Must be called with the parser on the app's opening tag, and it returns with the parser on
	 * that tag's closing tag.
	 */
	private RtpApp parseApp(XmlPullParser parser) throws Exception
	{
	    boolean done = false;
	    
	    RtpApp app = new RtpApp();
	    // The id is read from the opening tag before next() moves the parser off it.
	    app.setId(parser.getAttributeValue("", "id"));
	    // The depth is taken at the app's opening tag. Only the closing tag at that depth ends
	    // the loop, not a nested element of the same name.
	    int startDepth = parser.getDepth();
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if("title".equals(parser.getName())) {
                    // nextText leaves the parser on the child's closing tag, which is one level
                    // deeper than startDepth and so does not end the loop.
                    app.setTitle(parser.nextText());
                } else if("url".equals(parser.getName())) {
                    app.setUrl(parser.nextText());
                } else if("tags".equals(parser.getName())) {
                    app.setTags(parser.nextText());
                } else if("icon".equals(parser.getName())) {
                    app.setIcon(parser.nextText());
                } else if("loadtype".equals(parser.getName())) {
                    app.setLoadType(parser.nextText());
                } else if("download".equals(parser.getName())) {
                    app.setDownloadUrl(parser.nextText());                                            
                } else if("extra".equals(parser.getName())) {
                    app.setExtra(parser.nextText());
                } else if("sort".equals(parser.getName())) {                
                    try {
                        // A missing or non-numeric sort, for example "abc", throws and sets the
                        // sort to 0, while "2.5" gives 2.5f.
                        float sort = Float.parseFloat(parser.nextText());
                        app.setSort(sort);
                    } catch (Exception e) {
                        app.setSort(0f);
                    }                
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (startDepth == parser.getDepth()) {
                    done = true;
                }
            }
        }
        return app;
	}
}
