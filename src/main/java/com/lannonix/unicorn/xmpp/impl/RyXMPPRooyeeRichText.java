/*
 * Read-only model of a rich-text message. The constructor walks the extension's parts in order and
 * wraps each known kind as a RyRichElement, and toSimpleText flattens that list into a one-line
 * preview. The nested classes are thin wrappers that either copy a few values at construction or
 * ask the protocol part on each call. Media sources are exposed through XMPPUri, which parses the
 * service JID and the hash from the source string when asked.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeRichTextExtension;

import org.jivesoftware.smack.packet.PacketExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 由收到或保存的 RooyeeRichTextExtension 得到的富文本
 */
public class RyXMPPRooyeeRichText implements RyRooyeeRichText {

    /**
     * Keeps the order of the extension's parts.
     */
    private final List<RyRichElement> elements = new ArrayList<>();

    public RyXMPPRooyeeRichText(RooyeeRichTextExtension extension, boolean isSent) {
        // Parts of any other type are skipped and add no element.
        for (PacketExtension part : extension.getExtensions()) {
            if (part instanceof RooyeeRichTextExtension.RichText) {
                elements.add(new RyXMPPRichText((RooyeeRichTextExtension.RichText) part));
            } else if (part instanceof RooyeeRichTextExtension.RichImage) {
                elements.add(new RyXMPPRichImage(((RooyeeRichTextExtension.RichImage) part).getSrc()));
            } else if (part instanceof RooyeeRichTextExtension.RichAudio) {
                RooyeeRichTextExtension.RichAudio audio = (RooyeeRichTextExtension.RichAudio) part;
                elements.add(new RyXMPPRichAudio(audio.getSrc(), audio.getLength(), audio.getMimeType()));
            } else if (part instanceof RooyeeRichTextExtension.RichVideo) {
                RooyeeRichTextExtension.RichVideo video = (RooyeeRichTextExtension.RichVideo) part;
                elements.add(new RyXMPPRichVideo(video.getSrc(), video.getLength(), video.getMineType()));
            } else if (part instanceof RooyeeRichTextExtension.RichFile) {
                elements.add(new RyXMPPRichFile((RooyeeRichTextExtension.RichFile) part));
            } else if (part instanceof RooyeeRichTextExtension.RichLocation) {
                elements.add(new RyXMPPRichLocationElement((RooyeeRichTextExtension.RichLocation) part));
            } else if (part instanceof RooyeeRichTextExtension.RichUrl) {
                RooyeeRichTextExtension.RichUrl url = (RooyeeRichTextExtension.RichUrl) part;
                elements.add(new RyXMPPRichUrl(url.getUrl(), url.getTitle()));
            } else if (part instanceof RooyeeRichTextExtension.RichRemind) {
                RooyeeRichTextExtension.RichRemind remind = (RooyeeRichTextExtension.RichRemind) part;
                elements.add(new RyXMPPRichRemind(remind.getText(), remind.getJid()));
            }
        }
    }

    @Override
    public Collection<RyRichElement> getElements() {
        return elements;
    }

    /**
     * 文字与 @ 原样，其他部分用方括号中的说明，例如“你好[图片]”
     */
    @Override
    public String toSimpleText() {
        StringBuilder text = new StringBuilder();
        for (RyRichElement element : elements) {
            if (element instanceof RyRichText) {
                text.append(((RyRichText) element).getText());
            } else if (element instanceof RyRichRemind) {
                text.append(((RyRichRemind) element).getText());
            } else if (element instanceof RyRichImage) {
                text.append("[图片]");
            } else if (element instanceof RyRichAudio) {
                text.append("[声音]");
            } else if (element instanceof RyRichVideo) {
                text.append("[视频]");
            } else if (element instanceof RyRichFile) {
                text.append("[文件]");
            } else if (element instanceof RyRichLocationElement) {
                text.append("[位置]");
            } else if (element instanceof RyRichUrl) {
                text.append("[链接]");
            }
        }
        return text.toString();
    }

    /**
     * Wraps a media source string. getService and getHash parse it through RyUriUtils on every
     * call, and toString returns it unchanged.
     */
    static class XMPPUri implements Uri {

        private final String src;

        XMPPUri(String src) {
            this.src = src;
        }

        @Override
        public String getService() {
            return RyUriUtils.parseToJid(src);
        }

        @Override
        public String getHash() {
            return RyUriUtils.parseParamValue(src, "hash");
        }

        @Override
        public String toString() {
            return src;
        }
    }

