package com.lannonix.unicorn.xmpp.protocol.provider;

/**
 * The message-center errors ({@code <conflict/>}, {@code <channel-offline/>} in
 * urn:xmpp:rooyee:messagecenter:v1:error), kept as XML.
 */
public class MessageCenterExtensionErrorProvider {

    public static class ConflictErrorProvider extends RawElementProvider {
    }

    public static class ChannelOfflineErrorProvider extends RawElementProvider {
    }
}
