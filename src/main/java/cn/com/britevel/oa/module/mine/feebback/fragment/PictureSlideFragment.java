/*
 * Builds one full-size ImageView page per instance, with the image address carried in the fragment
 * arguments so it survives recreation, and lets the shared ImageLoader load and display it with
 * the options from ImageLoaderPartner.
 */
package cn.com.britevel.oa.module.mine.feebback.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.britevel.oa.utils.ImageLoaderPartner;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片预览中的一页：显示一张本地或网络图片
 */
public class PictureSlideFragment extends Fragment {
    private static final String ARG_URL = "url";

    public static PictureSlideFragment newInstance(String url) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = getArguments().getString(ARG_URL);
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderPartner.getOptions());
        return imageView;
    }
}
