/*
 * Builds QR code text in the xmpp:JID?command form and parses it back. The roster and
 * groupchatjoin commands map to the two action constants, and any other text is wrapped as non-API
 * data in a QRCodeResult.
 */
package com.lannonix.unicorn.tools;

/**
 * 二维码内容采用 XMPP URI（XEP-0147）：加好友 xmpp:JID?roster，加入群 xmpp:JID?groupchatjoin（与 UriBean 的命令相同）
 */
public class QRCodeFactory {

    public static final String ACTION_ADD_ROSTER = "addRoster";
    public static final String ACTION_JOIN_GROUP_CHAT = "joinGroupchat";

    public static String parseToAddRosterUri(String jid) {
        return "xmpp:" + XMPPUtils.parseBareAddress(jid) + "?roster";
    }

    public static String parseToJoinGroupChat(String jid) {
        return "xmpp:" + XMPPUtils.parseBareAddress(jid) + "?groupchatjoin";
    }

    public static QRCodeResult fromText(String text) {
        if (text != null && text.startsWith("xmpp:")) {
            int query = text.indexOf('?');
            // query > 5 requires at least one character between "xmpp:" and "?". Example:
            // "xmpp:a@b?roster;x=1" gives jid "a@b" and, after the cut at ';', the command
            // "roster".
            if (query > 5) {
                String jid = text.substring(5, query);
                String command = text.substring(query + 1);
                int end = command.indexOf(';');
                if (end >= 0) {
                    command = command.substring(0, end);
                }
                if ("roster".equals(command)) {
                    return new QRCodeResult(true, ACTION_ADD_ROSTER, jid);
                } else if ("groupchatjoin".equals(command)) {
                    return new QRCodeResult(true, ACTION_JOIN_GROUP_CHAT, jid);
                }
            }
        }
        // Unrecognized text keeps the original string as data with a null action; null text yields
        // null data.
        return new QRCodeResult(false, null, text);
    }
}
