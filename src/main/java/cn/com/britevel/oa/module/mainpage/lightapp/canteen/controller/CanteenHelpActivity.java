/*
 * Shows a swipeable help walkthrough and leaves it once the user pages past the fifth image.
 * Leaving records the current user in shared preferences as having seen the help, opens
 * CanteenActivity and finishes this activity. Swipe direction is worked out in onPageScrolled by
 * comparing each pixel offset with the one from the previous callback. That previous offset is
 * kept in judgeDimensionValue and the result in isLeft.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.view.ScrollViewPager;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class CanteenHelpActivity extends BaseActivity implements View.OnClickListener {
    private NavigateAdapter navigateAdapter;
    private ScrollViewPager navigateViewPager;
    private List<View> views = new ArrayList<View>();
    private int[] arrayimages;
    private int currentPage = 0;
    private WebView webView;
    //上一次滑动的像素偏移，用于判断滑动方向
    private int judgeDimensionValue = -1;
    private boolean isLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_canteen_help);
        // Six entries, with the first image repeated last, so there is a sixth page to swipe onto
        // past the fifth.
        arrayimages = new int[]{
                R.drawable.canteen_help1,
                R.drawable.canteen_help2,
                R.drawable.canteen_help3,
                R.drawable.canteen_help4,
                R.drawable.canteen_help5,
                R.drawable.canteen_help1
        };
        // One blank ImageView per image id, index-matched with arrayimages and handed to
        // NavigateAdapter together with the ids.
        for (int i = 0; i < arrayimages.length; i++) {
            ImageView mImageView = new ImageView(this);
            views.add(mImageView);
        }
        navigateViewPager = (ScrollViewPager) this.findViewById(R.id.canteen_help_viewpager);
        navigateAdapter = new NavigateAdapter(this, views, arrayimages);
        navigateViewPager.setAdapter(navigateAdapter);
        navigateViewPager.setCurrentItem(0);
        navigateViewPager.setState(3);
        navigateViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //positionOffset是0.0^到0.999^，加上position，所以position+positionOffset也是逐渐增加的
                //positionOffsetPixels则是positionOffset*屏幕宽度，与positionOffset是正比关系，所以是逐渐增加
                L.d("zxconPageScrolled", position + " " + positionOffset + "  " + positionOffsetPixels);
                //判断滑动方向，这里还有一个参数positionOffsetPixels，是左右滑动移动的像素（参考值）
                if (judgeDimensionValue > positionOffsetPixels) {
                    // The offset dropped compared with the previous callback. The starting value
                    // of -1 means the first callback never counts as a drop.
                    isLeft = true;
                    L.d("zxcv", "左侧滑动");
                } else {
                    isLeft = false;
                }
                L.d("zxcv", "==" + currentPage);
                //滑过第五页后记录当前用户已看过帮助，并进入食堂页面（只一次，结束后的回调不再处理）
                if (position + positionOffset > 4 && isLeft && !isFinishing()) {
                    // Example with a 1080-pixel-wide pager: dragging from page 4 to page 5 reports
                    // position 4 with offsets rising toward 1080, so isLeft stays false. On
                    // settling, the callback reports position 5 with offset 0. The stored offset
                    // is larger than 0, so isLeft turns true, and 5 + 0 > 4 reaches this block.
                    // After finish(), isFinishing() is true, which keeps later callbacks out.
                    String canteenHelpIsFirst = SharePreferencesUtils.getInstance().getStringValue(CanteenHelpActivity.this, "canteenHelpIsFirst");
                    // Names are joined with "-", so the stored value grows from "userA" to
                    // "userA-userB" as each new user gets through the help.
                    SharePreferencesUtils.getInstance().save(CanteenHelpActivity.this, "canteenHelpIsFirst", TextUtils.isEmpty(canteenHelpIsFirst) ? C.USER_NAME : canteenHelpIsFirst + "-" + C.USER_NAME);
                    startActivity(new Intent(CanteenHelpActivity.this, CanteenActivity.class));
                    CanteenHelpActivity.this.finish();
                }
                // Stored last so that the next callback compares against this one.
                judgeDimensionValue = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                L.d("zxconPageSelected", position + " ");
                if (position == 4) {
                    // currentPage is 4 only while the fifth page is selected, and -1 otherwise.
                    currentPage = 4;
                } else {
                    currentPage = -1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //state状态值：1表示正在滑动，2表示正在自动归位，0表示什么都没做，就是停在那
                L.d("zxconPageScrollStateChanged", "" + state);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Closing here only finishes the activity and records nothing in preferences.
        this.finish();
    }
}
