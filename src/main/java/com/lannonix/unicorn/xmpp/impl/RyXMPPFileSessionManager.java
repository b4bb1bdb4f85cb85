/*
 * Manages offline file transfers through a Jingle-based service: each transfer negotiates over an
 * IQ, moves the bytes over a SOCKS5 stream host, then sends terminate. Tracked sessions sit in a
 * concurrent map keyed by session ID while they are pending or transferring. setState saves every
 * change to the transfer table and drops finished sessions from the map; after that, lookups fall
 * back to the database. A FileSession needs start first, which negotiates on the caller's thread
 * and hands the byte transfer to a connection task. getInputStream and upload run the same three
 * steps synchronously, with no tracked session.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.protocol.jingle.JingleActionEnum;
import com.lannonix.unicorn.protocol.packet.JingleContent;
import com.lannonix.unicorn.protocol.packet.JingleExtension;
import com.lannonix.unicorn.protocol.packet.JingleOfflineFileDescription;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSession;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.OfflineFileExtension;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.bytestreams.socks5.packet.Bytestream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 离线文件（urn:xmpp:rooyee:offlinefile:v1）。一次传输：
 * 1. 向离线文件服务发 Jingle IQ：上传为 session-initiate，下载为 session-accept，description 带 hash、文件名、大小、类型；
 * 2. 向服务查询 bytestreams（XEP-0065）得到 streamhost，以 SOCKS5 CONNECT 到 SHA1(sid + 本端全 JID + 服务 JID) 后写入或读出文件内容，由发送方关闭连接表示结束；
 * 3. 发 session-terminate（reason success）。
 * 上传给某人的文件在完成后以带 OfflineFileExtension 的聊天消息（包 id 即 sid）通知对方；
 * 接收方下载完成后回给发送方一条 session-terminate 的同类消息，作为“对方已接收”。
 * 传输记录保存在 transfer 表。
 */
public class RyXMPPFileSessionManager extends RyXMPPBaseObject implements RyFileSessionManager {

    private static final String NS_BYTESTREAMS = "http://jabber.org/protocol/bytestreams";

    private final RyDatabaseHelper databaseHelper;
    /**
     * Holds sessions only while they are live: setState removes a session once it leaves pending
     * or transferring, and sessions rebuilt by load are never added.
     */
    private final Map<String, FileSession> sessions = new ConcurrentHashMap<>();

    public RyXMPPFileSessionManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    @Override
    public RyFileSession sendFile(String service, String filePath, String hash, String jid) throws RyXMPPException {
        return sendFile(service, filePath, hash, jid, false);
    }

    @Override
    public RyFileSession sendFile(String service, String filePath, String hash, String jid, boolean group) throws RyXMPPException {
        if (TextUtils.isEmpty(service)) {
            throw new RyXMPPException("offline file service not found", "service-unavailable");
        }
        // File.length is 0 for a missing file, so both the advertised size and the progress base
        // would then be 0.
        File file = new File(filePath);
        FileSession session = new FileSession(AlgorithmUtils.randomString(), service, jid, hash, filePath, file.getName(),
                file.length(), RyFileUtils.getMimeType(file.getName()), true, group);
        sessions.put(session.sessionId, session);
        postEvent(new RyEventFileSessionListChange(connection));
        return session;
    }

    @Override
    public RyFileSession recvFile(String service, String filePath, String hash, String jid, String sessionId, long fileSize,
                                  String mimeType) throws RyXMPPException {
        // Unlike sendFile, the sid comes from the caller instead of being generated, and group is
        // always false.
        FileSession session = new FileSession(sessionId, service, jid, hash, filePath, new File(filePath).getName(),
                fileSize, mimeType, false, false);
        sessions.put(sessionId, session);
        postEvent(new RyEventFileSessionListChange(connection));
        return session;
    }

