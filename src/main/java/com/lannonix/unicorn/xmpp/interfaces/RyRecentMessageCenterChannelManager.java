package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 最近访问的消息中心频道
 */
public interface RyRecentMessageCenterChannelManager {
}
