/*
 * Opens the location screen from its intent and presses its send menu item. It then checks that
 * the screen finishes with RESULT_OK and a result intent holding latitude and longitude extras. No
 * chat server is started, only the device host, which is stopped after the test.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location screen in send mode hands the point the map centres on back to the chat that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class LocateActivityTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void sendingReturnsTheCentreOfTheMap() throws Exception {
        LocateActivity_ locate = host.open(LocateActivity_.class, RooyeeIntentBuilder.buildLocate(app));
        shadowOf(locate).clickMenuItem(R.id.action_send);
        // Only the presence of both extras is checked, not their values.
        assertTrue(locate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(locate).getResultCode());
        Intent result = shadowOf(locate).getResultIntent();
        assertTrue(result.hasExtra("Latitude") && result.hasExtra("Longitude"));
    }
}
