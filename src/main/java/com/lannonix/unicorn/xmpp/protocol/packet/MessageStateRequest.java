package com.lannonix.unicorn.xmpp.protocol.packet;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:message:state:v1:request"/>}: asks the receiver for a delivered reply.
 */
public class MessageStateRequest extends MessageState {

    @Override
    public String getNamespace() {
        return NAMESPACE + ":request";
    }
}
