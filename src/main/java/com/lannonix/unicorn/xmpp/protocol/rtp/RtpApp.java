/*
 * Holds one cloud application's fields and writes them out again as an app element. setLoadType
 * accepts either a LoadType name or its ordinal as text. toXML emits the id attribute and one
 * child element for each non-null field, escaping every value for XML.
 */
package com.lannonix.unicorn.xmpp.protocol.rtp;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A cloud application of {@code <apps xmlns="urn:xmpp:rtp:v2:apps">}: {@code <app id><title/><url/>
 * <tags/><icon/><loadtype/><download/><extra/><sort/></app>}.
 */
public class RtpApp {
    /** When the application loads; same order as RyRTPApplication.LoadType. */
    public enum LoadType {
        /**
         * The ordinals 0 to 3 matter because setLoadType accepts their decimal form. Reordering or
         * inserting constants changes how numeric input is read.
         */
        on_login, on_click, per_click, login_and_click
    }

    private String id;
    private String title;
    private String url;
    private String tags;
    private String icon;
    /**
     * Defaults to on_click. It keeps that value when setLoadType gets input matching no constant,
     * and toXML then writes on_click.
     */
    private LoadType loadType = LoadType.on_click;
    private String downloadUrl;
    private String extra;
    /**
     * Starts at 0.0 and, being a primitive, is always written by toXML through String.valueOf, for
     * example as 0.0 or 2.5.
     */
    private float sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public LoadType getLoadType() {
        return loadType;
    }

    /** Takes the type's name or its number; anything else keeps on_click. */
    public void setLoadType(String loadType) {
        for (LoadType type : LoadType.values()) {
            // Matches the name or the ordinal text exactly. "per_click" and "2" both give
            // per_click, while "PER_CLICK", " 2" or null leave the current value as it was. Null
            // never matches because equals is called on the constant's own strings.
            if (type.name().equals(loadType) || String.valueOf(type.ordinal()).equals(loadType)) {
                this.loadType = type;
            }
        }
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

    public float getSort() {
        return sort;
    }

    public void setSort(float sort) {
        this.sort = sort;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<app");
        // The id attribute is left out when id is null.
        if (id != null) buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
        buf.append(">");
        child(buf, "title", title);
        child(buf, "url", url);
        child(buf, "tags", tags);
        child(buf, "icon", icon);
        // loadType starts non-null and is only ever set to a constant, so loadtype is always
        // emitted, and always as the name rather than the ordinal.
        child(buf, "loadtype", loadType.name());
        child(buf, "download", downloadUrl);
        child(buf, "extra", extra);
        child(buf, "sort", String.valueOf(sort));
        return buf.append("</app>").toString();
    }

    /**
     * Writes <name>value</name> with the value escaped. A null value writes nothing, so absent
     * fields leave no empty element.
     */
    private static void child(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value)).append("</").append(name).append('>');
        }
    }
}
