/*
 * Turns lists of rich objects into Smack Message packets and either sends them at once or stores
 * them locally first, and tracks media uploads in a shared table. Every chat, groupChat and notice
 * overload goes through send, which calls buildMessage. buildMessage fills the plain body from
 * toBody and the rich-text extension from toExtension with the current font settings, so the font
 * setters only affect later messages. insertDB builds the same packet but writes it to the message
 * table instead of sending it. uploadMediaFile marks a hash as uploading, runs the upload on the
 * connection's task executor, records the result and posts events.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.UriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.AdvanceMessageExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageStateRequest;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeRichTextExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.SubjectExtension;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 发送富文本消息（urn:xmpp:rooyee:richtext:v1）。发出的消息由 RyXMPPMessageManager 的拦截器存入本地；
 * 带媒体的消息先以 placeholder 状态写入本地（chatInsertDB），媒体上传完成（RyEventMediaFileComplete）后由
 * RyXMPPMessageManager 按该行重新发出。媒体文件的上传状态记在系统库的 media 表（state 为 MediaState 的序号）
 */
public class RyXMPPChat extends RyXMPPBaseObject implements RyChat {

    /**
     * Supplies the placeholder words that toBody writes in brackets for parts that are not text.
     */
    private final Configuration configuration;
    private final RyDatabaseHelper databaseHelper;
    /**
     * Supplies the offline-file service address used both in media URIs and as the default upload
     * target.
     */
    private final RyFeatureManager featureManager;
    /**
     * Only its upload method is used, reached through a cast to RyXMPPFileSessionManager in
     * uploadMediaFile.
     */
    private final RyFileSessionManager fileSessionManager;

    /**
     * Font settings apply to every RichText part built after they are set. A colour of 0 and a
     * size of 0 or less are written as empty strings, while fontName is passed on as is.
     */
    private int fontColor;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private String fontName;
    private int fontSize;

    public RyXMPPChat(Configuration configuration, RyXMPPConnection connection, RyDatabaseHelper databaseHelper,
                      RyFeatureManager featureManager, RyFileSessionManager fileSessionManager) {
        super(connection);
        this.configuration = configuration;
        this.databaseHelper = databaseHelper;
        this.featureManager = featureManager;
        this.fileSessionManager = fileSessionManager;
    }

