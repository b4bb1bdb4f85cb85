/*
 * Caches the child views of one contact row, found once when the row is inflated and stored in its
 * tag. ContactListAdapter.updateViewBackground then fills them for each bind.
 */
package com.lannonix.unicorn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.lannonix.unicorn.uicomponent.R;

public class ContactViewHolder {
    public ContactViewHolder(View convertView) {
        head = (ImageView) convertView.findViewById(R.id.head);
        title = (TextView) convertView.findViewById(R.id.title);
        content = (EmojiconTextView) convertView.findViewById(R.id.content);
        devices = (ImageView) convertView.findViewById(R.id.devices);
        select = (ImageView) convertView.findViewById(R.id.select);
        actionLayout = convertView.findViewById(R.id.layout_action);
        position = (ImageView) convertView.findViewById(R.id.position);
    }

    ImageView head;
    TextView title;
    EmojiconTextView content;
    ImageView devices;
    ImageView select;
    View actionLayout;
    ImageView position;
}
