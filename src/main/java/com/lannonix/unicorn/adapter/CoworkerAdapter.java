/*
 * Feeds a RecyclerView with a timeline of RyDynamic posts. The timeline is topped by a profile
 * header and can end with a loading, error or end-of-list footer row. One list, mDatas, holds both
 * the real posts and four sentinel objects. getItemViewType tells them apart by reference,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills the header or
 * footer itself or hands a post to configViewHolder. Callers page data in through addData and the
 * show/hide methods, which edit mDatas and send the matching notify call. User actions are
 * forwarded to three optional listener interfaces, each checked for null before use.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.UriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.coworkers.NineGridlayout;
import com.lannonix.unicorn.widget.coworkers.TextUnderlineClickSpan;
import com.lannonix.unicorn.widget.coworkers.TextViewSpannableString;
import com.lannonix.unicorn.widget.coworkers.UrlClickableSpan;
import com.lannonix.unicorn.xmpp.impl.RyXMPPDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyComment;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyPraise;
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
public class CoworkerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each of the first four codes belongs to exactly one sentinel object below; every real post
     * is bound as VIEW_TYPE_ITEM.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_PROGRESS = 2;
    private static final int VIEW_TYPE_ERROR = 3;
    private static final int VIEW_TYPE_FINISH = 4;
    /**
     * Backing list for every row, posts and sentinels alike. After afterInject or clearData the
     * header sentinel sits at index 0, so the first post is at position 1.
     */
    private List<RyDynamic> mDatas = new ArrayList<RyDynamic>();
    /**
     * Sentinel rows carry only a label and are never bound as posts. They are matched by identity,
     * so a different object with the same label would still count as an ordinary item.
     */
    private RyXMPPDynamic header = new RyXMPPDynamic("header", null, null, null, null, null, null, null, null);
    private RyXMPPDynamic progress = new RyXMPPDynamic("progress", null, null, null, null, null, null, null, null);
    private RyXMPPDynamic error = new RyXMPPDynamic("error", null, null, null, null, null, null, null, null);
    private RyXMPPDynamic finish = new RyXMPPDynamic("finish", null, null, null, null, null, null, null, null);

    @Inject
    RyConnection mConnection;

    @Inject
    RyJidProperty property;

    @RootContext
    Context mContext;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyVCardManager vCardManager;

    @Inject
    ImageLoader mImageLoader;

    /**
     * Any of the three listeners may be unset; every click handler checks for null and does
     * nothing in that case.
     */
    private OnDynamicClickListener mDynamicClickListener;
    private OnErrorClickListener mErrorClickListener;
    private OnHeaderClickListener mHeaderClickListener;

    /**
     * Passed to each praise-name span and each comment view built in configViewHolder. Rows that
     * are already bound keep the old value until they are bound again.
     */
    private boolean openCoworker;

    /**
     * Count shown in the header badge. Zero or less hides the badge, and tapping the badge resets
     * the count to zero.
     */
    private int mRemindCounts;

    /**
     * MM-dd labels older posts, yyyy-MM-dd compares a post's day with today, and HH:mm labels
     * posts from today.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat;
    private SimpleDateFormat mDayFormat;
    private String today;

    /**
     * Jid of the profile shown in the header. Its nickname and avatar are looked up again on every
     * header bind.
     */
    private String headerJid;

    /**
     * Background image address for the header. While it is empty, the background view keeps
     * whatever it already shows.
     */
    private String headerUrl;

    @AfterInject
    void afterInject() {
        // Fills the connection, jid property, vCard manager and image loader fields. This must
        // happen before any bind, because both the header and configViewHolder call into them.
        RooyeeUI.getInstance().inject(this);
        // Adding the header first makes index 0 the header row, which setHearUrl relies on when it
        // refreshes item 0.
        mDatas.add(0, header);

        mDateFormat = new SimpleDateFormat("MM-dd");
        mDayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // today is captured once, at injection, in yyyy-MM-dd form. It is not refreshed while the
        // adapter lives.
        today = mDayFormat.format(new Date());
        mTimeFormat = new SimpleDateFormat("HH:mm");
    }


    /**
     * Uses ==, not equals, so only the four sentinel instances get special types and any other
     * entry is bound as a post.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas.get(position) == header) {
            return VIEW_TYPE_HEADER;
        } else if (mDatas.get(position) == progress) {
            return VIEW_TYPE_PROGRESS;
        } else if (mDatas.get(position) == error) {
            return VIEW_TYPE_ERROR;
        } else if (mDatas.get(position) == finish) {
            return VIEW_TYPE_FINISH;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Only stores the flag and sends no notify call.
     */
    public void setOpenCoworker(boolean openCoworker) {
        this.openCoworker = openCoworker;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.coworkers_header_view, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_PROGRESS) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_progress, parent, false);
            holder = new ProgressViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_ERROR) {
            View error = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error, parent, false);
            holder = new ErrorViewHolder(error);
        } else if (viewType == VIEW_TYPE_FINISH) {
            View finish = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finish, parent, false);
            holder = new FinishViewHolder(finish);
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_coworkers_list_item, parent, false);
            holder = new CoworkerAdapter.ViewHolder(itemView);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _holder, final int position) {
        final RyDynamic dynamic = mDatas.get(position);
        if (_holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) _holder).coworkersNickname.setText(property.getNickName(headerJid));
            // The badge text comes from a format string resource filled with the count. For
            // example, a count of 3 is formatted into that string and shown, while 0 hides the
            // badge.
            if (mRemindCounts > 0) {
                String s = mContext.getResources().getString(R.string.msg_number_count);
                ((HeaderViewHolder) _holder).coworkerRemind.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) _holder).coworkerRemind.setText(String.format(s, mRemindCounts));
            } else {
                ((HeaderViewHolder) _holder).coworkerRemind.setVisibility(View.GONE);
            }

            ((HeaderViewHolder) _holder).coworkerRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHeaderClickListener != null) {
                        // The count is reset before the badge is hidden, so a later rebind of the
                        // header does not show the badge again.
                        mRemindCounts = 0;
                        ((HeaderViewHolder) _holder).coworkerRemind.setVisibility(View.GONE);
                        mHeaderClickListener.clickRemind();
                    }
                }
            });
            ((HeaderViewHolder) _holder).coworkersBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHeaderClickListener != null) {
                        mHeaderClickListener.clickBackground();
                    }
                }
            });
            // The avatar is reloaded on every bind of the header, including the rebind that
            // setHearUrl triggers.
            applicationBean.loadHeadImage(((HeaderViewHolder) _holder).coworkersAvatar, headerJid, true, false);
            ((HeaderViewHolder) _holder).coworkersAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHeaderClickListener != null) {
                        mHeaderClickListener.clickAvatar(headerJid);
                    }
                }
            });

            // An empty or null address skips the load, leaving the background as the layout or an
            // earlier load left it.
            if (!TextUtils.isEmpty(headerUrl)) {
                applicationBean.loadImage(((HeaderViewHolder) _holder).coworkersBackground, headerUrl);
            }
            
        } else if (_holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) _holder).mProgressbar.setIndeterminate(true);
        } else if (_holder instanceof ErrorViewHolder) {
            ((ErrorViewHolder) _holder).mButtonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mErrorClickListener != null) {
                        mErrorClickListener.onClickRetry();
                    }
                }
            });
            ((ErrorViewHolder) _holder).mButtonIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mErrorClickListener != null) {
                        // The whole footer row view is handed over, so the listener can act on the
                        // row itself.
                        mErrorClickListener.onClickIgnore(_holder.itemView);
                    }
                }
            });
        } else if (_holder instanceof ViewHolder) {
            // This is the adapter position at bind time; every click listener set up inside
            // configViewHolder captures this value.
            configViewHolder((ViewHolder) _holder, dynamic, position);
        }


    }

    /**
     * Replaces any earlier listener. Rows bound before this call still reach the new listener,
     * because handlers read the field only when clicked.
     */
    public void setOnErrorClickListener(OnErrorClickListener errorClickListener) {
        mErrorClickListener = errorClickListener;
    }

    public void setOnDynamicClickListener(OnDynamicClickListener dynamicClickListener) {
        mDynamicClickListener = dynamicClickListener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        mHeaderClickListener = headerClickListener;
    }

    /**
     * Callbacks for the header row; clickAvatar receives the header jid.
     */
    public interface OnHeaderClickListener {
        void clickAvatar(String me);

        void clickBackground();

        void clickRemind();
    }

    /**
     * Callbacks for the error footer's retry and ignore buttons.
     */
    public interface OnErrorClickListener {
        void onClickRetry();

        void onClickIgnore(View view);
    }

    /**
     * Callbacks for post rows. The position and dynamic passed in are the values captured when the
     * row was last bound.
     */
    public interface OnDynamicClickListener {
        void clickPraise(RyDynamic dynamic, int position);

        void clickDeleteDynamic(int position, RyDynamic mDynamic);

        void clickAvatar(RyDynamic dynamic, int position);

        /**
         * clickPositon is 0 for a tap on the single image, or the grid child's index for a tap
         * inside the nine-grid.
         */
        void clickPictures(RyDynamic dynamic, int position, int clickPositon);

        void clickComment(RyDynamic dynamic, RyComment comment, View view, int position);

        void clickReply(View v, View view, RyDynamic dynamic, int position);
    }


    /**
     * Should be set before the header binds, since the nickname and avatar are read from it at
     * bind time.
     */
    public void setHeaderJid(String headerJid) {
        this.headerJid = headerJid;
    }

    /**
     * Drops any error row first, so the loading and error footers do not appear together. It then
     * appends the progress sentinel and announces the new last index; with the header plus 20
     * posts, the size becomes 22 and index 21 is announced.
     */
    public void showLoading() {
        hideError();
        addData(progress);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Removes by object, then announces the post-removal size as the removed index. That index
     * matches the removed row when progress was last, where showLoading put it; for example, 22
     * rows drop to 21 and index 21 is announced.
     */
    public void hideLoading() {
        if (getDatas().contains(progress)) {
            removeData(progress);
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * Mirrors showLoading: clears the progress row first, then appends the error sentinel at the
     * end.
     */
    public void showError() {
        hideLoading();
        addData(error);
        notifyItemInserted(getItemCount() - 1);
    }


    /**
     * Same pattern as hideLoading: the announced index is the size after removal, which matches
     * the error row when it was last.
     */
    public void hideError() {
        if (getDatas().contains(error)) {
            removeData(error);
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * Appends the end-of-list sentinel without clearing the loading or error rows, so callers
     * choose which footers to hide first.
     */
    public void showFinish() {
        addData(finish);
        notifyItemInserted(getItemCount() - 1);
    }


    /**
     * Removes the finish row if present and announces the post-removal size as its index.
     */
    public void hideFinish() {
        if (getDatas().contains(finish)) {
            removeData(finish);
            notifyItemRemoved(getItemCount());
        }
    }


    /**
     * Sets each view's visibility both ways because holders are recycled. A branch that only
     * showed a view would leave it showing for the next post bound into the same holder.
     */
    public void configViewHolder(final ViewHolder holder, final RyDynamic dynamic, final int position) {
        // The remind line appears only when the list is non-empty and the current user either owns
        // the post (sameJid with its false flag) or appears in the remind list by exact string
        // match.
        if (dynamic.getRemind() != null && !dynamic.getRemind().isEmpty() && (XMPPUtils.sameJid(mConnection.getJid(), dynamic.getOwner(), false) || dynamic.getRemind().contains(mConnection.getJid()))) {
            holder.remind_text.setVisibility(View.VISIBLE);
            StringBuffer buffer = new StringBuffer();
            // Builds a fixed prefix followed by each reminded nickname, with a separator between
            // names and none after the last. Three jids give the prefix, three names and two
            // separators.
            buffer.append("@提醒：");
            for (int i = 0; i < dynamic.getRemind().size(); i++) {
                buffer.append(property.getNickName(dynamic.getRemind().get(i)));
                if (i != dynamic.getRemind().size() - 1) {
                    buffer.append("，");
                }
            }
            holder.remind_text.setText(buffer.toString());
        } else {
            holder.remind_text.setVisibility(View.GONE);
        }
        // An empty owner skips both avatar and name, so they keep whatever this recycled holder
        // showed before.
        if (!TextUtils.isEmpty(dynamic.getOwner())) {
            applicationBean.loadHeadImage(holder.avatar, dynamic.getOwner(), true, false);
            holder.owner.setText(property.getNickName(dynamic.getOwner()));
        }

        if (TextUtils.isEmpty(dynamic.getText())) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(dynamic.getText());
        }

        if (TextUtils.isEmpty(dynamic.getLocation())) {
            holder.position.setVisibility(View.GONE);
        } else {
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText(dynamic.getLocation());
        }

        // Link card block. The image loads with a placeholder drawable, and the image view is
        // hidden entirely when the card has no image address; a tap opens the card's target
        // address.
        if (dynamic.getPictureText() != null) {
            holder.pictureTextLayout.setVisibility(View.VISIBLE);
            applicationBean.loadImage(holder.pictureView, dynamic.getPictureText().getImgSrc(),R.drawable.ic_link_def);
            if (TextUtils.isEmpty(dynamic.getPictureText().getImgSrc())){
                holder.pictureView.setVisibility(View.GONE);
            }else{
                holder.pictureView.setVisibility(View.VISIBLE);
            }
            holder.pictureTextView.setText(dynamic.getPictureText().getSubject());
            holder.pictureTextLayout.setOnClickListener(new PictureTextClickListener(dynamic.getPictureText().getUrlSrc()));
        } else {
            holder.pictureTextLayout.setVisibility(View.GONE);
        }

        // One picture uses the single image view plus the video wrapper, two or more go to the
        // nine-grid, and none hides all three.
        List<String> pictures = dynamic.getPictures();
        if (pictures != null && !pictures.isEmpty()) {
            if (pictures.size() == 1) {
                holder.images_more.setVisibility(View.GONE);
                holder.image_one.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.VISIBLE);
                applicationBean.loadCoworkerImage(holder.image_one, pictures.get(0));
            } else {
                holder.image_one.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.GONE);
                holder.images_more.setVisibility(View.VISIBLE);
                holder.images_more.setImagesData(pictures, applicationBean);
            }
        } else {
            holder.image_one.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.images_more.setVisibility(View.GONE);
        }

        List<RyPraise> praises = dynamic.getPraises();
        // Cleared first because names are appended below; otherwise a recycled holder would keep
        // the previous post's likers.
        holder.praise.setText("");
        if (praises != null && praises.size() > 0) {
            holder.praise_image.setImageResource(R.drawable.ic_cc_inactive_good);
            holder.praise.setVisibility(View.VISIBLE);
            // Each liker's nickname becomes one clickable span, with names joined by commas. The
            // icon switches to its active form when any liker's jid equals the connection's jid
            // exactly.
            for (int i = 0; i < praises.size(); i++) {
                RyPraise praise = praises.get(i);
                if (praise.getJid().equals(mConnection.getJid())) {
                    holder.praise_image.setImageResource(R.drawable.ic_cc_activation_good);
                }
                String nickName = property.getNickName(praise.getJid());
                SpannableString spStr = new SpannableString(nickName);
                ClickableSpan clickSpan = new TextUnderlineClickSpan(openCoworker, praise.getJid(), mContext);
                spStr.setSpan(clickSpan, 0, nickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.praise.append(spStr);
                if (i != praises.size() - 1) {
                    holder.praise.append(",");
                }

            }
            // The LocalLinkMovementMethod is what lets the spans above receive taps; a plain
            // TextView does not dispatch ClickableSpan clicks.
            holder.praise.setMovementMethod(TextViewSpannableString.LocalLinkMovementMethod.getInstance());
        } else {
            holder.praise.setVisibility(View.GONE);
            holder.praise_image.setImageResource(R.drawable.ic_cc_inactive_good);
        }

        // Runs after the picture block, so a video wins. The single image view shows the thumbnail
        // address from RyUriUtils, and the grid is hidden even when pictures exist.
        if (!TextUtils.isEmpty(dynamic.getVideo())) {
            holder.image_one.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.videoImageLayout.setVisibility(View.VISIBLE);
            holder.images_more.setVisibility(View.GONE);
            String imageUri = RyUriUtils.createThumbnailUri(dynamic.getVideo());
            applicationBean.loadImage(holder.image_one, imageUri);
        } else {
            holder.videoImageLayout.setVisibility(View.GONE);
        }
        List<RyComment> comments = dynamic.getComments();
        // Comment views are rebuilt from scratch on every bind rather than reused.
        holder.comments.removeAllViews();
        if (comments != null && comments.size() > 0) {
            holder.comments.setVisibility(View.VISIBLE);
            holder.comments.removeAllViews();
            for (final RyComment comment : comments) {
                // Each comment gets a new full-width view. The sender and target nicknames stay
                // null when their jid is empty, and updateUI receives both the names and the jids.
                TextViewSpannableString comments_item = new TextViewSpannableString(mContext);
                comments_item.setOpenCoWork(openCoworker);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                comments_item.setBackgroundResource(R.drawable.selector_comment);
                comments_item.setLayoutParams(params);
                String userJid = comment.getFrom();
                String targetJid = comment.getTarget();
                String user = null;
                if (!TextUtils.isEmpty(userJid)) {
                    user = property.getNickName(userJid);
                }

                String targetUser = null;
                if (!TextUtils.isEmpty(targetJid)) {
                    targetUser = property.getNickName(targetJid);
                }
                comments_item.updateUI(user, userJid, targetUser, targetJid, comment.getText());
                comments_item.setTextIsSelectable(true);
                // A tap reports the dynamic, the tapped comment, its view and the bind-time
                // position.
                comments_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mDynamicClickListener != null) {
                            mDynamicClickListener.clickComment(dynamic, comment, view, position);
                        }
                    }
                });
                holder.comments.addView(comments_item);
            }
        }else{
            holder.comments.setVisibility(View.GONE);
        }
        // Passes both the tapped icon and the whole row view to the listener.
        holder.reply_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDynamicClickListener != null) {
                    mDynamicClickListener.clickReply(view, holder.itemView, dynamic, position);
                }
            }
        });
        // Posts from today show only the clock time. For example, a post at 09:30 on the
        // injection day shows "09:30", while one from 03-14 shows "03-14".
        String time = mDateFormat.format(dynamic.getTimeStamp());
        if (today.equals(mDayFormat.format(dynamic.getTimeStamp()))) {
            holder.time.setText(mTimeFormat.format(dynamic.getTimeStamp()));
        } else {
            holder.time.setText(time);
        }

        // Tapping the like icon reports the post whether or not the user has already liked it; the
        // icon state above only changes how it looks.
        holder.praise_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDynamicClickListener != null) {
                    mDynamicClickListener.clickPraise(dynamic, position);
                }
            }
        });

        // Delete is visible only for the user's own posts. The click listener below is attached
        // either way.
        if (XMPPUtils.sameJid(mConnection.getJid(), dynamic.getOwner(), false)) {
            holder.del_dynamic.setVisibility(View.VISIBLE);
        } else {
            holder.del_dynamic.setVisibility(View.GONE);
        }

        holder.del_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mDynamicClickListener != null) {
                    mDynamicClickListener.clickDeleteDynamic(position, dynamic);
                }
            }
        });

        // Both the owner name and the avatar report the same clickAvatar callback.
        holder.owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDynamicClickListener != null) {
                    mDynamicClickListener.clickAvatar(dynamic, position);
                }

            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDynamicClickListener != null) {
                    mDynamicClickListener.clickAvatar(dynamic, position);
                }

            }
        });

        // A post with a video opens the player directly through RooyeeIntentBuilder and never
        // reaches the listener. Otherwise the tap reports picture index 0.
        holder.image_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(dynamic.getVideo())) {
                    mContext.startActivity(RooyeeIntentBuilder.buildVideoPlayer(mContext, dynamic.getVideo()));
                } else {
                    if (mDynamicClickListener != null) {
                        mDynamicClickListener.clickPictures(dynamic, position, 0);
                    }
                }
            }
        });

        // Grid taps pass the tapped child's index straight through as clickPositon.
        holder.images_more.setOnChildImageClickListener(new NineGridlayout.OnChildImageClickListener() {
            @Override
            public void onClickChild(int index) {
                if (mDynamicClickListener != null) {
                    mDynamicClickListener.clickPictures(dynamic, position, index);
                }
            }
        });

        // Reads back the text set above and wraps it in a builder so new spans can be added over
        // it.
        CharSequence text = holder.text.getText();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // cover each URL span with a UrlClickableSpan
        if (text instanceof Spanned) {
            // URLSpans exist only when the view returned Spanned content; plain text skips this
            // loop.
            URLSpan[] spans = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
            for (URLSpan span : spans) {
                setLinkClickable(style, span);
            }
        }
        // The text is reset even when no URL span was found, so the view always ends up holding
        // the builder's copy.
        holder.text.setText(style);
    }

    /**
     * Ids equal positions, so an id follows a row index rather than a particular post.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Counts sentinels too, so the header and any footers are included in the total.
     */
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Puts the header back at index 0 so the list is never left without it. No notify call is sent
     * here.
     */
    public void clearData() {
        mDatas.clear();
        mDatas.add(header);
    }

    /**
     * A null argument is ignored silently, and nothing is notified.
     */
    public void addData(RyDynamic data) {
        if (data != null) {
            mDatas.add(data);
        }
    }

    /**
     * Nulls are ignored. List.add throws IndexOutOfBoundsException for a position below 0 or above
     * the current size.
     */
    public void addData(int position, RyDynamic data) {
        if (data != null) {
            mDatas.add(position, data);
        }
    }

    /**
     * Returns the live list, sentinels included; any change made through it needs a matching
     * notify call.
     */
    public List<RyDynamic> getDatas() {
        return mDatas;
    }

    /**
     * Returns a copy with the header removed. Any footer sentinel present at call time stays in
     * the copy.
     */
    public List<RyDynamic> getCacheDatas() {
        List<RyDynamic> d = new ArrayList<RyDynamic>();
        d.addAll(mDatas);
        d.remove(header);
        return d;
    }

    /**
     * Index-based removal throws for an out-of-range position and sends no notify.
     */
    public void removeData(int position) {
        mDatas.remove(position);
    }

    /**
     * Removes the first entry that List.remove matches and does nothing if none matches.
     */
    public void removeData(RyDynamic dynamic) {
        mDatas.remove(dynamic);
    }

    /**
     * Opens the link card's address: UriUtils builds the intent for the coworkers context, and the
     * root context starts it.
     */
    public class PictureTextClickListener implements View.OnClickListener {
        private String url;

        public PictureTextClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = UriUtils.openUrl(mContext, url, UriUtils.URIContext.coworkers);
            mContext.startActivity(intent);
        }
    }

    /**
     * Walks from the end and returns the first timestamp found, skipping null entries and entries
     * without a timestamp. Returns null when no entry has one.
     */
    public Date getLastDate() {
        for (int position = mDatas.size() - 1; position >= 0; position--) {
            if (mDatas.get(position) != null && mDatas.get(position).getTimeStamp() != null) {
                return mDatas.get(position).getTimeStamp();
            }
        }
        return null;
    }

    /**
     * Stored only; the header shows the new count on its next bind.
     */
    public void setRemindCounts(int mRemindCounts) {
        this.mRemindCounts = mRemindCounts;
    }

    public String getHeaderJid() {
        return headerJid;
    }

    /**
     * Stores the header background address and rebinds row 0, so the header must still be at index
     * 0.
     */
    public void setHearUrl(String url) {
        this.headerUrl = url;
        notifyItemChanged(0);
    }

    /**
     * Looks up every post sub-view once, when the row is created, so binding does no findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView text;
        TextView owner;
        TextView position;
        NineGridlayout images_more;
        ImageView image_one;
        TextView praise;
        TextView time;
        TextView del_dynamic;
        LinearLayout comments;
        ImageView praise_image;
        ImageView reply_image;
        LinearLayout pictureTextLayout;
        ImageView pictureView;
        TextView pictureTextView;
        TextView remind_text;
        View videoView;
        View videoImageLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.coworkers_avatar);
            text = (TextView) itemView.findViewById(R.id.coworkers_text);
            owner = (TextView) itemView.findViewById(R.id.coworkers_owner);
            position = (TextView) itemView.findViewById(R.id.coworkers_position);
            images_more = (NineGridlayout) itemView.findViewById(R.id.coworkers_images_more);
            image_one = (ImageView) itemView.findViewById(R.id.coworkers_images_one);
            praise = (TextView) itemView.findViewById(R.id.coworkers_praise);
            time = (TextView) itemView.findViewById(R.id.coworkers_publish_time);
            del_dynamic = (TextView) itemView.findViewById(R.id.coworkers_del_dynamic);
            comments = (LinearLayout) itemView.findViewById(R.id.coworkers_comments_layout);
            praise_image = (ImageView) itemView.findViewById(R.id.coworkers_praise_view);
            reply_image = (ImageView) itemView.findViewById(R.id.coworkers_reply_view);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            pictureView = (ImageView) itemView.findViewById(R.id.picture_view);
            pictureTextView = (TextView) itemView.findViewById(R.id.picture_text_view);
            remind_text = (TextView) itemView.findViewById(R.id.remind_text);
            videoView = itemView.findViewById(R.id.video_layout);
            videoImageLayout = itemView.findViewById(R.id.video_image_layout);
        }
    }


    /**
     * Adds a UrlClickableSpan over the same range and with the same flags as the URLSpan. The
     * original URLSpan stays in the builder alongside it.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        UrlClickableSpan clickableSpan = new UrlClickableSpan(urlSpan.getURL(), mContext);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Holds the loading footer's views; binding only switches the bar to indeterminate mode.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mItemProgressLayout;
        ProgressBar mProgressbar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            mItemProgressLayout = (RelativeLayout) itemView.findViewById(R.id.item_progress_layout);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Holds the header's views. The avatar uses the same view id as the post avatar but lives in a
     * different layout.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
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
            coworkersAvatar = (ImageView) itemView.findViewById(R.id.coworkers_avatar);
        }
    }

    /**
     * Holds the error footer's views. The message text view is looked up here, but binding never
     * sets its text.
     */
    static class ErrorViewHolder extends RecyclerView.ViewHolder {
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
     * The end-of-list footer has no sub-views to bind; its layout alone is shown.
     */
    static class FinishViewHolder extends RecyclerView.ViewHolder {
        FinishViewHolder(View view) {
            super(view);
        }
    }

}
