package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.DraftBean_;
import com.lannonix.unicorn.bean.RichTextStringBuilder_;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 is always a search row, so session i sits at adapter position i + 1.
 */
public class SessionNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_ITEM = 2;
    private final Context mContext;
    private final ApplicationBean mApplicationBean;
    private final RyJidProperty mJidProperty;
    private final RyConnection mConnection;
    private List<SessionBean.Session> mSessions;
    private final DisplayImageOptions mDisplayImageOptions;
    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mTimeFormat;
    private OnSessionClickListener mSessionClickListener;

    public void setSessionClickListener(OnSessionClickListener sessionClickListener) {
        mSessionClickListener = sessionClickListener;
    }

    /**
     * Head images show the default head while loading, for an empty URI and on failure. RGB_565
     * uses half the memory per pixel of ARGB_8888.
     */
    public SessionNewAdapter(Context context, ApplicationBean applicationBean, RyJidProperty jidProperty, RyConnection connection) {
        mContext = context;
        mApplicationBean = applicationBean;
        mJidProperty = jidProperty;
        mConnection = connection;
        mSessions = new ArrayList<>();
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnLoading(R.drawable.default_head);
        options.showImageForEmptyUri(R.drawable.default_head);
        options.showImageOnFail(R.drawable.default_head);
        options.cacheInMemory(true);
        options.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        options.cacheOnDisk(true);
        options.considerExifParams(true);
        options.bitmapConfig(Bitmap.Config.RGB_565);
        mDisplayImageOptions = options.build();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mTimeFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * Replaces all sessions rather than appending. The items are copied into the adapter's own
     * list, and the argument must not be null.
     */
    @UiThread
    public void addSessions(List<SessionBean.Session> sessions) {
        mSessions.clear();
        mSessions.addAll(sessions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_SEARCH : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_SEARCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_common_search, parent, false);
            holder = new SearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_session_new, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The search row only forwards clicks; it has no data to bind.
        if (getItemViewType(position) == TYPE_SEARCH) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSessionClickListener != null) {
                        mSessionClickListener.clickSearch();
                    }
                }
            });
        }

        if (getItemViewType(position) == TYPE_ITEM) {
            // Minus one skips the search row.
            SessionBean.Session session = mSessions.get(position - 1);
            bindSession((ViewHolder) holder, session);
        }
    }

    private void bindSession(final ViewHolder holder, final SessionBean.Session session) {
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionClickListener != null) {
                    mSessionClickListener.clickSession(session);
                }
            }
        });
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mSessionClickListener != null) {
                    // Reports the adapter position, which is the list index plus one for the
                    // search row, looked up when the long click happens.
                    mSessionClickListener.deleteSession(session, mSessions.indexOf(session) + 1);
                }
                return true;
            }
        });
        // 头像设置之前先清空
        holder.session_head_image.setImageResource(0);
        // A session whose jid is "invite" shows as an invitation notice with a fixed icon and
        // title, and its body is formatted through SessionBean.
        if (session.getJid().equals("invite")) {
            holder.session_head_image.setImageResource(R.drawable.ic_content_icon_message);
            holder.session_content.setText(SessionBean.getInviteBody(session.getBody(), mJidProperty));
            holder.session_title.setText("邀请通知");
        } else {
            mApplicationBean.loadHeadImage(holder.session_head_image, session.getJid(), true, true);
            // For type 0 group or discussion sessions with a known last sender, the body is
            // prefixed with that sender's nickname. Any getLastUnreadRemind value other than -1
            // also adds the highlighted mention tag in front. A draft kept for the jid shows instead.
            CharSequence draft = DraftBean_.getInstance_(mContext).get(session.getJid());
            if (draft != null) {
                holder.session_content.setText(RichTextStringBuilder_.getInstance_(mContext).getDraftText(draft));
            } else if (session.getType() == 0 && (mJidProperty.getType(session.getJid()) == RyJidProperty.Type.groupchat || mJidProperty.getType(session.getJid()) == RyJidProperty.Type.discuss) && !TextUtils.isEmpty(session.getLastJid())) {
                if (session.getLastUnreadRemind() != -1) {
                    holder.session_content.setText(getAtMsg(mJidProperty.getNickName(session.getLastJid()) + ":" + session.getBody()));
                } else {
                    holder.session_content.setText(mJidProperty.getNickName(session.getLastJid()) + ":" + session.getBody());
                }
            } else {
                holder.session_content.setText(session.getBody());
            }
            holder.session_title.setText(mJidProperty.getNickName(session.getJid()));
            // JIDs starting with "admin" show as the normal notice, overriding the title and head
            // image set above.
            if (session.getJid().startsWith("admin")) {
                mApplicationBean.loadResourceImage(holder.session_head_image, R.drawable.ic_list_normal_notice, mDisplayImageOptions);
                holder.session_title.setText(R.string.normal_notice);
            } else {
                mApplicationBean.loadHeadImage(holder.session_head_image, session.getJid(), true, true);
            }
        }
        // Updates from today show only the time, such as 09:05; older ones show the full date.
        if (DateUtils.isToday(session.getLastUpdate().getTime())) {
            holder.session_time.setText(mTimeFormat.format(session.getLastUpdate()));
        } else {
            holder.session_time.setText(mDateFormat.format(session.getLastUpdate()));
        }
        holder.session_message_count.setText(String.valueOf(session.getUnReadCount()));
        // The badge shows only for a positive unread count.
        if (session.getUnReadCount() > 0) {
            holder.session_message_count.setVisibility(View.VISIBLE);
        } else {
            holder.session_message_count.setVisibility(View.GONE);
        }

        // Own bare JID plus a resource means another device of the same account. A resource
        // containing "Windows" shows as my PC, and any other resource shows in lower case with a
        // phone icon. This runs last, so it overrides the title and image set above.
        if (XMPPUtils.sameJid(session.getJid(), mConnection.getJid(), false) && !TextUtils.isEmpty(session.getResource())) {
            if (session.getResource().contains("Windows")) {
                holder.session_title.setText(mContext.getString(R.string.contact_my_pc));
                holder.session_head_image.setImageResource(R.drawable.ic_head_computer);
            } else {
                holder.session_title.setText(session.getResource().toLowerCase());
                holder.session_head_image.setImageResource(R.drawable.ic_head_mobilephone);
            }
        }
    }

    String msg = "[有人@我]";

    /**
     * The accent colour covers exactly the prefix characters. INCLUSIVE_EXCLUSIVE means text
     * inserted at the prefix start takes the colour, while text inserted at its end does not.
     */
    private CharSequence getAtMsg(String body) {
        SpannableStringBuilder span = new SpannableStringBuilder(msg + body);
        span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_accent_color)), 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public int getItemCount() {
        // One more than the session count for the search row, so the count is 1 even with no
        // sessions.
        return mSessions.size() + 1;
    }

    /**
     * Live backing list; any edit needs a matching notify call.
     */
    public List<SessionBean.Session> getSessions() {
        return mSessions;
    }

    public interface OnSessionClickListener {
        void clickSession(SessionBean.Session session);

        void clickSearch();

        void deleteSession(SessionBean.Session session, int currentPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView session_head_image;
        final TextView session_title;
        final TextView session_time;

        final EmojiconTextView session_content;
        final TextView session_message_count;
        final View content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            session_head_image = (ImageView) itemView.findViewById(R.id.session_head_image);
            session_title = (TextView) itemView.findViewById(R.id.session_title);
            session_content = (EmojiconTextView) itemView.findViewById(R.id.session_content);
            session_time = (TextView) itemView.findViewById(R.id.session_time);
            session_message_count = (TextView) itemView.findViewById(R.id.session_message_count);
        }
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {


        public SearchViewHolder(View itemView) {
            super(itemView);
        }
    }
}
