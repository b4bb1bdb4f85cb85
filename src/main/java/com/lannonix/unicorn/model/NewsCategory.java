/*
 * A read-only answer listing news categories: a default category id plus the category items, each
 * with an id and a display name.
 */
package com.lannonix.unicorn.model;

import java.util.List;

/**
 * 新闻栏目应答：{"defaultCategoryId", "items": [{"id", "name"}]}
 */
public class NewsCategory {

    private String defaultCategoryId;
    private List<ItemsBean> items;

    public String getDefaultCategoryId() {
        return defaultCategoryId;
    }

    /**
     * Nothing in this class fills the list, so it stays null until something outside sets it.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
