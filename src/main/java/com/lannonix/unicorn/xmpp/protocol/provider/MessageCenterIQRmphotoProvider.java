package com.lannonix.unicorn.xmpp.protocol.provider;

/**
 * Keeps a message-center element, which no screen of this client reads as XML.
 */
public class MessageCenterIQRmphotoProvider extends RawElementProvider {
}
