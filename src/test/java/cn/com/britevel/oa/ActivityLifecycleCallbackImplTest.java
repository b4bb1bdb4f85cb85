/*
 * Checks under Robolectric that bringing the app back from the background opens PinLoginActivity
 * in gesture-restore mode, and only when the saved user has gesture unlock set. Setup initializes
 * the utilities and the lifecycle callbacks on the test Application. It also sets C.USER_NAME to
 * the same value as the saved user's id.
 */
package cn.com.britevel.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.com.britevel.oa.module.login.PinLoginActivity;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLifecycleCallbackImplTest {

    public static class Screen extends Activity {
    }

    @Before
    public void init() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        ActivityLifecycleCallbackImpl.init(app);
        C.USER_NAME = "tester";
    }

    /**
     * Saves a user with the given gesture flag, then moves an activity through pause, stop,
     * restart and resume to act out leaving the app and returning to it. Returns the activity
     * started in response, or null if none was started. The activity is destroyed before
     * returning.
     */
    private Intent returnFromBackground(int gestureFlag) {
        UserInfoBean user = new UserInfoBean();
        user.setUserId("tester");
        user.setGestureFlag(gestureFlag);
        UserInfoUtils.saveUserInfo(user);
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        controller.pause().stop();
        controller.restart().resume();
        Intent started = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();
        return started;
    }

    @Test
    public void returningToTheAppAsksForTheGestureOnlyWhenOneIsSet() {
        Intent lock = returnFromBackground(UserInfoBean.GESTURE_FLAG_USE);
        assertEquals(PinLoginActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(PinLoginActivity.GESTURE_RESTORE, lock.getIntExtra(PinLoginActivity.GESTURE_TYPE, 0));

        // When no gesture is needed, returning to the app starts no activity at all.
        assertNull(returnFromBackground(UserInfoBean.GESTURE_FLAG_NO_NEED));
    }
}