    @Override
    public RyFileSession getFileSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        FileSession session = sessions.get(sessionId);
        // Memory is checked first, then the transfer table; a session rebuilt by load is a
        // detached copy that start or cancel never puts back into the map.
        return session != null ? session : load(sessionId);
    }

    @Override
    public Collection<RyFileSession> getFileSessions(String jid) {
        List<RyFileSession> result = new ArrayList<>();
        for (FileSession session : sessions.values()) {
            // The live check also skips a session whose state has already changed but which
            // setState has not yet removed from the map.
            if (session.isLive() && XMPPUtils.sameJid(session.jid, jid, false)) {
                result.add(session);
            }
        }
        return result;
    }

    @Override
    public int getLiveCount(String jid) {
        // Counts live sessions with this peer; sessions known only from the table are never
        // counted.
        return getFileSessions(jid).size();
    }

    @Override
    public String getSessionLocalFile(String sessionId) {
        RyFileSession session = getFileSession(sessionId);
        // Returns an empty string, not null, when neither memory nor the table knows the session.
        return session == null ? "" : ((FileSession) session).localPath;
    }

    @Override
    public boolean isSessionSuccess(String sessionId) {
        RyFileSession session = getFileSession(sessionId);
        return session != null && session.getState() == RyFileSession.State.complete;
    }

    @Override
    public InputStream getInputStream(String service, String hash, String mimeType) throws IOException {
        return getInputStream(service, hash, mimeType, false);
    }

    /**
     * 取回文件内容（缩略图由服务按原图提供）
     */
    @Override
    public InputStream getInputStream(String service, String hash, String mimeType, boolean thumbnail) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String sid = AlgorithmUtils.randomString();
        try {
            // Downloads reuse the session-accept path knowing only the hash and MIME type, so the
            // file name is null and the size is 0; the whole file is buffered in memory before the
            // stream is returned.
            negotiate(JingleActionEnum.SESSION_ACCEPT, service, sid, description(hash, null, 0, mimeType, null));
            receiveContent(service, sid, out, null);
            terminate(service, sid, JingleExtension.Reason.Type.success);
        } catch (RyXMPPException e) {
            // Protocol errors surface as IOException with only the message; the original exception
            // is not attached as the cause.
            throw new IOException(e.getMessage());
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * 上传文件并等待结束（聊天中的图片、语音、视频），成功返回 true
     */
    boolean upload(String service, String filePath, String hash, String mimeType) {
        // No FileSession is created, so there is no progress, no table row and no events; any
        // exception, IOException included, becomes false plus a warning log.
        String sid = AlgorithmUtils.randomString();
        File file = new File(filePath);
        try {
            negotiate(JingleActionEnum.SESSION_INITIATE, service, sid, description(hash, file.getName(), file.length(), mimeType, null));
            sendContent(service, sid, filePath, null);
            terminate(service, sid, JingleExtension.Reason.Type.success);
            return true;
        } catch (Exception e) {
            RyLog.w("upload media failed", e);
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // 协议
    // ---------------------------------------------------------------------------------------

    static JingleOfflineFileDescription description(String hash, String fileName, long size, String mimeType, String target) {
        JingleOfflineFileDescription description = new JingleOfflineFileDescription();
        description.setHash(hash);
        description.setFileName(fileName);
        description.setSize(size);
        description.setMimeType(mimeType);
        if (!TextUtils.isEmpty(target)) {
            description.addTarget(target);
        }
        return description;
    }

    private JingleExtension jingle(JingleActionEnum action, String initiator, String sid, JingleOfflineFileDescription description) {
        JingleExtension jingle = new JingleExtension();
        jingle.setAction(action);
        jingle.setInitiator(initiator);
        jingle.setSid(sid);
        if (description != null) {
            // The content is named file and built with connection.getJid(); a null description
            // leaves a Jingle element with no content, which is what terminate sends.
            JingleContent content = new JingleContent(connection.getJid(), "file");
            content.setDescription(description);
            jingle.addContent(content);
        }
        return jingle;
    }

    private Packet sendJingle(String service, final JingleExtension jingle) throws RyXMPPException {
        // Anonymous IQ whose child element is the serialized Jingle extension; the reply from
        // getReply is returned without checking its type.
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return jingle.toXML();
            }
        };
        iq.setType(IQ.Type.SET);
        iq.setTo(service);
        return getReply(iq);
    }

    private void negotiate(JingleActionEnum action, String service, String sid, JingleOfflineFileDescription description)
            throws RyXMPPException {
        // The initiator is this client's full JID, whereas notifyPeer puts the service JID there.
        sendJingle(service, jingle(action, connection.getFullJid(), sid, description));
    }

    private void terminate(String service, String sid, JingleExtension.Reason.Type reason) throws RyXMPPException {
        JingleExtension jingle = jingle(JingleActionEnum.SESSION_TERMINATE, connection.getFullJid(), sid, null);
        jingle.setReason(new JingleExtension.Reason(reason));
        sendJingle(service, jingle);
    }

    private RyJingleSocket openSocket(String service, String sid) throws RyXMPPException, IOException {
        Bytestream query = new Bytestream(sid);
        query.setType(IQ.Type.GET);
        query.setTo(service);
        Packet reply = getReply(query);
        // A missing reply, a reply that is not a bytestream, or one with no stream hosts all end
        // here with service-unavailable.
        if (!(reply instanceof Bytestream) || ((Bytestream) reply).countStreamHosts() == 0) {
            throw new RyXMPPException("no streamhost from " + service, "service-unavailable");
        }
        // Only the first stream host is tried; the others are not used as fallbacks.
        Bytestream.StreamHost host = ((Bytestream) reply).getStreamHosts().iterator().next();
        RyJingleSocket socket = new RyJingleSocket(host.getAddress(), host.getPort(), digest(sid, connection.getFullJid(), service));
        socket.connect();
        return socket;
    }

    /**
     * SHA-1 of the three strings joined in this order and encoded as UTF-8, written as 40
     * lowercase hex digits.
     */
    static String digest(String sid, String requester, String service) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : sha1.digest((sid + requester + service).getBytes("UTF-8"))) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as ff and 10
                // as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendContent(String service, String sid, String filePath, final FileSession session) throws RyXMPPException, IOException {
        // The socket is opened before the file, so if opening the file fails, the catch below has
        // to close the socket by hand.
        RyJingleSocket socket = openSocket(service, sid);
        InputStream in;
        try {
        in = new FilterInputStream(new FileInputStream(filePath)) {
            private long sent;

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                // Progress counts only bytes actually read; end of stream (-1) leaves it
                // unchanged.
                int n = super.read(buffer, offset, count);
                if (n > 0 && session != null) {
                    sent += n;
                    session.setProgress(sent);
                }
                return n;
            }
        };
        } catch (IOException e) {
            socket.disconnect();
            throw e;
        }
        try {
            // The file stream is closed and then the socket is disconnected, whether the upload
            // succeeds or throws.
            socket.upload(in);
        } finally {
            in.close();
            socket.disconnect();
        }
    }

    private void receiveContent(String service, String sid, OutputStream out, FileSession session) throws RyXMPPException, IOException {
        RyJingleSocket socket = openSocket(service, sid);
        try {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[8192];
            long received = 0;
            int n;
            // Reads until the host closes the stream; the loop ends on -1 and also on a zero-byte
            // read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                received += n;
                if (session != null) {
                    session.setProgress(received);
                }
            }
        } finally {
            socket.disconnect();
        }
    }

    /**
     * 通知对方：文件已放到离线文件服务（SESSION_INITIATE），或已接收（SESSION_TERMINATE + reason）
     */
    private void notifyPeer(FileSession session, JingleActionEnum action, JingleExtension.Reason.Type reason) throws RyXMPPException {
        Message message = new Message(session.jid, Message.Type.chat);
        // The SESSION_INITIATE notice uses the session ID as its packet ID; other notices get a
        // random ID.
        message.setPacketID(action == JingleActionEnum.SESSION_INITIATE ? session.sessionId : AlgorithmUtils.randomString());
        message.setBody(session.fileName);
        // Here the initiator is the service JID and the description targets the peer.
        JingleExtension jingle = jingle(action, session.service, session.sessionId,
                description(session.hash, session.fileName, session.size, session.mimeType, session.jid));
        if (reason != null) {
            jingle.setReason(new JingleExtension.Reason(reason));
        }
        OfflineFileExtension extension = new OfflineFileExtension();
        extension.setJingle(jingle);
        message.addExtension(extension);
        sendPacket(message);
    }

    // ---------------------------------------------------------------------------------------
    // transfer 表
    // ---------------------------------------------------------------------------------------

    private void save(FileSession session) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("jid", session.jid);
        // Booleans are stored as 1 or 0 and the state as its ordinal, so load depends on the order
        // of RyFileSession.State staying the same.
        values.put("send", session.upload ? 1 : 0);
        values.put("local", session.localPath);
        values.put("service", session.service);
        values.put("session", session.sessionId);
        values.put("hash", session.hash);
        values.put("state", session.state.ordinal());
        values.put("size", session.size);
        values.put("mime", session.mimeType);
        values.put("type", session.group ? 1 : 0);
        db.replace("transfer", null, values);
    }

    private FileSession load(String sessionId) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query("transfer", new String[]{"jid", "send", "local", "service", "hash", "state", "size", "mime", "type"},
                "session=?", new String[]{sessionId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String local = cursor.getString(2);
            // Column indexes follow the projection above: 0 jid, 1 send, 2 local, 3 service, 4
            // hash, 5 state, 6 size, 7 mime, 8 type; a null local path gives a null file name.
            FileSession session = new FileSession(sessionId, cursor.getString(3), cursor.getString(0), cursor.getString(4), local,
                    local == null ? null : new File(local).getName(), cursor.getLong(6), cursor.getString(7),
                    cursor.getInt(1) == 1, cursor.getInt(8) == 1);
            // Maps the ordinal back to the enum; a stored value outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            session.state = RyFileSession.State.values()[cursor.getInt(5)];
            return session;
        } finally {
            cursor.close();
        }
    }

    /**
     * state and progress are volatile because start, cancel and the background transfer task may
     * use them from different threads; hash is the only non-final field set after construction,
     * filled in by start for uploads.
     */
    class FileSession implements RyFileSession {

        final String sessionId;
        final String service;
        final String jid;
        final String localPath;
        final String fileName;
        final long size;
        final String mimeType;
        final boolean upload;
        final boolean group;
        String hash;
        volatile State state = State.pending;
        volatile float progress;

        FileSession(String sessionId, String service, String jid, String hash, String localPath, String fileName, long size,
                    String mimeType, boolean upload, boolean group) {
            this.sessionId = sessionId;
            this.service = service;
            this.jid = jid;
            this.hash = hash;
            this.localPath = localPath;
            this.fileName = fileName;
            this.size = size;
            this.mimeType = mimeType;
            this.upload = upload;
            this.group = group;
        }

        boolean isLive() {
            return state == State.pending || state == State.transferring;
        }

        void setProgress(long bytes) {
            // Percent of size, capped at 100, and 0 when size is 0. Events fire only when the
            // whole percent changes: with size 200, 3 bytes gives 1.5 (event, 0 to 1), 4 gives 2.0
            // (event), and 5 gives 2.5 (no event).
            float value = size > 0 ? Math.min(100f, bytes * 100f / size) : 0f;
            if ((int) value != (int) progress) {
                progress = value;
                postEvent(new RyEventFileSessionProgress(connection, this));
            } else {
                progress = value;
            }
        }

        void setState(State newState) {
            // Every change is saved and announced; leaving the live states also removes the
            // session from the map and announces that the list changed.
            state = newState;
            save(this);
            postEvent(new RyEventFileSessionStateChange(connection, this));
            if (!isLive()) {
                sessions.remove(sessionId);
                postEvent(new RyEventFileSessionListChange(connection));
            }
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getService() {
            return service;
        }

        @Override
        public String getJid() {
            return jid;
        }

        @Override
        public String getHash() {
            return hash;
        }

        @Override
        public String getFileName() {
            return fileName;
        }

        @Override
        public long getFileSize() {
            return size;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public boolean isUpload() {
            return upload;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public float getProgress() {
            return progress;
        }

        /**
         * 协商在调用线程完成（被拒绝时抛出，条件如 not-allowed），内容在后台传输
         */
        @Override
        public void start() throws RyXMPPException {
            // An upload with no hash gets an MD5 of the local file, computed on the calling thread
            // before negotiation.
            if (upload && TextUtils.isEmpty(hash)) {
                hash = AlgorithmUtils.md5File(localPath);
            }
            // If negotiation throws, the state stays pending and no task is submitted.
            negotiate(upload ? JingleActionEnum.SESSION_INITIATE : JingleActionEnum.SESSION_ACCEPT, service, sessionId,
                    description(hash, fileName, size, mimeType, upload && !group ? jid : null));
            // The state is set before the task is queued, so the task's later check sees
            // transferring.
            setState(State.transferring);
            connection.submitTask(new Runnable() {
                @Override
                public void run() {
                    transfer();
                }
            });
        }

        private void transfer() {
            try {
                if (upload) {
                    sendContent(service, sessionId, localPath, this);
                } else {
                    File target = new File(localPath);
                    // Parent directories are created first; FileOutputStream overwrites any
                    // existing file at the path.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        receiveContent(service, sessionId, out, this);
                    } finally {
                        out.close();
                    }
                }
                // A cancel during the transfer has already set canceled and sent a cancel
                // terminate, so the success steps are skipped.
                if (state != State.transferring) {
                    return;
                }
                // The success terminate goes out before the state becomes complete; if it throws,
                // the catch below marks the session failed.
                terminate(service, sessionId, JingleExtension.Reason.Type.success);
                // Set to 100 directly because the last progress from the read loop can be lower,
                // for example when the stored size differs from the bytes moved.
                progress = 100f;
                setState(State.complete);
                // Group uploads raise a local event instead of messaging a peer; one-to-one
                // uploads announce the file, downloads confirm receipt, and a session with an
                // empty peer notifies no one.
                if (upload && group) {
                    postEvent(new RyEventGroupFileUpload(connection, this));
                } else if (!TextUtils.isEmpty(jid)) {
                    notifyPeer(this, upload ? JingleActionEnum.SESSION_INITIATE : JingleActionEnum.SESSION_TERMINATE,
                            upload ? null : JingleExtension.Reason.Type.success);
                }
            } catch (Exception e) {
                RyLog.w("file session %s failed", sessionId, e);
                // Only a session still transferring is marked failed, so an earlier cancel is
                // kept; an error in notifyPeer after completion leaves the session complete.
                if (state == State.transferring) {
                    setState(State.failed);
                }
            }
        }

        @Override
        public void cancel() throws RyXMPPException {
            // Cancel does nothing on a finished session.
            if (!isLive()) {
                return;
            }
            // The state changes before terminate is sent, so the running transfer sees it is no
            // longer transferring; if terminate then throws, the session is already canceled and
            // removed.
            setState(State.canceled);
            terminate(service, sessionId, JingleExtension.Reason.Type.cancel);
        }
    }
}
