/*
 * Declares calls for a service center of channels. A server address is stored or used for login.
 * Channels are subscribed and unsubscribed, and hot, tagged and recent channels are listed.
 * Channel searches are paged with skip and limit, and rooms and menu extras are fetched. Channel
 * search returns a SearchResult of SearchItem jid and name pairs. A room invite is reported
 * through a plain class, and a visitor login through an event built on RyXMPPEventBase.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.List;

public interface RyServiceCenter {
    String getServiceServer();

    void setServiceServer(String serviceServer);

    void loginServiceCenter(String serviceServer) throws RyXMPPException;

    List<String> getSubChannel() throws RyXMPPException;

    void subChannel(String serviceJid) throws RyXMPPException;

    void unSubChannel(String serviceJid) throws RyXMPPException;

    List<String> getHotChannel() throws RyXMPPException;

    List<String> getChannelByTag(String tag) throws RyXMPPException;

    SearchResult searchChannel(String keyword, int skip, int limit) throws RyXMPPException;

    /**
     * Returns nothing and declares RyXMPPException, while getRoomsByChannel below returns a list
     * for a channel and declares no exception.
     */
    void getRoom(String channel) throws RyXMPPException;

    List<String> getRoomsByChannel(String channel);

    List<String> getLocalRecentChannel();
    
    String getMenuExtra(String menuId) throws RyXMPPException;

    /**
     * Unlike the other events here, this class does not extend RyXMPPEventBase and holds no
     * connection. Its fields have package access, so code in this package can change them after
     * construction.
     */
    class RyEventChannelRoomInvite {
        String channel;
        String room;
        String roomType;

        public RyEventChannelRoomInvite(String channel, String room, String roomType) {
            this.channel = channel;
            this.room = room;
            this.roomType = roomType;
        }

        public String getChannel() {
            return channel;
        }

        public String getRoom() {
            return room;
        }

        public String getRoomType() {
            return roomType;
        }
    }

    /**
     * count, index and max sit next to the items list. The fields have package access, so only
     * code in this package can assign them apart from the constructor.
     */
    class SearchResult {
        List<SearchItem> items;
        int count;
        int index;
        int max;

        /**
         * Takes the items first, then count, index and max as three ints in that order; swapping
         * ints compiles silently.
         */
        public SearchResult(List<SearchItem> items, int count, int index, int max) {
            this.items = items;
            this.count = count;
            this.index = index;
            this.max = max;
        }

        public List<SearchItem> getItems() {
            return items;
        }

        public int getCount() {
            return count;
        }

        public int getIndex() {
            return index;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * A jid and display name pair; its fields likewise have package access.
     */
    class SearchItem {
        String jid;
        String name;

        public SearchItem(String jid, String name) {
            this.jid = jid;
            this.name = name;
        }

        public String getJid() {
            return jid;
        }

        public String getName() {
            return name;
        }
    }

    class RyEventVisitorLogin extends RyXMPPEventBase {
        private String affiliation;
        private String jid;
        private String room;

        /**
         * With this constructor, affiliation, jid and room stay null, so getters on such an event
         * return null.
         */
        public RyEventVisitorLogin(RyConnection connection) {
            super(connection);
        }

        public RyEventVisitorLogin(RyConnection connection, String affiliation, String jid, String room) {
            super(connection);
            this.affiliation = affiliation;
            this.jid = jid;
            this.room = room;
        }

        public String getAffiliation() {
            return affiliation;
        }

        public String getJid() {
            return jid;
        }

        public String getRoom() {
            return room;
        }
    }
}
