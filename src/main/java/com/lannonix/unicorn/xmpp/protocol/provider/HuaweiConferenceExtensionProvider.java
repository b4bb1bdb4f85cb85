package com.lannonix.unicorn.xmpp.protocol.provider;

/**
 * Keeps the third-party conference marker (urn:xmpp:rooyee:thirdparty:huawei:conference:v1) as XML.
 */
public class HuaweiConferenceExtensionProvider extends RawElementProvider {
}