    /**
     * Nothing to set up or release on connect or disconnect: this object holds no connection-bound
     * state beyond its font settings.
     */
    @Override
    protected void afterConnected(boolean isReconnected) {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    @Override
    public int getFontColor() {
        return fontColor;
    }

    @Override
    public void setFontColor(int color) {
        this.fontColor = color;
    }

    @Override
    public boolean isBold() {
        return bold;
    }

    @Override
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public boolean isItalic() {
        return italic;
    }

    @Override
    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    @Override
    public boolean isUnderline() {
        return underline;
    }

    @Override
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    @Override
    public void setFontName(String name) {
        this.fontName = name;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public void setFontSize(int size) {
        this.fontSize = size;
    }

    // ---------------------------------------------------------------------------------------
    // 组装消息
    // ---------------------------------------------------------------------------------------

    private static List<RichObject> withText(String text, Collection<RichObject> richObjects) {
        // Text, when given, comes first, followed by the rich objects in iteration order. Two
        // nulls give an empty list, which still produces a message with an empty body.
        List<RichObject> objects = new ArrayList<>();
        if (text != null) {
            objects.add(new RichText(text));
        }
        if (richObjects != null) {
            objects.addAll(richObjects);
        }
        return objects;
    }

    private String label(String text) {
        return "[" + text + "]";
    }

    /**
     * 消息正文：文字原样，其他部分用 Configuration 的说明，例如“看这个[图片]”
     */
    String toBody(Collection<RichObject> richObjects) {
        StringBuilder body = new StringBuilder();
        // Types not listed below add nothing to the body, and an image from a hash or from a URL
        // gets the same label.
        for (RichObject object : richObjects) {
            if (object instanceof RichText) {
                body.append(((RichText) object).getText());
            } else if (object instanceof RichRemind) {
                body.append(((RichRemind) object).getText());
            } else if (object instanceof RichImage || object instanceof RichUrlImage) {
                body.append(label(configuration.getImageText()));
            } else if (object instanceof RichAudio) {
                body.append(label(configuration.getAudioText()));
            } else if (object instanceof RichVideo) {
                body.append(label(configuration.getVideoText()));
            } else if (object instanceof RichFile) {
                body.append(label(configuration.getFileText()));
            } else if (object instanceof RichLocation) {
                body.append(label(configuration.getGPSText()));
            } else if (object instanceof RichUrl) {
                body.append(label(configuration.getUrlText()));
            }
        }
        return body.toString();
    }

    RooyeeRichTextExtension toExtension(Collection<RichObject> richObjects, RyMessage.ElementType elementType, String title) {
        // Adds one entry per rich object in list order; elementType stays null unless a caller
        // passes one.
        RooyeeRichTextExtension extension = new RooyeeRichTextExtension();
        extension.setElementType(elementType);
        // One service address is used for every media part of this message and combined with each
        // part's hash by UriUtils.buildOffline.
        String service = featureManager.getOfflineFile();
        for (RichObject object : richObjects) {
            if (object instanceof RichText) {
                // Size and colour fall back to empty strings when unset. The colour is written as
                // six hex digits with alpha dropped, so 0xFF3366CC becomes #3366CC.
                extension.putRichText(((RichText) object).getText(), fontName, fontSize > 0 ? String.valueOf(fontSize) : "",
                        fontColor != 0 ? String.format("#%06X", 0xFFFFFF & fontColor) : "", bold, italic, underline, false);
            } else if (object instanceof RichRemind) {
                extension.putRemind(((RichRemind) object).getText(), ((RichRemind) object).getJid());
            } else if (object instanceof RichImage) {
                RichImage image = (RichImage) object;
                // A local image is referenced by its hash on the offline service plus its extra
                // map, while a URL image keeps its remote address.
                extension.putRichImage("offline", UriUtils.buildOffline(service, image.getHash(), image.getExtraMap()));
            } else if (object instanceof RichUrlImage) {
                extension.putRichImage("url", ((RichUrlImage) object).getImgUrl());
            } else if (object instanceof RichAudio) {
                RichAudio audio = (RichAudio) object;
                extension.putRichAudio(audio.getLength(), audio.getMimeType(), UriUtils.buildOffline(service, audio.getHash()));
            } else if (object instanceof RichVideo) {
                RichVideo video = (RichVideo) object;
                extension.putRichVideo(video.getLength(), video.getMimetype(), UriUtils.buildOffline(service, video.getHash()));
            } else if (object instanceof RichFile) {
                RichFile file = (RichFile) object;
                extension.putRichFile(file.getSessionId(), file.getFileName(), file.getFileSize(), file.getMimeType(),
                        UriUtils.buildOffline(service, file.getHash()), null, null);
            } else if (object instanceof RichLocation) {
                RichLocation location = (RichLocation) object;
                extension.putRichLocation(location.getLat(), location.getLon(), location.getAccuracy(), location.getDescription());
            } else if (object instanceof RichUrl) {
                // title is the subject that buildMessage received, so a subject or notice title
                // also becomes the URL's title.
                extension.putRichUrl(((RichUrl) object).getUrl(), title);
            }
        }
        return extension;
    }

    Message buildMessage(String jid, Collection<RichObject> richObjects, Message.Type type, RyMessage.ElementType elementType,
                         String subject, Map<String, String> extras) {
        Message message = new Message(jid, type);
        // The random packet id is chosen before sending, so callers get it back as the message id
        // and insertDB can store it with the row.
        message.setPacketID(AlgorithmUtils.randomString());
        message.setBody(toBody(richObjects));
        // Only one-to-one chats ask for delivery state; group and normal messages do not.
        if (type == Message.Type.chat) {
            message.addExtension(new MessageStateRequest());
        }
        message.addExtension(toExtension(richObjects, elementType, subject));
        // Group messages carry the subject in SubjectExtension, and chat and normal messages use
        // the standard subject element. An empty or null subject adds neither.
        if (!TextUtils.isEmpty(subject)) {
            if (type == Message.Type.groupchat) {
                SubjectExtension subjectExtension = new SubjectExtension();
                subjectExtension.setSubject(subject);
                message.addExtension(subjectExtension);
            } else {
                message.setSubject(subject);
            }
        }
        // A null map adds no extension, while an empty map still adds one with an empty rule.
        if (extras != null) {
            AdvanceMessageExtension advance = new AdvanceMessageExtension();
            AdvanceMessageExtension.Rule rule = new AdvanceMessageExtension.Rule();
            rule.addExtra(extras);
            advance.setRule(rule);
            message.addExtension(advance);
        }
        return message;
    }

    private String send(String jid, Collection<RichObject> richObjects, Message.Type type, RyMessage.ElementType elementType,
                        String subject, Map<String, String> extras) throws RyXMPPException {
        // Returns the packet id chosen in buildMessage; a failure in sendPacket reaches the caller
        // as RyXMPPException.
        Message message = buildMessage(jid, richObjects, type, elementType, subject, extras);
        sendPacket(message);
        return message.getPacketID();
    }

    // ---------------------------------------------------------------------------------------
    // 发送
    // ---------------------------------------------------------------------------------------

    @Override
    public String chat(String jid, Collection<RichObject> richObjects) throws RyXMPPException {
        // The overloads differ only in the packet type, the subject slot and the extras they hand
        // to send, and text overloads place the text before any rich objects.
        return send(jid, richObjects, Message.Type.chat, null, null, null);
    }

    @Override
    public String chat(String jid, Collection<RichObject> richObjects, boolean secure) throws RyXMPPException {
        return send(jid, richObjects, Message.Type.chat, null, null, null);
    }

    @Override
    public String chat(String jid, Collection<RichObject> richObjects, boolean secure, Map<String, String> extras) throws RyXMPPException {
        return send(jid, richObjects, Message.Type.chat, null, null, extras);
    }

    @Override
    public String chat(String jid, String text) throws RyXMPPException {
        return send(jid, withText(text, null), Message.Type.chat, null, null, null);
    }

    @Override
    public String chat(String jid, String text, Collection<RichObject> richObjects) throws RyXMPPException {
        return send(jid, withText(text, richObjects), Message.Type.chat, null, null, null);
    }

    @Override
    public String chat(String jid, String text, boolean secure, Map<String, String> extras) throws RyXMPPException {
        return send(jid, withText(text, null), Message.Type.chat, null, null, extras);
    }

    @Override
    public String chat(String jid, Collection<RichObject> richObjects, Message.Type type) throws RyXMPPException {
        return send(jid, richObjects, type, null, null, null);
    }

    @Override
    public String chat(String jid, Collection<RichObject> richObjects, RyMessage.ElementType elementType, boolean secure, String threadId)
            throws RyXMPPException {
        // threadId travels in send's subject slot, so it becomes the message subject and the title
        // of any RichUrl part.
        return send(jid, richObjects, Message.Type.chat, elementType, threadId, null);
    }

    @Override
    public String groupChat(String groupTarget, Collection<RichObject> richObjects) throws RyXMPPException {
        return send(groupTarget, richObjects, Message.Type.groupchat, null, null, null);
    }

    @Override
    public String groupChat(String jid, String text) throws RyXMPPException {
        return send(jid, withText(text, null), Message.Type.groupchat, null, null, null);
    }

    @Override
    public String groupChat(String jid, String text, Collection<RichObject> richObjects) throws RyXMPPException {
        return send(jid, withText(text, richObjects), Message.Type.groupchat, null, null, null);
    }

    @Override
    public String groupChat(String jid, String text, Map<String, String> extras) throws RyXMPPException {
        return send(jid, withText(text, null), Message.Type.groupchat, null, null, extras);
    }

    @Override
    public String groupChat(String jid, Collection<RichObject> richObjects, Map<String, String> extras) throws RyXMPPException {
        return send(jid, richObjects, Message.Type.groupchat, null, null, extras);
    }

    @Override
    public String groupChat(String jid, Collection<RichObject> richObjects, String threadId) throws RyXMPPException {
        // For group chat, threadId goes in the subject slot and is therefore sent in
        // SubjectExtension.
        return send(jid, richObjects, Message.Type.groupchat, null, threadId, null);
    }

    @Override
    public String groupChat(String jid, Collection<RichObject> richObjects, RyMessage.ElementType elementType, String threadId)
            throws RyXMPPException {
        return send(jid, richObjects, Message.Type.groupchat, elementType, threadId, null);
    }

    /**
     * 通知：normal 类型、带标题的消息
     */
    @Override
    public String notice(String jid, String title, Collection<RichObject> richObjects) throws RyXMPPException {
        // The title fills the subject slot, so it becomes the subject element of the normal
        // message.
        return send(jid, richObjects, Message.Type.normal, null, title, null);
    }

    @Override
    public String notice(String jid, String title, Collection<RichObject> richObjects, boolean secure) throws RyXMPPException {
        return send(jid, richObjects, Message.Type.normal, null, title, null);
    }

    @Override
    public String notice(String jid, String title, Collection<RichObject> richObjects, boolean secure, Map<String, String> extras)
            throws RyXMPPException {
        return send(jid, richObjects, Message.Type.normal, null, title, extras);
    }

    @Override
    public String notice(String jid, String title, boolean secure, Collection<RichObject> richObjects) throws RyXMPPException {
        return send(jid, richObjects, Message.Type.normal, null, title, null);
    }

    @Override
    public String notice(String jid, String title, String text, boolean secure) throws RyXMPPException {
        return send(jid, withText(text, null), Message.Type.normal, null, title, null);
    }

    @Override
    public String notice(String jid, String title, String text) throws RyXMPPException {
        return send(jid, withText(text, null), Message.Type.normal, null, title, null);
    }

    @Override
    public String notice(String jid, String title, boolean secure, String text) throws RyXMPPException {
        return send(jid, withText(text, null), Message.Type.normal, null, title, null);
    }

    // ---------------------------------------------------------------------------------------
    // 先写入本地、媒体上传后再发的消息
    // ---------------------------------------------------------------------------------------

    @Override
    public String chatInsertDB(String jid, Collection<RichObject> richObjects) {
        // A one-to-one row stores the resource part of the target jid; the group variants store
        // this account's own bare jid instead.
        return insertDB(jid, XMPPUtils.parseResource(jid), richObjects, Message.Type.chat, null);
    }

    @Override
    public String chatInsertDB(String jid, Collection<RichObject> richObjects, Map<String, String> extras) {
        return insertDB(jid, XMPPUtils.parseResource(jid), richObjects, Message.Type.chat, extras);
    }

    @Override
    public String groupChatInsertDB(String groupTarget, Collection<RichObject> richObjects, Map<String, String> extras) {
        // The resource column gets this account's bare jid rather than a part of the group
        // address.
        return insertDB(groupTarget, XMPPUtils.parseBareAddress(connection.getJid()), richObjects, Message.Type.groupchat, extras);
    }

    @Override
    public String groupChatInsertDB(String groupTarget, Collection<RichObject> richObjects) {
        return insertDB(groupTarget, XMPPUtils.parseBareAddress(connection.getJid()), richObjects, Message.Type.groupchat, null);
    }

    /**
     * 以 placeholder 状态写入 message 表并发出 RyEventInsertMessage，返回包 id（上传完成后按它重发）
     */
    private String insertDB(String jid, String resource, Collection<RichObject> richObjects, Message.Type packetType,
                            Map<String, String> extras) {
        // Built by the same buildMessage as a direct send, so the stored text, rich-text XML and
        // packet id are those the packet carries.
        Message message = buildMessage(jid, richObjects, packetType, null, null, extras);
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        // Without a user message database nothing is stored and no event is posted, but a packet
        // id is still returned.
        if (db == null) {
            return message.getPacketID();
        }
        // The row type is groupchat for group packets and message otherwise, and becomes file if
        // any part is a RichFile.
        RyMessage.Type type = packetType == Message.Type.groupchat ? RyMessage.Type.groupchat : RyMessage.Type.message;
        for (RichObject object : richObjects) {
            if (object instanceof RichFile) {
                type = RyMessage.Type.file;
            }
        }
        // Stored under the bare jid, so messages to every resource of one contact share a jid
        // value.
        String bareJid = XMPPUtils.parseBareAddress(jid);
        // One Timestamp is both stored as text and passed to the event, so the two carry the same
        // value.
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("packet", message.getPacketID());
        values.put("jid", bareJid);
        values.put("resource", resource);
        values.put("device", connection.getResource());
        // Outgoing rows are stored with send and read both set to 1.
        values.put("send", 1);
        values.put("text", message.getBody());
        values.put("stamp", stamp.toString());
        // The rich-text extension that buildMessage added is looked up by its namespace and saved
        // as XML in the body column.
        PacketExtension extension = message.getExtension("urn:xmpp:rooyee:richtext:v1");
        values.put("body", extension.toXML());
        // Enums are stored by ordinal, so reordering RyMessage.Type, Message.Type or
        // RyMessage.State would change the meaning of rows already stored.
        values.put("type", type.ordinal());
        values.put("packet_type", packetType.ordinal());
        values.put("read", 1);
        values.put("state", RyMessage.State.placeholder.ordinal());
        if (extras != null) {
            // Extras are saved as one JSON object string, for example {"k":"v"}.
            values.put("extra", new JSONObject(extras).toString());
        }
        // insert returns the new row id, or -1 if the insert failed, and the event carries that
        // value unchanged.
        long id = db.insert("message", null, values);
        postEvent(new RyEventInsertMessage(connection, id, bareJid, resource, stamp));
        return message.getPacketID();
    }

    // ---------------------------------------------------------------------------------------
    // 媒体文件
    // ---------------------------------------------------------------------------------------

    @Override
    public String getMediaLocalFile(String service, String hash) {
        SQLiteDatabase db = databaseHelper.getSystemDatabase(false);
        // A missing database, hash or service gives null, as does a lookup with no matching row.
        if (db == null || hash == null || service == null) {
            return null;
        }
        // Rows are matched on hash and service together, and the first match is used.
        Cursor cursor = db.query("media", new String[]{"local"}, "hash=? and service=?", new String[]{hash, service},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public MediaState getMediaState(String service, String hash) {
        SQLiteDatabase db = databaseHelper.getSystemDatabase(false);
        if (db == null || hash == null || service == null) {
            return MediaState.none;
        }
        Cursor cursor = db.query("media", new String[]{"state"}, "hash=? and service=?", new String[]{hash, service},
                null, null, null);
        try {
            // The state column holds a MediaState ordinal, mapped back through values(); no
            // matching row gives none.
            return cursor.moveToFirst() ? MediaState.values()[cursor.getInt(0)] : MediaState.none;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isMediaUploading(String hash) {
        SQLiteDatabase db = databaseHelper.getSystemDatabase(false);
        if (db == null) {
            return false;
        }
        // Matches on hash alone across every service, and only rows whose state is uploading.
        Cursor cursor = db.query("media", new String[]{"id"}, "hash=? and state=?",
                new String[]{hash, String.valueOf(MediaState.uploading.ordinal())}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void setMediaState(String service, String hash, String local, MediaState state) {
        SQLiteDatabase db = databaseHelper.getSystemDatabase(true);
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("service", service);
        values.put("local", local);
        values.put("state", state.ordinal());
        // replace deletes any row that conflicts on a unique constraint and inserts this one, so
        // each call writes all four columns afresh.
        db.replace("media", null, values);
    }

    @Override
    public void uploadMediaFile(String filePath, String targetJid, String messageId) {
        // Uses the feature manager's offline-file service, an MD5 hash of the file and a MIME type
        // guessed from the path, then delegates.
        uploadMediaFile(featureManager.getOfflineFile(), filePath, AlgorithmUtils.md5File(filePath),
                RyFileUtils.getMimeType(filePath), messageId);
    }

    @Override
    public void uploadMediaFile(String service, String filePath, String hash, String messageId) {
        // Only the MIME type is derived here; the caller supplies the service and hash.
        uploadMediaFile(service, filePath, hash, RyFileUtils.getMimeType(filePath), messageId);
    }

    /**
     * 在后台上传，完成后发出 RyEventMediaFileComplete（messageId 原样带回）
     */
    @Override
    public void uploadMediaFile(final String service, final String filePath, final String hash, final String mimeType,
                                final String messageId) {
        // Marked uploading before the task is queued, so isMediaUploading and getMediaState
        // already report it while the task waits.
        setMediaState(service, hash, filePath, MediaState.uploading);
        // The start event is posted on the caller's thread, before the background work begins.
        postEvent(new RyEventOutputStreamStart(connection, hash, mimeType));
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                // An empty service counts as a failure without any upload attempt.
                boolean success = !TextUtils.isEmpty(service)
                        && ((RyXMPPFileSessionManager) fileSessionManager).upload(service, filePath, hash, mimeType);
                // The result is recorded before the events are posted, so listeners reading
                // getMediaState see the final state.
                setMediaState(service, hash, filePath, success ? MediaState.success : MediaState.failed);
                if (success) {
                    postEvent(new RyEventOutputStreamComplete(connection, hash, mimeType));
                }
                // Unlike the output-stream event above, which is posted only on success, this
                // event is posted either way with the success flag and the caller's messageId.
                postEvent(new RyEventMediaFileComplete(connection, hash, mimeType, success, messageId));
            }
        });
    }
}
