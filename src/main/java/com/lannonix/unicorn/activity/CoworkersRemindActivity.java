/*
 * Shows the current user's coworker notifications, such as likes and comments on posts, beneath a
 * header with the user's avatar, nickname and background image. The notifications are loaded on a
 * background thread, up to 100 at a time, starting at the adapter's current count. Each one's post
 * is then fetched so it can be drawn, and the notifications are marked read. The results are
 * handed to the UI thread, which fills the adapter. The header view sits at list position 0, so
 * every adapter index is the list position minus one.
 */
package com.lannonix.unicorn.activity;

import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.DateUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.FlowLayout;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager.RyCoworkerRemind;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(resName = "view_common_listview")
public class CoworkersRemindActivity extends RyBaseActivity {

    /**
     * Largest number of notifications fetched in one load.
     */
    private static final int PAGE_SIZE = 100;
    @ViewById(resName = "listView")
    ListView mListView;
    @ViewById(resName = "empty_layout")
    View empty;

    /**
     * When true, all notifications are listed; otherwise only unread ones.
     */
    @Extra("type")
    boolean allRemind;

    private MyAdapter mAdapter;

    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyCoworkersManager coworkersManager;
    @Inject
    RyConnection connection;

    @Inject
    RyJidProperty property;

    @StringRes(resName = "coworker_message_remind")
    String remindMsg;

    @StringRes(resName = "coworker_message_praise")
    String praiseMsg;

    @StringRes(resName = "coworker_message_praise_other")
    String praiseMsgOther;

