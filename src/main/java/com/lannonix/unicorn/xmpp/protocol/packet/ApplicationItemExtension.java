/*
 * Describes one application entry and writes it as an app element, with jid as an attribute and
 * each other field as a child element. Text fields are kept as given; only sort is parsed, into a
 * float, and followed is a Boolean that stays null until set. The package-level child helper
 * writes a child only for non-null values.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <app xmlns="urn:xmpp:rooyee:app:v1:item" jid><title/><uri/><tags/><icon/><download/><extra/>
 * <badge/><description/><servicetype/><sort/><followed/></app>}: one application or official account.
 */
public class ApplicationItemExtension implements PacketExtension {
    private String jid;
    private String title;
    private String url;
    private String tags;
    private String icon;
    private String downloadUrl;
    private String extra;
    private String badge;
    private String description;
    private String serviceType;
    /**
     * Defaults to 0 and is always written, so an unset sort appears as <sort>0.0</sort>.
     */
    private float sort;
    /**
     * Null until setFollowed runs; the setter takes a primitive, so nothing here can set it back
     * to null.
     */
    private Boolean followed;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public float getSort() {
        return sort;
    }

    public void setSort(String sort) {
        // " 2.5 " parses to 2.5; null, empty or non-numeric text falls to 0 through the broad
        // catch.
        try {
            this.sort = Float.parseFloat(sort.trim());
        } catch (Exception e) {
            this.sort = 0f;
        }
    }

    /** Null when the server did not say. */
    public Boolean getFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Override
    public String getElementName() {
        return "app";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:app:v1:item";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<app xmlns=\"").append(getNamespace()).append("\"");
        // Without a jid the app element has no attribute beyond xmlns.
        if (jid != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
        buf.append(">");
        // The child order here is the order in the XML; null fields are skipped by child.
        child(buf, "title", title);
        child(buf, "uri", url);
        child(buf, "tags", tags);
        child(buf, "icon", icon);
        child(buf, "download", downloadUrl);
        child(buf, "extra", extra);
        child(buf, "badge", badge);
        child(buf, "description", description);
        child(buf, "servicetype", serviceType);
        // String.valueOf never gives null here, so sort is the one child always present.
        child(buf, "sort", String.valueOf(sort));
        // Only true writes the empty followed element; false and null both omit it, so the two
        // look the same in the XML.
        if (followed != null && followed) buf.append("<followed/>");
        return buf.append("</app>").toString();
    }

    /**
     * Writes <name>escaped value</name>, or nothing for null; the element name itself is written
     * unescaped.
     */
    static void child(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value)).append("</").append(name).append('>');
        }
    }
}
