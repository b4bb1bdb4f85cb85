/*
 * List adapter that shows one round avatar per string item, passing each item to
 * ApplicationBean.loadHeadImage as the identifier of the head image to load. The context and
 * ApplicationBean are set on the fields first, and afterInject then passes the instance to
 * RooyeeUI so the @Inject field gets filled as well. getView reuses row views, keeping the found
 * ImageView in the view's tag.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CoworkerRemindAvatarAdapter extends RyBaseAdapter<String> {

    @RootContext
    Context mContext;

    @Bean
    ApplicationBean mApplicationBean;

    @Inject
    RyJidProperty property;

    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is inflated with no parent, so the layout_* attributes on its root are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_coworker_remind_image, null);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.coworkers_remind_avatar);
            // The holder is kept in the tag so a recycled row skips findViewById and only reloads
            // its image.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded on every bind, so a recycled row always swaps in the image for its
        // new item.
        mApplicationBean.loadHeadImage(viewHolder.avatar, getItem(i), true);

        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
    }


}
