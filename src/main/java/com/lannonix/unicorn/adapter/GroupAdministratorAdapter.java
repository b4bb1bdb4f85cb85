/*
 * Shows the administrators of a group chat as a RecyclerView of jids, each row with a head image
 * and a nickname, plus a delete button while editable. When the adapter is editable and holds
 * fewer jids than mMaxAdminCount, one extra row at the end offers adding an administrator.
 * getItemCount, getItemViewType and onCreateViewHolder agree by treating every position past the
 * last jid as that row. Row clicks only report to the registered OnClickListener: the delete
 * button sends the row's jid, and the add row calls onAddClick.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Administrators of a group chat. While editable, each row has a remove button and, below the
 * limit, a last row adds administrators.
 */
@EBean
public class GroupAdministratorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a row bound to one administrator jid.
     */
    private static final int TYPE_ADMIN = 0;
    /**
     * View type for the single trailing add row.
     */
    private static final int TYPE_ADD = 1;

    /**
     * A click only reports to this listener; the list itself changes only through setAdminList.
     */
    public interface OnClickListener {
        void onRemoveClick(String jid);

        void onAddClick();
    }

    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;
    /**
     * Supplies nicknames for rows; filled by the RooyeeUI injection in afterInject.
     */
    @Inject
    RyJidProperty property;

    /**
     * Owned list, filled only by copying in setAdminList.
     */
    private final ArrayList<String> mAdminList = new ArrayList<String>();
    private boolean mEditable;
    /**
     * Starts at 0, so no add row appears until setMaxAdminCount gives a positive limit.
     */
    private int mMaxAdminCount;
    private OnClickListener mOnClickListener;

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    /**
     * A copy: changing it does not change the rows.
     */
    public ArrayList<String> getAdminList() {
        return new ArrayList<String>(mAdminList);
    }

    /**
     * Replaces the contents with a copy of the given list; null leaves it empty. Unlike
     * setEditable, it does not call notifyDataSetChanged.
     */
    public void setAdminList(ArrayList<String> adminList) {
        mAdminList.clear();
        if (adminList != null) {
            mAdminList.addAll(adminList);
        }
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Editing changes both the delete buttons and whether the add row exists, so every row is
     * refreshed.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }

    public void setMaxAdminCount(int maxAdminCount) {
        mMaxAdminCount = maxAdminCount;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Example: editable with 3 admins and a limit of 5 shows the add row; 5 admins with a limit of
     * 5 does not, and neither does a non-editable list.
     */
    private boolean showAddRow() {
        return mEditable && mAdminList.size() < mMaxAdminCount;
    }

    @Override
    public int getItemCount() {
        // One more than the jid count when the add row shows, e.g. 3 admins give 4 items.
        return mAdminList.size() + (showAddRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are admins; any later position is the add row, which can only be
        // position size.
        return position < mAdminList.size() ? TYPE_ADMIN : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types inflate the same chooser item layout, and AddViewHolder reconfigures its copy
        // once.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chooser_item, parent, false);
        if (viewType == TYPE_ADMIN) {
            return new AdministratorViewHolder(view);
        }
        return new AddViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Add rows are fully set up in their constructor, so binding only fills admin rows.
        if (holder instanceof AdministratorViewHolder) {
            AdministratorViewHolder adminHolder = (AdministratorViewHolder) holder;
            String jid = mAdminList.get(position);
            // The holder keeps the bound jid so the delete listener, attached once at creation,
            // reports the row's current jid after recycling.
            adminHolder.jid = jid;
            applicationBean.loadHeadImage(adminHolder.icon, jid, true);
            adminHolder.name.setText(property.getNickName(jid));
            // Recomputed on every bind so setEditable's refresh shows or hides the buttons on all
            // rows.
            adminHolder.del.setVisibility(mEditable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the views of one administrator row and the jid bound to it.
     */
    public class AdministratorViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View del;
        String jid;

        public AdministratorViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            name = (TextView) itemView.findViewById(R.id.name_tv);
            del = itemView.findViewById(R.id.del);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, a delete tap does nothing.
                    if (mOnClickListener != null) {
                        mOnClickListener.onRemoveClick(jid);
                    }
                }
            });
        }
    }

    /**
     * Holds the add row, whose icon, text and click handling never change after creation.
     */
    class AddViewHolder extends RecyclerView.ViewHolder {

        AddViewHolder(View itemView) {
            super(itemView);
            ((ImageView) itemView.findViewById(R.id.icon_iv)).setImageResource(android.R.drawable.ic_input_add);
            ((TextView) itemView.findViewById(R.id.name_tv)).setText("添加管理员");
            // The shared layout's delete button is hidden here because this row has nothing to
            // remove.
            itemView.findViewById(R.id.del).setVisibility(View.GONE);
            // The whole row is the target, not a child view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onAddClick();
                    }
                }
            });
        }
    }
}
