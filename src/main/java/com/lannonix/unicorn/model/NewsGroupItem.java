/*
 * An immutable entry of a picture-and-text message: a description, an image and a link, all fixed
 * at construction.
 */
package com.lannonix.unicorn.model;

/**
 * 图文消息中的一条
 */
public class NewsGroupItem {

    private final String desc;
    private final String image;
    private final String url;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public NewsGroupItem(String desc, String image, String url) {
        this.desc = desc;
        this.image = image;
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
