/*
 * Serializes a coworkers feed request as the IQ child element. getChildElementXML writes the
 * action and queryid attributes first. It then writes the scalar children dynamic-id, com-id, jid,
 * picture and count through CoworkersDynamicExtension.child, followed by the items list. Last, it
 * splices in the nested comment and dynamic extensions using their own toXML output. The fields
 * are plain holders set before sending, and nothing here checks which fields suit which action, so
 * the caller picks the combination. The order of the children is fixed by the builder, not by the
 * order in which setters are called.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:coworkers:v1" action queryid><dynamic-id/><com-id/><jid/><picture/>
 * <count/><items><item jid timestamp/></items><comment/><dynamic/></query>}: the coworkers feed. A SET
 * with a dynamic publishes it (the answer names its dynamic-id); a GET with a dynamic filter pages posts,
 * which arrive as result messages, the answer carrying the total in the dynamic's result set.
 */
public class CoworkersIQ extends IQ {
    /**
     * Constant names go on the wire through name(), so renaming a constant changes the action
     * value the server receives; for example, cancel_praise is sent as action="cancel_praise".
     */
    public enum ActionType {
        get_dynamic, comment, delete_comment, delete_dynamic, praise, cancel_praise, praise_list,
        get_comment_list, background, follow
    }

    private ActionType actionType;
    private String queryId;
    private String dynamicId;
    private String comId;
    private String jid;
    private String picture;
    /**
     * Kept as a String and written unchanged as the text of the count child, so no number parsing
     * or range check happens here.
     */
    private String count;
    /**
     * A null list leaves out the items element entirely, while an empty list still writes an empty
     * items wrapper.
     */
    private List<Item> items;
    private DynamicCommentExtension comment;
    private CoworkersDynamicExtension dynamic;

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public DynamicCommentExtension getComment() {
        return comment;
    }

    public void setComment(DynamicCommentExtension comment) {
        this.comment = comment;
    }

    public CoworkersDynamicExtension getDynamic() {
        return dynamic;
    }

    public void setDynamicExtension(CoworkersDynamicExtension dynamic) {
        this.dynamic = dynamic;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"urn:xmpp:rooyee:coworkers:v1\"");
        if (actionType != null) buf.append(" action=\"").append(actionType.name()).append("\"");
        // Only the queryid is escaped; the action value comes from an enum constant name.
        if (queryId != null) buf.append(" queryid=\"").append(StringUtils.escapeForXML(queryId)).append("\"");
        // The start tag is closed here in every case, so any new attribute must be appended above
        // this line.
        buf.append(">");
        CoworkersDynamicExtension.child(buf, "dynamic-id", dynamicId);
        CoworkersDynamicExtension.child(buf, "com-id", comId);
        CoworkersDynamicExtension.child(buf, "jid", jid);
        CoworkersDynamicExtension.child(buf, "picture", picture);
        CoworkersDynamicExtension.child(buf, "count", count);
        if (items != null) {
            buf.append("<items>");
            for (Item item : items) {
                buf.append("<item jid=\"").append(StringUtils.escapeForXML(item.getJid())).append("\"");
                // The timestamp attribute is optional per item and is written in XEP-0082 form
                // only when a Date is set, while the jid attribute is written for every item.
                if (item.getTimestamp() != null) {
                    buf.append(" timestamp=\"").append(StringUtils.formatXEP0082Date(item.getTimestamp())).append("\"");
                }
                buf.append("/>");
            }
            buf.append("</items>");
        }
        // The comment and dynamic extensions come last, after items; the comment element brings
        // its own xmlns declaration from DynamicCommentExtension.toXML.
        if (comment != null) buf.append(comment.toXML());
        if (dynamic != null) buf.append(dynamic.toXML());
        return buf.append("</query>").toString();
    }

    /** {@code <item jid timestamp/>}: who praised (or is followed), and when. */
    public static class Item {
        private String jid;
        private Date timestamp;

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Date timestamp) {
            this.timestamp = timestamp;
        }
    }
}
