/*
 * Lists invites in the accept or unhandled state in a pull-to-refresh list, fetched in pages from
 * the invite manager. showNext fetches on the UI thread and either replaces the adapter's list or
 * appends to it; setup, pull-to-refresh, new and updated invites, deletes and rejects all reload
 * from offset 0. A row's button accepts on a background thread, and a long press opens a dialog
 * whose delete rejects an unhandled invite or deletes a handled one before reloading. Handlers
 * named onEventMainThread keep rows in step with invite and vCard events, and an update to an
 * accepted invite opens a chat with its jid. The page size starts at 20 until
 * getConfigurationUserValue reads "user_invite_page_size" from configuration.
 */
package com.lannonix.unicorn.activity;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;

@EActivity(resName = "activity_invite_center")
public class InviteCenter extends RyBaseActivity  {

    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout mPtrLayout;

    @ViewById(resName = "list_view")
    RecyclerView mRecyclerView;
    @ViewById(resName = "empty_layout")
    View emptyLayout;
    @DimensionPixelOffsetRes(resName = "margin_middle")
    int padding;

    @Bean
    ApplicationBean mApplicationBean;

    private RyInvite.State[] inviteTypes;

    private InviteAdapter mAdapter;

    @Inject
    RyInviteManager inviteManager;
    @Inject
    RyJidProperty jidProperty;
    @Inject
    RyVCardManager vCardManager;

    private int user_invite_page_size = 20;
    @Inject
    RyConfiguration configuration;


