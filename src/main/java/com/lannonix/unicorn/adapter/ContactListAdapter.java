/*
 * Supplies a sticky expandable contact list in which the groups are the contact manager's groups,
 * sorted by group type, and the children are each group's member JIDs. Those JIDs are cached per
 * group name in entryMap: syncEntries fills a group's list on first access, and refreshGroups
 * empties the whole cache. EventBus handlers turn contact, presence and setting changes into cache
 * drops plus redraws. refreshUi(true) notifies at once, while refreshUi(false) folds bursts into
 * one delayed notify. Checkbox mode hides device groups, draws selection marks from selectJids and
 * suppresses the action bar that otherwise opens on the row whose id equals focusId.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.EntryClickListener;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.StickyExpandableListView;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyPresence;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Instances come from ContactListAdapter_.getInstance_, which sets context and applicationBean
 * before calling afterInject.
 */
@EBean
public class ContactListAdapter extends StickyExpandableListView.StickyHeaderAdapter {

    /*
     * Inject
     */
    @Inject
    RyConnection connection;
    /**
     * setUserJid is called with the connection's JID before every boolean read from this store
     * here.
     */
    @Inject
    RyConfiguration configuration;
    @Inject
    RyContactManager contactManager;
    @Inject
    RyPresenceManager presenceManager;
    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    RyJidProperty property;
    @Inject
    EventBus eventBus;

    /**
     * Every view-touching method returns early while this is null, so nothing draws until
     * ContactListAdapter_.init_ sets it.
     */
    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;

    /*
     * Variable
     */
    boolean waitForRefresh = false;
    /**
     * Zero means no row is focused; it is compared with getChildId, which is an entry hashCode or
     * 0 for a missing entry.
     */
    long focusId = 0;
    /**
     * Read once in afterInject and handed to every action-bar binding; a later change to the
     * setting is not seen until afterInject runs again.
     */
    private boolean hasSipCache;

    /**
     * Guarded by locking on the list itself; getGroup and getGroupCount read it under the same
     * lock.
     */
    final List<RyContactGroup> groups = new ArrayList<>();
    /**
     * Maps a group name to its member JIDs in display order; a missing key means the list is
     * rebuilt on the next getChildrenCount or getChild.
     */
    final Map<String, List<String>> entryMap = new HashMap<>();

