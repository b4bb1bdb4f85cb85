/*
 * Builds the query child of an application IQ from whichever parts are set: an apps list, a token,
 * and follow or unfollow markers. getChildElementXML writes them in that fixed order, then any
 * packet extensions added to the IQ, all inside one query element. Follow and UnFollow carry no
 * data; only whether the field is non-null matters.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:app:v1"><apps servicetype keyword followed>app*</apps>
 * <token/><follow/><unfollow/></query>}: application lists, the passport token, follow and unfollow
 * (sent to the application's JID).
 */
public class ApplicationIQ extends IQ {
    private Apps apps;
    private Token token;
    private Follow follow;
    private UnFollow unFollow;

    public Apps getApps() {
        return apps;
    }

    public void setApps(Apps apps) {
        this.apps = apps;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }

    public void setUnFollow(UnFollow unFollow) {
        this.unFollow = unFollow;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"urn:xmpp:rooyee:app:v1\">");
        // Unset parts are left out; setting both follow and unFollow writes both markers.
        if (apps != null) buf.append(apps.toXML());
        if (token != null) buf.append(token.toXML());
        if (follow != null) buf.append("<follow/>");
        if (unFollow != null) buf.append("<unfollow/>");
        // Extensions added with addExtension go inside the query element, after the fixed
        // children.
        buf.append(getExtensionsXML());
        return buf.append("</query>").toString();
    }

    public static class Apps {
        private String serviceType;
        private String keyword;
        /**
         * Kept as text so both setters can feed it: setFollowed(true) stores "true", and a string
         * passes through unchanged.
         */
        private String followed;
        private final List<ApplicationItemExtension> items = new ArrayList<ApplicationItemExtension>();

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setFollowed(String followed) {
            this.followed = followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = String.valueOf(followed);
        }

        public void addItem(ApplicationItemExtension item) {
            items.add(item);
        }

        public List<ApplicationItemExtension> getItems() {
            return items;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<apps");
            // Filters are attributes and appear only when set; items follow as nested app
            // elements.
            if (serviceType != null) buf.append(" servicetype=\"").append(StringUtils.escapeForXML(serviceType)).append("\"");
            if (keyword != null) buf.append(" keyword=\"").append(StringUtils.escapeForXML(keyword)).append("\"");
            if (followed != null) buf.append(" followed=\"").append(StringUtils.escapeForXML(followed)).append("\"");
            buf.append(">");
            for (ApplicationItemExtension item : items) {
                buf.append(item.toXML());
            }
            return buf.append("</apps>").toString();
        }
    }

    public static class Token {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String toXML() {
            // A null token still writes an empty token element; a set one is written as escaped
            // text content.
            return token == null ? "<token/>" : "<token>" + StringUtils.escapeForXML(token) + "</token>";
        }
    }

    /**
     * Marker types: getChildElementXML tests only that a Follow or UnFollow object was set.
     */
    public static class Follow {
    }

    public static class UnFollow {
    }
}