    @AfterViews
    void afterViews() {
        // Only these two states are fetched, and the row binding styles exactly these two.
        inviteTypes = new RyInvite.State[]{RyInvite.State.accept, RyInvite.State.unhandled};
        mAdapter = new InviteAdapter();
        // Stops sideways swipes from starting a pull-to-refresh.
        mPtrLayout.disableWhenHorizontalMove(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new InsetDividerDecoration(ViewHolder.class, 1, 0, getResources().getColor(R.color.divider)));
        mRecyclerView.setAdapter(mAdapter);
        // Keys the stored last-update time of the refresh header to this activity.
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showNext(true);
            }
        });
        showNext(true);
    }

    /**
     * offset 0 reloads from the top. Otherwise the offset is the number of rows already shown,
     * e.g. 20 rows with page size 20 asks for items 20 to 39. An empty page shows the empty
     * layout; it clears the adapter on refresh and otherwise leaves it untouched. refreshComplete is always called so the refresh header
     * is released.
     */
    @UiThread
    void showNext(boolean isRefresh) {
        Collection<RyInvite> tempList = inviteManager.getInvites(inviteTypes, isRefresh ? 0 : mAdapter.getItemCount(), user_invite_page_size);
        if (!tempList.isEmpty()) {
            mAdapter.addInvite(tempList, isRefresh);
            emptyLayout.setVisibility(View.GONE);
        } else {
            if (isRefresh) {
                // Clearing with an empty collection wipes stale rows on refresh.
                mAdapter.addInvite(tempList, true);
            }
            emptyLayout.setVisibility(View.VISIBLE);
        }
        mPtrLayout.refreshComplete();
    }

    void updateList(Collection<RyInvite> list, boolean clear) {

    }


    public void onEventMainThread(RyInviteManager.RyEventInviteNew event) {
        inviteManager.getInvite(event.getInviteId());
        // Reloads the whole first page rather than inserting the one new invite.
        showNext(true);
    }

    public void onEventMainThread(RyInviteManager.RyEventInviteUpdate event) {
        showNext(true);
        // The reload runs first, then an accepted invite opens a chat with its jid.
        if (event.getInvite().getState() == RyInvite.State.accept) {
            startActivity(RooyeeIntentBuilder.buildChat(mContext, event.getInvite().getJid()));
        }
    }

    public void onEventMainThread(RyVCard.RyEventXMPPVCardLoaded event) {
        // Rows read the vCard address on each bind, so a full rebind shows addresses that have
        // just loaded.
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(RyInviteManager.RyEventInviteDelete event) {
        // Removes only the first row whose id matches and notifies just that position, so the list
        // updates without a refetch.
        for (int i = 0; i < mAdapter.getInvites().size(); i++) {
            RyInvite temp = mAdapter.getInvites().get(i);
            if (temp.getId() == event.getInvite().getId()) {
                mAdapter.getInvites().remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }

    }

    public void onEventMainThread(RyInviteManager.RyEventInviteClear event) {

    }

    @Override
    public void getConfigurationUserValue() {
        // Replaces the default of 20 used for every page request.
        user_invite_page_size = configuration.getInt("user_invite_page_size");
    }

    private void showOptionDialog(final RyInvite invite) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_option_delete, null);
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delete(invite);
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The dialog is 90% of the display width, e.g. 1080 px gives 972; the attributes are
        // changed in place before show.
        layoutParams.width = (int) (ScreenUtil.getDisplayWidth(InviteCenter.this) * .9f);
        dialog.show();
    }


    void delete(RyInvite invite) {
        // Unhandled invites go through reject, which reloads when it finishes; handled ones are
        // deleted and the list reloaded at once.
        if (invite.getState() == RyInvite.State.unhandled) {
            reject(invite);
        } else {
            invite.delete();
            showNext(true);
        }
    }

    @Background
    void accept(final RyInvite invite) {
        try {
            // On failure the no_permission toast is shown; this method does not reload the list
            // itself.
            invite.accept(true);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            mApplicationBean.showToast(this, getString(R.string.no_permission));
        }
    }

    @Background
    void reject(final RyInvite invite) {
        try {
            invite.reject();
        } catch (RyXMPPException e) {
            e.printStackTrace();
            mApplicationBean.showToast(this, getString(R.string.no_permission));
        } finally {
            // In finally so the list reloads whether the reject succeeded or threw; showNext is
            // @UiThread, so the reload runs back on the main thread.
            showNext(true);
        }
    }


    class InviteAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<RyInvite> mInvites = new ArrayList<RyInvite>();

        /**
         * With clear the list is replaced, otherwise the page is appended; either way every row is
         * rebound.
         */
        public void addInvite(Collection<RyInvite> invites, boolean clear) {
            if (clear) {
                mInvites.clear();
            }
            mInvites.addAll(invites);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_invite, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final RyInvite invite = mInvites.get(position);
            mApplicationBean.loadHeadImage(holder.headImage, invite.getJid());
            holder.title.setText(jidProperty.getNickName(invite.getJid()));
            // An empty EXTADD hides the subtext so a recycled row does not keep a previous
            // invite's address.
            if (TextUtils.isEmpty(vCardManager.getVCard(invite.getJid()).getAddressField(true, "EXTADD"))) {
                holder.subText.setVisibility(View.GONE);
            } else {
                holder.subText.setVisibility(View.VISIBLE);
                holder.subText.setText(vCardManager.getVCard(invite.getJid()).getAddressField(true, "EXTADD"));
            }
            RyInvite.State state = invite.getState();
            // Only unhandled and accept get styling here, the two states this screen fetches.
            if (state == RyInvite.State.unhandled) {
                holder.accept.setClickable(true);
                holder.accept.setTextColor(getResources().getColor(R.color.white));
                holder.accept.setBackgroundResource(R.drawable.selector_btn_huarun_huang);
                holder.accept.setText(R.string.accept);
            } else if (state == RyInvite.State.accept) {
                holder.accept.setClickable(false);
                holder.accept.setBackgroundResource(android.R.color.transparent);
                holder.accept.setText(R.string.invite_processed);
                holder.accept.setTextColor(getResources().getColor(R.color.color_dark_gray));
            }
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionDialog(invite);
                    return true;
                }
            });
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VCardHelper.start(mContext, invite.getJid());
                }
            });
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept(invite);
                }
            });
            // Setting a click listener makes the view clickable again, so this restores the
            // unclickable state for accepted invites.
            holder.accept.setClickable(state != RyInvite.State.accept);
        }


        @Override
        public int getItemCount() {
            return mInvites.size();
        }

        public List<RyInvite> getInvites() {
            return mInvites;
        }

    }

    /**
     * Looks the row's views up once per inflated row so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView headImage;
        TextView title;
        TextView subText;
        TextView accept;

        View content;

        public ViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.head_image);
            title = (TextView) itemView.findViewById(R.id.title);
            subText = (TextView) itemView.findViewById(R.id.subtext);
            accept = (TextView) itemView.findViewById(R.id.accept);
            content = itemView.findViewById(R.id.content);
        }
    }

}
