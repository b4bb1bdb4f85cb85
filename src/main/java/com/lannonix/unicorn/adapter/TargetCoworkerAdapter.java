/*
 * Feeds a RecyclerView with a coworker timeline: a profile header, then dynamics, then an optional
 * loading, error or finish row at the end. Every row lives in mDatas, where fixed sentinel objects
 * stand for the non-item rows. getItemViewType tells the sentinels apart by reference, so layout
 * and binding follow from that type. The show and hide methods append or remove a sentinel and
 * notify the change themselves. addData, removeData and clearData only edit the list and leave
 * notifying to the caller.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.UriUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.coworkers.UrlClickableSpan;
import com.lannonix.unicorn.xmpp.impl.RyXMPPDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class TargetCoworkerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    @RootContext
    Context mContext;

    @Inject
    RyConnection mConnection;
    @Inject
    ImageLoader mImageLoader;
    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyJidProperty property;

    /**
     * Used for the header's nickname and avatar; setHeaderJid stores it without refreshing the
     * header.
     */
    private String headerJid;
    private String headerUrl;
    private boolean openCoworker;
    /**
     * Count for the header badge. setRemindCounts stores it without notifying, so the badge
     * changes on the next bind of position 0; a handled tap on the badge resets it to 0.
     */
    private int mRemindCounts;

    /**
     * Index 0 holds header once afterInject or clearData has run, provided callers insert items at
     * index 1 or later. Items follow it, and any sentinel row is appended at the end.
     */
    private List<RyDynamic> mDatas = new ArrayList<>();

    /**
     * Sentinel rows. getItemViewType recognises only these exact objects, so another RyDynamic
     * built the same way is still drawn as an ordinary item.
     */
    private RyXMPPDynamic header = new RyXMPPDynamic("header",null,null,null,null,null,null,null,null);
    private RyXMPPDynamic progress = new RyXMPPDynamic("progress",null,null,null,null,null,null,null,null);
    private RyXMPPDynamic error = new RyXMPPDynamic("error",null,null,null,null,null,null,null,null);
    private RyXMPPDynamic finish = new RyXMPPDynamic("finish", null, null, null, null, null, null, null, null);

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_PROGRESS = 2;
    private static final int VIEW_TYPE_ERROR = 3;
    private static final int VIEW_TYPE_FINISH = 4;

    /**
     * MMMM gives the full month name in the default locale and dd a two-digit day.
     * configViewHolder compares both strings to decide whether a row starts a new day.
     */
    private SimpleDateFormat mMonthFormat;
    private SimpleDateFormat mDayFormat;
    private String today;

    @AfterInject
    void afterInject() {
        // Fills the @Inject fields, including the image loader, vCard manager and jid property,
        // that the bind code reads.
        RooyeeUI.getInstance().inject(this);
        // Putting header first reserves position 0 for it, which setHearUrl's notifyItemChanged(0)
        // depends on.
        mDatas.add(0, header);

        mMonthFormat = new SimpleDateFormat("MMMM");
        today = mMonthFormat.format(new Date());
        mDayFormat = new SimpleDateFormat("dd");
    }




    @Override
    public int getItemViewType(int position) {
        // Compares by reference in the order header, progress, error, finish; anything else is an
        // item. With [header, a, progress], position 2 gives VIEW_TYPE_PROGRESS and position 1
        // gives VIEW_TYPE_ITEM.
        return  mDatas.get(position) == header ? VIEW_TYPE_HEADER : mDatas.get(position) == progress ? VIEW_TYPE_PROGRESS
                : mDatas.get(position) == error ? VIEW_TYPE_ERROR : mDatas.get(position) == finish ? VIEW_TYPE_FINISH : VIEW_TYPE_ITEM;
    }

    public void setOpenCoworker(boolean openCoworker) {
        this.openCoworker = openCoworker;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.coworkers_header_view,parent,false);
            holder = new HeaderViewHolder(itemView);
        } else if(viewType == VIEW_TYPE_PROGRESS){
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_progress,parent,false);
            holder = new ProgressViewHolder(itemView);
        } else if(viewType == VIEW_TYPE_ERROR){
            // The error and finish rows inflate with the parent's context rather than mContext.
            View error = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error, parent, false);
            holder = new ErrorViewHolder(error);
        } else if (viewType == VIEW_TYPE_FINISH) {
            View finish = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finish, parent, false);
            holder = new FinishViewHolder(finish);
        }else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_item_feed, parent, false);
            holder = new ViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        RyDynamic dynamic = mDatas.get(position);
        if(holder instanceof  HeaderViewHolder){
            ((HeaderViewHolder) holder).coworkersNickname.setText(property.getNickName(headerJid));
            // The badge is shown only for a positive count, with the count formatted into the
            // msg_number_count string; otherwise it is removed from the layout.
            if (mRemindCounts > 0) {
                String s = mContext.getResources().getString(R.string.msg_number_count);
                ((HeaderViewHolder) holder).coworkerRemind.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).coworkerRemind.setText(String.format(s,mRemindCounts));
            } else {
                ((HeaderViewHolder) holder).coworkerRemind.setVisibility(View.GONE);
            }
            ((HeaderViewHolder) holder).coworkerRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing and the count and badge stay as they
                    // are. With a listener, both are cleared before clickRemind runs.
                    if (mHeaderClickListener != null) {
                        mRemindCounts = 0;
                        ((HeaderViewHolder) holder).coworkerRemind.setVisibility(View.GONE);
                        mHeaderClickListener.clickRemind();
                    }

                }
            });
            ((HeaderViewHolder) holder).coworkersBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHeaderClickListener != null) {
                        mHeaderClickListener.clickBackground();
                    }
                }
            });

            // The avatar is loaded for headerJid, and a tap on it hands that same jid to
            // clickAvatar.
            applicationBean.loadHeadImage(((HeaderViewHolder) holder).coworkersAvatar, headerJid,true);
            ((HeaderViewHolder) holder).coworkersAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHeaderClickListener != null) {
                        mHeaderClickListener.clickAvatar(headerJid);
                    }
                }
            });

            // With no header URL the background load is skipped, and the view keeps whatever the
            // layout or an earlier load put there.
            if (!TextUtils.isEmpty(headerUrl)) {
                applicationBean.loadImage((((HeaderViewHolder) holder).coworkersBackground), headerUrl);
            }
        }else if(holder instanceof ProgressViewHolder){
            ((ProgressViewHolder)holder).mProgressbar.setIndeterminate(true);

        }else if(holder instanceof ErrorViewHolder){
            ((ErrorViewHolder)holder).mButtonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mErrorClickListener != null) {
                        mErrorClickListener.onClickRetry();
                    }
                }
            });
            ((ErrorViewHolder)holder).mButtonIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mErrorClickListener != null) {
                        // Passes the error row's own view so the listener can act on that row.
                        mErrorClickListener.onClickIgnore(holder.itemView);
                    }
                }
            });

        } else if(holder instanceof ViewHolder) {
            configViewHolder((ViewHolder) holder, dynamic, position);
        }
    }

    public void setOnErrorClickListener(OnErrorClickListener errorClickListener){
        mErrorClickListener = errorClickListener;
    }
    private OnErrorClickListener mErrorClickListener;
    public interface OnErrorClickListener{
        void onClickRetry();
        void onClickIgnore(View view);
    }

    private OnDynamicClickListener mDynamicClickListener;
    public void setOnDynamicClickListener(OnDynamicClickListener dynamicClickListener) {
        mDynamicClickListener = dynamicClickListener;
    }

    public interface OnDynamicClickListener {
        void clickDynamic(String dynamicId);
    }

    private OnHeaderClickListener mHeaderClickListener;
    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        mHeaderClickListener = headerClickListener;
    }

    public void setHeaderJid(String headerJid) {
        this.headerJid = headerJid;
    }

    public interface OnHeaderClickListener {
        void clickAvatar(String jid);
        void clickBackground();
        void clickRemind();
    }

    /**
     * Clears any error row first so this call doesn't leave both rows showing, then appends
     * progress. With [header, a, b], progress lands at index 3 and notifyItemInserted(4 - 1)
     * reports that index.
     */
    public void showLoading(){
        hideError();
        addData(progress);
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoading(){
        if(getDatas().contains(progress)){
            removeData(progress);
            // This runs after the removal, so getItemCount() equals the sentinel's old index only
            // when it was last. For example, [header, a, progress] shrinks to size 2, and position
            // 2 is reported.
            notifyItemRemoved(getItemCount());
        }
    }

    public void showError(){
        // Drops the progress row before adding the error row, the reverse of showLoading.
        hideLoading();
        addData(error);
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideError(){
        if(getDatas().contains(error)){
            removeData(error);
            notifyItemRemoved(getItemCount());
        }
    }


    /**
     * Appends finish without removing any loading or error row.
     */
    public void showFinish() {
        addData(finish);
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideFinish() {
        if (getDatas().contains(finish)) {
            removeData(finish);
            notifyItemRemoved(getItemCount());
        }
    }

    public void configViewHolder(ViewHolder holder, final RyDynamic dynamic, int position) {
            String month = mMonthFormat.format(dynamic.getTimeStamp());
            String day = mDayFormat.format(dynamic.getTimeStamp());
            // Items sit after the header, so their position is at least 1 and the previous entry
            // can be read.
            if (position > 0) {
                RyDynamic preDynamic = mDatas.get(position - 1);
                if (preDynamic != null && preDynamic.getTimeStamp() != null) {
                    String preMonth = mMonthFormat.format(preDynamic.getTimeStamp());
                    String preDay = mDayFormat.format(preDynamic.getTimeStamp());

                    // If the day string and month name match the previous entry, the spacer is
                    // removed and the date block made INVISIBLE. INVISIBLE keeps the block's
                    // width, so the row's content stays aligned with dated rows.
                    if (TextUtils.equals(preDay, day) && TextUtils.equals(preMonth, month)) {
                        holder.topSpace.setVisibility(View.GONE);
                        holder.timeLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.topSpace.setVisibility(View.VISIBLE);
                        holder.timeLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    // If the previous entry or its timestamp is null, the date block is shown as
                    // for a new day.
                    holder.topSpace.setVisibility(View.VISIBLE);
                    holder.timeLayout.setVisibility(View.VISIBLE);
                }
            }

            holder.timeMonth.setText(month);
            holder.timeDay.setText(day);

            // Three layouts exclude each other: a picture-text card when getPictureText is set, a
            // media cover when there are pictures or a video, and plain text otherwise. Each
            // branch shows its own layout and hides the other two, because a recycled holder may
            // still show any of them.
            if (dynamic.getPictureText() != null) {
                holder.pictureTextLayout.setVisibility(View.VISIBLE);
                holder.pictureLayout.setVisibility(View.GONE);
                holder.singleText.setVisibility(View.GONE);

                // The thumbnail load is requested before the empty check; an empty image source
                // then hides the picture view.
                applicationBean.loadImage(holder.pictureView, RyUriUtils.createThumbnailUri(dynamic.getPictureText().getImgSrc()));
                holder.pictureTextView.setText(dynamic.getPictureText().getSubject());
                if (TextUtils.isEmpty(dynamic.getPictureText().getImgSrc())) {
                    holder.pictureView.setVisibility(View.GONE);
                } else {
                    holder.pictureView.setVisibility(View.VISIBLE);
                }
            } else if ((dynamic.getPictures() != null && !dynamic.getPictures().isEmpty()) || !TextUtils.isEmpty(dynamic.getVideo())) {
                holder.pictureLayout.setVisibility(View.VISIBLE);
                holder.pictureTextLayout.setVisibility(View.GONE);
                holder.singleText.setVisibility(View.GONE);

                // videoSign is reset first so a recycled holder doesn't keep the mark from an
                // earlier video row.
                holder.videoSign.setVisibility(View.GONE);
                holder.text.setText(dynamic.getText());

                // A video takes precedence over pictures: its thumbnail becomes the cover and the
                // count is hidden. Otherwise the first picture is the cover and the count label
                // shows the list size.
                if(!TextUtils.isEmpty(dynamic.getVideo())) {
                    applicationBean.loadImage(holder.cover, RyUriUtils.createThumbnailUri(dynamic.getVideo()));
                    holder.photoCount.setVisibility(View.GONE);
                    holder.videoSign.setVisibility(View.VISIBLE);
                } else {
                    applicationBean.loadImage(holder.cover, RyUriUtils.createThumbnailUri(dynamic.getPictures().get(0)));
                    holder.photoCount.setVisibility(View.VISIBLE);
                    holder.photoCount.setText(String.format("共%d张",dynamic.getPictures().size()));
                }



            } else {
                holder.pictureLayout.setVisibility(View.GONE);
                holder.pictureTextLayout.setVisibility(View.GONE);
                holder.singleText.setVisibility(View.VISIBLE);
                holder.singleText.setText(dynamic.getText());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDynamicClickListener != null) {
                        // Passes the clicked dynamic's id, captured from this bind.
                        mDynamicClickListener.clickDynamic(dynamic.getDynamicId());
                    }
                }
            });
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are inserted or removed earlier in the
        // list.
        return position;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Puts the header back at index 0 after clearing; no notify is sent.
     */
    public void clearData(){
        mDatas.clear();
        mDatas.add(header);
    }

    public List<RyDynamic> getDatas() {
        return mDatas;
    }

    /**
     * A copy without the header, but any progress, error or finish sentinel that is present stays
     * in it.
     */
    public List<RyDynamic> getCacheDatas() {
        List<RyDynamic> dynamicList = new ArrayList<>();
        dynamicList.addAll(mDatas);
        dynamicList.remove(header);
        return dynamicList;
    }

    /**
     * The index counts the header, so the first item is at 1; no notify is sent.
     */
    public void  removeData(int i){
        mDatas.remove(i);
    }

    public void  removeData(RyDynamic dynamic){
        mDatas.remove(dynamic);
    }

    public Date getLastDate() {
        // Walks back from the end, skipping null entries and entries without a timestamp; returns
        // null when no entry has one.
        for (int i = mDatas.size() - 1; i >= 0; i--) {
            if (mDatas.get(i) != null && mDatas.get(i).getTimeStamp() != null) {
                return mDatas.get(i).getTimeStamp();
            }
        }
        return null;
    }

    public void setRemindCounts(int remindCounts) {
        this.mRemindCounts = remindCounts;
    }

    public String getHeaderJid() {
        return headerJid;
    }

    /**
     * Looks up every feed-item view once when the holder is created; configViewHolder then
     * switches these between the text, picture and picture-text layouts.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView singleText;
        LinearLayout pictureTextLayout;
        ImageView pictureView;
        TextView pictureTextView;
        RelativeLayout pictureLayout;
        TextView text;
        TextView photoCount;
        ImageView cover;
        View topSpace;
        RelativeLayout timeLayout;
        TextView timeDay;
        TextView timeMonth;
        View videoSign;

        public ViewHolder(View itemView) {
            super(itemView);
            topSpace = itemView.findViewById(R.id.topSpace);
            timeLayout = (RelativeLayout)itemView.findViewById(R.id.timeLayout);
            timeDay = (TextView) itemView.findViewById(R.id.timeDay);
            timeMonth = (TextView) itemView.findViewById(R.id.timeMonth);
            singleText = (TextView) itemView.findViewById(R.id.singleText);
            pictureLayout = (RelativeLayout) itemView.findViewById(R.id.pictureLayout);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            text = (TextView) itemView.findViewById(R.id.text);
            photoCount = (TextView) itemView.findViewById(R.id.photoCount);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.pictureTextLayout);
            pictureView = (ImageView) itemView.findViewById(R.id.pictureView);
            pictureTextView = (TextView) itemView.findViewById(R.id.pictureTextView);
            videoSign = itemView.findViewById(R.id.videoSign);
        }
    }


    /**
     * Opens url through UriUtils.openUrl in the coworkers context and starts the resulting intent
     * from mContext.
     */
    public class PictureTextClickListener implements View.OnClickListener {

        private String url;
        public PictureTextClickListener(String url) {
            super();
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = UriUtils.openUrl(mContext, url, UriUtils.URIContext.coworkers);
            mContext.startActivity(intent);
        }

    }

    /**
     * Holds the loading row's bar, which onBindViewHolder sets to indeterminate.
     */
    static class ProgressViewHolder extends  RecyclerView.ViewHolder{
        RelativeLayout  mItemProgressLayout;
        ProgressBar mProgressbar;
        public ProgressViewHolder(View itemView) {
            super(itemView);
            mItemProgressLayout = (RelativeLayout) itemView.findViewById(R.id.item_progress_layout);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    static class HeaderViewHolder extends  RecyclerView.ViewHolder{

        RelativeLayout coworkersHeadView;
        ImageView coworkersBackground;
        TextView coworkersNickname;
        TextView coworkerRemind;
        ImageView coworkersAvatar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            coworkersHeadView = (RelativeLayout) itemView.findViewById(R.id.coworkers_head_view);
            coworkersBackground = (ImageView) itemView.findViewById(R.id.coworkers_background);
            coworkersNickname = (TextView) itemView.findViewById(R.id.coworkers_nickname);
            coworkerRemind = (TextView) itemView.findViewById(R.id.coworker_remind);
            coworkersAvatar = (ImageView)itemView.findViewById(R.id.coworkers_avatar);

        }
    }

    static class ErrorViewHolder extends  RecyclerView.ViewHolder{

        RelativeLayout mItemErrorLayout;
        TextView mErrorMsg;
        TextView mButtonRetry;
        TextView mButtonIgnore;

        ErrorViewHolder(View view) {
            super(view);
            mItemErrorLayout = (RelativeLayout) view.findViewById(R.id.item_error_layout);
            mErrorMsg = (TextView) view.findViewById(R.id.error_msg);
            mButtonRetry = (TextView) view.findViewById(R.id.button_retry);
            mButtonIgnore = (TextView) view.findViewById(R.id.button_ignore);
        }
    }

    /**
     * The finish row binds nothing, so its layout is shown exactly as inflated.
     */
    static class FinishViewHolder extends RecyclerView.ViewHolder {
        FinishViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Null is ignored, and the list changes without any notification, so callers must notify the
     * RecyclerView.
     */
    public void addData(RyDynamic data) {
        if(data != null) {
            mDatas.add(data);
        }
    }

    /**
     * The index counts the header; inserting at 0 would push the header off position 0, where
     * setHearUrl expects it.
     */
    public void addData(int index, RyDynamic data) {
        if(data != null) {
            mDatas.add(index, data);
        }
    }

    /**
     * Stores the background URL and rebinds position 0, where the header sits, so the new image is
     * loaded.
     */
    public void setHearUrl(String url){
        this.headerUrl = url;
        notifyItemChanged(0);
    }

    /**
     * Lays a UrlClickableSpan over the same range and flags as the given URLSpan, so taps on that
     * text go to UrlClickableSpan with the span's URL.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        clickableHtmlBuilder.setSpan(new UrlClickableSpan(urlSpan.getURL(), mContext), start, end, flags);
    }

}
