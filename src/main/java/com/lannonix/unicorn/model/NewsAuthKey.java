/*
 * Holds the news authorization key and exposes only a getter.
 */
package com.lannonix.unicorn.model;

/**
 * 新闻接口的授权码应答：{"authkey"}
 */
public class NewsAuthKey {

    private String authkey;

    public String getAuthkey() {
        return authkey;
    }
}
