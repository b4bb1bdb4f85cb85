/*
 * Describes one transfer and offers start and cancel. State runs from pending and transferring to
 * the three end states complete, failed and canceled.
 */
package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 一次离线文件的上传或下载；进度为 0..100 的百分数
 */
public interface RyFileSession {

    enum State {
        pending, transferring, complete, failed, canceled
    }

    String getSessionId();

    String getService();

    String getJid();

    String getHash();

    String getFileName();

    long getFileSize();

    String getMimeType();

    boolean isUpload();

    State getState();

    float getProgress();

    void start() throws RyXMPPException;

    void cancel() throws RyXMPPException;
}