    @StringRes(resName = "coworker_message_com")
    String comMsg;



    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.messages));

        mAdapter = new MyAdapter();
        setupHeadView();
        mListView.setAdapter(mAdapter);
        setupListView();
    }

    @Background
    void setupListView() {
        // The early return stops work when the context is already gone.
        if (mContext == null) {
            return;
        }
        showLoading();
        final List<RyCoworkerRemind> reminds = new ArrayList<>();
        final ArrayMap<String, RyDynamic> dynamicArrayMap = new ArrayMap<>();
        if (allRemind) {
            // With an empty adapter the offset is 0, so the first call returns items 0 to 99.
            reminds.addAll(coworkersManager.getReminds(mAdapter.getCount(), PAGE_SIZE));
        } else {
            reminds.addAll(coworkersManager.getUnreadRemind(mAdapter.getCount(), PAGE_SIZE));

        }
        for (RyCoworkerRemind remind : reminds) {
            try {
                // A post that cannot be fetched, or that comes back null, is left out of the map.
                // The row for it then shows the delete label, and clicking it does nothing.
                RyDynamic dynamic = coworkersManager.getDynamic(remind.getDynamicId());
                if (dynamic != null) {
                    dynamicArrayMap.put(dynamic.getDynamicId(), dynamic);
                }

            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }

        hideLoading();

        // Marks notifications read after fetching, whether or not any post lookups failed.
        coworkersManager.readRemind();

        notifyData(reminds, dynamicArrayMap);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position 3 opens the post of adapter item 2.
                if (mAdapter.canClick(position)) {
                    startActivity(RooyeeIntentBuilder.buildDynamic(CoworkersRemindActivity.this,
                            mAdapter.getItem(position - 1).getDynamicId()));
                }

            }
        });
    }

    @UiThread
    void notifyData(List<RyCoworkerRemind> reminds, ArrayMap<String, RyDynamic> dynamicArrayMap) {
        // If the load returns nothing, only the empty view is shown; the adapter keeps whatever
        // data it already held.
        if (mContext == null) {
            return;
        }
        if (reminds == null || reminds.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            mAdapter.setCoworkerReminds(reminds);
            mAdapter.setDynamicMap(dynamicArrayMap);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setupHeadView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.coworkers_header_view, null);
        mListView.addHeaderView(headerView);
        ImageView background = (ImageView) headerView.findViewById(R.id.coworkers_background);
        ImageView avatarImage = (ImageView) headerView.findViewById(R.id.coworkers_avatar);
        TextView nameView = (TextView) headerView.findViewById(R.id.coworkers_nickname);

        // The header shows the signed-in user's own nickname and avatar, looked up by the
        // connection's JID.
        nameView.setText(property.getNickName(connection.getJid()));
        applicationBean.loadHeadImage(avatarImage, connection.getJid());

        loadBackground(background);

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Background
    void loadBackground(ImageView background) {
        if (mContext == null) {
            return;
        }
        try {
            String url = coworkersManager.getBackground(connection.getJid());
            loadUrl(background, url);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void loadUrl(ImageView background, String url) {
        applicationBean.loadImage(background, url);
    }

    /**
     * Draws one notification per row from the notification list. The post map, keyed by post id,
     * supplies each row's preview and owner.
     */
    class MyAdapter extends BaseAdapter {

        private List<RyCoworkerRemind> mCoworkerReminds;
        private Map<String, RyDynamic> mDynamicMap;
        /**
         * "hh" is a 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
         */
        private SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm");
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");


        public void setCoworkerReminds(List<RyCoworkerRemind> coworkerReminds) {
            mCoworkerReminds = coworkerReminds;
        }

        public void setDynamicMap(Map<String, RyDynamic> dynamicMap) {
            mDynamicMap = dynamicMap;
        }

        @Override
        public int getCount() {
            // Returns 0 until data has been set, which makes the first page offset 0.
            return mCoworkerReminds == null ? 0 : mCoworkerReminds.size();
        }

        @Override
        public RyCoworkerRemind getItem(int position) {
            return mCoworkerReminds.get(position);
        }

        /**
         * Takes a list position, not an adapter index. It is true only for a non-header row whose
         * post was found.
         */
        private boolean canClick(int position) {
            if (position != 0) {
                String dynamicid = getItem(position - 1).getDynamicId();
                if (mDynamicMap.get(dynamicid) != null) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_remind, parent, false);
                holder = new ViewHolder();
                holder.flow = (FlowLayout) convertView.findViewById(R.id.image_flow);
                holder.head = (ImageView) convertView.findViewById(R.id.head_image);
                holder.reminder = (TextView) convertView.findViewById(R.id.reminder);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.user = (TextView) convertView.findViewById(R.id.user);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RyCoworkerRemind remind = getItem(position);
            // 移除除第0个ChildView外所有ChildView
            holder.flow.removeViews(1, holder.flow.getChildCount() - 1);
            if (mDynamicMap.get(remind.getDynamicId()) != null) {
                holder.delete.setVisibility(View.GONE);
                holder.flow.setVisibility(View.VISIBLE);
                List<String> pics = mDynamicMap.get(remind.getDynamicId()).getPictures();
                String text = mDynamicMap.get(remind.getDynamicId()).getText();
                // Text takes priority: a post with text shows only its text, and pictures or video
                // are drawn only when the text is empty.
                if (!TextUtils.isEmpty(text)) {
                    TextView textView = new TextView(getApplicationContext());
                    textView.setText(text);
                    textView.setTextColor(Color.BLACK);
                    holder.flow.addView(textView);
                } else {
                    for (int i = 0; i < pics.size(); i++) {
                        ImageView imageView = new ImageView(getApplicationContext());
                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(100, 100);
                        params.setMargins(2, 2, 2, 2);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String url = pics.get(i);
                        // Each picture is shown as a 100x100 center-cropped thumbnail. URLs that
                        // are not already thumbnails are converted first.
                        if (!RyUriUtils.isThumbnailUri(url)) {
                            url = RyUriUtils.createThumbnailUri(url);
                        }
                        holder.flow.addView(imageView);
                        applicationBean.loadImage(imageView, url);
                    }
                    // A video adds one more tile, loaded from a thumbnail URI built from the video
                    // URL.
                    if (!TextUtils.isEmpty(mDynamicMap.get(remind.getDynamicId()).getVideo())) {
                        ImageView imageView = new ImageView(getApplicationContext());
                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(100, 100);
                        params.setMargins(2, 2, 2, 2);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String imageUri = RyUriUtils.createThumbnailUri(mDynamicMap.get(remind.getDynamicId())
                                .getVideo());
                        holder.flow.addView(imageView);
                        applicationBean.loadImage(imageView, imageUri);
                    }
                }
                if (mDynamicMap.get(remind.getDynamicId()) != null) {
                    holder.user.setText(property.getNickName(mDynamicMap.get(remind.getDynamicId()).getOwner()));
                }
            } else {
                holder.flow.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);
            }
            Date date = remind.getStamp();
            // A notification with no timestamp is dated now, so it shows the current time.
            if (date == null) {
                date = new Date();
            }
            if (DateUtils.isToday(date.getTime())) {
                holder.date.setText(timeFormatter.format(date));
            } else {
                holder.date.setText(dateFormat.format(date));
            }

            holder.reminder.setText(property.getNickName(XMPPUtils.parseBareAddress(remind.getFrom())));

            String msg;
            // A like on someone else's post uses praiseMsgOther. A like on the user's own post, or
            // one whose post is missing, uses praiseMsg. Comments show their own body, and any
            // other type shows remindMsg.
            if ("praise".equals(remind.getType())) {
                if (mDynamicMap.get(remind.getDynamicId()) != null &&
                        !XMPPUtils.sameJid(mDynamicMap.get(remind.getDynamicId()).getOwner(), connection.getJid(),
                                false)) {
                    msg = praiseMsgOther;
                } else {
                    msg = praiseMsg;
                }

            } else if ("comment".equals(remind.getType())) {
                msg = remind.getBody();
            } else {
                msg = remindMsg;
            }

            holder.text.setText(msg);

            // The avatar and the nickname above are looked up by the sender's bare address, with
            // any resource part removed.
            applicationBean.loadHeadImage(holder.head, XMPPUtils.parseBareAddress(remind.getFrom()));

            return convertView;
        }
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView reminder;
        TextView text;
        TextView user;
        ImageView head;
        FlowLayout flow;
        TextView delete;
        TextView date;
    }

}
