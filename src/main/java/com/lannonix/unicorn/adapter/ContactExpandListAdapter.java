/*
 * Shows contacts in an expandable list grouped by the buckets of an AssortContactList. Group and
 * child counts, and each child's contact entry, are read by index from its hash list. Each group
 * header shows the first character of the name of the group's first entry. Each child row shows
 * the entry's name and loads its head image by jid. setAssort replaces the grouping and refreshes
 * the list.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.ContactEntry;
import com.lannonix.unicorn.tools.AssortContactList;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ContactExpandListAdapter extends BaseExpandableListAdapter {
    @RootContext
    Context context;

    /**
     * Starts empty so that counts are 0 and nothing fails before setAssort is called.
     */
    private AssortContactList assort = new AssortContactList();

    @Bean
    ApplicationBean applicationBean;

    public void setAssort(AssortContactList assort) {
        this.assort = assort;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return assort.getHashList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assort.getHashList().getValueIndex(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so a group or child keeps an id only while its index
        // stays the same.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View converView, ViewGroup parent) {
        if (converView == null) {
            converView = LayoutInflater.from(context).inflate(R.layout.list_group_item, parent, false);
            // A clickable row handles the touch itself, so tapping a header does not reach the
            // list's own group click handling.
            converView.setClickable(true);
        }
        TextView text = (TextView) converView.findViewById(R.id.group_name);
        // The header text comes from child 0 of the group, so each group must hold at least one
        // entry; for example, a group whose first entry is named "Bob" gets the header text
        // returned by getFirstChar("Bob").
        text.setText(assort.getFirstChar(((ContactEntry) assort.getHashList().getValueIndex(groupPosition, 0)).getName()));

        return converView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View converView, ViewGroup parent) {
        if (converView == null) {
            LayoutInflater li = LayoutInflater.from(context);
            converView = li.inflate(R.layout.view_contact_expand_entry, parent, false);
        }
        TextView name = (TextView) converView.findViewById(R.id.contact_name);
        ImageView imageView = (ImageView) converView.findViewById(R.id.head_image);
        name.setText(((ContactEntry) assort.getHashList().getValueIndex(groupPosition, childPosition)).getName());

        // The image is loaded by the entry's jid; recycled rows get a fresh load on each bind.
        applicationBean.loadHeadImage(imageView, ((ContactEntry) assort.getHashList().getValueIndex(groupPosition, childPosition)).getJid(), true);
        return converView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