    /**
     * Each getter asks the protocol part, so later changes to that part show here.
     */
    public static class RyXMPPRichText implements RyRichText {

        private final RooyeeRichTextExtension.RichText text;

        RyXMPPRichText(RooyeeRichTextExtension.RichText text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text.getText();
        }

        @Override
        public String getFontName() {
            return text.getFontName();
        }

        public int getFontSize() {
            return text.getFontSize();
        }

        public int getFontColor() {
            return text.getFontColor();
        }

        @Override
        public boolean isBold() {
            return text.isBold();
        }

        @Override
        public boolean isItalic() {
            return text.isItalic();
        }

        public boolean isUnderline() {
            return text.isUnderline();
        }
    }

    public static class RyXMPPRichImage implements RyRichImage {

        private final XMPPUri uri;

        RyXMPPRichImage(String src) {
            this.uri = new XMPPUri(src);
        }

        @Override
        public Uri getUri() {
            return uri;
        }
    }

    /** An audio or video clip: its uri, length and mime type. */
    abstract static class RyXMPPRichMedia {

        private final XMPPUri uri;
        private final long length;
        private final String mimetype;

        RyXMPPRichMedia(String src, long length, String mimetype) {
            this.uri = new XMPPUri(src);
            this.length = length;
            this.mimetype = mimetype;
        }

        public Uri getUri() {
            return uri;
        }

        public long getLength() {
            return length;
        }

        public String getMimetype() {
            return mimetype;
        }
    }

    /**
     * Audio and video differ only in the interface they implement. Both keep their uri, length and
     * mime type in RyXMPPRichMedia.
     */
    public static class RyXMPPRichAudio extends RyXMPPRichMedia implements RyRichAudio {

        RyXMPPRichAudio(String src, long length, String mimetype) {
            super(src, length, mimetype);
        }
    }

    public static class RyXMPPRichVideo extends RyXMPPRichMedia implements RyRichVideo {

        RyXMPPRichVideo(String src, long length, String mimetype) {
            super(src, length, mimetype);
        }
    }

    /**
     * action 为 Jingle 动作：发出的文件为 session-initiate，接收方回报的结果为 session-terminate，reason 为 success 表示收到
     */
    public static class RyXMPPRichFile implements RyRichFile {

        private final RooyeeRichTextExtension.RichFile file;

        RyXMPPRichFile(RooyeeRichTextExtension.RichFile file) {
            this.file = file;
        }

        @Override
        public Uri getUri() {
            // A new XMPPUri is built on each call.
            return new XMPPUri(file.getSrc());
        }

        @Override
        public String getSession() {
            return file.getSession();
        }

        @Override
        public String getFileName() {
            return file.getFileName();
        }

        @Override
        public long getSize() {
            return file.getSize();
        }

        @Override
        public String getMime() {
            return file.getMime();
        }

        @Override
        public boolean isFileRecvResult() {
            // && binds tighter than ||, so this is true for "session_terminate" in any case or
            // exactly "session-terminate". For example, "SESSION_TERMINATE" gives true,
            // "Session-Terminate" gives false, and null gives false.
            return file.getAction() != null && file.getAction().equalsIgnoreCase("session_terminate")
                    || "session-terminate".equals(file.getAction());
        }

        @Override
        public boolean isFileRecvSuccess() {
            // Exact match only; a null or differently cased reason gives false.
            return "success".equals(file.getReason());
        }
    }

    /**
     * Reads each value from the location part when called.
     */
    public static class RyXMPPRichLocationElement implements RyRichLocationElement {

        private final RooyeeRichTextExtension.RichLocation location;

        RyXMPPRichLocationElement(RooyeeRichTextExtension.RichLocation location) {
            this.location = location;
        }

        @Override
        public double getLat() {
            return location.getLat();
        }

        @Override
        public double getLon() {
            return location.getLon();
        }

        @Override
        public int getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public String getDescription() {
            return location.getDescription();
        }
    }

    /**
     * Copies the url and the title at construction.
     */
    public static class RyXMPPRichUrl implements RyRichUrl {

        private final String url;
        private final String title;

        RyXMPPRichUrl(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    /**
     * Keeps the remind's display text and target JID. toSimpleText uses only the text.
     */
    static class RyXMPPRichRemind implements RyRichRemind {

        private final String text;
        private final String jid;

        RyXMPPRichRemind(String text, String jid) {
            this.text = text;
            this.jid = jid;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String getJid() {
            return jid;
        }
    }
}
