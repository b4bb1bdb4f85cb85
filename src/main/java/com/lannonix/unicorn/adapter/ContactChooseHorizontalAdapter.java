/*
 * Drives a horizontal RecyclerView of chosen contacts, one row per jid, showing the contact's head
 * image and a delete badge. The jid list and the original list are copied in through setters, and
 * nothing here notifies the RecyclerView, so callers must refresh it after changing them. When
 * locking is on, jids that were in the original list lose their delete badge. Taps are forwarded
 * with the row's adapter position to the listener set by setOnItemClickListener.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class ContactChooseHorizontalAdapter
        extends RecyclerView.Adapter<ContactChooseHorizontalAdapter.ViewHolder> {

    @RootContext
    Context context;
    @SystemService
    LayoutInflater inflater;
    @Bean
    ApplicationBean applicationBean;

    List<String> mDatas;
    List<String> mOriginalJids;

    /**
     * When true, jids that are also in mOriginalJids show no delete badge; for example, with
     * originals [a] and data [a, b], a has no badge and b has one.
     */
    boolean mLockOriginal;

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Inject
    RyJidProperty property;

    public void setLockOriginal(boolean lockOriginal) {
        mLockOriginal = lockOriginal;
    }

    public void setData(Collection<String> datas) {
        // The collection is copied into a new ArrayList, so later changes to the caller's
        // collection do not alter the shown rows; null clears the list.
        mDatas = datas == null ? null : new ArrayList<String>(datas);
    }

    public void clearData() {
        mDatas = null;
    }

    public List<String> getDatas() {
        return mDatas;
    }

    public void setOriginalJids(Collection<String> originalJids) {
        mOriginalJids = originalJids == null ? null : new ArrayList<String>(originalJids);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = inflater.inflate(R.layout.view_chooser_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A null jid skips the whole binding, so the holder keeps whatever it showed for its
        // previous item.
        String jid = mDatas.get(i);
        if (jid != null) {
            applicationBean.loadHeadImage(viewHolder.icon_iv, jid, true);

            // The name is always hidden; only the head image identifies the contact.
            viewHolder.name_tv.setVisibility(View.GONE);

            if (mLockOriginal && mOriginalJids != null && mOriginalJids.contains(jid)) {
                viewHolder.del.setVisibility(View.GONE);
            } else {
                viewHolder.del.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list, from clearData or setData(null), shows no rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_iv;
        TextView name_tv;
        View del;

        public ViewHolder(View itemView) {
            super(itemView);
            icon_iv = (ImageView) itemView.findViewById(R.id.icon_iv);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            del = itemView.findViewById(R.id.del);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at click time, so it follows inserts and removals;
                        // it is -1 (NO_POSITION) if the holder is no longer bound to a position.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
