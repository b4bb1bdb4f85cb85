/*
 * Wraps failures of XMPP calls with an optional server condition string. buildXMPPException
 * converts Smack's exception into this type.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * XMPP 操作失败；condition 为服务器返回的错误条件（如 item-not-found、not-allowed），没有时为 null
 */
public class RyXMPPException extends Exception {

    private String condition;

    public RyXMPPException(String message) {
        super(message);
    }

    public RyXMPPException(String message, String condition) {
        super(message);
        this.condition = condition;
    }

    /**
     * Keeps the message and copies only the condition string from the XMPP error. With no error
     * attached, condition is null, the same as with the one-argument constructor.
     */
    public static RyXMPPException buildXMPPException(XMPPException e) {
        XMPPError error = e.getXMPPError();
        return new RyXMPPException(e.getMessage(), error == null ? null : error.getCondition());
    }

    public String getCondition() {
        return condition;
    }
}
