/*
 * Builds the roaming query from optional parts. These are an archive search, a read cursor, and an
 * open or close switch, all inside one query element that may carry a queryid. Any part left null
 * is not written, so a single instance can be just a search, just a switch, or a mix.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:messageroaming:v1" queryid><search><with/><begin/><end/><set/></search>
 * <read-cursor/><open/>|<close/></query>}: archive search (results come as messages with the same
 * queryid), read cursors and the roaming switch.
 */
public class MessageRoamingIQ extends IQ {
    /**
     * Null leaves the queryid attribute out.
     */
    private String queryid;
    private Search search;
    /**
     * A boxed Boolean, so null can mean that neither open nor close is sent.
     */
    private Boolean openState;
    private RoamingReadCursor readCursor;

    public String getQueryid() {
        return queryid;
    }

    public void setQueryid(String queryid) {
        this.queryid = queryid;
    }

    public Search getSearch() {
        return search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    /** True for {@code <open/>}, false for {@code <close/>}, null when neither was given. */
    public Boolean getOpenState() {
        return openState;
    }

    /**
     * Takes a primitive, so once it is called the state can only be true or false; returning to
     * null means building a new IQ.
     */
    public void setOpenState(boolean openState) {
        this.openState = openState;
    }

    public RoamingReadCursor getReadCursor() {
        return readCursor;
    }

    public void setReadCursor(RoamingReadCursor readCursor) {
        this.readCursor = readCursor;
    }

    @Override
    public String getChildElementXML() {
        // The children are written in a fixed order: search, read-cursor, open or close, then
        // extensions.
        StringBuilder buf = new StringBuilder("<query xmlns=\"urn:xmpp:rooyee:messageroaming:v1\"");
        if (queryid != null) buf.append(" queryid=\"").append(StringUtils.escapeForXML(queryid)).append("\"");
        buf.append(">");
        if (search != null) buf.append(search.toXML());
        if (readCursor != null) buf.append(readCursor.toXML());
        // The boolean picks the element: true writes <open/> and false writes <close/>.
        if (openState != null) buf.append(openState ? "<open/>" : "<close/>");
        buf.append(getExtensionsXML());
        return buf.append("</query>").toString();
    }

    /**
     * The search criteria. Each criterion is optional, and the message ids bound the range.
     */
    public static class Search {
        private String withJid;
        private String beginMessageId;
        private String endMessageId;
        /**
         * Paging element, written as the last child of search.
         */
        private ResultSetExtension resultSet;

        public String getWithJid() {
            return withJid;
        }

        public void setWithJid(String withJid) {
            this.withJid = withJid;
        }

        public String getBeginMessageId() {
            return beginMessageId;
        }

        public void setBeginMessageId(String beginMessageId) {
            this.beginMessageId = beginMessageId;
        }

        public String getEndMessageId() {
            return endMessageId;
        }

        public void setEndMessageId(String endMessageId) {
            this.endMessageId = endMessageId;
        }

        public ResultSetExtension getResultSet() {
            return resultSet;
        }

        public void setResultSet(ResultSetExtension resultSet) {
            this.resultSet = resultSet;
        }

        /**
         * Each null field drops its element, so an empty Search serializes as <search></search>.
         */
        public String toXML() {
            StringBuilder buf = new StringBuilder("<search>");
            if (withJid != null) buf.append("<with>").append(StringUtils.escapeForXML(withJid)).append("</with>");
            if (beginMessageId != null) buf.append("<begin>").append(StringUtils.escapeForXML(beginMessageId)).append("</begin>");
            if (endMessageId != null) buf.append("<end>").append(StringUtils.escapeForXML(endMessageId)).append("</end>");
            if (resultSet != null) buf.append(resultSet.toXML());
            return buf.append("</search>").toString();
        }
    }
}
