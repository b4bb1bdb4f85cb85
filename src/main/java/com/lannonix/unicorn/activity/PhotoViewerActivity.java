/*
 * Full-screen, swipeable image viewer. When the "jid" extra is non-empty, handleData collects
 * every image URI from that chat's image messages on a background thread and reverses their order;
 * otherwise it uses the "url_list" extra. refreshView then attaches the adapter on the UI thread,
 * opens the page matching "url" and keeps an "n/total" counter. With "showBar" the title and
 * bottom bars offer save, share and a thumbnail list, and a tap toggles the bars; without it the
 * bars are hidden, a tap closes the screen and a long press offers save. Saving and sharing decode
 * the image loader's disk-cached file and write a PNG copy into the app's image directory.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AndroidUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HackyViewPager;
import com.lannonix.unicorn.widget.roundprogressbar.RoundProgressBar;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@EActivity(resName = "activity_photo_view")
public class PhotoViewerActivity extends RyBaseActivity {

    @ViewById(resName = "photo_view_pager")
    HackyViewPager photoViewPager;

    @ViewById(resName = "pager_number")
    TextView pagerNum;

    @ViewById(resName = "title_bar_container")
    View titleBarContainer;

    @ViewById(resName = "bottom_bar_container")
    View bottomBarContainer;

    @Bean
    ApplicationBean applicationBean;

    @Extra("showBar")
    boolean showBar;

    /**
     * URL of the image to open first; refreshView looks it up in imageList.
     */
    @Extra("url")
    String url;

    @Extra("url_list")
    String[] urlList;

    /**
     * When non-empty, images come from this chat's messages and urlList is ignored.
     */
    @Extra("jid")
    String jid;

    /**
     * Passed straight into the display options, deciding whether loaded images are also kept in
     * the disk cache that save and share read from.
     */
    @Extra("cacheOnDisk")
    boolean cacheOnDisk;

    @Inject
    RyMessageManager messageManager;

    @Inject
    ImageLoader imageLoader;

    @Inject
    RyDirectory ryDirectory;

    @StringRes(resName = "photo_viewer")
    String photo_viewer;

    private TranslateAnimation mShowBottomAction;
    private TranslateAnimation mHiddenBottomAction;
    private TranslateAnimation mHiddenTitleAction;
    private TranslateAnimation mShowTitleAction;

    /**
     * Created once in afterViews; its getCount and pages always read the current imageList field,
     * so replacing the list in handleData is picked up.
     */
    private PhotoPageAdapter adapter;
    @Override
    public void getConfigurationUserValue() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turned off before super.onCreate, where the base activity's creation runs; this screen
        // uses its own title bar views.
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    private List<String> imageList;
    @AfterViews
    void afterViews() {
        // Bars and animations are set up before handleData, whose delayed refreshView and later
        // taps rely on them.
        initBar();
        initAnimation();
        // A fresh empty list exists before handleData starts, since handleData clears it first; it
        // may later be replaced by a fixed-size Arrays.asList view of urlList.
        imageList = new ArrayList<String>();
        adapter = new PhotoPageAdapter();
        if (!showBar) {
            // Long-press saving is only offered in the bar-less mode; with bars, saving goes
            // through the download button.
            adapter.setLongClickListener(mLongClickListener);
        }
        handleData();
    }
    private void initBar() {
        if (!showBar) {
            titleBarContainer.setVisibility(View.GONE);
            bottomBarContainer.setVisibility(View.GONE);
        }
    }

    @Click(resName = "image_download")
    void clickPicDownload() {
        downloadImage();
    }

    @Click(resName = "image_share")
    void clickShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The pager index maps directly into imageList. File names: xmpp URIs take the text after
        // "hash=", http URLs take the last path segment (a path ending in /b.jpg gives b.jpg), and
        // any other scheme leaves the name empty.
        String url = imageList.get(photoViewPager.getCurrentItem());
        if (!TextUtils.isEmpty(url)) {
            String name = "";
            if (url.startsWith("xmpp")) {
                name = url.split("hash=")[1];
            } else if (url.startsWith("http")) {
                name = url.substring(url.lastIndexOf('/') + 1, url.length());
            }
            Bitmap bm = null;
            try {
                // Only an image already in the loader's disk cache can be shared; otherwise the
                // tap does nothing.
                File file = applicationBean.getImageLoader().getDiskCache().get(url);
                if (file == null || !file.exists()) {
                    return;
                }
                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The shared stream is the PNG copy made by getImageFile, not the cache file; any
                // exception in decoding, copying or starting the chooser ends in the toast below.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getImageFile(bm, name)));
                intent.setType("image/jpeg");
                startActivity(Intent.createChooser(intent, getTitle()));
            } catch (Exception e) {
                applicationBean.showToast(this, getString(R.string.share_failed));
            }
        }
    }

    @Click(resName = "image_list")
    void clickImageList() {
        // Sends the whole list plus the current index; activityResult receives the index picked
        // there.
        startActivityForResult(RooyeeIntentBuilder.buildPhotoList(this, imageList.toArray(new String[imageList.size()]), photoViewPager.getCurrentItem()), IMAGE_LIST);
    }

    /**
     * Request code that pairs this startActivityForResult call with the activityResult handler.
     */
    private static final int IMAGE_LIST = 9527;

    @OnActivityResult(IMAGE_LIST)
    void activityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Falls back to the first page when the result carries no index; animation is off so
            // the jump is immediate.
            int currentIndex = data.getIntExtra("currentIndex", 0);
            photoViewPager.setCurrentItem(currentIndex, false);
        }
    }

    void downloadImage() {
        // Same lookup and name rules as clickShare; nothing happens when the URL is empty or the
        // image is not in the disk cache.
        String url = imageList.get(photoViewPager.getCurrentItem());
        if (!TextUtils.isEmpty(url)) {
            String name = "";
            if (url.startsWith("xmpp")) {
                name = url.split("hash=")[1];
            } else if (url.startsWith("http")) {
                name = url.substring(url.lastIndexOf('/') + 1, url.length());
            }
            Bitmap bm = null;
            try {
                File file = applicationBean.getImageLoader().getDiskCache().get(url);
                if (file == null || !file.exists()) {
                    return;
                }
                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                // From here on file points to the PNG copy in the image directory, and its path is
                // what the toast reports.
                file = getImageFile(bm, name);

                String message = getString(R.string.save_image) + file.getAbsolutePath();
                applicationBean.showToast(this, message);
                // The copy is also inserted into the media store and announced to the scanner so
                // gallery apps list it.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), name, null);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
                sendBroadcast(intent);
            } catch (Exception e) {
                RyLog.e(e);
                applicationBean.showToast(this, R.string.error_save_image);
            }
        }
    }

    /**
     * Writes bm as a PNG named name into the app's external image directory and returns that file,
     * or null when the directory cannot be created or anything fails. A name without a dot gets
     * ".png", so "abc" becomes "abc.png". An existing file of that name is returned as is and not
     * rewritten.
     */
    File getImageFile(Bitmap bm, String name) {
        File file = null;
        try {
            if (!name.contains(".")) {
                name += ".png";
            }
            File imageDir = new File(ryDirectory.getExternalStorageDirectory(RyDirectory.Type.image));
            if (imageDir.exists() || imageDir.mkdirs()) {
                file = new File (imageDir, name);
                String dirPath = imageDir.getCanonicalPath() + File.separator;
                // The resolved path must stay inside the image directory; a name whose "../"
                // segments lead outside it is refused and the method returns null.
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    file = null;
                    throw new IOException("Invalid image name: " + name);
                }
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
            applicationBean.showToast(this, R.string.error_save_image);
        }
        return file;
    }

    /**
     * Runs off the UI thread. Reads the chat's image-message count and then fetches that many
     * messages from offset 0, so the whole history is loaded at once. Only RyRichImage elements
     * contribute, one URI each.
     */
    @Background
    void handleData() {
        try {
            imageList.clear();
            if (!TextUtils.isEmpty(jid)) {
                int imageCount = messageManager.getImageMessagesCount(jid);
                Collection<RyMessage> messageList = messageManager.getImageMessages(jid, 0, imageCount);
                for (RyMessage message : messageList) {
                    RyRooyeeRichText text = message.getRichText();
                    if (text != null) {
                        Collection<RyRooyeeRichText.RyRichElement> elementList = text.getElements();
                        for (RyRooyeeRichText.RyRichElement item : elementList) {
                            if (item instanceof RyRooyeeRichText.RyRichImage) {
                                RyRooyeeRichText.RyRichImage image = (RyRooyeeRichText.RyRichImage)item;
                                imageList.add(image.getUri().toString());
                            }
                        }
                    }
                }
                // Reverses the collected order before display; the url lookup in refreshView works
                // on this reversed list.
                Collections.reverse(imageList);
            } else {
                if (urlList != null) {
                    imageList = Arrays.asList(urlList);
                }
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            // In finally so the pager is set up even when loading throws, showing whatever was
            // collected.
            refreshView();
        }
    }

    @UiThread
    void refreshView() {
        // The adapter is only attached once data loading has finished, so the pager never shows a
        // half-built list.
        photoViewPager.setAdapter(adapter);
        int pos = 0;
        if (!TextUtils.isEmpty(url)) {
            if (!imageList.isEmpty()) {
                // Linear search for the starting page: with [a, b, c] and url b, pos ends at 1.
                // When url is absent pos ends at 3, and ViewPager clamps that to the last page, 2.
                for (String item : imageList) {
                    if (url.equals(item)) {
                        break;
                    }
                    pos++;
                }
                photoViewPager.setCurrentItem(pos);
            }

        }
        // The counter is filled once for the start page and afterwards only from onPageSelected.
        showPagerNum(photoViewPager.getCurrentItem());
        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showPagerNum(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    void showPagerNum(int postion) {
        // One-based display, so position 0 of 5 images reads "1/5".
        pagerNum.setText((postion + 1) + "/" + adapter.getCount());
    }

    class PhotoPageAdapter extends PagerAdapter {

        private OnPhotoLongClickListener mListener;
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is freshly inflated and added to the container; the returned view is also
            // the key checked in isViewFromObject.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_photo_viewer, container, false);
            container.addView(view);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            final RelativeLayout progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
            showPhotoImage(progressLayout, photoView, imageList.get(position));
            // A single tap goes to clickContentView, which closes the screen or toggles the bars
            // depending on mode.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    clickContentView(view);
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(mListener != null) {
                        mListener.onLongClick();
                    }
                    // Returns true in both modes so the long press is consumed; the action sheet
                    // opens only when a listener was set, which afterViews does only without bars.
                    return true;
                }
            });
            return view;
        }

        public void setLongClickListener(OnPhotoLongClickListener listener) {
            mListener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            if (object instanceof View) {
                View view = (View) object;
                PhotoView imageView = (PhotoView) view.findViewById(R.id.photo_view);
                // Zoom is reset to 1.0 before the page leaves the container.
                imageView.setScale(1.0f);
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    void showPhotoImage(final RelativeLayout progressLayout, final PhotoView photoView, String url) {
        // No scaling keeps the full-resolution bitmap for zooming; EXIF orientation is applied;
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for large photos. Empty URIs
        // and failures both show the download-failed image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.chat_image_download_failed)
                .showImageOnFail(R.drawable.chat_image_download_failed)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        final RoundProgressBar progressBar = ((RoundProgressBar)progressLayout.findViewById(R.id.dialog_progress));
        imageLoader.displayImage(url, photoView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressLayout.setVisibility(View.GONE);
                photoView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                hideLoading();
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Integer percent: 512 of 2048 bytes gives 25.
                int percent = current * 100 / total;
                progressBar.setProgress(percent);
            }
        });
    }

    interface OnPhotoLongClickListener {
        void onLongClick();
    }

    void clickContentView(View contentView) {
        // Order of checks: a declared parent activity wins, then an empty task returns to the main
        // screen, and only then does the tap toggle the bars (with bars) or finish (without).
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            NavUtils.navigateUpFromSameTask(this);
        } else if (AndroidUtils.isTaskEmpty(this)) {
            NavUtils.navigateUpTo(this, RooyeeIntentBuilder.buildMain(this));
        } else {
            if (showBar) {
                if (contentView != titleBarContainer && contentView != bottomBarContainer) {
                    // a second tap within the delay cancels the pending bar toggle
                    touchTime++;
                    // Only the first tap of a burst schedules changeTitleBarState; later taps only
                    // move the shared touchTime counter.
                    if(touchTime<2){
                        changeTitleBarState();
                    }else{
                        touchTime = 0;
                    }
                }
            } else {
                finish();
            }
        }
    }

    int touchTime = 0;
    /**
     * Runs on the UI thread 200 ms after being scheduled and resets touchTime to 0 in every
     * branch. With a count below 2 it flips both bars together: shown bars slide out and hide,
     * hidden bars become visible while sliding in.
     */
    @UiThread(delay=200)
    void changeTitleBarState() {
        if (touchTime >= 2) {
            touchTime = 0;
        } else {
            touchTime = 0;
            if (titleBarContainer.getVisibility() == View.GONE) {
                titleBarContainer.startAnimation(mShowTitleAction);
                titleBarContainer.setVisibility(View.VISIBLE);
                bottomBarContainer.startAnimation(mShowBottomAction);
                bottomBarContainer.setVisibility(View.VISIBLE);
            } else {
                titleBarContainer.startAnimation(mHiddenTitleAction);
                titleBarContainer.setVisibility(View.GONE);
                bottomBarContainer.startAnimation(mHiddenBottomAction);
                bottomBarContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown only in bar-less mode; the sheet's only extra button, at index 0, saves the current
     * image through downloadImage.
     */
    private OnPhotoLongClickListener mLongClickListener = new OnPhotoLongClickListener(){

        @Override
        public void onLongClick() {
            ActionSheet.createBuilder(PhotoViewerActivity.this, getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(new int[]{R.string.save})
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    downloadImage();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The change is only logged; no layout or pager state is touched here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RyLog.d("Horizontal");
        } else {
            RyLog.d("Portrait");
        }
    }

    void initAnimation(){
        // Offsets are fractions of each bar's own size and 300 ms long: the bottom bar slides in
        // from one full height below (1.0 to 0) and out the same way, the title bar from one
        // height above (-1.0 to 0).
        mShowBottomAction = new TranslateAnimation(Animation. RELATIVE_TO_SELF, 0.0f ,Animation. RELATIVE_TO_SELF, 0.0f ,
                Animation.RELATIVE_TO_SELF,1.0f ,Animation. RELATIVE_TO_SELF, 0.0f );
        mShowBottomAction.setDuration(300);
        mHiddenBottomAction = new TranslateAnimation(Animation. RELATIVE_TO_SELF, 0.0f ,Animation. RELATIVE_TO_SELF, 0.0f ,
                Animation.RELATIVE_TO_SELF,0.0f ,Animation. RELATIVE_TO_SELF, 1.0f );
        mHiddenBottomAction.setDuration(300);

        mShowTitleAction = new TranslateAnimation(Animation. RELATIVE_TO_SELF, 0.0f ,Animation. RELATIVE_TO_SELF, 0.0f ,
                Animation.RELATIVE_TO_SELF,-1.0f ,Animation. RELATIVE_TO_SELF, 0.0f );
        mShowTitleAction.setDuration(300);
        mHiddenTitleAction = new TranslateAnimation(Animation. RELATIVE_TO_SELF, 0.0f ,Animation. RELATIVE_TO_SELF, 0.0f ,
                Animation.RELATIVE_TO_SELF,0.0f ,Animation. RELATIVE_TO_SELF, -1.0f );
        mHiddenTitleAction.setDuration(300);
    }

    @Click(resName = "title_bar_back")
    void goBack(){
        finish();
    }
}
