/*
 * Binds a list of GroupMemberSortModel entries to contact rows in a sticky-header list with a
 * letter index. getView fills each row from the entry's contact: head image, title, and an address
 * field read from the contact's vCard. getHeaderId and getHeaderView group rows by their sort
 * letters. The section methods build one section per row from the same letters, so a side bar can
 * jump to the first row with a chosen letter. vCardManager must be filled by afterInject before
 * any row is drawn.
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
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.GroupMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@EBean
public class TagMemberAdapter extends RyBaseAdapter<GroupMemberSortModel>
        implements StickyListHeadersAdapter , SectionIndexer{

    @SystemService
    LayoutInflater inflater;

    @RootContext
    Context context;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyConnection connection;
    @Inject
    RyVCardManager vCardManager;


    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A new row is inflated and its holder stored in the view tag; a recycled row reuses that
        // holder, so the view lookups happen once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_common_contact, parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder)convertView.getTag();
        }
        final GroupMemberSortModel model = getItem(position);
        // When the item or its contact is null, the row is returned unchanged and keeps whatever a
        // recycled view last showed.
        if(model!=null){
            ContactModel member = model.getContact();
            if(member!=null){
                // The head image is keyed by the bare address, while the vCard lookup below uses
                // the jid exactly as stored.
                String jid = XMPPUtils.parseBareAddress(member.getJid());
                applicationBean.loadHeadImage(holder.head,
                        jid, true);
                holder.title.setText(member.getTitle());
                holder.content.setText(vCardManager.getVCard(model.getContact().getJid()).getAddressField(true, "EXTADD"));
                holder.select.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose letters start with the same character get the same id and share one sticky
        // header; letters "A" and "Ab" both give 65.
        return getItem(position).getSortModel().getLetters().charAt(0);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_group_member_list_item_header, parent, false);
            holder.index = (TextView)convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder)convertView.getTag();
        }
        GroupMemberSortModel model = getItem(position);
        SortModel sortModel = model.getSortModel();
        holder.index.setText(sortModel.getLetters());
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Sections are built one per item, so a row's section index is its own position.
        return position;
    }
    /**
     * Turns the side bar's section index into a letter through getSectionLetters, then returns the
     * first row with that letter. With letters [A, A, B], section 1 gives "A" and returns 0, and
     * section 2 gives "B" and returns 2. "#" maps to row 0, and a letter with no row gives -1.
     */
    @Override
    public int getPositionForSection(int selectLetter) {
        String letter = getSectionLetters()[selectLetter];
        if(!"#".equals(letter)){
            for (int i = 0; i < getDatas().size(); i++) {
                SortModel sortModel = getDatas().get(i).getSortModel();
                if(sortModel.getLetters().equals(letter)){
                    return i;
                }
            }
            return -1;
        }
        return 0;
    }
    public int getPositionForSection(String selectLetter) {
        if(!"#".equals(selectLetter)){
            for (int i = 0; i < getDatas().size(); i++) {
                SortModel sortModel = getDatas().get(i).getSortModel();
                if(sortModel.getLetters().equals(selectLetter)){
                    return i;
                }
            }
            return -1;
        }
        return 0;
    }
    /**
     * Rebuilt from the current data on every call, with entry i holding row i's letters, so it
     * follows list changes at the cost of one full pass.
     */
    private String[] getSectionLetters(){
        final int SIZE = getDatas().size();
        String[] result = new String[SIZE];
        for(int i=0; i<SIZE; i++){
            result[i] = getItem(i).getSortModel().getLetters();
        }
        return result;
    }
    @Override
    public Object[] getSections() {
        return getSectionLetters();
    }

    static class HeaderViewHolder {
        TextView index;
    }
}
