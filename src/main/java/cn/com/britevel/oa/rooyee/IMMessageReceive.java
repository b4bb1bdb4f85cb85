/*
 * Receives chat message events, both live and roaming, and when an event carries a sender jid it
 * hands that jid and the message to the reminder dialog for display.
 */
package cn.com.britevel.oa.rooyee;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.rooyee.remind.RemindDialog;

import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;

/**
 * 聊天消息接收，显示
 */
public class IMMessageReceive{
    private Context mContext;
    public IMMessageReceive(Context context) {
        mContext = context;
    }

    /**
     * An event with no jid is dropped before its message is read, so the dialog is never asked to
     * show a message without a sender.
     */
    public void onReceive(RyMessageManager.RyEventMessageReceived evt) {
        if (evt == null || TextUtils.isEmpty(evt.getJid())) return;
        RyMessage message = evt.getMessage();
        RemindDialog.Create.showRemind(mContext, evt.getJid(), message);
    }

    /**
     * Roaming messages take the same path as live ones; the two handlers differ only in the event
     * type they accept.
     */
    public void onRoamingReceive(RyMessageManager.RyEventRoamingMessageReciever evt) {
        if (evt == null || TextUtils.isEmpty(evt.getJid())) return;
        RyMessage message = evt.getMessage();
        RemindDialog.Create.showRemind(mContext, evt.getJid(), message);
    }
}
