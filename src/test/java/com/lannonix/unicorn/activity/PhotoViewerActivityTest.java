package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The photo viewer: a picture picked from the image list is shown. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aPicturePickedFromTheImageListIsShown() throws Exception {
        PhotoViewerActivity_ viewer = host.open(PhotoViewerActivity_.class, RooyeeIntentBuilder.buildPhotoViewer(app,
                null, null, false, true, new String[]{"http://127.0.0.1:18470/emap/img/banner1.png",
                        "http://127.0.0.1:18470/emap/img/banner2.png"}));
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        viewer.findViewById(R.id.image_list).performClick();

        shadowOf(viewer).receiveResult(host.next(viewer), Activity.RESULT_OK, new Intent().putExtra("currentIndex", 1));
        assertEquals(1, pager.getCurrentItem());
    }
}
