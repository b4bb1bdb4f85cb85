/*
 * Binds group members to a list with sticky letter headers and a section index. getView fills each
 * recycled row from the item's contact: head image, title, the vCard EXTADD address, a role tag
 * for owners and admins, and a select mark when selection mode is on. Taps and long presses go to
 * an OnItemClickListener. Header ids, header text and section lookups all come from each item's
 * SortModel letters. Selection state is a flag plus a jid list that getView reads, so changes
 * appear only when rows are bound again.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.GroupMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@EBean
public class GroupMemberAdapter extends RyBaseAdapter<GroupMemberSortModel> implements StickyListHeadersAdapter, SectionIndexer {

    @RootContext
    Context context;

    @SystemService
    LayoutInflater inflater;

    @Bean
    ApplicationBean applicationBean;

    /**
     * Unlike the annotated fields above, these two are filled by RooyeeUI injection inside
     * afterInject, so they stay null until that call has run.
     */
    @Inject
    RyConnection connection;
    @Inject
    RyVCardManager vCardManager;
    private boolean mSwipeEnable;


    /**
     * When true, every bound row shows a select or unselect icon, and long-press delete requests
     * are suppressed.
     */
    private boolean isShowSelect;
    /**
     * Holds the member jids exactly as member.getJid() returns them, not bare addresses; null
     * means nothing is selected.
     */
    private ArrayList<String> jids;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The generated subclass calls this after inflater, applicationBean and context are assigned,
     * so injection runs last.
     */
    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated and its ViewHolder stored as the tag, and a
        // reused row takes the holder back from that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_groupmember, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupMemberSortModel model = getItem(position);

        if (model != null) {

            final ContactModel member = model.getContact();

            if (member != null) {

                // The bare address keys the head image and the vCard lookup, while the selection
                // check below uses the raw jid.
                String jid = XMPPUtils.parseBareAddress(member.getJid());

                applicationBean.loadHeadImage(holder.head, jid, true);
                holder.title.setText(member.getTitle());

                // The second line shows the EXTADD address field from the member's vCard.
                holder.content.setText(vCardManager.getVCard(jid).getAddressField(true, "EXTADD"));


                // Select mode shows ic_content_button_select only if the raw jid is in jids;
                // otherwise, or when jids is null, it shows the unselect icon.
                if (isShowSelect) {
                    holder.select.setVisibility(View.VISIBLE);
                    if (jids != null && jids.contains(member.getJid())) {
                        holder.select.setImageResource(R.drawable.ic_content_button_select);
                    } else {
                        holder.select.setImageResource(R.drawable.ic_content_button_unselect);
                    }
                } else {
                    holder.select.setVisibility(View.GONE);
                }

                // A recycled row may have had its tag hidden, so it is shown again first and
                // hidden only for members who are neither owner nor admin.
                holder.tag.setVisibility(View.VISIBLE);

                if (member.getMemberType() == RyGroupChat.MemberType.owner) {
                    holder.tag.setBackgroundResource(R.drawable.shape_group_owner);
                    holder.tag.setText(R.string.group_member_owner);
                } else if (member.getMemberType() == RyGroupChat.MemberType.admin) {
                    holder.tag.setBackgroundResource(R.drawable.shape_group_admin);
                    holder.tag.setText(R.string.group_member_admin);
                } else {
                    holder.tag.setVisibility(View.GONE);
                }


                // Listeners are set on every bind, replacing those of the row's previous item, so
                // each closure captures this position's model and member.
                holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A delete request is sent only outside select mode and only for plain
                        // members. The method returns true in every case, so the long press is
                        // consumed and no click follows it.
                        if (mOnItemClickListener != null) {
                            if (!isShowSelect) {
                                if (member.getMemberType() != RyGroupChat.MemberType.owner && member.getMemberType() != RyGroupChat.MemberType.admin) {
                                    mOnItemClickListener.clickDelete(model);
                                }
                            }
                        }
                        return true;
                    }
                });

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.clickItem(model);
                        }
                    }
                });

            }
        }
        return convertView;
    }


    @Override
    public int getSectionForPosition(int position) {
        // Sections are built one per item, so a row's section index is its own position.
        return position;
    }

    /**
     * The argument indexes getSectionLetters(). "☆" maps to row 0; any other letter returns the
     * first row whose raw letters equal it, or -1. Example: letters A, A, B give sections A, A, B,
     * so section 2 is "B" and returns row 2.
     */
    @Override
    public int getPositionForSection(int selectLetter) {
        RyLog.d(selectLetter);
        String letter = getSectionLetters()[selectLetter];
        if (!"☆".equals(letter)) {
            for (int i = 0; i < getDatas().size(); i++) {
                SortModel sortModel = getDatas().get(i).getSortModel();
                if (sortModel.getLetters().equals(letter)) {
                    return i;
                }
            }
        } else {
            return 0;
        }


        return -1;
    }

    /**
     * This overload does the same search for a letter given directly, so a value that matches no
     * row's letters gives -1.
     */
    public int getPositionForSection(String selectLetter) {
        if (!"☆".equals(selectLetter)) {
            for (int i = 0; i < getDatas().size(); i++) {
                SortModel sortModel = getDatas().get(i).getSortModel();
                if (sortModel.getLetters().equals(selectLetter)) {
                    return i;
                }
            }
        } else {
            return 0;
        }

        return -1;
    }


    /**
     * Builds one entry per item. Letters longer than one character become "☆", so "AB" gives "☆",
     * while "A" and an empty string are kept unchanged.
     */
    public String[] getSectionLetters() {
        String[] letters = new String[getDatas().size()];

        for (int i = 0; i < getDatas().size(); i++) {
            if (getItem(i).getSortModel().getLetters().length() > 1) {
                letters[i] = "☆";
            } else {
                letters[i] = getItem(i).getSortModel().getLetters();
            }
        }

        return letters;
    }

    @Override
    public Object[] getSections() {
        return getSectionLetters();
    }

    /**
     * The header shows the item's full letters string, without the "☆" collapsing used for
     * sections.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_group_member_list_item_header, parent, false);
            holder.index = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        GroupMemberSortModel model = getItem(position);
        SortModel sortModel = model.getSortModel();
        holder.index.setText(sortModel.getLetters());

        return convertView;
    }

    /**
     * The header id is the code of the first letter, for example 'A' gives 65. Adjacent rows whose
     * letters begin with the same character share a header. charAt(0) needs a non-empty letters
     * string.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getSortModel().getLetters().charAt(0);
    }


    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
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

    /**
     * Caches the index TextView of a recycled header view.
     */
    static class HeaderViewHolder {
        TextView index;
    }


    /**
     * Only stores the flag; rows change when they are next bound.
     */
    public void showSelect(boolean isShowSelect) {
        this.isShowSelect = isShowSelect;
    }

    /**
     * Keeps the caller's list itself, not a copy, so the add and remove calls below change that
     * same list.
     */
    public void setSelectedJids(ArrayList<String> jids) {
        this.jids = jids;
    }

    /**
     * Creates the list on first use. Duplicates are not checked, so adding a jid twice needs two
     * removals to clear it.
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
     * Returns a new list each time, empty when nothing was set, so the caller's edits don't change
     * the adapter's selection.
     */
    @NonNull
    public ArrayList<String> getSelectedJids() {
        return jids == null ? new ArrayList<String>() : new ArrayList<>(jids);
    }


    /**
     * clickDelete is raised by a long press on a plain member outside select mode, and clickItem
     * by any tap.
     */
    public interface OnItemClickListener {

        void clickDelete(GroupMemberSortModel model);

        void clickItem(GroupMemberSortModel model);
    }
}
