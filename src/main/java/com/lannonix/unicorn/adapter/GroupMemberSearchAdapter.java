/*
 * Renders group members from search results as simple rows. getView looks up the nickname and
 * group for the bare jid through RyJidProperty and hides the select mark and role tag. The
 * selection-jid methods behave as in GroupMemberAdapter, keeping the caller's list and returning
 * copies. Both injected fields are filled only after afterInject.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class GroupMemberSearchAdapter extends RyBaseAdapter<RyGroupChat.Member> {

    @RootContext
    Context context;

    @SystemService
    LayoutInflater inflater;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyConnection connection;
    /**
     * Source of each row's nickname and group, set by RooyeeUI injection in afterInject rather
     * than by the generated subclass.
     */
    @Inject
    RyJidProperty mJidProperty;

    private boolean mSwipeEnable;


    private boolean isShowSelect;
    private ArrayList<String> jids;

    /**
     * Called from the generated init_ once inflater, applicationBean and context are set.
     */
    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new row and stores its holder as the tag, or reuses the holder of a recycled
        // row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_groupmember_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RyGroupChat.Member model = getItem(position);
        if (model != null) {
            // Both the head image and the RyJidProperty lookups are keyed by the bare address.
            String jid = XMPPUtils.parseBareAddress(model.getJid());
            applicationBean.loadHeadImage(holder.head, jid, true);
            holder.title.setText(mJidProperty.getNickName(jid));
            holder.content.setText(mJidProperty.getGroup(jid));
            // The select mark and role tag are hidden on every bind, whatever isShowSelect and
            // jids hold.
            holder.select.setVisibility(View.GONE);
            holder.tag.setVisibility(View.GONE);

        }
        return convertView;
    }


    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    /**
     * Caches the row's child views for reuse when the row is recycled.
     */
    public class ViewHolder {

        ImageView head;
        TextView title;
        EmojiconTextView content;
        ImageView devices;
        ImageView select;
        ImageView position;
        TextView tag;
        View itemLayout;

        public ViewHolder(View convertView) {
            head = (ImageView) convertView.findViewById(R.id.head);
            title = (TextView) convertView.findViewById(R.id.title);
            content = (EmojiconTextView) convertView.findViewById(R.id.content);
            devices = (ImageView) convertView.findViewById(R.id.devices);
            select = (ImageView) convertView.findViewById(R.id.select);
            position = (ImageView) convertView.findViewById(R.id.position);
            tag = (TextView) convertView.findViewById(R.id.member_tag);
            itemLayout = convertView.findViewById(R.id.item_layout);
        }
    }

    static class HeaderViewHolder {
        TextView index;
    }


    public void showSelect(boolean isShowSelect) {
        this.isShowSelect = isShowSelect;
    }

    /**
     * Stores the caller's list reference, so later additions and removals change it too.
     */
    public void setSelectedJids(ArrayList<String> jids) {
        this.jids = jids;
    }

    /**
     * The list is created on first use; duplicate jids are added again.
     */
    public void addSelectedJid(String jid) {
        if (jids == null) {
            jids = new ArrayList<>();
        }
        jids.add(jid);
    }

    public void removeSelectedJid(String jid) {
        if (jids != null) {
            jids.remove(jid);
        }
    }

    public boolean isSelected(String jid) {
        return jids != null && jids.contains(jid);
    }

    /**
     * Returns a fresh list, empty when none was set, so callers can't change the internal
     * selection.
     */
    @NonNull
    public ArrayList<String> getSelectedJids() {
        return jids == null ? new ArrayList<String>() : new ArrayList<>(jids);
    }

}
