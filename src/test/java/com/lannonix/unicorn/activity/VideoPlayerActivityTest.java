/*
 * Writes a small file to the cache directory, opens the player with its absolute path, and uses
 * Robolectric's VideoView shadow to check that the view got that file's URI and was started. A
 * single ACTION_DOWN must then make the activity finish.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

/** A recorded video on the device plays in the player, which any touch closes. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aLocalVideoPlaysAndATouchClosesThePlayer() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // The assertions below look only at the URI and state that the shadow records, not at what
        // the file holds.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        VideoPlayerActivity_ player = host.open(VideoPlayerActivity_.class,
                RooyeeIntentBuilder.buildVideoPlayer(app, video.getAbsolutePath()));
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        // The absolute path passed in must arrive as the matching file URI.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // Down time and event time are both now; a lone ACTION_DOWN with no ACTION_UP after it
        // must be enough to finish the player.
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(player.isFinishing());
    }
}
