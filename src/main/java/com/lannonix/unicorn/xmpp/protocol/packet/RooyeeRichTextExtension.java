/*
 * Builds a rich message payload: a rooyee element in a fixed namespace wrapping an ordered list of
 * child parts such as styled text, images, audio, video, files, locations, links and mentions.
 * Each put method wraps its arguments in one of the nested part classes and appends it to the
 * shared list. toXML then writes an optional type attribute followed by every part's own XML in
 * insertion order. The nested parts report an empty namespace and render themselves as bare
 * elements that inherit the wrapper's namespace in the output.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import android.graphics.Color;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class RooyeeRichTextExtension implements PacketExtension {
    /**
     * Optional. When null, no type attribute is written.
     */
    private RyMessage.ElementType mElementType;
    /**
     * Insertion order is output order, and the same kind of part may be added any number of times.
     * getExtensions returns this live list, so changes made through it show up in the next toXML.
     */
    private List<PacketExtension> extensions = new ArrayList<>();

    @Override
    public String getElementName() {
        return "rooyee";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:richtext:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");
        if (mElementType != null)
            buf.append(" type=\"").append(mElementType.name()).append("\"");
        buf.append(">");
        // An empty list still yields an open and close rooyee pair with nothing between them.
        for (PacketExtension ext : extensions) {
            buf.append(ext.toXML());
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public void setElementType(RyMessage.ElementType elementType) {
        mElementType = elementType;
    }

    public RyMessage.ElementType getElementType() {
        return mElementType;
    }

    public void putRichText(String text, String name, String size, String color, boolean bold, boolean italic, boolean underline, boolean strikeout) {
        extensions.add(new RichText(text, name, size, color, bold, italic, underline, strikeout));
    }

    public void putRichImage(String type, String src) {
        extensions.add(new RichImage(type, src));
    }

    public void putRichAudio(long length, String mimetype, String src) {
        extensions.add(new RichAudio(length, mimetype, src));
    }

    public void putRichVideo(long length, String mimetype, String src) {
        // RichVideo's constructor takes src first and length last, so the arguments are reordered
        // here.
        extensions.add(new RichVideo(src, mimetype, length));
    }

    public void putRichFile(String session, String fileName, long size, String mime, String src, String action,String reason) {
        extensions.add(new RichFile(session, fileName, size, mime, src, action,reason));
    }

    public void putRichLocation(double lat, double lon, int accuracy, String description) {
        extensions.add(new RichLocation(lat, lon, accuracy, description));
    }

    public void putRichUrl(String url, String title) {
        extensions.add(new RichUrl(url, title));
    }

    public void putRemind(String text, String jid) {
        extensions.add(new RichRemind(text, jid));
    }

    public Collection<PacketExtension> getExtensions() {
        return extensions;
    }

    public static final String ELEMENT_NAME_RICH_TEXT = "text";
    /**
     * A run of text with font styling. The constructor takes size and color as strings and
     * converts them to ints, while the four style flags are kept as given.
     */
    public static class RichText implements PacketExtension {
        private String text;
        private String name;
        private int size;
        private int color;
        private boolean bold;
        private boolean italic;
        private boolean underline;
        private boolean strikeout;


        /**
         * When the size text is non-empty it goes through JavaUtils.parseInt with the field's
         * current value, 0 at this point, as the fallback. When the size text is empty the size
         * becomes 9.
         */
        public RichText(String text, String name, String size, String color, boolean bold, boolean italic, boolean underline, boolean strikeout) {
            this.text = text;
            this.name = name;
            if (!TextUtils.isEmpty(size)) {
                this.size = JavaUtils.parseInt(size, this.size);
            } else {
                this.size = 9;
            }
            // A color string that Color.parseColor rejects is swallowed, leaving color at 0, so
            // toXML then writes no color attribute.
            if (!TextUtils.isEmpty(color)) {
                try {
                    this.color = Color.parseColor(color);
                } catch (Exception e) {
                }
            } else {
                // An empty color becomes opaque black. Because 0xff000000 is non-zero it is still
                // written, as color="#000000".
                this.color = 0xff000000;
            }
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
            this.strikeout = strikeout;
        }

        public String getText() {
            return text;
        }

        public String getFontName() {
            return name;
        }

        public int getFontSize() {
            return size;
        }

        public int getFontColor() {
            return color;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public boolean isUnderline() {
            return underline;
        }

        public boolean isStrikeout() {
            return strikeout;
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(getElementName());
            if (!TextUtils.isEmpty(name))
                buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append("\"");
            // The zero check is on the full ARGB value, so only fully transparent black is
            // dropped. The mask removes the alpha byte before formatting: parsing "#80FF0000"
            // gives 0x80FF0000, the mask leaves 0xFF0000, and %06X prints "#FF0000".
            if (color != 0)
                buf.append(" color=\"").append(String.format("#%06X", 0xFFFFFF & color)).append("\"");
            // A size of 0 is left out, which happens only when the parse fallback kept 0. The
            // empty-string default of 9 is always written.
            if (size != 0)
                buf.append(" size=\"").append(size).append("\"");
            // Each style flag is written as "1" when set and omitted when false, never as "0".
            if (bold)
                buf.append(" bold=\"").append(1).append("\"");
            if (italic)
                buf.append(" italic=\"").append(1).append("\"");
            if (underline)
                buf.append(" underline=\"").append(1).append("\"");
            if (strikeout)
                buf.append(" strikeout=\"").append(1).append("\"");
            buf.append(">");
            // The text is the element body, escaped, unlike the remind part, which carries its
            // text as an attribute.
            buf.append(StringUtils.escapeForXML(text));
            buf.append("</").append(getElementName()).append(">");
            return buf.toString();
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_TEXT;
        }

        @Override
        public String getNamespace() {
            return "";
        }
    }

    public static final String ELEMENT_NAME_RICH_IMAGE = "img";
    /**
     * An image reference. Both type and src are written unconditionally, escaped, as attributes of
     * a self-closing img element.
     */
    public static class RichImage implements PacketExtension {
        private String type;
        private String src;

        public RichImage(String type, String src) {
            this.type = type;
            this.src = src;
        }

        public String getSrc() {
            return src;
        }

        public String getType() {
            return type;
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_IMAGE;
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(getElementName());
            buf.append(" type=\"").append(StringUtils.escapeForXML(type)).append("\"");
            buf.append(" src=\"").append(StringUtils.escapeForXML(src)).append("\"");
            buf.append("/>");
            return buf.toString();
        }
    }

    public static final String ELEMENT_NAME_RICH_AUDIO = "audio";
    /**
     * An audio clip: length, mime type and source. All three are written on every call, whether
     * empty or not.
     */
    public static class RichAudio implements PacketExtension {
        private long length;
        private String mimetype;
        private String src;

        public RichAudio(long length, String mimetype, String src) {
            this.length = length;
            this.mimetype = mimetype;
            this.src = src;
        }

        public String getSrc() {
            return src;
        }

        public String getMimeType() {
            return mimetype;
        }

        public long getLength() {
            return length;
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_AUDIO;
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(getElementName());
            buf.append(" length=\"").append(length).append("\"");
            buf.append(" mimetype=\"").append(StringUtils.escapeForXML(mimetype)).append("\"");
            buf.append(" src=\"").append(StringUtils.escapeForXML(src)).append("\"");
            buf.append("/>");
            return buf.toString();
        }
    }

    public static final String ELEMENT_NAME_RICH_VIDEO = "video";
    public static class RichVideo implements PacketExtension {
        private String src;
        /**
         * Holds the video's mime type. It is written out under the attribute name mimetype, the
         * same as in the audio part.
         */
        private String mineType;
        private long length;

        public RichVideo(String src, String mineType, long length) {
            this.src = src;
            this.mineType = mineType;
            this.length = length;
        }

        public String getSrc() {
            return src;
        }

        public String getMineType() {
            return mineType;
        }

        public long getLength() {
            return length;
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_VIDEO;
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(getElementName());
            // Attribute order and names match the audio part exactly. Only the element name tells
            // them apart.
            buf.append(" length=\"").append(length).append("\"");
            buf.append(" mimetype=\"").append(StringUtils.escapeForXML(mineType)).append("\"");
            buf.append(" src=\"").append(StringUtils.escapeForXML(src)).append("\"");
            buf.append("/>");
            return buf.toString();
        }
    }


    public static final String ELEMENT_NAME_RICH_FILE = "file";
    /**
     * A file transfer reference. Its string attributes are each written only when non-empty, and
     * size only when non-zero.
     */
    public static class RichFile implements PacketExtension {
        private String session;
        private String fileName;
        private long size;
        private String mime;
        private String src;
        private String action;
        private String reason;


        public RichFile(String session, String fileName, long size, String mime, String src, String action,String reason) {
            this.session = session;
            this.fileName = fileName;
            this.size = size;
            this.mime = mime;
            this.src = src;
            this.action = action;
            this.reason=reason;
        }

        public String getSrc() {
            return src;
        }

        public String getSession() {
            return session;
        }

        public String getFileName() {
            return fileName;
        }

        public String getAction() {
            return action;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_FILE;
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(getElementName());
            // In the output, session, filename, src, action, reason and mimetype come first and
            // size comes last, whatever order the constructor took them in.
            if (!TextUtils.isEmpty(session))
                buf.append(" session=\"").append(StringUtils.escapeForXML(session)).append("\"");
            if (!TextUtils.isEmpty(fileName))
                buf.append(" filename=\"").append(StringUtils.escapeForXML(fileName)).append("\"");
            if (!TextUtils.isEmpty(src))
                buf.append(" src=\"").append(StringUtils.escapeForXML(src)).append("\"");
            if (!TextUtils.isEmpty(action))
                buf.append(" action=\"").append(StringUtils.escapeForXML(action)).append("\"");
            if (!TextUtils.isEmpty(reason))
                buf.append(" reason=\"").append(StringUtils.escapeForXML(reason)).append("\"");
            if (!TextUtils.isEmpty(mime))
                buf.append(" mimetype=\"").append(StringUtils.escapeForXML(mime)).append("\"");
            // A size of 0 is treated as unknown and omitted.
            if (size != 0)
                buf.append(" size=\"").append(size).append("\"");
            buf.append("/>");
            return buf.toString();
        }

        public long getSize() {
            return size;
        }

        public String getMime() {
            return mime;
        }
    }

    public static final String ELEMENT_NAME_RICH_LOCATION = "location";
    /**
     * A shared map point. The doubles use Java's default string form, so a latitude of 31.5 is
     * written as lat="31.5".
     */
    public static class RichLocation implements PacketExtension {
        private double lat;
        private double lon;
        private int accuracy;
        private String description;

        public RichLocation(double lat, double lon, int accuracy, String description) {
            this.lat = lat;
            this.lon = lon;
            this.accuracy = accuracy;
            this.description = description;
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_LOCATION;
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(getElementName());
            buf.append(" lat=\"").append(lat).append("\"");
            buf.append(" lon=\"").append(lon).append("\"");
            // Accuracy is written even when 0. The description is always written, escaped.
            buf.append(" accuracy=\"").append(accuracy).append("\"");
            buf.append(" description=\"").append(StringUtils.escapeForXML(description)).append("\"");
            buf.append("/>");
            return buf.toString();
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public String getDescription() {
            return description;
        }
    }

    public static final String ELEMENT_NAME_RICH_URL = "url";
    /**
     * A link with an optional title. The URL is stored in the url field but written under the
     * attribute name src.
     */
    public static class RichUrl implements PacketExtension {

        private String url;
        private String title;

        public RichUrl(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_URL;
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public String toXML() {
            StringBuilder sb = new StringBuilder("<");
            sb.append(getElementName());
            // An empty or null title is omitted.
            if (!TextUtils.isEmpty(title)) {
                sb.append(" title=\"").append(StringUtils.escapeForXML(title)).append("\"");
            }
            sb.append(" src=\"").append(StringUtils.escapeForXML(getUrl())).append("\"/>");
            return sb.toString();
        }


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static final String ELEMENT_NAME_RICH_REMIND = "remind";
    /**
     * A mention of a user. Both text and jid are optional attributes of a self-closing remind
     * element.
     */
    public static class RichRemind implements PacketExtension {
        private String text;
        private String jid;

        public RichRemind(String text, String jid) {
            this.text = text;
            this.jid = jid;
        }

        public String getText() {
            return text;
        }

        public String getJid() {
            return jid;
        }

        @Override
        public String getElementName() {
            return ELEMENT_NAME_RICH_REMIND;
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(getElementName());
            // Each attribute is written only when non-empty, so a remind with neither attribute
            // renders as <remind />.
            if (!TextUtils.isEmpty(text)) {
                buf.append(" text=\"").append(StringUtils.escapeForXML(text)).append("\"");
            }
            if (!TextUtils.isEmpty(jid)) {
                buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
            }
            buf.append(" />");
            return buf.toString();
        }
    }


    public static final String ELEMENT_TYPE_PICTURE_TEXT = "picturetext";
    public static final String ELEMENT_TYPE_NEWS_GROUP = "newsgroups";
    public static final String ELEMENT_TYPE_SHARE_LINK = "sharelink";
}
