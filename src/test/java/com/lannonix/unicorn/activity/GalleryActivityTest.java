package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.uicomponent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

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
        gallery.onEventMainThread(new RyEvent.GalleryEvent(picture));
        gallery.findViewById(R.id.preview_tv).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(gallery).getNextStartedActivityForResult();
        // Android returns a result only to a screen started with a request code of 0 or more.
        assertTrue(preview.requestCode >= 0);

        Intent confirmed = new Intent().putStringArrayListExtra("files",
                new ArrayList<String>(Arrays.asList("/sdcard/DCIM/a.jpg"))).putExtra("original", true);
        shadowOf(gallery).receiveResult(preview.intent, Activity.RESULT_OK, confirmed);
        assertTrue(gallery.isFinishing());
        assertTrue(shadowOf(gallery).getResultIntent().getBooleanExtra("original", false));
    }
}
