/*
 * The version 3 download element. It changes the namespace through getNamespace and adds an
 * optional hash element after the urls through childrenXML.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <download xmlns="urn:xmpp:rooyee:organization:download:3"><url/>*<hash/></download>}: as version
 * 2, for the compact format, with the file's hash.
 */
public class OrganizationV2ExtensionDownload3 extends OrganizationV2ExtensionDownload {
    private String hash;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public String getNamespace() {
        // toXML in the base class reads this override, so the element gets the version 3
        // namespace.
        return "urn:xmpp:rooyee:organization:download:3";
    }

    @Override
    String childrenXML() {
        // With no hash set, the output matches version 2 apart from the namespace.
        return hash == null ? "" : "<hash>" + StringUtils.escapeForXML(hash) + "</hash>";
    }
}
