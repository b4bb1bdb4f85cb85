/*
 * Draws each past message as a contact-style row. The row shows a head image and a nickname for
 * whoever sent it, the time relative to now, and the text. The connection and the jid property are
 * injected after the annotation-injected fields, in afterInject, and getView uses both. setJid has
 * to be called with the conversation's peer before rows are drawn.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.RichTextStringBuilder;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

import javax.inject.Inject;

/**
 * Rows of past messages of one conversation: sender's head, sender's name with the time, and the
 * message text.
 */
@EBean
public class ChatHistoryAdapter extends RyBaseAdapter<RyMessage> {

    @RootContext
    Context context;
    @SystemService
    LayoutInflater inflater;
    @Bean
    ApplicationBean applicationBean;
    @Bean
    RichTextStringBuilder stringBuilder;

    @Inject
    RyConnection connection;
    @Inject
    RyJidProperty property;

    /**
     * Peer address of a one-to-one conversation; getView uses it as the sender of received
     * messages that are not group chat.
     */
    private String jid;

    @AfterInject
    void afterInject() {
        // Fills the @Inject fields connection and property; until this runs, getView cannot look
        // up the user's own jid or nicknames.
        RooyeeUI.getInstance().inject(this);
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A new row is inflated and given a holder only when there is no view to recycle; recycled
        // rows reuse the holder kept in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_common_contact, parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        RyMessage message = getItem(position);
        String sender;
        // Sender rule: a message we sent uses our own bare address, a group-chat message uses its
        // resource, and any other message uses jid.
        if (message.isSent()) {
            sender = XMPPUtils.parseBareAddress(connection.getJid());
        } else if (message.getType() == RyMessage.Type.groupchat) {
            sender = message.getResource();
        } else {
            sender = jid;
        }
        applicationBean.loadHeadImage(holder.head, sender, true);
        // For example, a nickname followed by two spaces and then the relative time span built
        // from the message stamp in milliseconds.
        holder.title.setText(property.getNickName(sender) + "  "
                + AppUtils.getRelativeTimeSpanString(context, message.getStamp().getTime()));
        // Rich text, when present, is shown as a simplified spannable and replaces the plain body.
        if (message.getRichText() != null) {
            holder.content.setText(stringBuilder.getSimpleSpannableString(message.getRichText()));
        } else {
            holder.content.setText(message.getBody());
        }
        // Shown on every row, even when the text is empty.
        holder.content.setVisibility(View.VISIBLE);
        return convertView;
    }
}
