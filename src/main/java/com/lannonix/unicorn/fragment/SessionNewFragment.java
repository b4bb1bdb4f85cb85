/*
 * Shows the user's chat sessions in a pull-to-refresh list and opens the matching screen when a
 * row is tapped. refreshSessions reads the sessions from SessionBean on a background thread, drops
 * some and marks group and discussion chats with their first unread remind position, then hands
 * the list to refreshUI on the UI thread, which fills the adapter. A pull first reloads vCards for
 * the listed sessions and roaming messages, then runs the same refresh. Connection-state events
 * switch a banner and an animated progress view, and contact or property changes redraw the list
 * when a listed JID is affected.
 */
package com.lannonix.unicorn.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.SessionNewAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EFragment(resName = "fragment_session_new")
public class SessionNewFragment extends RyBaseRxFragment implements SessionNewAdapter.OnSessionClickListener {

    @Bean
    SessionBean mSessionBean;

    @ViewById(resName = "ptr_frame_layout")
    PtrClassicFrameLayout mPtrClassicFrameLayout;

    @ViewById(resName = "recycler_view")
    RecyclerView mRecyclerView;

    @ColorRes(resName = "divider")
    int divider;

    @Bean
    ApplicationBean mApplicationBean;
    @Inject
    RyVCardManager mVCardManager;
    @Inject
    RyConnection connection;
    @Inject
    RyConnection mConnection;
    @Inject
    RyContactManager mContactManager;
    @Inject
    RyMessageManager messageManager;
    @Inject
    RyJidProperty mJidProperty;
    /**
     * Created in afterViews, so the background methods that read it depend on the views having
     * been set up first.
     */
    private SessionNewAdapter mSessionNewAdapter;

    @AfterViews
    void afterViews() {
        // Runs before the list is loaded, so the banner already shows the current connection state
        // while sessions load.
        checkConnectState();
        mPtrClassicFrameLayout.disableWhenHorizontalMove(true);
        // Ties the pull header's last-update time to this fragment.
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only a pull takes the slower path with vCard and roaming reloads; refreshUI's
                // refreshComplete call ends the pull animation.
                delayRefreshSessions();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new InsetDividerDecoration(SessionNewAdapter.ViewHolder.class, 1, 0, divider));
        mSessionNewAdapter = new SessionNewAdapter(getContext(), mApplicationBean, mJidProperty, mConnection);
        mSessionNewAdapter.setSessionClickListener(this);
        mRecyclerView.setAdapter(mSessionNewAdapter);

