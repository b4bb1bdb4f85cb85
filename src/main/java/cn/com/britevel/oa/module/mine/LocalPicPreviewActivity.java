/*
 * Previews local images by reusing PicPreviewActivity with a pager adapter that builds one
 * PictureSlideFragment per image path, and shows the delete button unless the intent turns it off.
 */
package cn.com.britevel.oa.module.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.britevel.oa.module.mine.feebback.PicPreviewActivity;
import cn.com.britevel.oa.module.mine.feebback.fragment.PictureSlideFragment;

import java.util.List;

/**
 * 本地图片预览
 */
public class LocalPicPreviewActivity extends PicPreviewActivity {

    @Override
    protected void initNav() {
        super.initNav();
        // Defaults to true, so the delete button is visible when the "param2" extra is absent and
        // hidden only when it is false.
        boolean showDelButton = getIntent().getBooleanExtra("param2", true);
        img_del.setVisibility(showDelButton ? View.VISIBLE :View.GONE);
    }

    @Override
    public PictureSlidePagerAdapter2 getAdapter(List<String> images) {
        PictureSlidePagerAdapter2 adapter = new PictureSlidePagerAdapter2(getSupportFragmentManager(), images);
        return adapter;
    }

    protected class PictureSlidePagerAdapter2 extends PictureSlidePagerAdapter {

        public PictureSlidePagerAdapter2(FragmentManager fm, List<String> list) {
            super(fm, list);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for the page at this position from the path stored at the same
            // index of the inherited images list.
            return PictureSlideFragment.newInstance(images.get(position));
        }
    }
}
