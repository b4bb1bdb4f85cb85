package com.lannonix.unicorn.xmpp.protocol.provider;

/**
 * Keeps the rtp chat marker (urn:xmpp:rtp:v2:chat); such "[RTP]" messages are skipped as XML.
 */
public class RtpExtensionChatProvider extends RawElementProvider {
}
