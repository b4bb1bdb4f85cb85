/*
 * Adds spacing around items of the already-chosen candidate list. The gap is given in dp and
 * converted to pixels once, in the constructor.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.britevel.oa.module.mainpage.lightapp.approve.adapter.AlreadyCandidateAdapter;
import cn.com.britevel.oa.utils.Utils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private AlreadyCandidateAdapter alreadyCandidateAdapter;

    private int mSpace;

    public SpaceItemDecoration(int space, AlreadyCandidateAdapter alreadyCandidateAdapter) {

        mSpace = Utils.DisplayUtil.dip2px(space);

        this.alreadyCandidateAdapter = alreadyCandidateAdapter;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int itemCount = this.alreadyCandidateAdapter.getItemCount();

        int pos = parent.getChildAdapterPosition(view);

        // A child whose adapter position equals the adapter's item count gets no offsets at all.
        if (pos != itemCount) {

            // Every fourth position from 0 (0, 4, 8 and so on) gets a left inset. With a 10 px
            // gap, left and right become 15 px and top and bottom 10 px.
            if (pos == 0 || pos % 4 == 0) {

                outRect.left = (int) (mSpace + (mSpace * 0.5));
            }

            outRect.right = (int) (mSpace + (mSpace * 0.5));

            outRect.bottom = mSpace;
            outRect.top = mSpace;
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = 0;
        }
    }
}
