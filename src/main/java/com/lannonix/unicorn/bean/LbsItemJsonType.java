/*
 * Gson shape that holds a list of LbsItem under the key items. The list starts empty, so an
 * untouched instance serializes as an empty items array.
 */
package com.lannonix.unicorn.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 交给网页的附近的人：{"items": [...]}
 */
public class LbsItemJsonType {

    @SerializedName("items")
    public List<LbsItem> items = new ArrayList<>();

    public void setItems(List<LbsItem> items) {
        this.items = items;
    }
}
