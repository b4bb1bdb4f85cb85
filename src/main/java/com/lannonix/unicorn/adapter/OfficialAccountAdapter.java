/*
 * Shows contacts grouped into letter sections for a sticky-header list with a side index. Each row
 * shows a head image, a title, a content line that is hidden when empty, and, when selection is
 * on, a selected or unselected mark. Header ids and section numbers come from the first character
 * of each item's sort letters, and headers display those letters. Selection state lives in jids,
 * which can be set, added to, removed from and read back as a copy.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.CommonSortModel;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 通用联系人列表Adapter
 *
 */
@EBean
public class OfficialAccountAdapter extends
        RyBaseAdapter<CommonSortModel> implements StickyListHeadersAdapter, SectionIndexer {

    @Inject
    RyConnection connection;

    @Bean
    ApplicationBean applicationBean;

    @RootContext
    Context context;

    @SystemService
    LayoutInflater inflater;

    /**
     * Selection marks are hidden by default. A null jids means nothing is selected, and
     * addSelectedJid creates the list on first use.
     */
    private boolean isShowSelect;
    private ArrayList<String> jids;

    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_common_contact,
                    parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        CommonSortModel model = getItem(position);
        // A null model or contact returns the view untouched, so a recycled row keeps the previous
        // row's content.
        if (model == null) {
            return convertView;
        }
        ContactModel member = model.getContact();
        if (member == null) {
            return convertView;
        }
        // The head image uses the bare address, but the selection check below uses member.getJid()
        // unchanged, so selected JIDs must be stored in that raw form.
        String jid = XMPPUtils.parseBareAddress(member.getJid());
        applicationBean.loadHeadImage(holder.head, jid, true);
        holder.title.setText(member.getTitle());
        holder.content.setText(member.getContent());

        if (TextUtils.isEmpty(member.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
        }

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

        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the character code of the first sort letter, for example "A" gives
        // 65, the same value getHeaderId returns. Empty letters throw.
        return getDatas().get(position).getSortModel().getLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int selectLetter) {
        // getSections has one entry per item, not per distinct letter, so selectLetter is an item
        // index whose letter is then searched from the top. With letters [A, A, B], index 1 gives
        // "A" and returns 0. An index outside the list throws.
        String letter = getSectionLetters()[selectLetter];
        if ("#".equals(letter)) {
            return 0;
        }
        for (int i = 0; i < getDatas().size(); i++) {
            SortModel sortModel = getDatas().get(i).getSortModel();
            if (sortModel.getLetters().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first position whose sort letters equal the given letter, 0 for "#", or -1 when
     * no contact has that letter.
     */
    public int getPositionForSection(String selectLetter) {
        if ("#".equals(selectLetter)) {
            return 0;
        }
        for (int i = 0; i < getDatas().size(); i++) {
            SortModel sortModel = getDatas().get(i).getSortModel();
            if (sortModel.getLetters().equals(selectLetter)) {
                return i;
            }
        }
        return -1;
    }

    private String[] getSectionLetters() {
        String[] letters = new String[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            letters[i] = getItem(i).getSortModel().getLetters();
        }
        return letters;
    }

    @Override
    public Object[] getSections() {
        return getSectionLetters();
    }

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
        CommonSortModel model = getItem(position);
        SortModel sortModel = model.getSortModel();
        holder.index.setText(sortModel.getLetters());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items with the same first character share one sticky header, so each letter
        // gets a single header only if the data is sorted by letter.
        return getItem(position).getSortModel().getLetters().charAt(0);
    }

    static class HeaderViewHolder {
        TextView index;
    }

    public void showSelect(boolean isShowSelect) {
        this.isShowSelect = isShowSelect;
    }

    public void setSelectedJids(ArrayList<String> jids) {
        // Keeps the caller's list object, so later adds and removes also change the caller's list.
        this.jids = jids;
    }

    public void addSelectedJid(String jid) {
        if (jids == null) {
            jids = new ArrayList<>();
        }
        jids.add(jid);
    }

    public void removeSelectedJid(String jid) {
        if (jids != null) {
            // remove drops only the first match. A JID added twice still counts as selected after
            // one removal, because addSelectedJid does not check for duplicates.
            jids.remove(jid);
        }
    }

    public boolean isSelected(String jid) {
        return jids != null && jids.contains(jid);
    }

    @NonNull
    public ArrayList<String> getSelectedJids() {
        // Never null, and a copy, so changes made by the caller do not reach the adapter's
        // selection.
        return jids == null ? new ArrayList<String>() : new ArrayList<>(jids);
    }
}
