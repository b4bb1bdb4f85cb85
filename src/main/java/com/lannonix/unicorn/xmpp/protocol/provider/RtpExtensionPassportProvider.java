package com.lannonix.unicorn.xmpp.protocol.provider;

/**
 * Keeps the rtp passport (urn:xmpp:rtp:v2:passport); the passport is taken from the app:v1 token as XML.
 */
public class RtpExtensionPassportProvider extends RawElementProvider {
}
