/*
 * Adapter for the grid of extra chat actions, where each cell shows an icon and a name taken from
 * an ExtendButton. Buttons of type application that carry an RyRTPApplication load their icon
 * through ApplicationBean.loadApplicationImage using the app id, cloud flag and image. Every other
 * button shows its drawable resource. Cells are reused through a ViewHolder kept in the view tag.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class ExtendButtonAdapter extends RyBaseAdapter<ExtendButtonAdapter.ExtendButton> {

    @SystemService
    LayoutInflater inflater;
    @RootContext
    Context context;

    @Bean
    ApplicationBean mApplicationBean;

    /**
     * Runs after the inflater, context and bean fields are set, handing the instance to RooyeeUI
     * for injection.
     */
    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    public ExtendButton getButtonItem(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.action_extend_button_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.extend_button_item_imageview);
            holder.title = (TextView) convertView.findViewById(R.id.extend_button_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExtendButton item = getItem(position);

        // A null item leaves a recycled cell showing whatever it last held.
        if (item != null) {
            // An application-type button without an application falls back to its drawable, so it
            // still needs a valid resource id.
            if (item.type == ExtendButton.Type.application
                    && item.getApplication() != null) {
                RyRTPApplication app = item.getApplication();

                 mApplicationBean.loadApplicationImage(holder.icon, app.getId(), app.isCloudApp(),app.getImage());

            } else {
                holder.icon.setImageResource(item.getDrawable());
            }
            holder.title.setText(item.getName());
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Value holder for one action. Its type is fixed at construction because it has no setter,
     * while the drawable, name and application can be changed later.
     */
    public static class ExtendButton {

        private int drawable;
        private String name;
        private Type type;

        private RyRTPApplication application;

        public enum Type {
            photo, camera, record_video, file, location, sip, sms, local_voice, sip_video, application
        }

        /**
         * Delegates to the three-argument constructor, then attaches the application used for the
         * icon.
         */
        public ExtendButton(int drawable, String name, Type type, RyRTPApplication application) {
            this(drawable, name, type);
            this.application = application;
        }

        /**
         * Leaves application null, so a button built this way always shows its drawable resource.
         */
        public ExtendButton(int drawable, String name, Type type) {
            this.drawable = drawable;
            this.name = name;
            this.type = type;
        }

        public int getDrawable() {
            return drawable;
        }

        public void setDrawable(int drawable) {
            this.drawable = drawable;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public RyRTPApplication getApplication() {
            return application;
        }

        public void setApplication(RyRTPApplication application) {
            this.application = application;
        }
    }

}
