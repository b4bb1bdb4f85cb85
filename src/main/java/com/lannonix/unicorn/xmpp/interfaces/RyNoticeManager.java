package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 通知消息（headline / normal 类型的消息）管理
 */
public interface RyNoticeManager {
}
