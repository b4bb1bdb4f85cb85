/*
 * Lists photo album folders in a RecyclerView, each row showing the folder's first image as a
 * thumbnail, its name and how many images it holds. A tap hands the folder's bucket and position
 * to the listener.
 */
package cn.com.britevel.oa.module.mine.feebback.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.more.BaseItemTouchListener;
import cn.com.britevel.oa.view.imageselected.AlbumHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageDirAdapter extends RecyclerView.Adapter<ImageDirAdapter.ImageDirViewHolder> {

    /**
     * The constructor replaces this empty list with its argument; a null argument makes
     * getItemCount return 0.
     */
    private ArrayList<AlbumHelper.ImageBucket> mDatas = new ArrayList<>();
    private Context mContext;
    private BaseItemTouchListener mListener;

    public ImageDirAdapter(Context context, ArrayList<AlbumHelper.ImageBucket> allData) {
        mDatas = allData;
        mContext = context;
        // A context that implements BaseItemTouchListener becomes the listener by default, and
        // setLintener can override it.
        if(context instanceof BaseItemTouchListener){
            mListener = (BaseItemTouchListener)context;
        }
    }

    public void setLintener(BaseItemTouchListener lintener) {
        this.mListener = lintener;
    }

    @Override
    public ImageDirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dir_item, parent, false);
        return new ImageDirViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageDirViewHolder holder, int position) {

        AlbumHelper.ImageBucket imageFolder = mDatas.get(position);
        ImageLoader.getInstance().displayImage("file://" + imageFolder.firstImagePath,
                holder.image);
        holder.name.setText(imageFolder.bucketName);
        // Concatenating with "" turns the count into a String, so setText treats it as text rather
        // than as a resource id.
        holder.count.setText("" + imageFolder.imageList.size());
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    class ImageDirViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView count;

        public ImageDirViewHolder(final View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.id_dir_item_image);
            name = (TextView) itemView.findViewById(R.id.id_dir_item_name);
            count = (TextView) itemView.findViewById(R.id.id_dir_item_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time so it matches the bucket currently
                        // shown in this row.
                        int pos =  getLayoutPosition();
                        mListener.onItemClick(mDatas.get(pos), pos);
                    }
                }
            });

        }
    }

}
