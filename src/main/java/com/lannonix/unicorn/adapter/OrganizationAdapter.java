package com.lannonix.unicorn.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganization;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganizationNode;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * Flat list of organization nodes shown as two row kinds, group rows and user rows, each with its
 * own recycled layout and holder.
 */
@EBean
public class OrganizationAdapter extends RyBaseAdapter<RyOrganizationNode> {
    private static final int TYPE_GROUP = 0;

    private static final int TYPE_USER = 1;

    @SystemService
    LayoutInflater inflater;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyOrganization organization;

    private boolean showSelect;

    /**
     * Fills the remaining injected fields, including organization, once the annotated fields are
     * set. It must run before getView reads organization.
     */
    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    /**
     * Any node type other than user maps to the group row.
     */
    @Override
    public int getItemViewType(int position) {
        RyOrganizationNode.NodeType type = getItem(position)
                .getType();
        return type == RyOrganizationNode.NodeType.user ? TYPE_USER : TYPE_GROUP;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns, so a recycled view only
     * comes back for a row of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        RyOrganizationNode info = getItem(position);
        switch (type) {
            case TYPE_GROUP:

                GroupViewHolder holder = null;
                // A recycled view carries its holder in the tag. It is only handed back for the
                // same view type, so the cast matches.
                if (view == null) {
                    view = inflater.inflate(R.layout.view_organization_group_list_item, parent,
                            false);
                    holder = new GroupViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.name_tv);
                    holder.groupTag = (TextView) view.findViewById(R.id.group_tag);
                    holder.groupHeader = (TextView) view.findViewById(R.id.group_header);
                    view.setTag(holder);
                } else {
                    holder = (GroupViewHolder) view.getTag();
                }
                // The group tag shows only on the first group of a run, at position 0 or after a
                // non-group row. For example, rows user, group, group show the tag on row 1 only.
                if (position != 0 && getItem(position - 1).getType() == RyOrganizationNode.NodeType.group) {
                    holder.groupTag.setVisibility(View.GONE);
                } else {
                    holder.groupTag.setVisibility(View.VISIBLE);
                }

                if (info != null && info.getType() == RyOrganizationNode.NodeType.group) {
                    // An empty name falls back to the default group string and a fixed
                    // single-character header.
                    if (TextUtils.isEmpty(info.getName())) {
                        holder.title.setText(R.string.default_group);
                        holder.groupHeader.setText("默");
                    } else {
                        holder.title.setText(info.getName());
                        holder.groupHeader.setText(info.getName());
                    }
                }
                break;
            case TYPE_USER:
                ViewHolder userView = null;
                if (view == null) {
                    view = inflater
                            .inflate(R.layout.view_org_contact, parent, false);
                    userView = new ViewHolder(view);
                    view.setTag(userView);
                } else {
                    userView = (ViewHolder) view.getTag();
                }

                // Same run rule as for groups: only a user at position 0 or right after a non-user
                // row shows the contact tag.
                if (position != 0 && getItem(position - 1).getType() == RyOrganizationNode.NodeType.user) {
                    userView.contactTag.setVisibility(View.GONE);
                } else {
                    userView.contactTag.setVisibility(View.VISIBLE);
                }

                if (info != null) {
                    String jid = XMPPUtils.parseBareAddress(info.getJid());
                    if(info.getType() ==RyOrganizationNode.NodeType.user) {
                        userView.title.setText(info.getName());
                        userView.content.setText(info.getPosition());
                        // When presence is disabled, the extra flag is passed to the head image
                        // loader.
                        if (organization.disablePresence()) {
                            applicationBean.loadHeadImage(userView.head, jid, true);
                        } else {
                            applicationBean.loadHeadImage(userView.head, jid);
                        }
                        if (showSelect) {
                            userView.select.setVisibility(View.VISIBLE);
                            // Matching compares bare addresses, so entries in jids must be bare
                            // JIDs. A null list shows every user as unselected.
                            if (jids != null && jids.contains(XMPPUtils.parseBareAddress(info.getJid()))) {
                                userView.select.setImageResource(R.drawable.ic_content_button_select);
                            } else {
                                userView.select.setImageResource(R.drawable.ic_content_button_unselect);
                            }
                        } else {
                            userView.select.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }

        return view;
    }

    class GroupViewHolder {
        TextView title;
        TextView groupHeader;
        TextView groupTag;
    }

    class ViewHolder extends ContactViewHolder {
        TextView contactTag;
        public ViewHolder(View convertView) {
            super(convertView);
            contactTag = (TextView) convertView.findViewById(R.id.contact_tag);
        }
    }


    /**
     * Only takes effect on the next getView call; it does not refresh the list.
     */
    public void showSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    private List<String> jids;

    /**
     * The list is kept by reference, so the caller's later changes show on the next redraw.
     */
    public void setSelectedJids(List<String> jids) {
        this.jids = jids;
    }
}
