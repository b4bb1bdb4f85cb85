/*
 * Builds the result set management element used for paging. max and index use -1 for unset, and
 * count uses null. toXML writes only the children that are set, in the order max, index, count.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <set xmlns="http://jabber.org/protocol/rsm"><max/><index/><count/></set>} (XEP-0059). A
 * negative max or index is left out; count is what the server reports.
 */
public class ResultSetExtension implements PacketExtension {
    /**
     * Any negative value is left out, while 0 is a real value and is written; for example,
     * setMax(0) gives <max>0</max>.
     */
    private int max = -1;
    private int index = -1;
    private String count;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public String getElementName() {
        return "set";
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/rsm";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<set xmlns=\"http://jabber.org/protocol/rsm\">");
        if (max >= 0) buf.append("<max>").append(max).append("</max>");
        if (index >= 0) buf.append("<index>").append(index).append("</index>");
        // count is a string appended as it stands, with no XML escaping, and it is left out when
        // null.
        if (count != null) buf.append("<count>").append(count).append("</count>");
        return buf.append("</set>").toString();
    }
}
