/*
 * Shows a list of image paths in a swipeable full-screen pager and lets the user delete the image
 * on screen. The paths come in the "param0" extra and the starting image in "param1". Deleting
 * goes through a bottom confirm dialog and removes the path from the one list that the pager
 * adapter holds. Leaving by the header back button, the system back key or deleting the last image
 * always returns the remaining paths as "param0" with RESULT_OK.
 */
package cn.com.britevel.oa.module.mine.feebback;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mine.feebback.fragment.PictureSlideFragment;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.PinchViewPagerFixed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * *
 * 需求: 图片预览界面
 */

public class PicPreviewActivity extends BaseActivity implements  View.OnClickListener, HeaderBar.HeaderOtherListener, HeaderBar.HeaderBackListener{

    private final String TAG = PicPreviewActivity.class.getSimpleName();

    private PinchViewPagerFixed mViewPage;
    private Dialog mDialog;

    private PictureSlidePagerAdapter mAdapter;
    protected ImageView img_del;
    private HeaderBar headerBar;


    /**
     * Keeps a reference to the caller's list rather than a copy, so removeItem edits the same list
     * that callBack later returns.
     */
    public class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {
        protected List<String> images;

        public PictureSlidePagerAdapter(FragmentManager fm, List<String> images) {
            super(fm);
            this.images = images;
        }

        /**
         * Removes by index and refreshes the pager; an empty list is left as it is.
         */
        public void removeItem(int pos) {

            if (images.size() > 0) {
                images.remove(pos);
                notifyDataSetChanged();
            }
        }

        public List<String> getAllItem() {
            return images;
        }

        @Override
        public Fragment getItem(int position) {
            return PictureSlideFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            //返回POSITION_NONE，数据变化时重建fragment
            return POSITION_NONE;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        String[] imgs = getIntent().getStringArrayExtra("param0");
        // The paths are wrapped in an ArrayList because the list from Arrays.asList is fixed-size
        // and removeItem would throw on it.
        List<String> mImages = new ArrayList<String>(Arrays.asList(imgs));//获取图片列表

        String currentImgPath = getIntent().getStringExtra("param1");//获取当前显示的图片
        initNav();
        initData(mImages, currentImgPath);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel://取消删除
                mDialog.dismiss();
                break;
            case R.id.confirm://确认删除
                delImage();
                mDialog.dismiss();
                //数据为空 直接finish该界面
                if (mViewPage.getAdapter().getCount() <= 0)
                    onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onHeaderBackButton(View v) {
        onBackPressed();
    }

    @Override
    public void onHeaderOtherButton(View v) {
        //点击删除图标
        showBottomConfirmDialog();
    }

    //点击返回键
    @Override
    public void onBackPressed() {
        // callBack runs before finish, so the remaining paths are set as the result even when
        // nothing was deleted.
        callBack();
        finish();
    }

    /*初始化数据*/
    private void initData(List<String> mImages, String currentImgPath) {
        mViewPage = (PinchViewPagerFixed) findViewById(R.id.pic_preview_viewpager);
        mAdapter = getAdapter(mImages);
        mViewPage.setAdapter(mAdapter);
        int index = mImages.indexOf(currentImgPath);
        // indexOf returns -1 when the path is not in the list, so the pager falls back to the
        // first page; for images [a, b, c] with current b it opens page 1.
        mViewPage.setCurrentItem(index < 0 ? 0 : index);

        //显示图片计数
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter updates while pages scroll, not on selection; position 1 of 3 shows
                // "2/3".
                headerBar.setTitle(position + 1 + "/" + mViewPage.getAdapter().getCount());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public PictureSlidePagerAdapter getAdapter(List<String> paths) {
        PictureSlidePagerAdapter mAdapter = new PictureSlidePagerAdapter(getSupportFragmentManager(), paths);
        return mAdapter;
    }

    /*删除当前图片*/
    private void delImage() {
        // Deletes whichever page is on screen when confirm is tapped.
        int pos = mViewPage.getCurrentItem();
        Utils.L.d(TAG, "current pos:" + pos);
        mAdapter.removeItem(pos);
    }

    /**
     * 回调对剩余的图片
     */
    protected void callBack() {
        // Reads the adapter's list, which is the same list the deletions were applied to.
        List<String> mPaths = mAdapter.getAllItem();

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        String[] obj = new String[mPaths.size()];
        obj = mPaths.toArray(obj);

        // Remaining paths go back under "param0", the key the launch intent used, always with
        // RESULT_OK.
        extras.putStringArray("param0", obj);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
    }

    protected void initNav() {
        headerBar = new HeaderBar(this, "图片浏览", R.drawable.setting_data_cleaning);
        img_del = (ImageView) headerBar.getOtherViewById(R.drawable.setting_data_cleaning);
        // The delete icon starts hidden, and the header's other-button callback is what opens
        // showBottomConfirmDialog.
        img_del.setVisibility(View.GONE);
        headerBar.addHeaderOtherListener(this);
        headerBar.addHeaderBackListener(this);
    }


    private void showBottomConfirmDialog() {

        // The dialog is built once and reused, and its confirm and cancel buttons route to
        // onClick.
        if (mDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.fragment_confirm_cancel, null);
            view.findViewById(R.id.confirm).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);

            mDialog = new Dialog(this, R.style.MyDialogStyleBottom);
            mDialog.setContentView(view);
            // Touches outside do not close it, so the dialog ends only through confirm or cancel.
            mDialog.setCanceledOnTouchOutside(false);
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog spans the full width and sits at the bottom centre of the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);
        }
        mDialog.show();
    }


}
