/*
 * Fills a list with news items and picks one of four row layouts per item from its layout string:
 * summary, multi-picture, band picture or image carousel. getItemViewType maps that string to a
 * type. getView inflates a view for the type, keeps its child views in a ViewHolder stored as the
 * view's tag, then binds text and loads images through the application bean's image loader.
 * setNews replaces the whole item list. NewsPagerAdapter_ fills mApplicationBean and mContext
 * before afterInject runs.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.News;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CarouselNewsView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class NewsPagerAdapter extends BaseAdapter {

    /**
     * The types run from 0 to 3 to match getViewTypeCount, because a ListView needs every view
     * type to lie in 0 up to the count minus one.
     */
    private final static int TYPE_SUMMARY = 0;
    private final static int TYPE_MULTIPIC = 1;
    private final static int TYPE_BANDPIC = 2;
    private final static int TYPE_CAROUSEL = 3;

    @Bean
    ApplicationBean mApplicationBean;

    @RootContext
    Context mContext;

    /**
     * Starts empty, so getCount is 0 before setNews. After setNews(null), getCount throws.
     */
    List<News.ItemsBean> mNewsBeans = new ArrayList<>();

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public int getCount() {
        return mNewsBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null layout is logged by title and handled like an unknown one: BaseAdapter's default
        // type is 0, so the row uses the summary layout. For example, a layout of "video" also
        // gives type 0.
        if (mNewsBeans.get(position).getLayout() == null) {
            LogUtil.d(mNewsBeans.get(position).getTitle());
            return super.getItemViewType(position);
        }
        // String cases match exactly and are case sensitive, so "Summary" falls to the default and
        // becomes type 0.
        switch (mNewsBeans.get(position).getLayout()) {
            case "summary":
                return TYPE_SUMMARY;
            case "multipic":
                return TYPE_MULTIPIC;
            case "bandpic":
                return TYPE_BANDPIC;
            case "carousel":
                return TYPE_CAROUSEL;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one above the largest type constant. A fifth layout needs both a new constant
        // and a larger count.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return mNewsBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. hasStableIds is not overridden, so ids only need to tell
        // apart the rows present at one time.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is worked out first because it decides both which layout is inflated and which
        // binding branch runs further down.
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        News.ItemsBean newsBean = mNewsBeans.get(position);
        // A recycled view always comes from the same type, so the holder taken from its tag fits
        // the layout chosen below. A recycled carousel that showed another item is built anew.
        if (convertView == null || (type == TYPE_CAROUSEL && ((ViewHolder) convertView.getTag()).carousel != newsBean)) {
            // The view is inflated against parent without attaching to it, so the ListView
            // attaches the row itself.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            viewHolder = new ViewHolder();
            switch (type) {
                /*
                 * 方案1
                 */
                case TYPE_SUMMARY:
                    convertView = inflater.inflate(R.layout.view_news_summary, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.summary = (TextView) convertView.findViewById(R.id.summary);
                    viewHolder.datetime = (TextView) convertView.findViewById(R.id.date_time);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                    break;
                /*
                 * 方案2
                 */
                case TYPE_MULTIPIC:
                    convertView = inflater.inflate(R.layout.view_news_multipic, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.datetime = (TextView) convertView.findViewById(R.id.date_time);
                    viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                    viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                    viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
                    break;
                /*
                 * 方案3
                 */
                case TYPE_BANDPIC:
                    convertView = inflater.inflate(R.layout.view_news_bandpic, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.summary = (TextView) convertView.findViewById(R.id.summary);
                    viewHolder.datetime = (TextView) convertView.findViewById(R.id.date_time);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                    break;
                // The carousel holder keeps only its item. Its images are set only when the view
                // is created, and the binding switch below does nothing for it.
                case TYPE_CAROUSEL:
                    // The recycle check compares this item by reference, so a different object
                    // with equal content still causes the carousel to be rebuilt.
                    viewHolder.carousel = newsBean;
                    if (newsBean.getImages() != null) {
                        LogUtil.d(newsBean.getTitle() + ", " + newsBean.getHref());
                    }
                    // The carousel is built in code rather than inflated, and it receives the
                    // image list even when that list is null.
                    CarouselNewsView carouselNewsView = new CarouselNewsView(mContext);
                    carouselNewsView.setImageBeans(newsBean.getImages(), mApplicationBean);
                    convertView = carouselNewsView;
                    break;
            }
            // Storing the holder as the tag lets later reuse of this view skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // These options apply to every image-bearing layout. The default drawable shows for an
        // empty URI, while loading and on failure. RGB_565 uses 2 bytes per pixel instead of 4 for
        // ARGB_8888. The options object is rebuilt on every getView call.
        String summary = newsBean.getSummary();
        // 显示的选项
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_news_pic_default)
                .showImageOnFail(R.drawable.ic_news_pic_default)
                .showImageOnLoading(R.drawable.ic_news_pic_default)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        switch (type) {
            case TYPE_SUMMARY:
                if (viewHolder != null) {
                    viewHolder.title.setText(newsBean.getTitle());
                    viewHolder.summary.setText(summary);
                    viewHolder.summary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
                    viewHolder.datetime.setText(newsBean.getDatetime());
                    // The image is hidden when the list is null or empty or the first URL is
                    // empty. For example, images [{url: ""}] hides it; otherwise the image is
                    // shown and the first URL is loaded.
                    if (newsBean.getImages() == null || newsBean.getImages().isEmpty()
                            || TextUtils.isEmpty(newsBean.getImages().get(0).getUrl())) {
                        viewHolder.image.setVisibility(View.GONE);
                    } else {
                        viewHolder.image.setVisibility(View.VISIBLE);
                        mApplicationBean.getImageLoader().displayImage(
                                newsBean.getImages().get(0).getUrl(), viewHolder.image, options);
                    }
                }
                break;
            case TYPE_MULTIPIC:
                if (viewHolder != null) {
                    viewHolder.title.setText(newsBean.getTitle());
                    viewHolder.datetime.setText(newsBean.getDatetime());
                    // Loading a null URI into all three slots first shows the placeholder. This
                    // keeps a recycled row from showing an earlier item's pictures when the new
                    // item has fewer than three; with two images, image3 keeps the placeholder.
                    mApplicationBean.getImageLoader().displayImage(null, viewHolder.image1, options);
                    mApplicationBean.getImageLoader().displayImage(null, viewHolder.image2, options);
                    mApplicationBean.getImageLoader().displayImage(null, viewHolder.image3, options);
                    if (newsBean.getImages() != null) {
                        // The loop runs over every image, but only indices 0 to 2 have cases, so a
                        // fourth image and any later ones are ignored.
                        for (int i = 0; i < newsBean.getImages().size(); i++) {
                            switch (i) {
                                case 0:
                                    mApplicationBean.getImageLoader().displayImage(
                                            newsBean.getImages().get(0).getUrl(), viewHolder.image1, options);
                                    break;
                                case 1:
                                    mApplicationBean.getImageLoader().displayImage(
                                            newsBean.getImages().get(1).getUrl(), viewHolder.image2, options);
                                    break;
                                case 2:
                                    mApplicationBean.getImageLoader().displayImage(
                                            newsBean.getImages().get(2).getUrl(), viewHolder.image3, options);
                                    break;
                            }
                        }
                    }
                }
                break;
            case TYPE_BANDPIC:
                if (viewHolder != null) {
                    viewHolder.title.setText(newsBean.getTitle());
                    viewHolder.summary.setText(summary);
                    viewHolder.summary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
                    viewHolder.datetime.setText(newsBean.getDatetime());
                    // Unlike the summary layout, the band layout never hides its image. An item
                    // with no images gets a null URI and shows the placeholder.
                    if (newsBean.getImages() != null && newsBean.getImages().size() > 0) {
                        mApplicationBean.getImageLoader().displayImage(newsBean.getImages().get(0).getUrl(),
                                viewHolder.image, options);
                    } else {
                        mApplicationBean.getImageLoader().displayImage(null, viewHolder.image, options);
                    }
                }
                break;
            case TYPE_CAROUSEL:
                break;
        }
        return convertView;
    }

    public void setNews(List<News.ItemsBean> news) {
        // Keeps the caller's list object, and nothing is redrawn here.
        this.mNewsBeans = news;
    }

    /**
     * Which fields are filled depends on the row type. Carousel holders set only carousel, and the
     * other types leave it null.
     */
    class ViewHolder {
        TextView title, summary, datetime;
        ImageView image;
        ImageView image1, image2, image3;
        News.ItemsBean carousel;
    }
}
