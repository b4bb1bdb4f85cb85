/*
 * Shows the user's invites in a pull-to-refresh list, fetching pages of 20 from the invite manager
 * on an IO thread and passing each page to the adapter on the main thread. A refresh fetches from
 * offset 0 and replaces the list. A call with refresh false uses the current item count as the
 * offset and appends. Tapping an unhandled row toggles its action menu, and the adapter's
 * expandedPosition keeps at most one row expanded. Accept and reject run in background methods
 * that show a loading indicator, then post a single-row refresh back to the UI thread.
 */
package com.lannonix.unicorn.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.ActivityEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Invite center.
 */
@EActivity(resName = "activity_invite")
public class InviteCenterActivity extends RyBaseRxActivity {

    @ViewById(resName = "ptr_frame_layout")
    PtrClassicFrameLayout mPtrClassicFrameLayout;

    @ViewById(resName = "recycler_view")
    RecyclerView mRecyclerView;

    @ColorRes(resName = "divider")
    int divider;

    @Inject
    RyInviteManager inviteManager;

    @Inject
    RyJidProperty mJidProperty;

    @Bean
    ApplicationBean mApplicationBean;

    @Bean
    SessionBean mSessionBean;

    @Inject
    RyConfiguration configuration;

    private InviteAdapter mAdapter;

    @AfterViews
    void afterViews() {
        mSessionBean.readSession("invite", 4, "");

        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        // Pulling the header down reloads from the first page, so the result replaces the list.
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showInvites(true);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new InviteAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Scopes the divider to rows whose holder class is ViewHolder and draws it in the color
        // injected into divider.
        mRecyclerView.addItemDecoration(new InsetDividerDecoration(ViewHolder.class,
                1, 0, divider));

        // The first load also uses refresh, so the adapter is cleared and filled from offset 0.
        showInvites(true);
    }

