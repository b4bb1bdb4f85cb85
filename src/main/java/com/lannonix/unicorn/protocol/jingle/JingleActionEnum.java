/*
 * Maps each Jingle action constant to its wire name and back: toString builds the hyphenated name,
 * and getAction scans every constant for an exact match.
 */
package com.lannonix.unicorn.protocol.jingle;

import java.util.Locale;

/**
 * Jingle session actions (XEP-0166), written on the wire in their hyphenated form.
 */
public enum JingleActionEnum {
    CONTENT_ACCEPT, CONTENT_ADD, CONTENT_MODIFY, CONTENT_REJECT, CONTENT_REMOVE, DESCRIPTION_INFO,
    SESSION_ACCEPT, SESSION_INFO, SESSION_INITIATE, SESSION_TERMINATE, TRANSPORT_ACCEPT,
    TRANSPORT_INFO, TRANSPORT_REJECT, TRANSPORT_REPLACE, UNKNOWN;

    @Override
    public String toString() {
        // Locale.ROOT keeps the lowering the same on every device locale, e.g. SESSION_INITIATE
        // becomes session-initiate.
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    public static JingleActionEnum getAction(String str) {
        for (JingleActionEnum action : values()) {
            if (action.toString().equals(str)) {
                return action;
            }
        }
        // Null, unknown or differently cased names all end here, so callers never get null back.
        return UNKNOWN;
    }
}
