/*
 * Keeps an in-memory map from channel to room, which is lost when the process ends. putRoom
 * replaces any room already stored for a channel, and getRoom returns null for an unknown channel.
 */
package com.lannonix.unicorn.bean;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class VisitorRoomBean extends BaseBean {

    private Map<String, String> roomCache = new HashMap<String, String>();

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }


    public void putRoom(String channel, String room) {
        roomCache.put(channel, room);
    }

    public String getRoom(String channel) {
        return roomCache.get(channel);
    }

    public Collection<String> getRooms() {
        // Returns the map's live values view, so later putRoom calls show up in it.
        return roomCache.values();
    }
}