    /**
     * setSelect appends without checking, so the same JID can appear more than once.
     */
    private List<String> selectJids;

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
        eventBus.register(this);
        configuration.setUserJid(connection.getJid());
        hasSipCache = this.configuration.getBoolean("user_sip_cache");
        selectJids = new ArrayList<>();
        refreshGroups();
    }

    /**
     * With REUSE the body runs inline when already on the main thread; otherwise
     * ContactListAdapter_ posts it there.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshGroups() {
        if (context == null) {
            return;
        }

        synchronized (groups) {
            groups.clear();

            groups.addAll(contactManager.getGroups());
            // The device-group filter is applied only here, so a change to isShowCheckBox takes
            // effect only after the next refreshGroups.
            if (isShowCheckBox()) {
                for (int i=0; i<groups.size(); i++) {
                    RyContactGroup group = groups.get(i);
                    if (group.getGroupType() == RyContactGroup.GroupType.device) {
                        groups.remove(group);
                        // Stepping back undoes the index shift caused by the removal. For [device,
                        // device, other], i=0 removes the first group, i drops to -1, and the loop
                        // then checks the second device group at index 0.
                        i--;
                    }
                }
            }

            Collections.sort(groups, new Comparator<RyContactGroup>() {
                @Override
                public int compare(RyContactGroup lhs, RyContactGroup rhs) {
                    // Enum compareTo orders by declaration order of GroupType. Collections.sort is
                    // stable, so groups of the same type keep the manager's order.
                    return lhs.getGroupType().compareTo(rhs.getGroupType());
                }
            });
        }

        synchronized (entryMap) {
            // Dropping every cached list makes each group rebuild with the current hide-offline
            // setting on its next access.
            entryMap.clear();
        }
    }

    /**
     * Toggles the focus: passing the focused id again clears it to 0, and any other id replaces
     * it.
     */
    public void setFocusedChild(long id) {
        if (focusId == id) {
            focusId = 0;
        } else {
            focusId = id;
        }
    }

    /**
     * A RyXMPPException is printed and swallowed, so callers get no failure signal.
     */
    public void refresh() {
        try {
            contactManager.fetch();
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    /*
     * ExpandableListAdapter
     */

    @Override
    public int getGroupCount() {
        synchronized (groups) {
            return groups.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Builds the group's JID list on first use, then reads the cached size.
        RyContactGroup group = getGroup(groupPosition);
        assert (group != null);

        synchronized (entryMap) {
            List<String> entries = entryMap.get(group.getName());
            if (entries == null) {
                entries = syncEntries(group);
            }
            return entries.size();
        }
    }

    @Override
    public RyContactGroup getGroup(int groupPosition) {
        synchronized (groups) {
            return groups.get(groupPosition);
        }
    }

    @Override
    public RyContactEntry getChild(int groupPosition, int childPosition) {
        RyContactGroup group = getGroup(groupPosition);
        assert (group != null);

        synchronized (entryMap) {
            List<String> entries = entryMap.get(group.getName());
            // A position beyond the cached list triggers one rebuild. If it is still out of range,
            // null is returned, and getChildView then hands back convertView untouched.
            if (entries == null || childPosition >= entries.size()) {
                entries = syncEntries(group);
            }
            return childPosition >= entries.size() ? null : group.getEntry(entries.get(childPosition));
        }
    }

    /**
     * Both callers hold the entryMap lock, so the put at the end does not race with refreshGroups
     * or the presence handler.
     */
    private List<String> syncEntries(final RyContactGroup group) {

        // copy entry jids, skipping offline entries when they are hidden.
        final List<String> entries = new ArrayList<>();

        configuration.setUserJid(connection.getJid());
        // Read on every rebuild, so a changed setting shows once the cache is dropped, as the
        // HideOfflineEvent handler does.
        boolean hideOffline = configuration.getBoolean("user_hide_offline");

        for (RyContactEntry entry : group.getEntries()) {
            if (hideOffline && !entry.isOnline()) {
                continue;
            }
            entries.add(entry.getJid());
        }

        // online entries first, unknown entries last
        Collections.sort(entries, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Entries are looked up through the contact manager rather than the group, so a
                // JID the manager no longer knows sorts last. Example: lhs unknown and rhs known
                // returns 1, which puts lhs after rhs.
                RyContactEntry lEntry = contactManager.getEntry(lhs);
                RyContactEntry rEntry = contactManager.getEntry(rhs);
                if (lEntry == null || rEntry == null) {
                    return lEntry == rEntry ? 0 : (lEntry == null ? 1 : -1);
                }
                // Only the online flag is compared. The stable sort keeps group order within the
                // online block and within the offline block.
                if (lEntry.isOnline() == rEntry.isOnline()) {
                    return 0;
                }
                return lEntry.isOnline() ? -1 : 1;
            }
        });

        entryMap.put(group.getName(), entries);

        return entries;
    }

    @Override
    public long getGroupId(int groupPosition) {
        RyContactGroup group = getGroup(groupPosition);
        return group != null ? group.hashCode() : 0;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        RyContactEntry entry = getChild(groupPosition, childPosition);
        return entry != null ? entry.hashCode() : 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Stored in the inflated group view's tag, so a recycled convertView reuses the looked-up
     * children instead of searching again.
     */
    class GroupViewHolder {
        ImageView indicatorView;
        TextView titleView;
        TextView countView;
        ProgressBar progressView;
    }

    /**
     * Shows "online/total"; for example, 3 of 10 contacts online reads "3/10". The progress bar is
     * always hidden, and the expand indicator changes only once a sticky list is attached.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RyContactGroup group = getGroup(groupPosition);
        if (group == null) {
            return convertView;
        }

        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_contact_group, parent, false);
            holder = new GroupViewHolder();
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.image);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.countView = (TextView) convertView.findViewById(R.id.count);
            holder.progressView = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        assert (convertView != null);

        if (stickyExpandableListView != null) {
            holder.indicatorView.setImageResource(stickyExpandableListView.isGroupExpanded(groupPosition) ? R.drawable.ic_content_list_deploy : R.drawable.ic_content_list_retract);
        }
        holder.titleView.setText(AppUtils.getGroupName(context, group));
        holder.countView.setText(String.format("%d/%d", group.getOnline(), group.getCount()));
        holder.progressView.setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Override
    public void configureHeadView(View headView, int groupPosition, int childPosition, int alpha) {
        RyContactGroup group = getGroup(groupPosition);
        ImageView ivIndicator = (ImageView) headView.findViewById(R.id.image);
        TextView tvTitle = (TextView) headView.findViewById(R.id.title);
        TextView tvOnlineCounts = (TextView) headView.findViewById(R.id.count);
        if (stickyExpandableListView != null) {
            ivIndicator.setImageResource(stickyExpandableListView.isGroupExpanded(groupPosition) ? R.drawable.ic_content_list_deploy : R.drawable.ic_content_list_retract);
        }
        tvTitle.setText(AppUtils.getGroupName(context, group));
        tvOnlineCounts.setText(String.format("%d/%d", group.getOnline(), group.getCount()));
    }

    @Override
    public void onHeadViewClick(int groupPosition) {
        // Do nothing
    }

    /**
     * Binds one contact row. A device entry takes its name and head image from the resource part
     * of its JID, and any resource containing "windows", in any case, shows the my-PC string.
     * Other entries load the head image and nickname by bare JID.
     */
    void updateViewBackground(ContactViewHolder holder, RyContactEntry entry, int groupPosition, int childPosition) {

        final String barjid = XMPPUtils.parseBareAddress(entry.getJid());
        RyPresence presence = presenceManager.getPresence(barjid);

        if (entry.isDevice()) {
            String deviceName = XMPPUtils.parseResource(entry.getJid());
            setImageView(holder.head, AppUtils.getDeviceHead(context, XMPPUtils.parseResource(entry.getJid())));
            if (deviceName.toLowerCase().contains("windows")) {
                setTextView(holder.title, context.getString(R.string.contact_my_pc));
            } else {
                setTextView(holder.title, deviceName);
            }
        } else {
            applicationBean.loadHeadImage(holder.head, barjid);
            setTextView(holder.title, property.getNickName(barjid));
        }
        setTextView(holder.content, AppUtils.getPresenceText(context, presence, true));

        // The device icon is shown only for online non-device entries, picked from the resource of
        // the presence's JID.
        if (!entry.isOnline() || entry.isDevice()) {
            setVisible(holder.devices, View.INVISIBLE);
        } else {
            setImageView(holder.devices, AppUtils.getDeviceImage(context, StringUtils.parseResource(presence.getJid())));
            setVisible(holder.devices, View.VISIBLE);
        }

        if (isShowCheckBox()) {
            setVisible(holder.select, View.VISIBLE);
            // Stores the entry's JID on the checkbox view's tag.
            holder.select.setTag(entry.getJid());
            boolean select = selectJids.contains(entry.getJid());
            setChecked(holder.select, select);
        } else {
            setVisible(holder.select, View.GONE);
        }

        // update action
        if (!isShowCheckBox()) {
            // The action bar shows only on the focused row and only when the entry is not in the
            // block group. Binding happens only on the hidden-to-visible change, so redraws of an
            // open row do not rebind listeners or replay the animation.
            if (getChildId(groupPosition, childPosition) == focusId
                    && !contactManager.getGroup(RyContactGroup.GroupType.block).containEntry(entry.getJid())) {
                if (holder.actionLayout.getVisibility() != View.VISIBLE) {
                    showLayoutAction(holder.actionLayout, View.VISIBLE);
                    EntryClickListener.bindActionListener(holder.actionLayout, property, context, entry.getJid(), hasSipCache, featureManager);
                }
            } else {
                showLayoutAction(holder.actionLayout, View.GONE);
            }
        } else {
            showLayoutAction(holder.actionLayout, View.GONE);
        }
    }

    @UiThread
    void showLayoutAction(View actionLayout, int visibility) {
        if (context == null) {
            return;
        }

        if (visibility == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
            if (anim != null) {
                actionLayout.startAnimation(anim);
            }
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RyContactEntry entry = getChild(groupPosition, childPosition);
        if (entry == null) {
            return convertView;
        }

        ContactViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_common_contact, parent, false);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        updateViewBackground(holder, entry, groupPosition, childPosition);
        return convertView;
    }

    /**
     * This setter and the three below skip the write when there is no context. ContactListAdapter_
     * posts each one to the main thread, so the change lands after the current bind pass.
     */
    @UiThread
    void setImageView(ImageView view, Drawable drawable) {
        if (context != null) {
            view.setImageDrawable(drawable);
        }
    }

    @UiThread
    void setVisible(View view, int visible) {
        if (context != null) {
            view.setVisibility(visible);
        }
    }

    @UiThread
    void setChecked(ImageView view, boolean checked) {
        if (context != null) {
            view.setImageResource(checked ? R.drawable.ic_content_button_select : R.drawable.ic_content_button_unselect);
        }
    }

    @UiThread
    void setTextView(TextView view, CharSequence text) {
        if (context != null) {
            view.setText(text);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshUi(boolean refreshGroups) {

        if (context == null) {
            return;
        }

        if (refreshGroups) {
            notifyDataSetChanged();
            waitForRefresh = false;
        } else if (!waitForRefresh) {
            waitForRefresh = true;
            delayNotifyDataChange();
        }
    }

    @UiThread(delay = 1000)
    void delayNotifyDataChange() {
        if (context == null) {
            return;
        }
        notifyDataSetChanged();
        waitForRefresh = false;
    }


    /**
     * Also governs whether refreshGroups drops device groups and whether rows show checkboxes or
     * the action bar.
     */
    boolean isShowCheckBox;

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    /**
     * Returns the live selection list, so the caller sees later changes and can change it.
     */
    public List<String> getJids() {
        return selectJids;
    }

    public void setSelect(String jid) {
        selectJids.add(jid);
    }

    /**
     * Appends to the current selection rather than replacing it.
     */
    public void setSelectJids(List<String> selectJids) {
        this.selectJids.addAll(selectJids);
    }

    /**
     * Removes only the first matching occurrence if the JID was added twice.
     */
    public void setUnselect(String jid) {
        selectJids.remove(jid);
    }

    /**
     * Optional; while null, group and header indicators keep whatever image the layout provides.
     */
    private StickyExpandableListView stickyExpandableListView;

    public void setStickyExpandableListView(StickyExpandableListView stickyExpandableListView) {
        this.stickyExpandableListView = stickyExpandableListView;
    }

    /***********************************************RyEventXMPP**************************************************/

    public void onEvent(RyContactManager.RyEventXMPPContactResult event) {
        // Structural changes rebuild the group list, drop all cached entry lists, and redraw at
        // once. The handlers below that follow the same pattern work alike.
        refreshGroups();
        refreshUi(true);
    }

    public void onEvent(RyContactManager.RyEventXMPPContactGroupNew event) {
        refreshGroups();
        refreshUi(true);
    }

    public void onEvent(RyContactManager.RyEventXMPPContactGroupRemove event) {
        refreshGroups();
        refreshUi(true);
    }

    public void onEvent(RyContactManager.RyEventXMPPGroupAddEntry event) {
        refreshGroups();
        refreshUi(true);
    }

    public void onEvent(RyContactManager.RyEventXMPPGroupRemoveEntry event) {
        refreshGroups();
        refreshUi(true);
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryChange event) {
        // An entry change keeps the cached lists and asks only for a coalesced redraw.
        refreshUi(false);
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryNew event) {
        refreshGroups();
        refreshUi(true);
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryRemove event) {
        refreshGroups();
        refreshUi(true);
    }

    public void onEvent(RyPresenceManager.RyEventXMPPPresence event) {
        // The presence JID is reduced to its bare form for lookup; presence for a JID that is not
        // a known contact is ignored.
        RyContactEntry entry = contactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (entry == null) {
            return;
        }
        // For presence from any JID other than the user's own, the cached lists of every group
        // holding the entry are dropped, so the online-first order and the hide-offline filter are
        // recomputed.
        if (!XMPPUtils.sameJid(event.getJid(), connection.getJid(), false)) {
            for (RyContactGroup g : entry.getGroups()) {
                synchronized (entryMap) {
                    entryMap.remove(g.getName());
                }
            }
        }
        refreshUi(true);
    }

    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        // Property changes for JIDs that are not contacts are ignored.
        RyContactEntry entry = contactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (entry == null) {
            return;
        }

        // refresh only when the head image changed.
        if (event.isHeadImageChanged()) {
            refreshUi(false);
        }
    }

    public void onEvent(RyEvent.HideOfflineEvent event) {
        refreshGroups();
        refreshUi(true);
    }

}
