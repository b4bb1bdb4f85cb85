/*
 * Auto-rotating image banner: a ViewPager driven by an inner adapter that reports
 * Integer.MAX_VALUE pages while rotation is on and maps each position onto its image list by
 * modulo, with a row of indicator dots below. createBanner rebuilds both the image views and the
 * dots from a list of RotationImage, starts async loading of each imgUrl and marks one dot as
 * selected; after that, onPageSelected keeps the dots in step. A self-reposting Runnable on the
 * pager advances one page every switch_speed milliseconds; it is scheduled in the constructor and
 * on attach and removed on detach. Tapping an image passes that image's RotationImage to an
 * outside listener.
 */
package cn.com.britevel.oa.rotationimageview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.britevel.oa.rotationimageview.bean.RotationImage;
import cn.com.britevel.oa.rotationimageview.utils.AsynImageLoader;

import java.util.ArrayList;

public class RotationImageView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private MyImageAdapter imageAdapter;
    private LinearLayout.LayoutParams mPoint_params_selected;
    private LinearLayout.LayoutParams mPoint_params_normal;
    private OnRemoteImageClickListener mOnRemoteImageClickListener;
    private AsynImageLoader mAsynImageLoader;
    /**
     * Used directly as a pixel size for the dot LayoutParams: a normal dot is 20x20, a selected
     * one 40x40, and both get a 40 left margin.
     */
    private int point_diameter = 20;
    /**
     * Delay in milliseconds between automatic page switches.
     */
    private int switch_speed = 5000;
    /**
     * Makes the adapter report an effectively endless page count and wrap positions by modulo;
     * when false, the count is just the number of image views.
     */
    private boolean isRotationSwitch = true;
    /**
     * Width-to-height ratio handed to each CustomImageView; changing it affects only views built
     * by a later createBanner call.
     */
    private float imageRatio = 2.5f;
    /**
     * The runnable re-posts itself after every step, so a single post keeps the banner rotating
     * until removeCallbacks is called.
     */
    private final Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            viewPager.postDelayed(this, switch_speed);
        }
    };

    public RotationImageView(Context context) {
        this(context, null);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化布局
        initView();
        // Three placeholder entries give the banner an initial size before real data arrives.
        createBanner(createEmptyBanner());
        //轮循切换ViewPager
        viewPager.postDelayed(mSwitchRunnable, switch_speed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps the constructor's post and this one from both staying
        // queued, which would make pages switch twice as often.
        viewPager.removeCallbacks(mSwitchRunnable);
        viewPager.postDelayed(mSwitchRunnable, switch_speed);
    }

    @Override
    protected void onDetachedFromWindow() {
        viewPager.removeCallbacks(mSwitchRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //加载自定义View到我们的view里
        View v = inflate(getContext(), R.layout.v_banner, this);
        //新建专属的adapter
        imageAdapter = new MyImageAdapter();

        viewPager = (ViewPager) v.findViewById(R.id.v_banner_view_pager);
        viewPager.setAdapter(imageAdapter);
        viewPager.setOnPageChangeListener(this);
        //轮播小红点(pointLayout专供绑定红点)
        pointLayout = (LinearLayout) v.findViewById(R.id.v_banner_point_layout);

        //初始化红点的参数
        mPoint_params_selected = new LinearLayout.LayoutParams(point_diameter * 2, point_diameter * 2);
        // The selected dot is twice the normal diameter; both dot sizes share the same left
        // margin.
        mPoint_params_selected.leftMargin = point_diameter * 2;

        mPoint_params_normal = new LinearLayout.LayoutParams(point_diameter, point_diameter);
        mPoint_params_normal.leftMargin = point_diameter * 2;
        //初始化远程图片加载器
        mAsynImageLoader = new AsynImageLoader();
    }

    /**
     * 创建一个空数据，让布局有一个初始大小
     *
     * @return empty
     */
    private ArrayList<RotationImage> createEmptyBanner() {
        ArrayList<RotationImage> mImageBeanList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            mImageBeanList.add(new RotationImage());
        }
        return mImageBeanList;
    }

    /**
     * 创建轮播图片
     */
    public void createBanner(ArrayList<RotationImage> mImageBeanList) {
        Log.e("createBanner进来", mImageBeanList.size() + "");

        // An empty list leaves the current images and dots untouched.
        if (!mImageBeanList.isEmpty()) {//有数据,往图片集合和红点集合linearLayout中填充数据
            // The dot count is taken before the list is duplicated, so it reflects the real number
            // of distinct images.
            int pointSize = mImageBeanList.size();
            //当小于4张的时候，至少膨胀到4张
            while (mImageBeanList.size() < 4) {
                // Doubles the caller's list in place until it holds at least four entries: one
                // image becomes 2 and then 4, three images become 6. The copies repeat the
                // originals in order, so view index modulo pointSize still identifies the original
                // image.
                mImageBeanList.addAll(mImageBeanList);
            }
            pointLayout.removeAllViews();
            // Old views and dots are cleared together, because the adapter keeps adding to the
            // same list.
            imageAdapter.clearAll();
            //设置ImageView的布局
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (RotationImage mRotationImage : mImageBeanList) {
                CustomImageView customImageView = new CustomImageView(getContext());
                //传值给customImageView
                customImageView.setRotationImage(mRotationImage);
                //设置ScaleType
                customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                //设置宽高比
                customImageView.setRatio(imageRatio);
                //设置布局
                customImageView.setLayoutParams(params);
                // Every image view registers this banner as its click listener, which is why
                // onClick can cast the clicked view to CustomImageView.
                customImageView.setOnClickListener(this);
                //给ViewPager的适配器添加图片
                imageAdapter.addImageView(customImageView);
                //用远程图片加载器将图片填充到控件上
                mAsynImageLoader.showImageAsyn(customImageView, mRotationImage.imgUrl, 0);
                //如果红点个数少于数据量
                if (pointLayout.getChildCount() < pointSize) {//长度不够加载红点View
                    // Dots are only added until there are pointSize of them, so duplicated images
                    // share dots. For example, 3 images give 6 views but 3 dots, all created
                    // disabled.
                    View point = new View(getContext());
                    point.setBackgroundResource(R.drawable.banner_point_bg);
                    point.setLayoutParams(mPoint_params_normal);
                    point.setEnabled(false);
                    pointLayout.addView(point);
                }
            }
            //刷新ViewPager
            imageAdapter.notifyDataSetChanged();
            //切换到中间附近、pointSize整数倍的位置
            if (viewPager.getCurrentItem() == 0) {
                // Starts near the middle of the huge page range, so the user can swipe backward
                // almost as far as forward, and on a multiple of pointSize, so the first dot is
                // correct. For example, with pointSize 4 this is 1073741823 - 3 = 1073741820. With
                // pointSize 3 it is 1073741823, which maps to view index 3 of 6, a copy of image
                // 0.
                viewPager.setCurrentItem(((Integer.MAX_VALUE) / 2) - (Integer.MAX_VALUE / 2) % pointSize);
                pointLayout.getChildAt(0).setEnabled(true);
                pointLayout.getChildAt(0).setLayoutParams(mPoint_params_selected);
            } else {//切换到对应的红点
                // A pager that was already moved keeps its page, and only the dot for that page's
                // image is enabled and enlarged among the freshly created dots.
                int pos = viewPager.getCurrentItem() % pointSize;
                if (pos >= 0 && pos < pointLayout.getChildCount()) {
                    pointLayout.getChildAt(pos).setEnabled(true);
                    pointLayout.getChildAt(pos).setLayoutParams(mPoint_params_selected);
                }
            }
            Log.e("createBanner结束", mImageBeanList.size() + "");
        }
    }

    /**
     * 判断是否有图片和targetUrl没有初始化
     * 有一个没初始化就返回true代表需要重新初始化拿图片和targetUrl
     *
     * @return isNeedInit
     */
    public boolean isNeedInit() {
        // Returns true if any view lacks a tag, an imgUrl or a targetUrl; with no image views it
        // returns false.
        boolean needInit = false;
        ArrayList<CustomImageView> mImageViews = imageAdapter.getImageViews();
        for (CustomImageView image : mImageViews) {
            RotationImage mTag = image.getRotationImage();
            if (mTag == null || TextUtils.isEmpty(mTag.imgUrl) || TextUtils.isEmpty(mTag.targetUrl)) {
                needInit = true;
            }
        }
        return needInit;
    }

    /**
     * 点击banner跳转界面
     *
     * @param v of async ImageView from net
     */
    @Override
    public void onClick(View v) {
        if (mOnRemoteImageClickListener != null) {
            mOnRemoteImageClickListener.onClick(((CustomImageView) v).getRotationImage());
        }
    }

    /**
     * 选择点的联动
     *
     * @param position 选中位置
     */
    @Override
    public void onPageSelected(int position) {
        // The selected dot is the position modulo the dot count. For example, position 1073741825
        // with 3 dots gives index 2, the third dot.
        int count = pointLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = pointLayout.getChildAt(i);
            if ((position % count) == i) {
                view.setEnabled(true);
                view.setLayoutParams(mPoint_params_selected);
            } else {
                view.setEnabled(false);
                view.setLayoutParams(mPoint_params_normal);
            }
        }
    }

    /**
     * 外界添加点击图片事件，由于在内部将图片的URL与LINK封装了。为了方便外界使用，特别设置此方法
     */
    public void setOnRemoteImageClickListener(OnRemoteImageClickListener onRemoteImageClickListener) {
        mOnRemoteImageClickListener = onRemoteImageClickListener;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface OnRemoteImageClickListener {
        //当点击之后传递出图片的rotationImage对象，用它可以获得图片对应的url
        void onClick(RotationImage rotationImage);
    }

    /**
     * 适配器
     */
    private class MyImageAdapter extends PagerAdapter {

        private ViewGroup container;
        private ArrayList<CustomImageView> imageViews = new ArrayList<>();

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages let the pager keep moving forward with setCurrentItem(+1)
            // without reaching an end.
            return isRotationSwitch ? Integer.MAX_VALUE : imageViews.size();
        }

        public ArrayList<CustomImageView> getImageViews() {
            return imageViews;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            this.container = container;
            int newPosition = position;
            if (isRotationSwitch) {
                // Wraps the virtual position onto the real views. The list must be non-empty here,
                // which the constructor's placeholder banner provides.
                newPosition = position % imageViews.size();
            }
            container.addView(imageViews.get(newPosition));
            return imageViews.get(newPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and re-instantiate every page on
            // notifyDataSetChanged, so views from an earlier createBanner call are replaced.
            return POSITION_NONE;//解决notifyDataSetChanged不起作用
        }

        public void setImageList(ArrayList<CustomImageView> viewList) {
            // Adopts the given list itself rather than a copy, so later clearAll and addImageView
            // calls change the caller's list.
            this.imageViews = viewList;
        }

        public void addImageView(CustomImageView View) {
            this.imageViews.add(View);
        }

        public void clearAll() {
            this.imageViews.clear();
        }
    }
}
