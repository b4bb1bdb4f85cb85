package com.lannonix.unicorn.xmpp.protocol.provider;

/**
 * Keeps an rtp organization message (urn:xmpp:rtp:v2:organization:message) as XML.
 */
public class RtpExtensionOrganizationMessageProvider extends RawElementProvider {
}
