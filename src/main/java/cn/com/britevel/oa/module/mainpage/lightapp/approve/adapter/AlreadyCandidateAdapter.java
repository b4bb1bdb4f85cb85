/*
 * Shows the already chosen people as a drag-reorderable RecyclerView of name labels. Tapping a
 * label posts an EVENT_DELETE_PERSON EventTransactor on the default EventBus and removes that
 * person from the list given to the constructor, which the adapter keeps by reference and changes
 * in place. Drag reordering arrives through onItemMove, which moves an entry within the same list.
 * Each DragViewHolder swaps its label background between pressed and normal as drag selection
 * starts and finishes.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventTransactor;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.OnDragVHListener;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.OnItemMoveListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AlreadyCandidateAdapter extends RecyclerView.Adapter<AlreadyCandidateAdapter.DragViewHolder> implements OnItemMoveListener {

    private LayoutInflater mInflater;
    /**
     * Same list object the caller passed in, so removals and moves made here also change the
     * caller's list.
     */
    private List<Person> alreadyCandidateList;

    public AlreadyCandidateAdapter(Context context, List<Person> items){
        mInflater = LayoutInflater.from(context);
        alreadyCandidateList = items;
    }

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The click listener is attached once per holder, not on every bind. It reads the holder's
        // adapter position only when the click fires, so it still finds the right entry after
        // moves and removals.
        final DragViewHolder myHolder = new DragViewHolder(mInflater.inflate(R.layout.fragment_process_transactor_already_candidate, viewGroup, false));

        myHolder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAlredyCandidate(myHolder);
            }
        });
        return myHolder;
    }

    @Override
    public void onBindViewHolder(DragViewHolder holder, int i) {
        String userName = alreadyCandidateList.get(i).getUsername();

        holder.tv.setText(userName);
    }

    @Override
    public int getItemCount() {
        return alreadyCandidateList.size();
    }

    /**
     * 删除已经审核人
     *
     * @param myHolder
     */
    private void removeAlredyCandidate(DragViewHolder myHolder) {
        int position = myHolder.getAdapterPosition();

        // The count is computed before the removal below, so with three people the event carries
        // 2, the number that remains afterward.
        EventBus.getDefault().post(new EventTransactor(EventTransactor.EVENT_DELETE_PERSON, alreadyCandidateList.get(position), alreadyCandidateList.size() - 1));

        alreadyCandidateList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert moves one element: moving from 0 to 2 in [A,B,C] gives [B,C,A].
        // notifyItemMoved animates just that move instead of rebinding every row.
        Person person = alreadyCandidateList.get(fromPosition);
        alreadyCandidateList.remove(fromPosition);
        alreadyCandidateList.add(toPosition, person);
        notifyItemMoved(fromPosition, toPosition);
    }

    class DragViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {

        TextView tv;

        public DragViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_item);
        }

        @Override
        public void onItemSelected() {
            tv.setBackgroundResource(R.drawable.already_candidate_text_bg_pressed);
        }

        @Override
        public void onItemFinish() {
            tv.setBackgroundResource(R.drawable.already_candidate_text_bg_normal);
        }
    }
}
