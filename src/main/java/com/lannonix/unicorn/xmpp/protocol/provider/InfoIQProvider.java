package com.lannonix.unicorn.xmpp.protocol.provider;

import org.jivesoftware.smackx.provider.DiscoverInfoProvider;

/**
 * disco#info answers (XEP-0030), parsed into Smack's DiscoverInfo.
 */
public class InfoIQProvider extends DiscoverInfoProvider {
}
