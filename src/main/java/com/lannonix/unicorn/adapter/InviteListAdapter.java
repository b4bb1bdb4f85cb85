/*
 * Backs a list of invitations (friend requests, group chat and discussion invites, and group join
 * requests), binding each invite's avatar, title, body text and accept-button state into a
 * recycled row. A row's action bar shows only when that row is the selected position and its
 * invite is still unhandled. The row's buttons share one listener per bind, which calls reject,
 * ignore or accept on the invite or opens a contact card. A long-click dialog deletes one invite
 * or clears them all, and removes the invite session from the session manager when the list is
 * emptied or cleared.
 */
package com.lannonix.unicorn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;
import com.lannonix.unicorn.xmpp.interfaces.RySession;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class InviteListAdapter extends BaseArrayAdapter<RyInvite> {
    /**
     * Root context used to inflate rows, read strings and resources, and start the card
     * activities.
     */
    @RootContext
    Context context;

    @Inject
    RyJidProperty property;
    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyInviteManager inviteManager;
    @Inject
    RySessionManager sessionManager;

    @Bean
    ApplicationBean applicationBean;

    /**
     * Set by the check button's card lookup.
     */
    private RyVCard vCard;
    private RyOrgVCard orgVCard;

    /**
     * Created on first use by getOnListItemLongClick and then reused.
     */
    private OnListItemLongClickListener onListItemLongClick;
    /**
     * Replaced on each bind; every row holds its own listener, but this field keeps only the most
     * recently created one.
     */
    private OnButtonClickListener onButtonClickListener;

    @Inject
    public InviteListAdapter(Context context) {
        super(context);
    }

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        // A new row stores the accept button's original background state and text colors as view
        // tags, keyed by the accept and refuse ids. The handled-state branches below overwrite
        // both with a transparent background and grey text, so a recycled row that later shows an
        // unhandled invite gets its original look back from these tags.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.view_invite, parent, false);
            TextView accept = (TextView) row.findViewById(R.id.button_accept);
            accept.setTag(R.id.button_accept,
                    accept.getBackground() == null ? null : accept.getBackground().getConstantState());
            accept.setTag(R.id.button_refuse, accept.getTextColors());
        }

        ImageView headImage = (ImageView) row.findViewById(R.id.head_image);
        TextView title = (TextView) row.findViewById(R.id.title);
        TextView message = (TextView) row.findViewById(R.id.message);
        View layoutAction = row.findViewById(R.id.layout_action);
        TextView buttonAccept = (TextView) row.findViewById(R.id.button_accept);
        TextView buttonRefuse = (TextView) row.findViewById(R.id.button_refuse);
        TextView buttonIgnore = (TextView) row.findViewById(R.id.button_ignore);
        TextView buttonCheck = (TextView) row.findViewById(R.id.button_check);
        View extend = row.findViewById(R.id.extend);

        final RyInvite invite = getItem(position);

        // Picks the avatar, title and body per invite type. A non-empty invite message is used as
        // the body; otherwise a formatted string names the extra JID's nickname, or a fixed
        // request text is used for friend requests.
        switch (invite.getType()) {
            case roster:
                applicationBean.loadHeadImage(headImage, invite.getJid());
                title.setText(property.getNickName(invite.getJid()));
                if (!TextUtils.isEmpty(invite.getMessage())) {
                    message.setText(invite.getMessage());
                } else {
                    message.setText(context.getString(R.string.Request_for_friends));
                }
                break;
            case groupChat:
                headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_content_image_group));
                title.setText(context.getString(R.string.group_chat_invite));
                if (!TextUtils.isEmpty(invite.getMessage())) {
                    message.setText(invite.getMessage());
                } else {
                    message.setText(String.format(context.getString(R.string.invite_to_join_group_chat),
                            property.getNickName(invite.getExtraJid())));
                }
                break;
            case discussion:
                headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_content_image_discussion));
                title.setText(context.getString(R.string.discussion_invite));
                if (!TextUtils.isEmpty(invite.getMessage())) {
                    message.setText(invite.getMessage());
                } else {
                    message.setText(String.format(context.getString(R.string.invite_to_join_discussion),
                            property.getNickName(invite.getExtraJid())));
                }
                break;
            case groupChat_register:
                applicationBean.loadHeadImage(headImage, invite.getJid());
                title.setText(context.getString(R.string.group_chat_request));
                if (!TextUtils.isEmpty(invite.getMessage())) {
                    message.setText(invite.getMessage());
                } else {
                    message.setText(String.format(context.getString(R.string.require_to_join_group),
                            property.getNickName(invite.getExtraJid())));
                }
                break;
        }
        // Unhandled restores the saved look and enables the button. Accepted, rejected and ignored
        // show a fixed status text in grey on a transparent background, and the button is disabled
        // so no further click is delivered.
        switch (invite.getState()) {
            case unhandled:// 未处理
                Drawable.ConstantState background = (Drawable.ConstantState) buttonAccept.getTag(R.id.button_accept);
                // newDrawable gives this row its own drawable built from the saved state; a null
                // state leaves the background empty.
                buttonAccept.setBackgroundDrawable(background == null ? null : background.newDrawable(context.getResources()));
                buttonAccept.setTextColor((ColorStateList) buttonAccept.getTag(R.id.button_refuse));
                buttonAccept.setEnabled(true);
                buttonAccept.setText(R.string.accept);
                break;
            case accept:// 接受
                buttonAccept.setText("已接受");
                buttonAccept.setBackgroundColor(Color.TRANSPARENT);
                buttonAccept.setTextColor(context.getResources().getColor(R.color.no_4));
                buttonAccept.setEnabled(false);
                break;
            case reject:// 拒绝
                buttonAccept.setText("已拒绝");
                buttonAccept.setBackgroundColor(Color.TRANSPARENT);
                buttonAccept.setTextColor(context.getResources().getColor(R.color.no_4));
                buttonAccept.setEnabled(false);
                break;
            case ignore:// 忽略
                buttonAccept.setText("已忽略");
                buttonAccept.setBackgroundColor(Color.TRANSPARENT);
                buttonAccept.setTextColor(context.getResources().getColor(R.color.no_4));
                buttonAccept.setEnabled(false);
                break;
        }

        // These run for every invite type after both switches. They set the avatar and nickname
        // title from the invite JID, and the body from SessionBean.getInviteBody, built from the
        // type and state names, both JIDs and the message.
        applicationBean.loadHeadImage(headImage, invite.getJid());
        title.setText(property.getNickName(invite.getJid()));
        SessionBean.InviteBody body = new SessionBean.InviteBody(invite.getType().name(), invite.getState().name(),
                invite.getJid(), invite.getExtraJid(), invite.getMessage());
        message.setText(SessionBean.getInviteBody(body, property));

        // The listener captures this position's invite, so clicks on a recycled row act on the
        // invite it currently shows.
        onButtonClickListener = new OnButtonClickListener(invite);
        buttonIgnore.setOnClickListener(onButtonClickListener);
        buttonRefuse.setOnClickListener(onButtonClickListener);
        buttonAccept.setOnClickListener(onButtonClickListener);
        extend.setOnClickListener(onButtonClickListener);
        buttonCheck.setOnClickListener(onButtonClickListener);

        // Every row except the selected one hides the action bar with GONE, so it takes no space;
        // the selected row hides it too once its invite is handled.
        if (getSelected() == position && invite.getState() == RyInvite.State.unhandled) {
            layoutAction.setVisibility(View.VISIBLE);
        } else {
            layoutAction.setVisibility(View.GONE);
        }
        return row;
    }

    public OnListItemLongClickListener getOnListItemLongClick() {
        if (onListItemLongClick == null) {
            onListItemLongClick = new OnListItemLongClickListener();
        }
        return onListItemLongClick;
    }

    /**
     * Routes clicks from a row's buttons by view id, acting on the invite captured at bind time.
     */
    class OnButtonClickListener implements View.OnClickListener {

        private RyInvite invite;

        OnButtonClickListener(RyInvite invite) {
            this.invite = invite;
        }

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.button_refuse) {// 拒绝
                // Reject and accept can throw RyXMPPException; the exception is printed here and
                // not passed on.
                try {
                    invite.reject();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.button_ignore) {// 忽略
                invite.ignore();
            } else if (id == R.id.button_accept || id == R.id.extend) {// 接受
                try {
                    invite.accept(true);
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.button_check) {
                // If an organization card exists for the JID, the organization card screen opens.
                // Otherwise the personal card screen opens for the bare address with the resource
                // part stripped, with the flag false; the card-loaded handler below passes true.
                orgVCard = vCardManager.getOrgVCard(invite.getJid());
                if (orgVCard != null) {
                    context.startActivity(RooyeeIntentBuilder.buildOrganVcard(context, invite.getJid()));
                } else {
                    vCard = vCardManager.getVCard(invite.getJid());
                    String jid = XMPPUtils.parseBareAddress(invite.getJid());
                    context.startActivity(RooyeeIntentBuilder.buildVcard(context, jid, false));
                }
            }
        }
    }

    class OnListItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       final int position, long arg3) {
            // Builds a dialog titled with the long-pressed invite's nickname, with items from
            // session_dialog_list_items; returning true consumes the long click.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(property.getNickName(getItem(position).getJid()))
                    .setItems(R.array.session_dialog_list_items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 deletes a single invite and item 1 clears all of them; any
                            // other index does nothing.
                            switch (which) {
                                case 0:
                                    removeInvite(getItem(position - 1));
                                    break;
                                case 1:
                                    clearInvite();
                                    break;
                                default:
                                    break;
                            }

                        }
                    }).create(); // 创建AlertDialog对象
            dialog.show(); // 显示对话框
            return true;
        }
    }

    /**
     * Deletes the invite through its own delete call. If the adapter's count is zero afterwards,
     * the invite session is removed as well, and the list is refreshed either way.
     */
    private void removeInvite(RyInvite invite) {
        invite.delete();
        if (getCount() == 0) {
            removeInviteCenter();
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every invite in the manager and always removes the invite session, without checking
     * the count first.
     */
    private void clearInvite() {
        inviteManager.clear();
        removeInviteCenter();
        notifyDataSetChanged();
    }

    /**
     * Looks up the session of type invite and removes it from the session manager.
     */
    private void removeInviteCenter() {
        sessionManager.remove(sessionManager.getSession(RySession.Type.invite));
    }

    /**
     * When an organization card finishes loading, opens the organization card screen for that
     * card's JID.
     */
    public void onEvent(RyOrgVCard.RyEventXMPPVCardOrgLoaded event) {
        context.startActivity(RooyeeIntentBuilder.buildOrganVcard(context, event.getVCard().getJid()));
    }

    /**
     * When a personal card finishes loading, opens the card screen for its bare address with the
     * flag set to true.
     */
    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        String jid = XMPPUtils.parseBareAddress(event.getVCard().getJid());
        context.startActivity(RooyeeIntentBuilder.buildVcard(context, jid, true));
    }
}
