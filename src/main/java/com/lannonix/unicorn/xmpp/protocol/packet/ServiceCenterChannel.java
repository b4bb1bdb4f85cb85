/*
 * Builds the child of a service-center visitor IQ in one of two forms, chosen by queryType: an
 * empty room element, or a menu element with optional extra text. Callers set the type and, for
 * the menu form, a Menu holder before the packet is serialized.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:servicecenter:v1:visitor"><menu><extra/></menu></query>} (query
 * type 1, GET to a seat: its menu) or {@code <room/>} (type 2, SET to a room: take it).
 */
public class ServiceCenterChannel extends IQ {
    public static final int QUERY_MENU = 1;
    public static final int QUERY_ROOM = 2;

    /**
     * Starts as QUERY_MENU, so the menu form is written unless the type is changed.
     */
    private int queryType = QUERY_MENU;
    private Menu menu;

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"urn:xmpp:rooyee:servicecenter:v1:visitor\">");
        // Only QUERY_ROOM selects the room form. Every other value falls through to the menu form,
        // including numbers other than 1 and 2, so setQueryType(5) writes <menu></menu>.
        if (queryType == QUERY_ROOM) {
            buf.append("<room/>");
        } else {
            buf.append("<menu>");
            // A null menu or a null extra still writes an empty menu element. Any extra text is
            // escaped.
            if (menu != null && menu.getExtra() != null) buf.append("<extra>").append(StringUtils.escapeForXML(menu.getExtra())).append("</extra>");
            buf.append("</menu>");
        }
        return buf.append("</query>").toString();
    }

    public static class Menu {
        private String extra;

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
