/*
 * Declares the chat contract for the XMPP layer: font styling properties, a set of rich content
 * types a message body is built from, media upload and lookup, events about media streams and
 * stored messages, and overloaded send methods. A message body is a heterogeneous
 * Collection<RichObject>; each element is one of the RichObject subclasses here, and consumers
 * tell them apart by runtime type because the base class has no members. Every event class passes
 * its RyConnection to RyXMPPEventBase, and each stores the remaining arguments without validation.
 * Send overloads differ only by parameter types and order, so the static argument types choose the
 * overload.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public interface RyChat
{
    /**
     * Font colour, bold, italic, underline, name and size come as getter/setter pairs; the
     * interface fixes no encoding or range for the int colour and size values.
     */
    int getFontColor();

    void setFontColor(int color);

    boolean isBold();

    void setBold(boolean bold);

    boolean isItalic();

    void setItalic(boolean italic);

    boolean isUnderline();

    void setUnderline(boolean underline);

    String getFontName();

    void setFontName(String name);

    int getFontSize();

    void setFontSize(int size);

    /**
     * Empty marker base with no fields or methods, so code reading a Collection<RichObject> has to
     * test each element's concrete subclass before it can read any content.
     */
    class RichObject
    {
    }

    /**
     * Values returned by getMediaState for a given hash and extension.
     */
    enum MediaState
    {
        failed, uploading, success, none
    }

    /**
     * Plain text segment, fixed at construction because it has no setter.
     */
    class RichText extends RichObject
    {
        private String text;

        public RichText(String text)
        {
            this.text = text;
        }

        public String getText()
        {
            return text;
        }

        /**
         * Returns the stored text unchanged, so a RichText built with null yields null here
         * instead of a string.
         */
        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Pairs display text with a jid; both fields stay mutable after construction.
     */
    class RichRemind extends RichObject
    {
        private String text;
        private String jid;

        public RichRemind(String text, String jid)
        {
            this.text = text;
            this.jid = jid;
        }

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public String getJid()
        {
            return jid;
        }

        public void setJid(String jid)
        {
            this.jid = jid;
        }
    }

    /**
     * The two-argument constructor leaves extraMap null until setExtraMap is called, so
     * getExtraMap can return null. The map reference is stored as passed, so later changes the
     * caller makes to that map show through this object.
     */
    class RichImage extends RichObject
    {
        private boolean isSmileyAdd;
        private String hash;
        private Map<String, String> extraMap;

        public RichImage(boolean isSmileyAdd, String hash)
        {
            this.isSmileyAdd = isSmileyAdd;
            this.hash = hash;
        }

        public RichImage(boolean isSmileyAdd, String hash, Map<String, String> extraMap)
        {
            this.isSmileyAdd = isSmileyAdd;
            this.hash = hash;
            this.extraMap = extraMap;
        }

        public String getHash()
        {
            return hash;
        }

        public boolean isSmileyAdd()
        {
            return isSmileyAdd;
        }

        public void setExtraMap(Map<String, String> extraMap)
        {
            this.extraMap = extraMap;
        }

        public Map<String, String> getExtraMap()
        {
            return extraMap;
        }
    }

    /**
     * Holds only an image URL and has no setter, so the URL is fixed at construction.
     */
    class RichUrlImage extends RichObject
    {
        private String imgUrl;
        
        public RichUrlImage(String imgUrl){
        	this.imgUrl = imgUrl;
        }

		public String getImgUrl() {
			return imgUrl;
		}

        
    }

    /**
     * Single mutable URL segment.
     */
    class RichUrl extends RichObject
    {
        private String url;

        public RichUrl(String url)
        {
            this.url = url;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }
    }

    /**
     * The constructor takes sessionId, hash, fileName, mimeType, fileSize in that order, which
     * differs from the field order. Callers passing several Strings must follow the parameter
     * order, because swapped arguments still compile. All fields are read-only after construction.
     */
    class RichFile extends RichObject
    {
        private String fileName;
        private String hash;
        private String sessionId;
        private String mimeType;
        private long fileSize;

        /**
         * Example: new RichFile(session, hash, "a.pdf", "application/pdf", 1024) stores fileName
         * "a.pdf" and fileSize 1024 even though fileName is only the third argument.
         */
        public RichFile(String sessionId, String hash, String fileName, String mimeType, long fileSize)
        {
            this.fileName = fileName;
            this.hash = hash;
            this.sessionId = sessionId;
            this.mimeType = mimeType;
            this.fileSize = fileSize;
        }

        public String getHash()
        {
            return hash;
        }

        public String getFileName()
        {
            return fileName;
        }

        public String getMimeType()
        {
            return mimeType;
        }

        public long getFileSize()
        {
            return fileSize;
        }

        public String getSessionId()
        {
            return sessionId;
        }

    }

    /**
     * Audio reference by hash with a long length whose unit is not fixed here; it is read-only
     * after construction and its accessor is getMimeType.
     */
    class RichAudio extends RichObject
    {
        private String hash;
        private long length;
        private String mimeType;

        public RichAudio(String hash, long length, String mimeType)
        {
            this.hash = hash;
            this.length = length;
            this.mimeType = mimeType;
        }

        public String getHash()
        {
            return hash;
        }

        public long getLength()
        {
            return length;
        }

        public String getMimeType()
        {
            return mimeType;
        }

    }

    /**
     * Same shape as RichAudio, but the accessor is getMimetype with a lowercase t. Code that
     * handles both classes must call a different method name for each.
     */
    class RichVideo extends RichObject
    {
        private String hash;
        private long length;
        private String mimetype;

        public RichVideo(String hash, long length, String mimetype)
        {
            this.hash = hash;
            this.length = length;
            this.mimetype = mimetype;
        }

        public String getHash()
        {
            return hash;
        }

        public long getLength()
        {
            return length;
        }

        public String getMimetype()
        {
            return mimetype;
        }

    }

    /**
     * Latitude and longitude as doubles, an int accuracy and a description. All four are settable,
     * so a shared instance can be changed after it is added to a message.
     */
    class RichLocation extends RichObject
    {
        private double lat;
        private double lon;
        private int accuracy;
        private String description;

        public RichLocation(double lat, double lon, int accuracy, String description)
        {
            this.lat = lat;
            this.lon = lon;
            this.accuracy = accuracy;
            this.description = description;
        }

        public double getLat()
        {
            return lat;
        }

        public void setLat(double lat)
        {
            this.lat = lat;
        }

        public double getLon()
        {
            return lon;
        }

        public void setLon(double lon)
        {
            this.lon = lon;
        }

        public int getAccuracy()
        {
            return accuracy;
        }

        public void setAccuracy(int accuracy)
        {
            this.accuracy = accuracy;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }
    }

    /**
     * Supplies one text for each non-text content kind: URL, image, audio, video, file and GPS.
     */
    interface Configuration
    {
        String getUrlText();

        String getImageText();

        String getAudioText();

        String getVideoText();

        String getFileText();

        String getGPSText();
    }

    /**
     * Stream start and stream complete events have identical fields, hash and mimeType. Listeners
     * tell them apart only by class.
     */
    class RyEventOutputStreamComplete extends RyXMPPEventBase
    {
        private String hash;
        private String mimeType;

        public RyEventOutputStreamComplete(RyConnection connection, String hash, String mimeType)
        {
            super(connection);
            this.hash = hash;
            this.mimeType = mimeType;
        }

        public String getHash()
        {
            return hash;
        }

        public String getMimeType()
        {
            return mimeType;
        }
    }

    class RyEventOutputStreamStart extends RyXMPPEventBase
    {
        private String hash;
        private String mimeType;

        public RyEventOutputStreamStart(RyConnection connection, String hash, String mimeType)
        {
            super(connection);
            this.hash = hash;
            this.mimeType = mimeType;
        }

        public String getHash()
        {
            return hash;
        }

        public String getMimeType()
        {
            return mimeType;
        }
    }

    /**
     * Constructor arguments run hash, mimeType, success, messageId, while the fields run hash,
     * success, mimeType, messageId. messageId is a String here, but a long in
     * RyEventInsertMessage.
     */
    class RyEventMediaFileComplete extends RyXMPPEventBase
    {
        private String hash;
        private boolean success;
        private String mimeType;
        private String messageId;

        public RyEventMediaFileComplete(RyConnection connection, String hash, String mimeType, boolean success, String messageId)
        {
            super(connection);
            this.hash = hash;
            this.success = success;
            this.mimeType = mimeType;
            this.messageId = messageId;
        }

        public String getHash()
        {
            return hash;
        }

        public boolean isSuccess()
        {
            return success;
        }

        public String getMimeType()
        {
            return mimeType;
        }

        public String getMessageId()
        {
            return messageId;
        }
    }

    /**
     * Records an inserted message by long id, jid, resource and a java.sql.Timestamp; all fields
     * are read-only.
     */
    class RyEventInsertMessage extends RyXMPPEventBase
    {
        private long messageId;
        private String jid;
        private String resource;
        private Timestamp timestamp;

        public RyEventInsertMessage(RyConnection connection, long messageId, String jid, String resource, Timestamp timestamp)
        {
            super(connection);
            this.messageId = messageId;
            this.jid = jid;
            this.resource = resource;
            this.timestamp = timestamp;
        }

        public long getMessageId()
        {
            return messageId;
        }

        public String getJid()
        {
            return jid;
        }

        public String getResource()
        {
            return resource;
        }

        public Timestamp getTimestamp()
        {
            return timestamp;
        }
    }

    /**
     * The local-file lookup keys on hash plus mimeType, but getMediaState keys on hash plus
     * extension. Callers must pass the matching second key to each.
     */
    String getMediaLocalFile(String hash, String mimeType);

    MediaState getMediaState(String hash, String extension);

    /**
     * MediaState has an uploading value, so getMediaState reports the same condition along with
     * failed, success and none.
     */
    @Deprecated
    boolean isMediaUploading(String hash);

    /**
     * In every uploadMediaFile overload messageId is the last argument and filePath and targetJid
     * are the first two. The mimetype and type strings are optional middle arguments.
     */
    void uploadMediaFile(String filePath, String targetJid, String messageId);

    void uploadMediaFile(String filePath, String targetJid, String mimetype, String type, String messageId);

    void uploadMediaFile(String filePath, String targetJid, String mimetype, String messageId);

    /**
     * The secure flag and the extras map are optional trailing arguments. Each overload adds one
     * of them to the two-argument form, and each declares RyXMPPException.
     */
    String chat(String jid, Collection<RichObject> richObjects) throws RyXMPPException;

    String chat(String jid, Collection<RichObject> richObjects, boolean secure) throws RyXMPPException;

    String chat(String jid, Collection<RichObject> richObjects, boolean secure, Map<String, String> extras) throws RyXMPPException;

    /**
     * Overload choice depends on the static type at each position. (jid, text, richObjects) and
     * (jid, richObjects, threadId) both take two Strings and a collection, and they differ only in
     * where the collection sits.
     */
    String groupChat(String groupTarget, Collection<RichObject> richObjects) throws RyXMPPException;

    String groupChat(String jid, String text) throws RyXMPPException;

    String groupChat(String jid, String text, Collection<RichObject> richObjects) throws RyXMPPException;

    String groupChat(String jid, String text, Map<String, String> extras) throws RyXMPPException;

    String groupChat(String jid, Collection<RichObject> richObjects, Map<String, String> extras) throws RyXMPPException;

    String groupChat(String jid, Collection<RichObject> richObjects, String threadId) throws RyXMPPException;

    String groupChat(String jid, Collection<RichObject> richObjects, RyMessage.ElementType elementType, String threadId) throws RyXMPPException;

    String notice(String jid, String title, Collection<RichObject> richObjects) throws RyXMPPException;

    String notice(String jid, String title, Collection<RichObject> richObjects, boolean secure) throws RyXMPPException;

    String notice(String jid, String title, Collection<RichObject> richObjects, boolean secure, Map<String, String> extras) throws RyXMPPException;

    /**
     * The deprecated notice forms put secure before the content. The current forms put it after
     * the content or leave it out.
     */
    @Deprecated
    String notice(String jid, String title, boolean secure, Collection<RichObject> richObjects) throws RyXMPPException;

    String notice(String jid, String title, String text, boolean secure) throws RyXMPPException;

    String notice(String jid, String title, String text) throws RyXMPPException;

    @Deprecated
    String notice(String jid, String title, boolean secure, String text) throws RyXMPPException;

    String chat(String jid, String text) throws RyXMPPException;

    String chat(String jid, String text, Collection<RichObject> richObjects) throws RyXMPPException;

    String chat(String jid, String text, boolean secure, Map<String, String> extras) throws RyXMPPException;

    /**
     * Uses Smack's Message.Type to select the message type instead of the secure flag.
     */
    String chat(String jid, Collection<RichObject> richObjects, Message.Type type) throws RyXMPPException;

    String chat(String jid, Collection<RichObject> richObjects, RyMessage.ElementType elementType, boolean secure, String threadId) throws RyXMPPException;

    /**
     * The insert-DB variants declare no checked exception, unlike the chat and groupChat methods,
     * so callers need no RyXMPPException handling for them.
     */
    String chatInsertDB(String jid, Collection<RichObject> richObjects);

    String chatInsertDB(String jid, Collection<RichObject> richObjects, Map<String, String> extras);

    String groupChatInsertDB(String groupTarget, Collection<RichObject> richObjects, Map<String, String> extras);

    String groupChatInsertDB(String groupTarget, Collection<RichObject> richObjects);
}
