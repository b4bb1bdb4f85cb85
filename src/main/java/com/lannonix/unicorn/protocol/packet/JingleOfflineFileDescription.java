/*
 * Holds the metadata of one offline-file offer and writes it as the <description> of a
 * JingleContent. String fields become XML-escaped attributes only when non-null, size is always
 * written, and each target JID becomes an escaped <target> child in the order added. Its static
 * attr helper is also the attribute writer that JingleContent and JingleExtension use.
 */
package com.lannonix.unicorn.protocol.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline file offer: the file the offline-file service stores and the JIDs it is meant for.
 * {@code <description xmlns="urn:xmpp:rooyee:offlinefile:v1" name size hash mime-type session uri><target>jid</target></description>}
 */
public class JingleOfflineFileDescription extends JingleDescription {
    public static final String NAMESPACE = "urn:xmpp:rooyee:offlinefile:v1";

    /**
     * Recipients of the offer; duplicates are kept, and getTargets returns this list itself, so
     * changes made through it show up in toXML.
     */
    private final List<String> targets = new ArrayList<String>();
    private String hash;
    private String fileName;
    /**
     * A primitive, so it is 0 until set, and 0 is also what the parser stores when the size
     * attribute is missing.
     */
    private long size;
    private String mimeType;
    private String session;
    private String uri;

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public void addTarget(String jid) {
        targets.add(jid);
    }

    public List<String> getTargets() {
        return targets;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the same field as getMimeType.
     */
    public String getMime() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<description xmlns=\"").append(NAMESPACE).append("\"");
        attr(buf, "name", fileName);
        // Written unescaped and unconditionally because a long only prints digits and a minus
        // sign; an unset size appears as size="0".
        buf.append(" size=\"").append(size).append("\"");
        attr(buf, "hash", hash);
        attr(buf, "mime-type", mimeType);
        attr(buf, "session", session);
        attr(buf, "uri", uri);
        buf.append(">");
        for (String target : targets) {
            // Escaping keeps a JID containing characters such as & or < from breaking the element.
            buf.append("<target>").append(StringUtils.escapeForXML(target)).append("</target>");
        }
        buf.append("</description>");
        return buf.toString();
    }

    /**
     * Package-private writer for one optional attribute: a null value writes nothing, otherwise it
     * appends a leading space, the name and the escaped value in double quotes, e.g. name "a&b"
     * becomes name="a&amp;b".
     */
    static void attr(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
        }
    }
}
