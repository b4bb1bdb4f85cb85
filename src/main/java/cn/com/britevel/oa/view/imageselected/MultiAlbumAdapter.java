/*
 * Grid adapter for the album screens. Each cell shows a thumbnail loaded with Glide and a select
 * button. Selection is tracked as image paths in a list supplied by the caller and shared with it.
 * The select button toggles a path up to maxNum and reports each toggle through
 * AlbumSelectListener. Tapping the image reports the path through BaseItemTouchListener. Both
 * listeners are picked up from the context when it implements them.
 */
package cn.com.britevel.oa.view.imageselected;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.more.BaseItemTouchListener;
import cn.com.britevel.oa.module.mainpage.lightapp.more.OnItemTouchListener;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class MultiAlbumAdapter extends RecyclerView.Adapter<MultiAlbumAdapter.AlbumViewHolder> {
    /**
     * The constructor replaces both initial lists with the caller's, so mSelectedImage is the
     * caller's own list object.
     */
    private ArrayList<String> mSelectedImage = new ArrayList<>();
    private ArrayList<AlbumHelper.ImageItem> mDatas = new ArrayList<>();
    private int maxNum = 3;
    private Context mContext;
    private BaseItemTouchListener mListener;
    private AlbumSelectListener selectListener;

    public MultiAlbumAdapter(Context context, ArrayList<AlbumHelper.ImageItem> allData, ArrayList<String> selectData, int max) {
        mDatas = allData;
        maxNum = max;
        this.mContext = context;
        // An activity implementing these interfaces is wired up automatically, and the setters
        // below can replace either listener.
        if (context instanceof BaseItemTouchListener) {
            this.mListener = (BaseItemTouchListener) context;
        }
        if (context instanceof AlbumSelectListener) {
            this.selectListener = (AlbumSelectListener) context;
        }
        mSelectedImage = selectData;
    }

    /**
     * Replaces the data but leaves the selection untouched, so paths stay selected across folder
     * switches.
     */
    public void updateAllItem(ArrayList<AlbumHelper.ImageItem> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    public void setListener(OnItemTouchListener listener) {
        this.mListener = listener;
    }

    public void setSelectListener(AlbumSelectListener listener) {
        this.selectListener = listener;
    }

    public ArrayList<String> getSelectedImage() {
        return mSelectedImage;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new AlbumViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        final AlbumHelper.ImageItem imageItem = mDatas.get(position);
        Glide.with(mContext).load(Uri.fromFile(new File(imageItem.imagePath))).
                placeholder(R.drawable.pic_def).
                error(R.drawable.pic_def).
                dontAnimate().
                into(holder.imageView);
        // Selected cells show the selected icon and a translucent dark filter over the thumbnail.
        if (mSelectedImage.contains(imageItem.imagePath)) {
            holder.selected.setImageResource(R.drawable.pictures_selected);
            holder.imageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.selected.setImageResource(R.drawable.picture_unselected);
            holder.imageView.setColorFilter(null);
            mSelectedImage.remove(imageItem.imagePath);
        }
        // The path is stored as a tag so the image click listener can read it back.
        holder.imageView.setTag(imageItem.imagePath);
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselects if selected. Otherwise it adds the path only while fewer than maxNum
                // are selected. For example, with maxNum 3 and 3 already chosen, a fourth tap only
                // shows a toast. The listener is notified in every case, including a blocked add.
                if (mSelectedImage.contains(imageItem.imagePath)) {
                    mSelectedImage.remove(imageItem.imagePath);
                    holder.selected.setImageResource(R.drawable.picture_unselected);
                    holder.imageView.setColorFilter(null);
                } else {
                    if (mSelectedImage.size() >= maxNum) {
                        Toast.makeText(mContext, "超出可选图片数", Toast.LENGTH_SHORT).show();
                    } else {
                        mSelectedImage.add(imageItem.imagePath);
                        holder.selected.setImageResource(R.drawable.pictures_selected);
                        holder.imageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }
                if (selectListener != null) {
                    selectListener.onSelect(imageItem.imagePath);
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, and the path comes from the tag.
                String path = (String) v.getTag();
                if (mListener != null) {
                    mListener.onItemClick(path, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null data, as passed at construction, counts as zero items.
        return mDatas == null ? 0 : mDatas.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        /**
         * Protected so RadioAlbumAdapter can hide it.
         */
        protected ImageButton selected;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.id_item_image);
            selected = (ImageButton) itemView.findViewById(R.id.id_item_select);
        }
    }


    public interface AlbumSelectListener {

        void onSelect(String path);
    }
}
