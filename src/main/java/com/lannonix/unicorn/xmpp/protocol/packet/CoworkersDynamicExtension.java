/*
 * Describes one feed post and, with target, begin, end and a result set, the filter of a feed
 * query, all written as a single dynamic element. toXML walks the fields in a fixed order and
 * leaves out each one that is null or, for pictures and remind, empty; Picturetext adds its own
 * nested element. The outer child helper is shared with Picturetext for escaped text children.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@code <dynamic xmlns="urn:xmpp:rooyee:coworkers:v1"><dynamic-id/><timestamp/><owner/><text/>
 * <pictures><picture url/></pictures><remind>jid,jid</remind><location/><picturetext/><video url/>
 * <target/><begin/><end/><set xmlns="http://jabber.org/protocol/rsm"/></dynamic>}: a feed post, or the
 * filter of a feed query (target "follow", a JID or none; begin / end; result set).
 */
public class CoworkersDynamicExtension implements PacketExtension {
    private String dynamicId;
    private Date timestamp;
    private String owner;
    private String text;
    /**
     * Both lists start empty, and their setters turn null into a new empty list, so toXML can call
     * isEmpty without a null check.
     */
    private List<String> pictures = new ArrayList<String>();
    private List<String> remind = new ArrayList<String>();
    private String location;
    private Picturetext picturetext;
    private String video;
    private String target;
    private String begin;
    private String end;
    /**
     * Optional result-set paging; toXML appends its XML as the last child.
     */
    private ResultSetExtension setExtension;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        // Keeps the caller's list itself, not a copy, so later changes by the caller show up in
        // the XML.
        this.pictures = pictures == null ? new ArrayList<String>() : pictures;
    }

    public List<String> getRemind() {
        return remind;
    }

    public void setRemind(List<String> remind) {
        this.remind = remind == null ? new ArrayList<String>() : remind;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Picturetext getPicturetext() {
        return picturetext;
    }

    public void setPicturetext(Picturetext picturetext) {
        this.picturetext = picturetext;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * target, begin and end have setters only: they shape a query and are never read back here.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public ResultSetExtension getSetExtension() {
        return setExtension;
    }

    public void setSetExtension(ResultSetExtension setExtension) {
        this.setExtension = setExtension;
    }

    @Override
    public String getElementName() {
        return "dynamic";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:coworkers:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<dynamic xmlns=\"urn:xmpp:rooyee:coworkers:v1\">");
        child(buf, "dynamic-id", dynamicId);
        // Formatted with Smack's XEP-0082 date helper; a null timestamp writes nothing.
        if (timestamp != null) child(buf, "timestamp", StringUtils.formatXEP0082Date(timestamp));
        child(buf, "owner", owner);
        child(buf, "text", text);
        // The pictures wrapper is left out entirely when there are none, rather than written
        // empty.
        if (!pictures.isEmpty()) {
            buf.append("<pictures>");
            for (String picture : pictures) {
                // Each picture URL becomes the url attribute of its own empty picture element.
                buf.append("<picture url=\"").append(StringUtils.escapeForXML(picture)).append("\"/>");
            }
            buf.append("</pictures>");
        }
        if (!remind.isEmpty()) {
            // Remind JIDs are joined with commas into one text child: ["a@x", "b@x"] gives
            // <remind>a@x,b@x</remind>, escaped once as a whole by child.
            StringBuilder jids = new StringBuilder();
            for (String jid : remind) {
                // The separator is added only once jids already has text, so no comma leads.
                jids.append(jids.length() == 0 ? "" : ",").append(jid);
            }
            child(buf, "remind", jids.toString());
        }
        child(buf, "location", location);
        if (picturetext != null) buf.append(picturetext.toXML());
        // Video is written as an empty element with a url attribute, unlike the text children.
        if (video != null) buf.append("<video url=\"").append(StringUtils.escapeForXML(video)).append("\"/>");
        // Query filter fields come after the post fields; each is skipped when null.
        child(buf, "target", target);
        child(buf, "begin", begin);
        child(buf, "end", end);
        if (setExtension != null) buf.append(setExtension.toXML());
        return buf.append("</dynamic>").toString();
    }

    /**
     * Shared by the post fields and by Picturetext; writes nothing for null.
     */
    static void child(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value)).append("</").append(name).append('>');
        }
    }

    /**
     * {@code <picturetext><subject/><text/><img type src/><url title src/></picturetext>}: a shared link
     * with a picture.
     */
    public static class Picturetext {
        private String subject;
        private String text;
        private String imgType;
        private String imgSrc;
        private String urlTitle;
        private String urlSrc;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImgType() {
            return imgType;
        }

        public void setImgType(String imgType) {
            this.imgType = imgType;
        }

        public String getImgSrc() {
            return imgSrc;
        }

        public void setImgSrc(String imgSrc) {
            this.imgSrc = imgSrc;
        }

        public String getUrlTitle() {
            return urlTitle;
        }

        public void setUrlTitle(String urlTitle) {
            this.urlTitle = urlTitle;
        }

        public String getUrlSrc() {
            return urlSrc;
        }

        public void setUrlSrc(String urlSrc) {
            this.urlSrc = urlSrc;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<picturetext>");
            child(buf, "subject", subject);
            child(buf, "text", text);
            // Unlike subject and text, img and url are always written; a null field becomes an
            // empty attribute, so with nothing set the output holds <img type="" src=""/>.
            buf.append("<img type=\"").append(StringUtils.escapeForXML(imgType == null ? "" : imgType)).append("\" src=\"")
                    .append(StringUtils.escapeForXML(imgSrc == null ? "" : imgSrc)).append("\"/>");
            // The link's title and src follow the same rule, so url is present even when no link
            // was set.
            buf.append("<url title=\"").append(StringUtils.escapeForXML(urlTitle == null ? "" : urlTitle)).append("\" src=\"")
                    .append(StringUtils.escapeForXML(urlSrc == null ? "" : urlSrc)).append("\"/>");
            return buf.append("</picturetext>").toString();
        }
    }
}
