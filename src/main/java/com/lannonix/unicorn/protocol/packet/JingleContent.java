/*
 * Builds one <content> child of a <jingle> element. Creator and name are fixed at construction,
 * while the description is attached afterwards (JingleExtensionProvider does so when it meets an
 * offline-file description). toXML writes the attributes through the shared attr helper and then
 * nests the description's own XML.
 */
package com.lannonix.unicorn.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <content creator name>description</content>} of a Jingle session.
 */
public class JingleContent implements PacketExtension {
    private final String creator;
    private final String name;
    private JingleDescription description;

    public JingleContent(String creator, String name) {
        this.creator = creator;
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public String getName() {
        return name;
    }

    public JingleDescription getDescription() {
        return description;
    }

    public void setDescription(JingleDescription description) {
        this.description = description;
    }

    @Override
    public String getElementName() {
        return "content";
    }

    @Override
    public String getNamespace() {
        return JingleExtension.NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<content");
        // attr skips null values, so a content without creator or name is written without that
        // attribute.
        JingleOfflineFileDescription.attr(buf, "creator", creator);
        JingleOfflineFileDescription.attr(buf, "name", name);
        buf.append(">");
        // With no description the element is written empty, as happens for parsed contents whose
        // description was in another namespace.
        if (description != null) {
            buf.append(description.toXML());
        }
        buf.append("</content>");
        return buf.toString();
    }
}