    private void showInvites(final boolean refresh) {
        Observable
                .fromCallable(new Callable<List<RyInvite>>() {
                    @Override
                    public List<RyInvite> call() {
                        // Offset example: with 20 invites already shown and refresh false, this
                        // asks for offset 20 and count 20, which appends the third ten-pair of
                        // items 20 through 39; with refresh true it always asks for offset 0.
                        return inviteManager.getInvites(refresh ? 0 : mAdapter.getItemCount(), 20);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<RyInvite>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<List<RyInvite>>() {
                    @Override
                    public void onCompleted() {
                        // Ends the pull-to-refresh header once the single fetched page has been
                        // delivered.
                        mPtrClassicFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query ends the pull-to-refresh header as a delivered page does.
                        mPtrClassicFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onNext(List<RyInvite> ryInvites) {
                        // fromCallable emits exactly one list, so this runs at most once per
                        // showInvites call.
                        mAdapter.addAllInvites(refresh, ryInvites);
                    }
                });
    }

    @Background(serial = "showNext")
    void showNext(boolean isRefresh) {

    }

    public void onEventMainThread(RyInviteManager.RyEventInviteNew event) {

    }

    public void onEventMainThread(RyInviteManager.RyEventInviteUpdate event) {

    }

    public void onEventMainThread(RyInviteManager.RyEventInviteDelete event) {

    }

    public void onEventMainThread(RyInviteManager.RyEventInviteClear event) {

    }

    /**
     * Runs on a background thread; a failed accept is only printed, and the finally block still
     * hides the loading indicator and rebinds the row so it shows the invite's current state.
     */
    @Background
    void acceptInvite(RyInvite invite, int position) {
        try {
            showLoading();
            invite.accept(false);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            hideLoading();
            notifyAdapter(position);
        }
    }

    @Background
    void rejectInvite(RyInvite invite, int position) {
        try {
            showLoading();
            invite.reject();
            // Cleared only when reject returns normally, so the row's menu collapses on the rebind
            // below; if reject throws, the menu stays open.
            mAdapter.expandedPosition = -1;
        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            hideLoading();
            notifyAdapter(position);
        }
    }

    /**
     * Adapter notifications must run on the main thread, and both callers run in the background.
     */
    @UiThread
    void notifyAdapter(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Keeps the loaded invites in order and tracks the single expanded row; positions here are
     * indexes into mInvites.
     */
    class InviteAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Payload markers passed to notifyItemChanged; only the two-argument onBindViewHolder is
         * overridden, so each change rebinds the whole row.
         */
        private static final int EXPAND = 1;
        private static final int COLLAPSE = 2;
        /**
         * -1 means no row is expanded; otherwise it is the adapter position whose menu is visible.
         */
        public int expandedPosition = -1;

        private final List<RyInvite> mInvites = new ArrayList<RyInvite>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_invite_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Set on every bind because holders are recycled, so a reused row never keeps another
            // row's open menu.
            holder.expanded_menu.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);

            final RyInvite invite = mInvites.get(position);
            // Builds the message text from the invite's type and state enum names plus its jids
            // and message, then lets SessionBean format it with the jid properties.
            SessionBean.InviteBody inviteBody = new SessionBean.InviteBody(
                    invite.getType().name(),
                    invite.getState().name(),
                    invite.getJid(),
                    invite.getExtraJid(),
                    invite.getMessage()
            );

            holder.title.setText(mJidProperty.getNickName(invite.getJid()));
            holder.message.setText(SessionBean.getInviteBody(inviteBody, mJidProperty));

            mApplicationBean.loadHeadImage(holder.head_image, invite.getJid(), true);

            if (invite.getType() == RyInvite.Type.groupChat_invite) {
                // 群聊邀请无按钮
                holder.invite_agree.setVisibility(View.GONE);
            } else {
                // For non-group invites an unhandled state shows a framed OK button; each handled
                // state shows a fixed status label on a transparent background instead.
                if (invite.getState() == RyInvite.State.unhandled) {
                    holder.invite_agree.setVisibility(View.VISIBLE);
                    holder.invite_agree.setBackgroundResource(R.drawable.shape_white_corner25r_frame);
                    holder.invite_agree.setText(R.string.ok);
                } else if (invite.getState() == RyInvite.State.reject) {
                    holder.invite_agree.setVisibility(View.VISIBLE);
                    holder.invite_agree.setBackgroundResource(android.R.color.transparent);
                    holder.invite_agree.setText("已拒绝");
                } else if (invite.getState() == RyInvite.State.accept) {
                    holder.invite_agree.setVisibility(View.VISIBLE);
                    holder.invite_agree.setBackgroundResource(android.R.color.transparent);
                    holder.invite_agree.setText("已确定");
                } else if (invite.getState() == RyInvite.State.ignore) {
                    holder.invite_agree.setVisibility(View.VISIBLE);
                    holder.invite_agree.setBackgroundResource(android.R.color.transparent);
                    holder.invite_agree.setText("已忽略");
                }
            }

            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle example: with row 2 open, tapping row 5 collapses 2 and expands 5;
                    // tapping row 5 again collapses it and sets expandedPosition back to -1.
                    if (invite.getState() == RyInvite.State.unhandled) {
                        // 只有未处理的才可以展开
                        RyLog.d(invite.getState().name());
                        if (expandedPosition != -1) {
                            notifyItemChanged(expandedPosition, COLLAPSE);
                        }

                        if (expandedPosition != position) {
                            expandedPosition = position;
                            notifyItemChanged(position, EXPAND);
                        } else {
                            expandedPosition = -1;
                        }
                    }
                }
            });

            holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, and it is also the row rebound
                    // when the reject finishes.
                    rejectInvite(invite, position);
                }
            });

            holder.ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike accept and reject, ignore is called directly on the click thread,
                    // with no loading indicator and no row notification.
                    invite.ignore();
                }
            });

            holder.invite_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptInvite(invite, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mInvites.size();
        }

        /**
         * With refresh true the list is cleared first, so an empty page empties the adapter;
         * otherwise the page is appended. Either way every row is rebound.
         */
        public void addAllInvites(boolean refresh, List<RyInvite> ryInvites) {
            if (refresh) {
                mInvites.clear();
            }

            mInvites.addAll(ryInvites);
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each child view once when the row is inflated, so binds reuse these references
     * instead of searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView head_image;
        TextView title;
        TextView message;
        TextView invite_agree;
        View expanded_menu;
        View reject;
        View ignore;
        View item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            head_image = (ImageView) itemView.findViewById(R.id.head_image);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);
            invite_agree = (TextView) itemView.findViewById(R.id.invite_agree);
            expanded_menu = itemView.findViewById(R.id.expanded_menu);
            reject = itemView.findViewById(R.id.reject);
            ignore = itemView.findViewById(R.id.ignore);
            item_layout = itemView.findViewById(R.id.item_layout);
        }
    }
}
