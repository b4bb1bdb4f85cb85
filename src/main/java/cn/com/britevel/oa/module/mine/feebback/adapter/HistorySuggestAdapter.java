/*
 * Shows the user's past feedback entries in a RecyclerView, one row per entry. Each row holds the
 * Base64-decoded text, an optional status, the day the entry was sent and a strip of thumbnails.
 * Rows and thumbnails carry their data as view tags, and the click handlers read those tags back.
 * A row tap goes to the listener with the bound SuggestObj and its position. A thumbnail tap opens
 * PicPreviewActivity with every image of that entry plus the one tapped.
 */
package cn.com.britevel.oa.module.mine.feebback.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.more.BaseItemTouchListener;
import cn.com.britevel.oa.module.mainpage.lightapp.more.OnItemTouchListener;
import cn.com.britevel.oa.module.mine.feebback.PicPreviewActivity;
import cn.com.britevel.oa.module.mine.feebback.bean.SuggestBean;
import cn.com.britevel.oa.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.List;

public class HistorySuggestAdapter extends RecyclerView.Adapter<HistorySuggestAdapter.MyViewHolder> {


    private List<SuggestBean.SuggestObj> list;
    // 保存一个Context的引用
    protected Context mContext;
    /**
     * Taken from the context when it implements OnItemTouchListener, and replaceable through
     * setListener. Row clicks are dropped while it is null.
     */
    private BaseItemTouchListener mListener;

    /**
     * 自定义适配器带参数的构造函数，用来传递显示的列表数据
     */
    public HistorySuggestAdapter(Context context, List<SuggestBean.SuggestObj> OAModuleItemLists) {
        this.mContext = context;
        this.list = OAModuleItemLists;
        if (context instanceof OnItemTouchListener) {
            mListener = (OnItemTouchListener) context;
        }
    }

    public void setListener(BaseItemTouchListener listener) {
        mListener = listener;
    }

    public void addItem(SuggestBean.SuggestObj item) {
        list.add(item);
        // After the append the new item sits at getItemCount() - 1, so only that slot is animated
        // in.
        notifyItemInserted(getItemCount() - 1);
    }

    public List<SuggestBean.SuggestObj> getAllItem() {
        return list;
    }

    /**
     * Copies into the existing list instead of replacing it, so the list given to the constructor
     * stays the one held; a null argument is ignored.
     */
    public void setAllItem(List<SuggestBean.SuggestObj> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void removeAllItem() {
        if (list != null && !list.isEmpty()) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos) {
        // pos must be a valid index, or List.remove throws IndexOutOfBoundsException before any
        // notification is sent.
        list.remove(pos);
        notifyItemRemoved(pos);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.feedback_history_recyclerview_item, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SuggestBean.SuggestObj suggestObj = list.get(position);
        // The stored suggestion text is Base64; it is decoded and turned into a String with the
        // default charset.
        byte[] temp = Base64.decode(suggestObj.getSuggest(), Base64.NO_WRAP);
        holder.tv_suggest.setText(new String(temp));
        // The status appears in parentheses only when the status code is "1"; otherwise the field
        // is cleared so a recycled row shows nothing.
        if ("1".equals(suggestObj.getFbstautscode())) {
            holder.tv_fbstauts.setText("(" + suggestObj.getFbstauts() + ")");
        }else{
            holder.tv_fbstauts.setText("");
        }
        // Reduces the full date-time string to just its year-month-day part for display.
        String suggestdate = Utils.TimeUtils.formatDate(suggestObj.getSuggestdate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        holder.tv_suggestdate.setText(suggestdate);
        if (suggestObj.getImages() == null) {
            // Both branches clear the container first, because the row may be recycled still
            // holding another entry's thumbnails.
            holder.lin_imgs.removeAllViews();
            holder.lin_imgs.setVisibility(View.GONE);
        } else {
            holder.lin_imgs.removeAllViews();

            for (SuggestBean.Images image : suggestObj.getImages()) {
                ImageView imageView = getImageView(image.getImgurl());
                holder.lin_imgs.addView(imageView);
            }

            // The container's tag holds the image list, so a thumbnail's click handler can rebuild
            // every path through its parent.
            holder.lin_imgs.setTag(suggestObj.getImages());
            holder.lin_imgs.setVisibility(View.VISIBLE);
        }

        // The bound item is kept here for the row click listener.
        holder.itemView.setTag(suggestObj);


    }

    /**
     * Builds one 100 dp square, center-cropped thumbnail that shows picture_def_middle until Glide
     * loads imgUrl. Its tag keeps this image's URL.
     */
    private ImageView getImageView(String imgUrl) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picture_def_middle));
        imageView.setTag(imgUrl);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int width = Utils.DisplayUtil.dip2px(100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        imageView.setLayoutParams(params);
        // The margin is set after setLayoutParams but still applies, because the view holds this
        // same params object.
        params.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.x20), 0, 0, 0);
        Glide.with(mContext).load(imgUrl).placeholder(R.drawable.pic_def).error(R.drawable.pic_def).dontAnimate().into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = (String) v.getTag();
                // Depends on the thumbnail being a direct child of lin_imgs, whose tag
                // onBindViewHolder set to the entry's image list.
                LinearLayout linearLayout = (LinearLayout) v.getParent();
                List<SuggestBean.Images> imagesList = (List<SuggestBean.Images>) linearLayout.getTag();
                String[] paths = new String[imagesList.size()];


                for (int i = 0; i < imagesList.size(); i++) {
                    SuggestBean.Images image = imagesList.get(i);
                    paths[i] = image.getImgurl();
                }
                // Sends all of the entry's paths as param0 and the tapped one as param1. For
                // example, three images with the second one tapped give a three-item array plus
                // that second URL.
                topicPreviewActivity(paths, url);
            }
        });


        return imageView;
    }

    private void topicPreviewActivity(String[] paths, String clickPicPath) {
        Intent intent = new Intent(mContext, PicPreviewActivity.class);
        intent.putExtra("param0", paths);
        intent.putExtra("param1", clickPicPath);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list == null ?  0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_suggest;
        private TextView tv_fbstauts;
        private TextView tv_suggestdate;
        private LinearLayout lin_imgs;


        public MyViewHolder(final View itemView) {
            super(itemView);
            tv_suggest = (TextView) itemView.findViewById(R.id.history_suggest);
            tv_fbstauts = (TextView) itemView.findViewById(R.id.history_fbstauts);
            tv_suggestdate = (TextView) itemView.findViewById(R.id.history_suggestdate);
            lin_imgs = (LinearLayout) itemView.findViewById(R.id.history_imgs);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition gives the row's place as currently laid out, and the
                        // tag is the SuggestObj bound most recently.
                        mListener.onItemClick(itemView.getTag(), getLayoutPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }
}
