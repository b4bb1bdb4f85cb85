/*
 * Binds a list of TopicBean items into RecyclerView rows, showing each item's first image in the
 * icon view through the shared ImageLoader and filling the title, date and summary texts. Each
 * bind stores the bean as the row view's tag, so the click handler, set up once per holder,
 * reports the bean shown at click time together with the holder's layout position to an
 * OnItemTouchListener. That listener comes from the constructor's Context when it implements the
 * interface, and setListener can replace it later; while it is null, clicks do nothing.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.consult.bean.TopicBean;
import cn.com.britevel.oa.module.mainpage.lightapp.more.OnItemTouchListener;
import cn.com.britevel.oa.utils.ImageLoaderPartner;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicViewHolder> {

    /**
     * The list reference passed in, read on every bind and count; changes the caller makes to it
     * appear only once the caller notifies the adapter.
     */
    private List<TopicBean> mList;

    /**
     * Protected, so subclasses can read or replace it; null means row clicks are ignored.
     */
    protected OnItemTouchListener mListener;

    public TopicListAdapter(Context context, List<TopicBean> list) {
        this.mList = list;
        // Lets an Activity that implements OnItemTouchListener receive clicks without a separate
        // setListener call.
        if(context instanceof OnItemTouchListener)
            this.mListener = (OnItemTouchListener) context;
    }

    public void setListener(OnItemTouchListener listener) {
        this.mListener = listener;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the item root's layout parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_list_item, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        TopicBean bean = mList.get(position);
        List<TopicBean.ImageInfo> images = bean.getImages();
        // Only the first image is shown. With a null or empty image list, the icon view is cleared.
        if(images != null && !images.isEmpty()){
            TopicBean.ImageInfo imageInfo = images.get(0);
            // The icon's tag records which ImageInfo it was last asked to show; the else branch
            // resets it to null.
            holder.iv_icon.setTag(imageInfo);
            ImageLoader.getInstance().displayImage(imageInfo.getUrl(), holder.iv_icon, ImageLoaderPartner.getOptions());
        } else {
            // A recycled holder may still have a load running for an earlier row, and cancelling
            // keeps that image from landing in a row with no image.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
            holder.iv_icon.setTag(null);
            holder.iv_icon.setImageDrawable(null);
        }
        // Set on every bind, so the click handler reads the bean now shown in this row rather than
        // the one present when the holder was created.
        holder.itemView.setTag(bean);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_date.setText(bean.getDatetime());
        holder.tv_brief.setText(bean.getSummary());
    }

    @Override
    public int getItemCount() {
        // A null list given to the constructor makes this throw a NullPointerException.
        return mList.size();
    }

    class TopicViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_icon;

        private ImageView iv_category;

        private TextView tv_title;

        private TextView tv_date;

        private TextView tv_source;

        private TextView tv_brief;

        private TextView tv_browse;

        private TextView tv_zambia;

        public TopicViewHolder(final View itemView) {
            super(itemView);
            // Child views are looked up once per holder and reused across every bind.
            iv_icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            iv_category = (ImageView) itemView.findViewById(R.id.topic_category);
            tv_title = (TextView) itemView.findViewById(R.id.topic_title);
            tv_date = (TextView) itemView.findViewById(R.id.topic_date);
            tv_source = (TextView) itemView.findViewById(R.id.topic_source);
            tv_brief = (TextView) itemView.findViewById(R.id.topic_brief);
            tv_browse = (TextView) itemView.findViewById(R.id.topic_browse);
            tv_zambia = (TextView) itemView.findViewById(R.id.topic_zambia);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != mListener){
                        // getLayoutPosition is the position in the current layout, which can
                        // differ from the adapter's data position while an update is still
                        // pending.
                        mListener.onItemClick(itemView.getTag(), getLayoutPosition());
                    }
                }
            });
        }
    }
}
