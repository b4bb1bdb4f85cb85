/*
 * Creates upload and download sessions, looks them up by session id or peer JID, and streams
 * stored files back from the service by hash. Changes are announced through the nested event
 * classes, each of which carries its connection through RyXMPPEventBase.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * 离线文件传输：文件先传到离线文件服务（service），对方再从服务取回
 */
public interface RyFileSessionManager {

    /**
     * 建立上传会话，start() 后开始上传；hash 为空时按文件内容计算
     */
    RyFileSession sendFile(String service, String filePath, String hash, String jid) throws RyXMPPException;

    /**
     * group 为 true 时文件发往群或讨论组，上传完成后发出 RyEventGroupFileUpload，由界面发消息通知群成员
     */
    RyFileSession sendFile(String service, String filePath, String hash, String jid, boolean group) throws RyXMPPException;

    /**
     * Unlike sendFile, the caller supplies the session id, file size and MIME type instead of
     * having them derived.
     */
    RyFileSession recvFile(String service, String filePath, String hash, String jid, String sessionId, long fileSize, String mimeType) throws RyXMPPException;

    RyFileSession getFileSession(String sessionId);

    /**
     * 与 jid 之间尚未结束的会话
     */
    Collection<RyFileSession> getFileSessions(String jid);

    int getLiveCount(String jid);

    String getSessionLocalFile(String sessionId);

    boolean isSessionSuccess(String sessionId);

    /**
     * 从离线文件服务取回 hash 对应的文件内容
     */
    InputStream getInputStream(String service, String hash, String mimeType) throws IOException;

    InputStream getInputStream(String service, String hash, String mimeType, boolean thumbnail) throws IOException;

    /**
     * Carries the session whose state changed; listeners read the new value with
     * getSession().getState().
     */
    class RyEventFileSessionStateChange extends RyXMPPEventBase {

        private final RyFileSession session;

        public RyEventFileSessionStateChange(RyConnection connection, RyFileSession session) {
            super(connection);
            this.session = session;
        }

        public RyFileSession getSession() {
            return session;
        }
    }

    /**
     * Carries the session whose progress moved; getSession().getProgress() gives the current
     * percentage.
     */
    class RyEventFileSessionProgress extends RyXMPPEventBase {

        private final RyFileSession session;

        public RyEventFileSessionProgress(RyConnection connection, RyFileSession session) {
            super(connection);
            this.session = session;
        }

        public RyFileSession getSession() {
            return session;
        }
    }

    class RyEventGroupFileUpload extends RyXMPPEventBase {

        private final RyFileSession session;

        public RyEventGroupFileUpload(RyConnection connection, RyFileSession session) {
            super(connection);
            this.session = session;
        }

        public RyFileSession getSession() {
            return session;
        }
    }

    /**
     * Holds no session, so listeners must re-query getFileSessions to see what was added or
     * removed.
     */
    class RyEventFileSessionListChange extends RyXMPPEventBase {

        public RyEventFileSessionListChange(RyConnection connection) {
            super(connection);
        }
    }
}
