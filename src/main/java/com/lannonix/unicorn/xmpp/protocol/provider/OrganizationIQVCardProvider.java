package com.lannonix.unicorn.xmpp.protocol.provider;

/**
 * Keeps a legacy organization v1 answer (urn:xmpp:rooyee:organization:*), superseded by organization:2 as XML.
 */
public class OrganizationIQVCardProvider extends RawElementProvider {
}
