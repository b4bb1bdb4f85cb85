/*
 * Coordinates and distance are passed as strings, and each result is a JID with a string latitude
 * and longitude.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.List;

/**
 * 位置服务：查询某点周围一定距离内的用户
 */
public interface RyLBSManager {

    List<Item> getRangeItem(String lon, String lat, String distance) throws RyXMPPException;

    interface Item {

        String getJid();

        String getLat();

        String getLon();
    }
}
