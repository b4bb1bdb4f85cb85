/*
 * Image view that derives its height from its measured width and a stored width-to-height ratio,
 * and carries a RotationImage for code that handles the page. setRatio requests a new layout so
 * the height follows.
 */
package cn.com.britevel.oa.rotationimageview;

import android.content.Context;
import android.widget.ImageView;

import cn.com.britevel.oa.rotationimageview.bean.RotationImage;

/**
 * 轮播图中的一页：按宽高比（宽/高）决定高度，并持有对应的轮播数据
 */
public class CustomImageView extends ImageView {
    private float ratio;
    private RotationImage rotationImage;

    public CustomImageView(Context context) {
        super(context);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public RotationImage getRotationImage() {
        return rotationImage;
    }

    public void setRotationImage(RotationImage rotationImage) {
        this.rotationImage = rotationImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 1080 with ratio 2.0 gives height 540, and the height spec is ignored.
            // A ratio of 0 or less, or an unconstrained width, falls back to ImageView's own
            // measuring.
            setMeasuredDimension(width, (int) (width / ratio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
