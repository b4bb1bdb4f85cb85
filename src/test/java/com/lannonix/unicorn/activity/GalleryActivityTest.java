/*
 * Drives GalleryActivity_ on its own. The first test selects a picture by event and answers the
 * preview by hand. The second registers OnePicture as the media store, so the gallery loads one
 * row. Both read the gallery's state and result through Robolectric shadows and the grid adapter.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.uicomponent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The gallery: a picture chosen and confirmed in the preview is the gallery's result. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aPictureConfirmedInThePreviewIsReturned() throws Exception {
        GalleryActivity_ gallery = host.open(GalleryActivity_.class, RooyeeIntentBuilder.buildGallery(app));
        GalleryInfo picture = new GalleryInfo();
        picture.setData("/sdcard/DCIM/a.jpg");
        picture.setCheck(true);
        // Posting a GalleryEvent for a checked picture selects it as a tap in the grid would, with
        // no media store involved.
        gallery.onEventMainThread(new RyEvent.GalleryEvent(picture));
        gallery.findViewById(R.id.preview_tv).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(gallery).getNextStartedActivityForResult();
        // Android returns a result only to a screen started with a request code of 0 or more.
        assertTrue(preview.requestCode >= 0);

        Intent confirmed = new Intent().putStringArrayListExtra("files",
                new ArrayList<String>(Arrays.asList("/sdcard/DCIM/a.jpg"))).putExtra("original", true);
        // The preview's confirmed result carries the files and original=true; the gallery must
        // finish and pass the flag on in its own result.
        shadowOf(gallery).receiveResult(preview.intent, Activity.RESULT_OK, confirmed);
        assertTrue(gallery.isFinishing());
        assertTrue(shadowOf(gallery).getResultIntent().getBooleanExtra("original", false));
    }

    @Test
    public void aPreselectedPictureIsSelectedOnceWhenTheAllEntryIsChosenAgain() throws Exception {
        // Registering OnePicture under the media authority makes the gallery's media queries
        // return its single row.
        Robolectric.buildContentProvider(OnePicture.class).create("media");
        final GalleryActivity_ gallery = host.open(GalleryActivity_.class, RooyeeIntentBuilder.buildGallery(app,
                new ArrayList<String>(Arrays.asList("/sdcard/DCIM/a.jpg"))));
        final ListView buckets = (ListView) gallery.findViewById(R.id.listView);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                // Two bucket rows for a picture in one bucket: position 0, the all entry clicked
                // below, and Camera. The grid holds the one picture, which was also passed in as
                // preselected.
                return buckets.getAdapter().getCount() == 2 && gallery.gridAdapter.getCount() == 1;
            }
        });
        // Keeping the first item lets the next wait tell that choosing the all entry again rebuilt
        // the grid with new objects.
        final GalleryInfo shown = gallery.gridAdapter.getItem(0);
        buckets.performItemClick(null, 0, 0);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return gallery.gridAdapter.getItem(0) != shown;
            }
        });
        // The path was preselected and then loaded again; the selection must count it once, not 2.
        assertEquals(1, gallery.gridAdapter.getSelectItem().size());
    }

    /** The device's media store: one picture, in the Camera bucket. */
    public static class OnePicture extends ContentProvider {
        /**
         * Fills each requested column of one row: _data gets the picture path, bucket_display_name
         * gets Camera, and any other column gets 1. The selection, arguments and order are
         * ignored.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = "_data".equals(projection[i]) ? "/sdcard/DCIM/a.jpg" : "bucket_display_name".equals(projection[i]) ? "Camera" : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        public boolean onCreate() {
            // onCreate reports success so the provider counts as loaded; the write methods below
            // change nothing and getType names no type.
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
