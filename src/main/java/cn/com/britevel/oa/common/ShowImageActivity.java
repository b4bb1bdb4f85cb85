package cn.com.britevel.oa.common;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 显示应用内的图片，目前只支持参数的形式，不支持从网络上路径显示
 * <p/>
 * 图片路径取自 imgUrl 参数，加载失败时显示 errorText。
 */
public class ShowImageActivity extends BaseActivity {

    private String imgPath;

    private ImageView img;

    private TextView errorText;

    private PhotoViewAttacher attacher;

    /**
     * Zoom floor taken from the loaded bitmap; it stays 0 until a load completes and is reused on
     * configuration changes.
     */
    private float minimumScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        initialView();
    }

    private void initialView() {
        imgPath = getIntent().getStringExtra("imgUrl");
        img = (ImageView) findViewById(R.id.show_img_iv);
        errorText = (TextView) findViewById(R.id.error_tv);
        // The attacher is created before loading starts so that the completion callback can change
        // its scale limits.
        attacher = new PhotoViewAttacher(img);
        ImageLoader.getInstance().displayImage("file://" + imgPath, img, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                minimumScale = getMinimumScale(loadedImage.getWidth(), loadedImage.getHeight());

                // The zoom range is lowered only when the image is smaller than the screen in its
                // dominant dimension; at 1 the attacher's default limits are kept.
                if (minimumScale < 1F) {
                    minimumScale = addPercent(minimumScale);
                    attacher.setMinimumScale(minimumScale);
                    // Medium and maximum are multiplied by the same factor as the minimum, so all
                    // three zoom steps move down together.
                    attacher.setMediumScale(attacher.getMediumScale() * minimumScale);
                    attacher.setMaximumScale(attacher.getMaximumScale() * minimumScale);
                }

                // Applies the new scale limits to the image already on screen.
                attacher.update();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 添加缩放值
     *
     * @param pxPercent 原缩放值
     * @return 增加后的缩放值，不超过1.0
     */
    public float addPercent(float pxPercent) {

        float density = getResources().getDisplayMetrics().density;

        // The step starts at 6.18% of the density and shrinks by 10% per pass until the sum fits
        // under 1. Example: density 2 gives 0.1236; for pxPercent 0.9 the sums are 1.0236, then
        // 1.01124, then 1.000116, and finally 0.9901, which is returned.
        float baseValue = density * 0.0618F;
        while ((pxPercent + baseValue) > 1F) {
            baseValue = baseValue * 0.9F;
        }

        return pxPercent + baseValue;
    }

    /**
     * 得到最小的缩放值
     *
     * @param width  图片的width
     * @param height 图片的height
     * @return 最小的缩放值,最大为1.0
     */
    public float getMinimumScale(int width, int height) {

        int screenWidth = Utils.DisplayUtil.getScreenWidth();
        int screenHeight = Utils.DisplayUtil.getScreenHeight();

        float minmunScale;

        // Returns 1 directly when the width is at least the screen width and the height is at most
        // the screen height, or when the height equals the screen height and the image is
        // narrower; every other size goes to the ratio branch.
        if ((width == screenWidth && height < screenHeight) || (width == screenWidth && height == screenHeight)
                || (width > screenWidth && height < screenHeight) || (width > screenWidth && height == screenHeight)
                || (width < screenWidth && height == screenHeight)) {
            minmunScale = 1F;
        } else {
            // The result is the larger of the two image-to-screen ratios, capped at 1. Example: on
            // a 1080x1920 screen, a 540x480 image gives 0.5 and 0.25, so the result is 0.5.
            float widthScale = width / (screenWidth * 1F);
            float heightScale = height / (screenHeight * 1F);

            if (widthScale >= heightScale) {
                if (widthScale >= 1F) {
                    minmunScale = 1F;
                } else {
                    minmunScale = widthScale;
                }
            } else {
                if (heightScale >= 1F) {
                    minmunScale = 1F;
                } else {
                    minmunScale = heightScale;
                }
            }
        }
        return minmunScale;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation, the zoom is reset with animation to the stored floor.
        attacher.setScale(minimumScale, true);
        attacher.update();
    }


    @Override
    protected void onDestroy() {
        Utils.FileUtils.deleteDirectory(getExternalCacheDir().getPath()); // 删除imageview显示的图片
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        super.onDestroy();
    }
}
