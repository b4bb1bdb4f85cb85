/*
 * Carries one item of a paged feed answer. The queryid attribute ties the result message back to
 * the GET that carried the same queryid. The body is a post (CoworkersDynamicExtension) or a
 * comment (DynamicCommentExtension), and toXML writes whichever is set. If both are set, the post
 * comes first and then the comment; if neither is set, the result element is empty.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <result xmlns="urn:xmpp:rooyee:coworkers:v1" queryid><dynamic/>|<comment/></result>}: one post or
 * comment sent as a message in answer to a paged query with that queryid.
 */
public class DynamicResultMessage implements PacketExtension {
    /**
     * Escaped in toXML and left out when null, in which case the written result carries no
     * queryid.
     */
    private String queryId;
    private CoworkersDynamicExtension dynamicExtension;
    private DynamicCommentExtension commentExtension;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public CoworkersDynamicExtension getDynamicExtension() {
        return dynamicExtension;
    }

    public void setDynamicExtension(CoworkersDynamicExtension dynamicExtension) {
        this.dynamicExtension = dynamicExtension;
    }

    public DynamicCommentExtension getCommentExtension() {
        return commentExtension;
    }

    public void setCommentExtension(DynamicCommentExtension commentExtension) {
        this.commentExtension = commentExtension;
    }

    @Override
    public String getElementName() {
        return "result";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:coworkers:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<result xmlns=\"urn:xmpp:rooyee:coworkers:v1\"");
        if (queryId != null) buf.append(" queryid=\"").append(StringUtils.escapeForXML(queryId)).append("\"");
        buf.append(">");
        if (dynamicExtension != null) buf.append(dynamicExtension.toXML());
        if (commentExtension != null) buf.append(commentExtension.toXML());
        return buf.append("</result>").toString();
    }
}
