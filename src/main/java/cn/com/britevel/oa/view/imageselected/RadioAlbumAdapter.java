/*
 * Binds cells exactly as MultiAlbumAdapter does, then hides each cell's select button so the image
 * tap is the only interaction.
 */
package cn.com.britevel.oa.view.imageselected;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class RadioAlbumAdapter extends MultiAlbumAdapter {

    public RadioAlbumAdapter(Context context, ArrayList<AlbumHelper.ImageItem> allData, ArrayList<String> selectData, int max) {
        super(context, allData, selectData, max);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Done after the parent's bind, which sets up the button's icon and listener. With the
        // button hidden, the selection cannot be toggled.
        holder.selected.setVisibility(View.GONE);
    }
}
