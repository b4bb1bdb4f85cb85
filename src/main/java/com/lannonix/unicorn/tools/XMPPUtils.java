/*
 * Gathers JID helpers in one place. Node escaping goes to Smack's StringUtils; the other calls
 * pass their arguments unchanged to UriUtils, including the checkRes flag of sameJid.
 */
package com.lannonix.unicorn.tools;

import org.jivesoftware.smack.util.StringUtils;

/**
 * JID 处理工具，解析规则同 UriUtils
 */
public class XMPPUtils {

    public static String escapeNode(String node) {
        return StringUtils.escapeNode(node);
    }

    public static String unescapeNode(String node) {
        return StringUtils.unescapeNode(node);
    }

    public static boolean isBareJid(String jid) {
        return UriUtils.isBareJid(jid);
    }

    public static boolean sameJid(String jid, String with, boolean checkRes) {
        return UriUtils.sameJid(jid, with, checkRes);
    }

    public static String parseName(String jid) {
        return UriUtils.parseName(jid);
    }

    public static String parseServer(String jid) {
        return UriUtils.parseServer(jid);
    }

    public static String parseResource(String jid) {
        return UriUtils.parseResource(jid);
    }

    public static String parseBareAddress(String jid) {
        return UriUtils.parseBareAddress(jid);
    }
}
