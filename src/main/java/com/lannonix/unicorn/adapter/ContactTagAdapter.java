/*
 * RecyclerView adapter listing contact tags as "title (count)" rows, with a content line shown
 * only when the count is positive. setTags replaces the backing list and redraws everything. A tap
 * on a row reports that tag's own title and group type to the registered listener, if one is set.
 */
package com.lannonix.unicorn.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.data.ContactTag;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;

import java.util.ArrayList;
import java.util.List;

public class ContactTagAdapter extends RecyclerView.Adapter<ContactTagAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private List<ContactTag> mTags = new ArrayList<>();

    public interface  OnItemClickListener {
        void clickItem(String title, RyContactGroup.GroupType type);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later outside edits show up after the
     * next notify.
     */
    public void setTags(@NonNull List<ContactTag> tags) {
        mTags = tags;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_contact_tag, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactTag tag = mTags.get(position);

        String title = null;
        RyContactGroup.GroupType type = tag.getType();
        // The other, stranger and block types get fixed labels; every other type shows the tag's
        // own title.
        if (type == RyContactGroup.GroupType.other) {
            title = "我的好友";
        } else if (type == RyContactGroup.GroupType.stranger) {
            title = "陌生人";
        } else if (type == RyContactGroup.GroupType.block) {
            title = "黑名单";
        } else {
            title = tag.getTitle();
        }

        // For example, a title "Team" with a count of 5 renders as "Team (5)".
        holder.title.setText(String.format("%s (%d)", title, tag.getCount()));
        if (tag.getCount() > 0) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(tag.getContent());
        } else {
            holder.content.setVisibility(View.GONE);
        }

        // The listener is read at click time, so one set after binding still receives clicks. It
        // gets tag.getTitle(), not the fixed label displayed for the three special types.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.clickItem(tag.getTitle(), tag.getType());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    /**
     * Finds the title and content views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.contact_tag_title);
            content = (TextView) itemView.findViewById(R.id.contact_tag_content);
        }
    }
}
