package com.lannonix.unicorn.widget;

import android.content.Context;

import com.lannonix.unicorn.model.MenuItem;

import java.util.List;

/**
 * Submenu of a chat menu item: one row per sub item, shown above the tapped item. A tapped row hands its uri to the callback.
 */
public class ChatPopMenus extends PopMenus {

    public ChatPopMenus(Context context, List<MenuItem> subitems, int width, int height) {
        super(context, width, height);
        for (MenuItem item : subitems) {
            addItem(context, item.title, item.uri);
        }
    }
}
