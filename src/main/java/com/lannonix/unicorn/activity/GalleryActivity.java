/*
 * Lets the user pick images from the device's external MediaStore, browsing either all images or
 * one bucket, and returns the chosen file paths to the caller. Three background queries load
 * thumbnail paths, the image grid and the bucket list; each hands its result to a UI-thread method
 * that fills the grid or bucket adapter. The selection lives in the grid adapter's select list,
 * which the grid taps, the preview screen's events and the options menu all read or change. After
 * every change, refreshView updates the preview label and rebuilds the menu title. Picking the
 * menu action, or accepting in the preview screen, ends the activity with an OK result.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.GalleryGridAdapter;
import com.lannonix.unicorn.adapter.GalleryTypeAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.model.GalleryTypeInfo;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(resName = "activity_gallery")
@OptionsMenu(resName = "gallary")
public class GalleryActivity extends RyBaseActivity {

    /**
     * Most images selectable at once unless justOne is set. With nine selected, tapping a tenth
     * shows the formatted limit toast and leaves the selection unchanged.
     */
    public final static int LIMIT = 9;

    /**
     * Newest first, so the first row of every query is the most recently added image.
     */
    static final String ORDER_GRID_MEDIA = Media.DATE_ADDED + " DESC";

    /**
     * The query loops read columns by position in these arrays, so reordering an array means
     * changing the matching getColumnIndex calls.
     */
    public static final String[] COLUMNS_GRID_MEDIA = {Media._ID, Media.DATA, Media.SIZE};

    public static final String[] COLUMNS_GRID_THUMBNAILS = {Thumbnails.IMAGE_ID, Thumbnails.DATA};

    public static final String[] COLUMNS_TYPE_MEDIA = {Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media._ID,
            Media.DATA};

    static final Uri URI_MEDIA = Media.EXTERNAL_CONTENT_URI;

    static final Uri URI_THUMBNAILS = Thumbnails.EXTERNAL_CONTENT_URI;

    @ViewById(resName = "preview_tv")
    TextView preview_tv;

    @ViewById(resName = "type_tv")
    TextView type_tv;

    @ViewById(resName = "grid_view")
    GridView gridView;

    @ViewById(resName = "listView")
    ListView listView;

    @ViewById(resName = "type_layout")
    View type_layout;

    @StringRes(resName = "gallery")
    String gallery;

    @StringRes(resName = "gallery_select")
    String gallery_select;

    @StringRes(resName = "gallery_preview")
    String gallery_preview;

    @StringRes(resName = "gallery_nine_photo_select")
    String tips_chat_gallery_limit;

    /**
     * Passed through to the preview screen to decide whether it shows its original-size option.
     */
    @Extra("show_original_box")
    boolean showOriginalBox;

    /**
     * When true, a new tap replaces the whole selection with the tapped image instead of adding to
     * it.
     */
    @Extra("justOnePicutre")
    boolean justOne = false;

    /**
     * Paths to show as already selected. refreshGallery removes each path from this list as it
     * matches, so later reloads don't select it again.
     */
    @Extra("selected_gallery")
    ArrayList<String> selectedUrls;
    
    /**
     * Set from the preview screen's cancelled result and handed back to it on the next preview.
     */
    private boolean isOriginal;

    @Bean
    GalleryTypeAdapter typeAdapter;

    @Bean
    GalleryGridAdapter gridAdapter;

    @Bean
    ApplicationBean applicationBean;

    @AfterViews
    void afterViews() {
        
        getCustomActionBar().setTitle(gallery);

        listView.setAdapter(typeAdapter);
        // Tapping a bucket reloads the grid with only that bucket's images, marks the bucket as
        // selected, shows its name and hides the bucket panel.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GalleryTypeInfo info = (GalleryTypeInfo) parent.getAdapter().getItem(position);
                if (info != null) {

                    // "-1" is the id of the synthetic all-images entry built in
                    // handleDataGalleryType, so it queries with no filter.
                    if ("-1".equals(info.getBucketId())) {
                        handleDataGallery(null, null);
                    } else {
                        handleDataGallery(Media.BUCKET_ID + "=?", new String[] {info.getBucketId()});
                    }

                    typeAdapter.setSelectItem(info);
                    typeAdapter.notifyDataSetChanged();

                    type_tv.setText(info.getBucketDisplayName());

                    clickTypeLayout();
                }
            }
        });
        // Image loading is paused while the list scrolls and resumed once it stops; the grid gets
        // the same listener below.
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    applicationBean.getImageLoader().resume();
                } else {
                    applicationBean.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        gridView.setAdapter(gridAdapter);
        // A tap toggles the image in the selection. Removing it leaves its check flag as it is,
        // but it still drops out of the select list that getPathSelect and the preview read.
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryInfo info = (GalleryInfo) parent.getAdapter().getItem(position);
                if (info != null) {
                    if (gridAdapter.getSelectItem().contains(info)) {
                        gridAdapter.getSelectItem().remove(info);
                    } else {
                        // Single-pick mode: clearing before adding keeps at most one item in the
                        // selection.
                        if (justOne) {
                            info.setCheck(true);
                            gridAdapter.getSelectItem().clear();
                            gridAdapter.getSelectItem().add(info);
                        } else if (gridAdapter.getSelectItem().size() < LIMIT) {
                            info.setCheck(true);
                            gridAdapter.getSelectItem().add(info);
                        } else {
                            // The early return skips refreshView, because nothing changed.
                            applicationBean.showToast(GalleryActivity.this, String.format(tips_chat_gallery_limit, LIMIT));
                            return;
                        }
                    }
                    refreshView();
                }
            }
        });
        gridView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    applicationBean.getImageLoader().resume();
                } else {
                    applicationBean.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Each of these runs in the background and returns through its own UI-thread refresh
        // method, so the grid and bucket list fill in as each query finishes. The refreshView call
        // here only sets up the initially empty label and menu.
        handleDataGalleryThumbnails();
        handleDataGallery(null, null);
        handleDataGalleryType();
        refreshView();
    }

    @Background
    void handleDataGalleryThumbnails() {
        // Maps image id to thumbnail file path. Both adapters use it to find thumbnails for their
        // items.
        HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(URI_THUMBNAILS, COLUMNS_GRID_THUMBNAILS, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int image_id = cursor.getInt(cursor.getColumnIndex(COLUMNS_GRID_THUMBNAILS[0]));
                    String _data = cursor.getString(cursor.getColumnIndex(COLUMNS_GRID_THUMBNAILS[1]));
                    hashMap.put(image_id, _data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs in finally, so even after a failed query the adapters get a map, possibly empty
            // or partial.
            refreshGalleryThumbnails(hashMap);
        }
    }

    /**
     * A null selection loads every image. Otherwise the bucket filter is passed as a bound
     * argument, not joined into the SQL text.
     */
    @Background
    void handleDataGallery(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<GalleryInfo> result = new ArrayList<GalleryInfo>();
        try {
            cursor = getContentResolver().query(URI_MEDIA, COLUMNS_GRID_MEDIA, selection, selectionArgs, ORDER_GRID_MEDIA);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GalleryInfo info = new GalleryInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(COLUMNS_GRID_MEDIA[0])));
                    info.setData(cursor.getString(cursor.getColumnIndex(COLUMNS_GRID_MEDIA[1])));
                    info.setSize(cursor.getInt(cursor.getColumnIndex(COLUMNS_GRID_MEDIA[2])));
                    result.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs in finally, so a failed or empty query gives an empty grid rather than stale
            // data.
            refreshGallery(result);
        }
    }

    /**
     * Builds the bucket list from one pass over all images: per-bucket counts, plus a leading
     * all-images entry whose cover is the newest image. Example: five images, three in bucket A
     * and two in B, give counts A=3 and B=2, then "-1" with count 5 first in the list.
     */
    @Background
    void handleDataGalleryType() {
        Cursor cursor = null;
        List<GalleryTypeInfo> result = new ArrayList<GalleryTypeInfo>();
        HashMap<String, Integer> counts = new HashMap<String, Integer>();

        // Stays empty until the first row with a non-empty path, which, given the DATE_ADDED DESC
        // order, is the newest such image.
        String allData = "";
        int allCount = 0;
        try {
            cursor = getContentResolver().query(URI_MEDIA, COLUMNS_TYPE_MEDIA, null, null, ORDER_GRID_MEDIA);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GalleryTypeInfo info = new GalleryTypeInfo();
                    info.setBucketId(cursor.getString(cursor.getColumnIndex(COLUMNS_TYPE_MEDIA[0])));
                    info.setBucketDisplayName(cursor.getString(cursor.getColumnIndex(COLUMNS_TYPE_MEDIA[1])));
                    info.setImageId(cursor.getInt(cursor.getColumnIndex(COLUMNS_TYPE_MEDIA[2])));
                    info.setData(cursor.getString(cursor.getColumnIndex(COLUMNS_TYPE_MEDIA[3])));

                    if (TextUtils.isEmpty(allData)) {
                        allData = info.getData();
                    }
                    if (counts.containsKey(info.getBucketId())) {
                        int count = counts.get(info.getBucketId());
                        count = count + 1;
                        counts.put(info.getBucketId(), count);
                    } else {
                        counts.put(info.getBucketId(), 1);
                    }

                    // Whether a row counts as already present depends on GalleryTypeInfo's equals;
                    // counting uses the bucket id itself.
                    if (!result.contains(info)) {
                        result.add(info);
                    }

                    allCount = allCount + 1;
                } while (cursor.moveToNext());

                // Counts are attached only after the whole scan, since a bucket's total is known
                // only at the end.
                for (GalleryTypeInfo item : result) {
                    item.setCount(counts.get(item.getBucketId()));
                }

                // Added only when the cursor had rows, so an empty store gives an empty list with
                // no all-images entry.
                GalleryTypeInfo all = new GalleryTypeInfo();
                all.setBucketId("-1");
                all.setBucketDisplayName(gallery);
                all.setData(allData);
                all.setCount(allCount);
                result.add(0, all);

            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            refreshGalleryType(result);
        }
    }

    /**
     * REUSE runs the method right away when already on the UI thread, and otherwise posts it
     * there.
     */
    @UiThread(propagation = Propagation.REUSE)
    void refreshGalleryThumbnails(HashMap<Integer, String> hashMap) {
        gridAdapter.setThumbnailsMap(hashMap);
        gridAdapter.notifyDataSetChanged();
        typeAdapter.setThumbnailsMap(hashMap);
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the grid images for the current bucket filter and marks any preselected paths
     * before handing the list to the adapter.
     */
    @UiThread(propagation = Propagation.REUSE)
    void refreshGallery(List<GalleryInfo> list) {
        for (GalleryInfo info : list) {
            // Images whose paths were passed in selected_gallery start out checked and selected,
            // once: a path is taken from the list by the first load that shows it.
            if(selectedUrls != null && selectedUrls.remove(info.getData())) {
                info.setCheck(true);
                gridAdapter.getSelectItem().add(info);
            }
        }
        gridAdapter.setData(list);
        gridAdapter.notifyDataSetChanged();
    }

    @UiThread(propagation = Propagation.REUSE)
    void refreshGalleryType(List<GalleryTypeInfo> list) {
        typeAdapter.setData(list);
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Collects paths only for selected items whose check flag is set, in selection order.
     */
    private ArrayList<String> getPathSelect() {
        ArrayList<String> uriList = new ArrayList<String>();

        for (GalleryInfo item : gridAdapter.getSelectItem()) {
            if (item.isCheck()) {
                uriList.add(item.getData());
            }
        }
        return uriList;
    }

    /**
     * Titles the select action with the plain finish text in single-pick mode or when nothing is
     * selected. Otherwise it formats gallery_select with the count and LIMIT, for example (3, 9).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem select_menu = menu.findItem(R.id.action_select);
        if (justOne) {
            select_menu.setTitle(R.string.finish);
        } else {
            if (gridAdapter.getSelectItem().size() == 0) {
                select_menu.setTitle(R.string.finish);
            } else {
                select_menu.setTitle(String.format(gallery_select, gridAdapter.getSelectItem().size(), LIMIT));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the chosen paths under "files"; "original" is always false on this route.
     */
    @OptionsItem(resName = "action_select")
    void clickSend() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("files", getPathSelect());
        intent.putExtra("original", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Click(resName = "type_tv")
    void clickType() {
        // isShown also counts ancestor visibility, so the panel opens whenever it isn't actually
        // on screen.
        type_layout.setVisibility(type_layout.isShown() ? View.GONE : View.VISIBLE);
    }

    @Click(resName = "type_layout")
    void clickTypeLayout() {
        type_layout.setVisibility(View.GONE);
    }

    /**
     * Opens the preview for the current selection and passes along the remembered original flag.
     * Its result comes back in onActivityResult with request code 0.
     */
    @Click(resName = "preview_tv")
    void clickPreview() {
        Intent intent = RooyeeIntentBuilder.buildImageSelector(this, gridAdapter.getSelectItem(),isOriginal,showOriginalBox);
        startActivityForResult(intent, 0);
    }

    /**
     * Results with no data are ignored. OK forwards the preview's own intent as this activity's
     * result and finishes; cancelled only keeps the original flag for the next preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                isOriginal = data.getBooleanExtra("original", false);
            }
        }
    }

    /**
     * Call after any change to the selection. The preview label is hidden at zero, and
     * invalidating the menu re-runs onCreateOptionsMenu to update the select title.
     */
    void refreshView() {
        gridAdapter.notifyDataSetChanged();
        preview_tv.setText(String.format(gallery_preview, gridAdapter.getSelectItem().size()));
        preview_tv.setVisibility(gridAdapter.getSelectItem().size() <= 0 ? View.GONE : View.VISIBLE);
        getCustomActionBar().invalidateOptionsMenu();
    }

    /**
     * 监听是否点击了某一个图片
     */
    public void onEventMainThread(RyEvent.GalleryEvent event) {
        // Keeps the select list in step with the check flag the event carries. It only adds or
        // removes when the two disagree, so duplicate events cause no double entries or extra
        // refreshes.
        GalleryInfo info = event.getGallery();

        if (info != null) {
            if (info.isCheck() && !gridAdapter.getSelectItem().contains(info)) {
                gridAdapter.getSelectItem().add(info);
                refreshView();
            } else if (!info.isCheck() && gridAdapter.getSelectItem().contains(info)) {
                gridAdapter.getSelectItem().remove(info);
                refreshView();
            }
        }

    }

}
