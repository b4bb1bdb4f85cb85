/*
 * PagerAdapter over a caller-supplied list of pre-built views, each view serving as its own page
 * key. Page i shows views[i]; if that view is an ImageView, it is scaled to fit and given
 * images[i].
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 食堂帮助引导页：每页一张图片
 */
public class NavigateAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mViews;
    private int[] mImages;

    public NavigateAdapter(Context context, List<View> views, int[] images) {
        mContext = context;
        mViews = views;
        mImages = images;
    }

    @Override
    public int getCount() {
        // The page count comes from the views list, so images needs at least as many entries, or
        // instantiateItem throws for an ImageView page.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(mImages[position]);
        }
        // The same view instance is reused, so destroyItem has to remove it before it can be added
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
