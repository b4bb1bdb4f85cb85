/*
 * ListView adapter for discussion members that works with sticky letter headers and SectionIndexer
 * fast scrolling. Each row shows an avatar, title and vCard EXTADD field, plus a selected or
 * unselected mark when showSelect is on and the member's JID is in the list given to
 * setSelectJids. Headers are keyed by the first character of a member's sort letters, or '#'
 * without a sort model. The section array has one entry per row, so section and row indexes line
 * up. Neither setter refreshes the list itself.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.DiscussionMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@EBean
public class DiscussionMemberAdapter extends RyBaseAdapter<DiscussionMemberSortModel> implements SectionIndexer, StickyListHeadersAdapter {

    @Bean
    ApplicationBean applicationBean;

    @SystemService
    LayoutInflater inflater;

    @RootContext
    Context context;

    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyJidProperty property;

    private boolean isShowSelect;
    private List<String> jids;

    /**
     * The context must already be set because RooyeeUI fills vCardManager and property here.
     */
    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ContactViewHolder holder;

        if (convertView == null) {
            // Inflated against the parent with attach false, so the layout's root params apply.
            convertView = inflater.inflate(R.layout.view_common_contact, viewGroup, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        DiscussionMemberSortModel item = getItem(i);
        // A missing item returns the view unchanged, so a recycled row keeps its previous content.
        if (item == null) {
            return convertView;
        }

        applicationBean.loadHeadImage(holder.head, item.getContact().getJid(), true);
        holder.title.setText(item.getContact().getTitle());
        holder.content.setText(vCardManager.getVCard(item.getContact().getJid()).getAddressField(true,"EXTADD"));

        // Both mark images are set explicitly because recycled rows may carry the other state; a
        // null jids list counts as nothing selected.
        if (isShowSelect) {
            holder.select.setVisibility(View.VISIBLE);
            if (jids != null && jids.contains(item.getContact().getJid())) {
                holder.select.setImageResource(R.drawable.ic_content_button_select);
            } else {
                holder.select.setImageResource(R.drawable.ic_content_button_unselect);
            }
        } else {
            holder.select.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class HeaderViewHolder {
        TextView index;
    }

    /**
     * Returns the index into getSections() of the first row whose letters equal those of the
     * given row.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Worked example: for letters ["A","A","B","B"], position 3 scans rows 0..2, finds the
        // first "B" at 2 and returns 2; position 0 returns 0. Because getSections lists one entry
        // per row, j serves as both a row index and a section index.
        String letters = getDatas().get(position).getSortModel().getLetters();
        for (int j = 0; j < position; j++) {
            if (letters.equals(getDatas().get(j).getSortModel().getLetters())) {
                return j;
            }
        }
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        String[] sections = getSectionLetters();
        // sections has one slot per entry in getDatas(), and -1 is returned whenever getCount
        // reports a different size.
        if (getCount() != sections.length) {
            return -1;
        }
        if (section >= sections.length) {
            return -1;
        }
        // Returns the first row whose letters match; for example, sections ["A","A","B"] with
        // section 1 looks up "A" and returns row 0.
        for (int i = 0; i < getCount(); i++) {
            DiscussionMemberSortModel item = getItem(i);
            if (item.getSortModel().getLetters().equals(sections[section])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lookup by letter for a sidebar: "#" jumps to row 0 without searching, and a letter no row
     * has returns -1.
     */
    public int getPositionForSection(String sectionLetter) {
        if ("#".equals(sectionLetter))
            return 0;

        for (int i = 0; i < getCount(); i++) {
            DiscussionMemberSortModel item = getItem(i);
            if (item.getSortModel().getLetters().equals(sectionLetter)) {
                return i;
            }
        }

        return -1;
    }

    private String[] getSectionLetters() {
        // Duplicate letters are kept, one slot per row, rather than one per distinct letter.
        String[] sections = new String[getDatas().size()];
        for (int j = 0; j < getDatas().size(); j++) {
            DiscussionMemberSortModel gm = getItem(j);
            sections[j] = gm.getSortModel().getLetters();
        }
        return sections;
    }

    @Override
    public Object[] getSections() {
        return getSectionLetters();
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_group_member_list_item_header, viewGroup, false);
            holder.index = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // A missing sort model is labelled "#", matching the id getHeaderId gives such rows.
        DiscussionMemberSortModel item = getItem(i);
        SortModel model = item.getSortModel();
        if (model != null) {
            holder.index.setText(model.getLetters());
        } else {
            holder.index.setText("#");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Header ids are character codes: letters starting with 'B' give 66 and the fallback '#'
        // gives 35. Adjacent rows with the same first character therefore share one sticky header.
        DiscussionMemberSortModel item = getItem(i);
        SortModel model = item.getSortModel();
        // A member with no sort model is grouped under the "#" header.
        if (model == null) {
            return '#';
        }
        // the first sort letter is the header ID, since headers are grouped by it
        return model.getLetters().charAt(0);
    }

    /**
     * Takes effect on the next getView; no refresh is triggered here.
     */
    public void showSelect(boolean isShowSelect) {
        this.isShowSelect = isShowSelect;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show on the next bind.
     */
    public void setSelectJids(List<String> jids) {
        this.jids = jids;
    }
}
