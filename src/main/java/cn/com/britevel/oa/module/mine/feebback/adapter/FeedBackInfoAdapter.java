/*
 * Binds a feedback conversation to a RecyclerView. Each message is shown as a text or picture
 * bubble, laid out on one side or the other depending on whether its sender matches C.USER_NAME.
 * getItemViewType picks the layout, onCreateViewHolder inflates it into the single
 * PicTextViewHolder type, and onBindViewHolder fills in the timestamp, avatar and content,
 * comparing each message's date with the one before it. Tapping a picture opens PicPreviewActivity
 * with the path that binding stored as the view's tag. The list passed in is kept by reference, so
 * addItem and addAllItem also change the caller's list.
 */
package cn.com.britevel.oa.module.mine.feebback.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mine.feebback.PicPreviewActivity;
import cn.com.britevel.oa.module.mine.feebback.bean.FeedBackInfoMsgBean;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.ImageLoaderPartner;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.ChatImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.ParseException;
import java.util.List;

public class FeedBackInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Only getItemCount tolerates null here; getItemViewType and onBindViewHolder index into it
     * directly.
     */
    private List<FeedBackInfoMsgBean> mList;

    public FeedBackInfoAdapter(Context context, List<FeedBackInfoMsgBean> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Swaps in the new list object rather than copying it, then redraws every row.
     */
    public void updateAllItem(List list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addAllItem(List list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(FeedBackInfoMsgBean feedBackInfoMsgBean) {

        mList.add(feedBackInfoMsgBean);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedBackInfoMsgBean backInfoMsgBean = mList.get(position);
        // Type 0 means the current user sent the message (case-insensitive match on C.USER_NAME);
        // any other sender gives type 1. getFromUserId must not be null, since equalsIgnoreCase is
        // called on it.
        return backInfoMsgBean.getFromUserId().equalsIgnoreCase(C.USER_NAME) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types share PicTextViewHolder and differ only in the inflated layout: type 0 takes
        // the feedbackinfo_from layout and type 1 the feedbackinfo_to layout.
        return viewType == 0 ? new PicTextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.feedbackinfo_from_item_pic_text, parent, false))
                : new PicTextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.feedbackinfo_to_item_pic_text, parent, false));
    }


    /**
     * Returns true when the message is more than one minute newer than the previous one. For
     * example, stamps at 10:00:00 and 10:00:45 differ by 45000 ms, which is not above 60000, so
     * the result is false; a gap of exactly 60 s is also false. If either string fails to parse,
     * the initial true stands and the time is shown.
     */
    private boolean isShowTime(String dateTxt, String lastDateText) {
        boolean show = true;
        try {
            long currentTime = Utils.TimeUtils.stringToLong(dateTxt, "yyyy-MM-dd HH:mm:ss");
            long lastTime = Utils.TimeUtils.stringToLong(lastDateText, "yyyy-MM-dd HH:mm:ss");
            if (currentTime - lastTime > (long) (60 * 1000))
                show = true;
            else
                show = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return show;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedBackInfoMsgBean backInfoMsgBean = mList.get(position);

        PicTextViewHolder picTextViewHolder = (PicTextViewHolder) holder;

        //时间
        String dateTxt = TextUtils.isEmpty(backInfoMsgBean.getDate()) ? "" : backInfoMsgBean.getDate();
        // The first row always shows its time, while later rows show it only when isShowTime finds
        // a gap of over a minute, so a burst of messages shares one header. Visibility is set in
        // every branch because a recycled holder keeps the previous row's state.
        if (position > 0) {
            String lastDateText = mList.get(position - 1).getDate();
            if (isShowTime(dateTxt, lastDateText)) {
                picTextViewHolder.tvDate.setVisibility(View.VISIBLE);
                picTextViewHolder.tvDate.setText(Utils.TimeUtils.friendlyTime(dateTxt));
            } else {
                picTextViewHolder.tvDate.setVisibility(View.GONE);
            }
        } else {
            picTextViewHolder.tvDate.setVisibility(View.VISIBLE);
            picTextViewHolder.tvDate.setText(Utils.TimeUtils.friendlyTime(dateTxt));
        }

        //用户头像
        if (!C.USER_NAME.equalsIgnoreCase(backInfoMsgBean.getFromUserId())) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sz_zt);
            picTextViewHolder.head.setImageBitmap(bitmap);
        } else {
            RooyeeAboutSetUtils.setCurrentUserImage(picTextViewHolder.head, true);
        }


        //消息内容
        if (backInfoMsgBean.getMsgType() == FeedBackInfoMsgBean.MsgType.PICTRUE) {
            String path = backInfoMsgBean.getImgUrl();
            Object tag = path;
            picTextViewHolder.imv.setVisibility(View.VISIBLE);
            // The raw path is stored on the image view so the click listener in PicTextViewHolder
            // can read it later.
            picTextViewHolder.imv.setTag(tag);

            // A non-null path that is empty or does not start with "http" is treated as a local
            // file and wrapped with Uri.fromFile, e.g. "/sdcard/x.jpg". An http(s) URL, or null,
            // goes to Glide unchanged. pic_def shows while loading and on error.
            Glide.with(mContext)
                    .load(path != null && (path.isEmpty() || !path.startsWith("http")) ? Uri.fromFile(new File(path)) : tag)
                    .placeholder(R.drawable.pic_def).error(R.drawable.pic_def).dontAnimate().into(picTextViewHolder.imv);

            picTextViewHolder.textView.setVisibility(View.GONE);
        } else if (backInfoMsgBean.getMsgType() == FeedBackInfoMsgBean.MsgType.TEXT) {
            picTextViewHolder.imv.setVisibility(View.GONE);
            picTextViewHolder.textView.setVisibility(View.VISIBLE);
            picTextViewHolder.textView.setText(backInfoMsgBean.getContent());
        }

    }


    public class PicTextViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private ImageView head;
        private ChatImageView imv;
        private TextView textView;

        public PicTextViewHolder(View itemView) {
            super(itemView);

            tvDate = (TextView) itemView.findViewById(R.id.info_date);

            head = (ImageView) itemView.findViewById(R.id.info_head);

            imv = (ChatImageView) itemView.findViewById(R.id.info_img);
            textView = (TextView) itemView.findViewById(R.id.info_suggest);


            // Reads the tag at click time rather than at construction, so it gets the path of
            // whichever row is currently bound.
            imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = (String) v.getTag();
                    String[] paths = new String[1];
                    paths[0] = path;
                    toPicPreViewActivity(paths);
                }
            });

        }


    }

    private void toPicPreViewActivity(String[] paths) {
        Intent intent = new Intent(mContext, PicPreviewActivity.class);
        // Here param0 carries a one-element path array; HistorySuggestAdapter uses the same key
        // for a whole list of paths.
        intent.putExtra("param0", paths);
        mContext.startActivity(intent);
    }

    /**
     * 加载网络图片
     */
    private void showImageView(final ImageView imageView, String url, final boolean from) {

        // Masks the default picture into a chat bubble as a placeholder, then lets ImageLoader
        // fetch url and, on success, replaces the placeholder with the loaded bitmap masked the
        // same way. A from value of true picks chat_background_to, otherwise chat_background_from;
        // bitmap_bg is final so the callback can reuse it.
        final Bitmap bitmap_bg = BitmapFactory.decodeResource(mContext.getResources(), from ?
                R.drawable.chat_background_to : R.drawable.chat_background_from);
        Bitmap bitmap_in = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_def);
        Bitmap placeHolderPic = getRoundCornerImage(bitmap_bg, bitmap_in);

        imageView.setImageBitmap(placeHolderPic);
        ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderPartner.getOptionsNoShowImage(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bp = getRoundCornerImage(bitmap_bg, loadedImage);
                        imageView.setImageBitmap(bp);
                    }
                });

    }

    /**
     * Sizes the output to the source's aspect ratio, with the longer side capped. A 400x200 source
     * (m = 2) on a 1080-pixel-wide screen becomes 360x180, and a 200x400 source (m = 0.5) on a
     * 1920-pixel-tall screen becomes 240x480. A zero source height falls back to 100x100.
     */
    private Bitmap getRoundCornerImage(Bitmap bitmap_bg, Bitmap bitmap_in) {
        int width = bitmap_in.getWidth();
        int height = bitmap_in.getHeight();

        if (height != 0) {
            double m = width * 1.0 / height;
            if (width >= height) {
                width = getBitmapWidth();
                height = (int) (width / m);
            } else {
                height = getBitmapHeight();
                width = (int) (height * m);
            }
        } else {
            width = 100;
            height = 100;
        }

        Bitmap roundConcerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        Rect rectF = new Rect(0, 0, bitmap_in.getWidth(), bitmap_in.getHeight());
        paint.setAntiAlias(true);
        // The bubble is stretched over the whole output first, using its nine-patch chunk, so its
        // alpha shape is in place before the picture is drawn against it.
        NinePatch patch = new NinePatch(bitmap_bg, bitmap_bg.getNinePatchChunk(),
                null);
        patch.draw(canvas, rect);
        // SRC_IN keeps the picture only where the bubble already has pixels, so the photo takes on
        // the bubble's outline; this depends on the bubble being drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap_in, rectF, rect, paint);
        return roundConcerImage;

    }

    //最大宽度
    private int getBitmapWidth() {
        // Caps landscape pictures at a third of the screen width.
        return Utils.DisplayUtil.getScreenWidth() / 3;
    }

    //最大高度
    private int getBitmapHeight() {
        // Caps portrait pictures at a quarter of the screen height.
        return Utils.DisplayUtil.getScreenHeight() / 4;
    }
}