        // The first load skips the vCard and roaming steps and only reads the stored sessions.
        refreshSessions();
    }

    /**
     * Each serial name gets its own sequential queue, so repeated pulls wait for each other
     * instead of overlapping.
     */
    @Background(serial = "delayRefreshSessions")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void delayRefreshSessions() {
        if (getActivity() != null) {
            try {
                // Calls go through the generated subclass, so refreshVCard and refreshSessions are
                // queued on their own serial threads rather than run inline here; the vCard loads
                // are not certain to finish before the list is rebuilt.
                refreshVCard();
                mApplicationBean.dealRoamingMessage(true);
                refreshSessions();
            } catch (RyXMPPException e) {
                e.printStackTrace();
                // Still refreshes on failure, so refreshUI runs and the pull indicator stops.
                refreshSessions();
            }
        }
    }

    @Background(serial = "refreshVCard")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshVCard() {
        // Iterates a snapshot rather than the adapter's live list, which the UI thread can change
        // while this runs.
        List<SessionBean.Session> _sessions = new ArrayList<>();
        _sessions.addAll(mSessionNewAdapter.getSessions());
        RyVCard vCard;
        for (SessionBean.Session session : _sessions) {
            // Only types 0, 1 and 2 get a vCard load; for example a type 4 session, the invite
            // center in clickSession, is skipped.
            if (session.getType() == 0 || session.getType() == 1
                    || session.getType() == 2) {
                // The bare address drops any resource, so "a@host/phone" looks up the vCard of
                // "a@host".
                vCard = mVCardManager.getVCard(XMPPUtils.parseBareAddress(session.getJid()));
                if (vCard != null) {
                    try {
                        vCard.load();
                    } catch (Exception e) {
                        // A failed load is logged and the loop goes on to the next session.
                        RyLog.e(e);
                    }
                }
            }
        }
    }

    @Background(serial = "refresh_session")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshSessions() {
        List<SessionBean.Session> _sessions = mSessionBean.getSessions();
        // A null or empty list skips the loop but still reaches refreshUI, so the pull indicator
        // stops either way.
        if (_sessions != null && _sessions.size() != 0) {
            for (Iterator<SessionBean.Session> it = _sessions.iterator(); it.hasNext(); ) {
                SessionBean.Session session = it.next();
                // Sessions whose JID contains this fixed string are dropped before display.
                if (session.getJid().contains("eea22eabdf1dce3f4d8671d9927d9b3a")) {
                    // The removal goes through the iterator, so the loop can go on to the
                    // remaining sessions without ConcurrentModificationException.
                    it.remove();
                    continue;
                }
                // Only type 0 sessions whose JID is a group chat or discussion get the position of
                // the first unread remind message addressed to the user's own JID.
                if (session.getType() == 0 && (mJidProperty.getType(session.getJid()) == RyJidProperty.Type.groupchat
                        || mJidProperty.getType(session.getJid()) == RyJidProperty.Type.discuss)) {
                    session.setLastUnreadRemind(messageManager.getFirstUnreadRemindMessagePosition(session.getJid(), connection.getJid()));
                }
            }
        }
        refreshUI(_sessions);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void refreshUI(List<SessionBean.Session> _sessions) {
        if (getContext() != null) {
            mSessionNewAdapter.addSessions(_sessions);
            mPtrClassicFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Any session change reloads the whole list through the background path.
     */
    public void onEvent(SessionBean.RyEventSessionChanged event) {
        refreshSessions();
    }

    @Override
    public void clickSession(SessionBean.Session session) {
        // While offline a tap only shows a toast; nothing is marked read and no screen opens.
        if (!connection.isConnected()) {
            mApplicationBean.showToast(getActivity(), R.string.is_connnecting_wait);
        } else {
            // Marks the session read on a background queue before the screen opens.
            readSession(session.getJid(), session.getType(), session.getResource());

            if (session.getType() == 0) {
                // A chat with the user's own JID that has a resource opens the chat with that full
                // JID; for example own JID "me@host" with resource "pc" opens "me@host/pc".
                if (XMPPUtils.sameJid(connection.getJid(), session.getJid(), false) && !TextUtils.isEmpty(session.getResource())) {
                    startActivity(RooyeeIntentBuilder.buildChat(getActivity(), session.getJid() + "/" + session.getResource()));
                } else if (mContactManager.getGroup(RyContactGroup.GroupType.block).containEntry(session.getJid())) {
                    startActivity(RooyeeIntentBuilder.buildContactSetting(getActivity(), session.getJid()));
                } else {
                    startActivity(RooyeeIntentBuilder.buildChat(getActivity(), session.getJid()));
                }
            } else if (session.getType() == 4) {
                startActivity(RooyeeIntentBuilder.buildInviteCenter(getActivity()));
            } else if (session.getType() == 2) {
                startActivity(RooyeeIntentBuilder.buildNotice2(getContext(), session.getJid()));
            } else if (session.getType() == 3 || session.getType() == 1) {
                startActivity(RooyeeIntentBuilder.buildNotice2(getContext(), session.getJid()));
            }
        }
    }

    @Override
    public void deleteSession(SessionBean.Session session, int position) {
        // Deleting is not immediate; it waits for confirmation in the option dialog.
        showOptionDialog(session, position);
    }

    private void showOptionDialog(SessionBean.Session session, int position) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_option_delete, null);
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so it also goes away when the delete is refused for
                // being offline.
                dialog.dismiss();
                if (!connection.isConnected()) {
                    mApplicationBean.showToast(getActivity(), R.string.is_connnecting_wait);
                } else {
                    // The row is removed from the adapter at once. The stored session is removed
                    // later in the background. The position is looked up again at confirm time,
                    // since the list may have changed while the dialog was open.
                    int index = mSessionNewAdapter.getSessions().indexOf(session);
                    if (index >= 0) {
                        mSessionNewAdapter.getSessions().remove(index);
                        mSessionNewAdapter.notifyItemRemoved(index);
                    }
                    removeSession(session);
                }
            }
        });
        dialog.setContentView(view);

        // The dialog takes 90 percent of the display width, so a 1080 pixel wide screen gives 972.
        dialog.getWindow().getAttributes().width = (int) (ScreenUtil.getDisplayWidth(getActivity()) * 0.9f);
        dialog.show();
    }

    @Override
    public void clickSearch() {
        if (!connection.isConnected()) {
            mApplicationBean.showToast(getActivity(), R.string.is_connnecting_wait);
        } else {
            startActivity(RooyeeIntentBuilder.buildSearch(getActivity(), new int[]{10, 20, 40, 30}));
        }
    }

    /**
     * Removes the stored session; the adapter row is already gone by the time this runs.
     */
    @Background(serial = "removeSession")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void removeSession(SessionBean.Session session) {
        if (getActivity() != null) {
            mSessionBean.removeSession(session.getJid(), session.getType(), session.getResource());
        }
    }

    @Background(serial = "readSession")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void readSession(String jid, int type, String resource) {
        if (getActivity() != null) {
            mSessionBean.readSession(jid, type, resource);
        }
    }


    @ViewById(resName = "net_tip_notavailable")
    View netTipsView;

    @ViewById(resName = "connecting_progress")
    View connectingProgress;

    @ViewById(resName = "warn_tip_text")
    TextView tipTextView;

    /**
     * Connected hides the banner and stops the animation, connecting or reconnecting shows it with
     * the animation and the connecting text, and any other state shows the unavailable text
     * without the animation.
     */
    void checkConnectState() {
        RyConnection.State state = connection.getState();
        if (state == RyConnection.State.connected) {
            netTipsView.setVisibility(View.GONE);
            stopConnectProgress();
        } else if (state == RyConnection.State.connecting || state == RyConnection.State.reconnecting) {
            showConnectProgress();
            tipTextView.setText(R.string.tip_connecting);
            netTipsView.setVisibility(View.VISIBLE);
        } else {
            stopConnectProgress();
            tipTextView.setText(R.string.tip_net_unavailable);
            netTipsView.setVisibility(View.VISIBLE);
        }
    }

    void showConnectProgress() {
        connectingProgress.setVisibility(View.VISIBLE);
        // The background is set again on each call, and the cast that follows requires that
        // drawable to be an AnimationDrawable.
        connectingProgress.setBackgroundResource(R.drawable.connecting);
        AnimationDrawable d = (AnimationDrawable)
                connectingProgress.getBackground();
        progressStart(d);
    }

    void progressStart(AnimationDrawable d) {
        if (d != null)
            d.start();
    }

    void stopConnectProgress() {
        connectingProgress.setVisibility(View.GONE);
        // The background can be null if the progress view was never shown, hence the check before
        // stopping.
        AnimationDrawable animationDrawable = (AnimationDrawable) connectingProgress.getBackground();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * Runs on the main thread because it changes views; the list is reloaded each time the
     * connection comes up.
     */
    public void onEventMainThread(RyConnection.RyEventConnectionState event) {
        if (event.getState() == RyConnection.State.connected) {
            refreshSessions();
        }
        checkConnectState();
    }


    public void onEvent(RyContactManager.RyEventXMPPContactEntryChange event) {
        notifyAdapterChanged(event.getEntry().getJid());
    }

    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        notifyAdapterChanged(event.getJid());
    }

    /**
     * One matching session is enough to redraw the whole list, and the break stops further
     * notifications for the same change.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void notifyAdapterChanged(String jid) {
        if (getActivity() == null) return;
        for (SessionBean.Session session : mSessionNewAdapter.getSessions()) {
            if (XMPPUtils.sameJid(session.getJid(), jid, false)) {
                mSessionNewAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
