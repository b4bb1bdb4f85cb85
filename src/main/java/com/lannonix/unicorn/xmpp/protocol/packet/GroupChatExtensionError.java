/*
 * Groups the group chat service's error extensions; Retry holds the wait time from a join error as
 * text and also offers it as an int.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Application errors of the group chat service.
 */
public class GroupChatExtensionError {

    /**
     * {@code <retry xmlns="urn:xmpp:rooyee:groupchat:v1:error">seconds</retry>} in a join error: when to
     * try again.
     */
    public static class Retry implements PacketExtension {
        private String time;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Parses the trimmed text, so " 30 " gives 30. A null time or non-numeric text such as 30s
         * ends in the catch and gives 0, so a zero wait and a missing or bad value look the same
         * to the caller.
         */
        public int getTimeInt() {
            try {
                return Integer.parseInt(time.trim());
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public String getElementName() {
            return "retry";
        }

        @Override
        public String getNamespace() {
            return "urn:xmpp:rooyee:groupchat:v1:error";
        }

        @Override
        public String toXML() {
            return "<retry xmlns=\"" + getNamespace() + "\">" + (time == null ? "" : time) + "</retry>";
        }
    }
}
