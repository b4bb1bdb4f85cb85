/*
 * Shows up to four news images in a ViewPager that seems to loop, with a row of dots and a title
 * for the current image. setImageBeans builds one page per shown image, plus a copy of the last
 * image at the front and a copy of the first at the end. When a scroll settles on one of the two
 * copies, onPageScrollStateChanged jumps without animation to the matching real page, so swiping
 * past either end wraps around. Tapping an image opens its href through a browser intent.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.News;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;
import java.util.List;

public class CarouselNewsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private TextView mTitle;
    private LinearLayout mIndicator;
    private CarourselNewsAdapter mAdapter;
    /**
     * Holds every bean passed in, even past the four shown; indices 0 to 3 line up with the dots.
     */
    private List<News.ItemsBean.ImagesBean> mList = new ArrayList<>();
    /**
     * Pager pages: the shown images plus one copy at each end, so its size is the shown count plus
     * two.
     */
    private List<ImageView> mImageViews = new ArrayList<>();
    /**
     * Dot diameter in pixels, also used as the gap before each dot.
     */
    private int indicatorSize;

    public CarouselNewsView(Context context) {
        super(context, null);
        init(context);
    }

    public CarouselNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_carousel_news, this);
        mViewPager = (ViewPager) findViewById(R.id.carousel_news_pager);
        mTitle = (TextView) findViewById(R.id.carousel_news_title);
        mIndicator = (LinearLayout) findViewById(R.id.carousel_news_indicator);
        mAdapter = new CarourselNewsAdapter();
        mViewPager.setAdapter(mAdapter);
        indicatorSize = ScreenUtil.dip2px(context, 5.0F);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Replaces all content. For three beans the pages become [copy of 2, 0, 1, 2, copy of 0], and
     * the pager starts on page 1 with dot 0 active.
     */
    public void setImageBeans(List<News.ItemsBean.ImagesBean> imageBeans, ApplicationBean applicationBean) {
        mList.clear();
        mList.addAll(imageBeans);
        mImageViews.clear();
        mIndicator.removeAllViews();

        int size = mList.size();
        // At most four pages and dots are built; later beans stay in mList but are never shown.
        if (size > 4){
            size = 4;
        }

        for (int i = 0; i < size; i++) {
            ImageView imageView = getImageView(applicationBean, i);
            mImageViews.add(imageView);
            //加入indicator
            ImageView indicator = new ImageView(getContext());
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            indicatorParams.leftMargin = indicatorSize;
            indicator.setLayoutParams(indicatorParams);
            mIndicator.addView(indicator);
        }

        // The end copy uses index 0, so its image and click target match the first real page.
        mImageViews.add(getImageView(applicationBean, 0)); //轮播中增加头一个视图
        // The front copy uses the last shown index, size - 1, not the last bean in mList.
        mImageViews.add(0, getImageView(applicationBean, size - 1));

        mAdapter.notifyDataSetChanged();
        // Page 0 is the front copy, so the first real image sits at page 1; false skips the scroll
        // animation.
        mViewPager.setCurrentItem(1, false);
        updateIndicator(0);
    }

    /**
     * Builds a full-size, center-cropped page for bean i. The click handler captures i, so a copy
     * opens the same link as the page it mirrors.
     */
    private ImageView getImageView(ApplicationBean applicationBean, int i) {

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        final int position = i;
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick(position);
            }
        });

        // Until the real image is ready, and also on failure or an empty URL, the default news
        // picture is shown.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_news_pic_default)    //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_news_pic_default)        //设置图片加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.drawable.ic_news_pic_default)        //设置图片在下载期间显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY)     //图片缩放方式
                .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
                .build();
        applicationBean.getImageLoader().displayImage(mList.get(i).getUrl(),imageView,options);
        return imageView;
    }

    private void onImageClick(int position) {
        getContext().startActivity(RooyeeIntentBuilder.buildBrowser(getContext(), mList.get(position).getHref(), "",""));
    }

    class CarourselNewsAdapter extends PagerAdapter {
    	@Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, because
            // setImageBeans replaces all the views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mImageViews.get(position));
            return mImageViews.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    // 更新指示点和标题
    private void updateIndicator(int position) {
        // position is a dot index from 0, not a pager page; the title comes from the bean whose
        // dot is active.
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ImageView view = (ImageView) mIndicator.getChildAt(i);
            if (i == position) {
                view.setImageResource(R.drawable.ic_news_activation_circle);
                mTitle.setText(mList.get(i).getTitle());
            } else {
                view.setImageResource(R.drawable.ic_news_inactive_circle);
            }
        }
    }

    /**
     * Acts only after the pager settles, so the jump away from a copy happens after the swipe
     * ends.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE)
            return;

        int position = mViewPager.getCurrentItem();
        // Front copy: with three images, page 0 jumps to page 3, the last real page, and the last
        // dot lights.
        if (position == 0) {
            mViewPager.setCurrentItem(mImageViews.size() - 2, false);
            updateIndicator(mIndicator.getChildCount() - 1);
        } else if (position > 0 && position < mImageViews.size() - 1) {
            // A real page: page p maps to dot p - 1.
            updateIndicator(position - 1);
        } else if (position == mImageViews.size() - 1) {
            // End copy: jump back to page 1, the first real page.
            mViewPager.setCurrentItem(1, false);
            updateIndicator(0);
        }
    }
}
