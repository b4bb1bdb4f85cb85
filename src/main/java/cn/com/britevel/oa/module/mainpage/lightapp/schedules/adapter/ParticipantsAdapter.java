/*
 * Renders one row per required attendee of a schedule and looks up each attendee's display name
 * and avatar in a separately supplied participant list. The attendee string is normalised with
 * ScheduleMessageHelper.formatEmail and matched against participant emails. The first match
 * supplies the name, the head image and a click that opens that user's card. Unmatched attendees,
 * or matches without a usable name, show the raw attendee string with a click that does nothing.
 * setData must receive a non-null list before rows are drawn, because getView iterates it.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ParticipantsBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.RequiredAttendeesBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.ScheduleMessageHelper;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsAdapter extends AbstractBaseAdapter<RequiredAttendeesBean> {

    private List<ParticipantsBean> mParticipantsBeanList;

    public ParticipantsAdapter(Context pContext) {
        super(pContext);
    }

    public void setData(List<ParticipantsBean> participantsBeanList) {
        if (mParticipantsBeanList == null) {
            mParticipantsBeanList = new ArrayList<>();
        }
        // Keeps the caller's list itself, so later changes to that list appear the next time rows
        // are bound.
        mParticipantsBeanList = participantsBeanList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RequiredAttendeesBean bean = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_scheduledetailed_headlist_item, null);
            new ViewHolder(convertView);
        }
        // The holder's constructor attached it as the view tag.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // 复用的条目可能残留上一行的名字
        holder.tv_userName.setText("");
        holder.iv_headIcon.setImageDrawable(null);

        // The search is linear for each row. break stops at the first email match, so when emails
        // repeat, the earliest participant wins.
        for (final ParticipantsBean participantsBean : mParticipantsBeanList) {
            String emailStr = ScheduleMessageHelper.getInstance().formatEmail(bean.requiredAttendee);
            if (TextUtils.equals(emailStr, participantsBean.email)) {
                ScheduleMessageHelper.getInstance().setPersonHead(holder.iv_headIcon, participantsBean.userid);
                holder.tv_userName.setText(participantsBean.username);
                holder.rl_main.setOnClickListener(new View.OnClickListener() {
                    @Override //开启VCARD
                    public void onClick(View view) {
                        ScheduleMessageHelper.getInstance().startRooyeeVCard(mContext, participantsBean.userid);
                    }
                });
                break;
            }
        }

        // A TextView shows a null username as empty text, and the name can also be the literal
        // "null". Both cases fall back to the raw attendee. The empty listener also replaces any
        // card listener left on a recycled row, including one set just above for a match without a
        // name.
        if (TextUtils.isEmpty(holder.tv_userName.getText().toString()) || TextUtils.equals("null", holder.tv_userName.getText().toString())) {
            holder.tv_userName.setText(bean.requiredAttendee);
            holder.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        // Only Tentative, Accept and Decline show an icon. Any other value, or none, hides it so a
        // recycled row does not keep an old status.
        if (!TextUtils.isEmpty(bean.responseType)) {
            holder.iv_status.setVisibility(View.VISIBLE);
            if (TextUtils.equals(bean.responseType, "Tentative")) {
                holder.iv_status.setBackgroundResource(R.drawable.schedules_tentative); //未决
            } else if (TextUtils.equals(bean.responseType, "Accept")) {
                holder.iv_status.setBackgroundResource(R.drawable.schedules_accept); //接受
            } else if (TextUtils.equals(bean.responseType, "Decline")) {
                holder.iv_status.setBackgroundResource(R.drawable.schedules_refuse); //拒绝
            } else {
                holder.iv_status.setVisibility(View.GONE);
            }
        } else {
            holder.iv_status.setVisibility(View.GONE);
        }

        // Hides the divider under the last row only. list is the base class's item list.
        if (position + 1 == list.size()) {
            holder.v_line.setVisibility(View.GONE);
        }else {
            holder.v_line.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    private class ViewHolder {
        private LinearLayout rl_main;
        private ImageView iv_headIcon, iv_status;
        private TextView tv_userName;
        private View v_line;

        public ViewHolder(View v) {
            rl_main = (LinearLayout) v.findViewById(R.id.item_rl_main);
            iv_headIcon = (ImageView) v.findViewById(R.id.item_iv_headIcon);
            iv_status = (ImageView) v.findViewById(R.id.item_iv_statusIcon);
            tv_userName = (TextView) v.findViewById(R.id.item_tv_username);
            v_line = v.findViewById(R.id.item_v_line);
            // Storing the holder as the tag is what lets getView create it without keeping a
            // reference.
            v.setTag(this);
        }
    }
}
