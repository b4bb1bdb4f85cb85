/*
 * Screen for moving one contact, given by the "jid" extra, to another contact group. It lists all
 * groups except the block, stranger and device ones, marks the selected one in ExistsGroupsAdapter
 * and updates the selection on each tap. The complete menu item shows a progress dialog and calls
 * moveToGroup, and the screen closes only when a group-add-entry event reaches the main thread
 * while that dialog is open. A new group can be made in a child activity, whose result selects
 * that group by its name.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_change_group")
@OptionsMenu(resName = "change_remark")
public class ChangeGroupActivity extends RyBaseActivity {

    @ViewById(resName = "exists_groups")
    ListView listView;
    @ViewById(resName = "current_group")
    TextView currentGroupView;
    @Inject
    RyContactManager contactManager;
    @Inject
    RyJidProperty property;
    private List<RyContactGroup> groups;
    private ExistsGroupsAdapter adapter;
    /**
     * Null when the contact is in none of the listed groups.
     */
    private RyContactGroup currentGroup;
    private ProgressDialog dialog;

    @Extra("jid")
    String jid;

    @Override
    public void getConfigurationUserValue() {

    }

    @AfterViews
    void afterViews() {
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        groups = getGroups();
        currentGroup = getGroupByJid(jid);
        // indexOf gives -1 when currentGroup is null or not in the filtered list; setCurrentGroup
        // then ignores it and the adapter marks no row.
        int position = groups.indexOf(currentGroup);
        setCurrentGroup(position);

        adapter = new ExistsGroupsAdapter();
        adapter.setFocusId(position);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setFocusId(position);
                adapter.notifyDataSetChanged();
                setCurrentGroup(position);
            }
        });
    }

    private List<RyContactGroup> getGroups() {
        List<RyContactGroup> groups = JavaUtils.collectionToList(contactManager.getGroups());
        // Each removal matches the object getGroup returns; if that group is absent the list is
        // left as it was.
        groups.remove(contactManager.getGroup(RyContactGroup.GroupType.block));
        groups.remove(contactManager.getGroup(RyContactGroup.GroupType.stranger));
        groups.remove(contactManager.getGroup(RyContactGroup.GroupType.device));
        return groups;
    }

    private void setCurrentGroup(int position) {
        // Accepts only valid indexes, e.g. with 3 groups only 0 to 2; -1 is ignored, so the
        // previous group and label stay.
        if (position >= 0 && position <= groups.size() - 1) {
            currentGroup = groups.get(position);
            currentGroupView.setText(AppUtils.getGroupName(this, currentGroup));
        }
    }

    private RyContactGroup getGroupByJid(String jid) {
        for (RyContactGroup group : groups) {
            if (group.containEntry(jid)) {
                return group;
            }
        }
        return null;
    }

    @OptionsItem(resName = "complete")
    void onCompleteClick() {
        // The dialog stays up after moveToGroup returns; it is closed by onEventMainThread on
        // success, or below when the move throws.
        try {
            dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getResources().getString(R.string.submiting));
            dialog.show();

            contactManager.moveToGroup(contactManager.getEntry(jid), currentGroup);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.warning_change_group_failed, Toast.LENGTH_SHORT).show();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Click(resName = "new_group")
    void onNewGroupClick() {
        startActivityForResult(RooyeeIntentBuilder.buildNewGroup(this), ChangeGroupActivity.REQUEST_CODE);
    }

    public static final int REQUEST_CODE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the filtered groups, then looks up the group by the "groupname" extra of the
        // result; if it is not in the list, the position is -1 and no row is marked.
        if (resultCode == Activity.RESULT_OK) {
            groups = JavaUtils.collectionToList(getGroups());
            String groupName = data.getStringExtra("groupname");
            currentGroup = contactManager.getGroup(groupName);
            int position = groups.indexOf(currentGroup);
            adapter.setFocusId(position);
            adapter.notifyDataSetChanged();
            setCurrentGroup(position);
        }
    }

    /**
     * Finishes only while the dialog is showing, so group-add-entry events arriving when no save
     * is in progress are ignored; clearing dialog stops a second event from finishing again.
     */
    public void onEventMainThread(RyContactManager.RyEventXMPPGroupAddEntry event) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            finish();
        }
    }

    @Click(resName = "exists_groups_container")
    void clickExistsGroups() {
        // Tapping the container shows or hides the group list.
        this.listView.setVisibility(listView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the outer groups field directly, so a list reassigned in onActivityResult is shown
     * after notifyDataSetChanged.
     */
    class ExistsGroupsAdapter extends BaseAdapter {
        private int focusId;

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and its ViewHolder only when there is no recycled view; recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = ChangeGroupActivity.this.getLayoutInflater().inflate(R.layout.view_exists_groups_item, null);
                holder = new ViewHolder();
                holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                holder.selectedView = (ImageView) convertView.findViewById(R.id.selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.groupName.setText(AppUtils.getGroupName(ChangeGroupActivity.this, groups.get(position)));

            // Only the row whose position equals focusId shows the check mark, and every other row
            // hides it, since recycled rows may still carry it.
            if (focusId == position) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void setFocusId(int focusId) {
            this.focusId = focusId;
        }

        class ViewHolder {
            TextView groupName;
            ImageView selectedView;
        }
    }
}
