/*
 * Tests PinLoginActivity's three modes with real touches on the GestureLock: set, reset and
 * verify, chosen by the GESTURE_TYPE extra. signedIn starts the stub EMAP server and stores
 * zhangsan as the default user, with or without a pattern; every test calls it first because
 * stop() stops that server. draw feeds the touch events and then runs the main looper, so each
 * check below sees the screen after the gesture has been handled. Patterns are lists of block ids,
 * stored as text such as "0,1,2,5".
 */
package cn.com.britevel.oa.module.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.view.GestureLock;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PinLoginActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    /** zhangsan has signed in: he is the default user, with the gesture pattern given (or none). */
    private void signedIn(String gesture) throws Exception {
        // The server is started here, inside each test, because stop() stops it after every test.
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        MangoU.setUserId("zhangsan");
        UserInfoBean user = new UserInfoBean();
        user.setUserId("zhangsan");
        if (gesture != null) {
            user.setGesturePass(gesture);
            user.setGestureFlag(UserInfoBean.GESTURE_FLAG_USE);
        }
        UserInfoUtils.setDefaultUserInfo(user);
    }

    @After
    public void stop() throws Exception {
        host.stop();
        server.stop();
    }

    /**
     * GESTURE_TYPE picks the mode: GESTURE_SET, GESTURE_RESET or GESTURE_VERIFY.
     */
    private PinLoginActivity open(int type) {
        return host.open(PinLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), PinLoginActivity.class)
                .putExtra(PinLoginActivity.GESTURE_TYPE, type));
    }

    /** Draws through the centres of the blocks (id = row * 3 + column) as a finger does. */
    private static void draw(PinLoginActivity pin, int... blocks) {
        // The loop runs one step more than there are blocks. For 0,1,2,5 it sends DOWN on 0, MOVE
        // on 1, MOVE on 2, MOVE on 5, and then UP on 5, because Math.min repeats the last block
        // for the final step.
        GestureLock lock = (GestureLock) pin.findViewById(R.id.gesture_lock);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= blocks.length; i++) {
            // The block id is used as the child index, so the lock's children must be in row-major
            // order.
            View block = lock.getChildAt(blocks[Math.min(i, blocks.length - 1)]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == blocks.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // getLeft and getTop are measured in the lock's own frame, which is where the lock
            // reads its touch coordinates. All events share the timestamp t.
            lock.onTouchEvent(MotionEvent.obtain(t, t, action, (block.getLeft() + block.getRight()) / 2f,
                    (block.getTop() + block.getBottom()) / 2f, 0));
        }
        // Moves the main looper on by one second and runs the work the lock has posted after the
        // UP.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** zhangsan with pattern 0,1,2,5 draws a wrong one five times on the verify screen. */
    private PinLoginActivity fiveWrongPatterns() throws Exception {
        // This helper calls signedIn itself, so the tests that use it must not call it again.
        signedIn("0,1,2,5");
        PinLoginActivity verify = open(PinLoginActivity.GESTURE_VERIFY);
        for (int i = 0; i < 5; i++) {
            // 8,7,6,3 shares no block with the stored 0,1,2,5.
            draw(verify, 8, 7, 6, 3);
        }
        return verify;
    }

    private static String tip(PinLoginActivity pin) {
        return ((TextView) pin.findViewById(R.id.tv_gesture_under_userImg)).getText().toString();
    }

    private static String next(PinLoginActivity pin) {
        return shadowOf(pin).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void setPatternIsAskedTwiceThenUnlocks() throws Exception {
        signedIn(null);
        PinLoginActivity set = open(PinLoginActivity.GESTURE_SET);
        draw(set, 0, 1, 2);
        // Three points are rejected because the lock needs at least four, and the screen asks for
        // the pattern again.
        assertEquals("至少连接4个点，请重新绘制", tip(set));
        draw(set, 0, 1, 2, 5);
        // A valid first drawing is only held; the screen asks for the same pattern a second time
        // to confirm it.
        assertEquals("请再次输入手势密码进行确认", tip(set));
        draw(set, 0, 1, 2, 5);
        // The second, matching drawing saves the pattern, turns the gesture on, and moves on to
        // LoadingDataActivity.
        assertEquals(LoadingDataActivity.class.getName(), next(set));
        assertEquals(UserInfoBean.GESTURE_FLAG_USE, UserInfoUtils.getCurrentUserInfoBean().getGestureFlag());

        // A new verify screen checks the pattern just saved.
        PinLoginActivity verify = open(PinLoginActivity.GESTURE_VERIFY);
        draw(verify, 0, 3, 6, 7);
        // Five tries are allowed, so after one wrong try the screen reports four left.
        assertEquals("密码输入错误，您还可以输入4次", tip(verify));
        draw(verify, 0, 1, 2, 5);
        assertEquals(LoadingDataActivity.class.getName(), next(verify));
    }

    @Test
    public void skippingTheGestureIsRemembered() throws Exception {
        signedIn(null);
        PinLoginActivity set = open(PinLoginActivity.GESTURE_SET);
        // Skipping sets the flag to GESTURE_FLAG_NO_NEED and still goes on to LoadingDataActivity.
        set.findViewById(R.id.tv_gesture_notNeed_pass).performClick();
        assertEquals(LoadingDataActivity.class.getName(), next(set));
        assertEquals(UserInfoBean.GESTURE_FLAG_NO_NEED, UserInfoUtils.getCurrentUserInfoBean().getGestureFlag());
    }

    @Test
    public void resetAsksForTheOldPatternFirst() throws Exception {
        signedIn("0,1,2,5");
        PinLoginActivity reset = open(PinLoginActivity.GESTURE_RESET);
        // Reset first checks the old pattern, then asks for the new one twice, as the set mode
        // does.
        draw(reset, 0, 1, 2, 5);
        assertEquals("请输入新的手势密码", tip(reset));
        draw(reset, 6, 7, 8, 5);
        draw(reset, 6, 7, 8, 5);
        assertEquals(LoadingDataActivity.class.getName(), next(reset));
        // The new pattern is stored as comma-separated block ids.
        assertEquals("6,7,8,5", UserInfoUtils.getCurrentUserInfoBean().getGesturePass());
    }

    @Test
    public void fiveWrongPatternsSendTheUserToThePasswordLogin() throws Exception {
        PinLoginActivity verify = fiveWrongPatterns();
        // The fifth wrong try shows this toast and then opens the password login with the user's
        // name filled in.
        assertEquals("超过限制次数，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(verify).getNextStartedActivity();
        assertEquals(GeneralLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("zhangsan", login.getStringExtra("LOGINUSERNAME"));
    }

    /** The pattern cleared after five wrong tries stays cleared when the app starts again (reads the stored users afresh). */
    @Test
    public void fiveWrongPatternsClearTheStoredPattern() throws Exception {
        fiveWrongPatterns();
        // Setting the cached map to null makes UserInfoUtils read the stored users again, the way
        // a fresh start would.
        Field users = UserInfoUtils.class.getDeclaredField("userInfoMap");
        users.setAccessible(true);
        users.set(null, null);
        // After five wrong tries, the stored pattern has flag -1 and an empty password.
        assertEquals(-1, UserInfoUtils.getDefaultUserInfo().getGestureFlag());
        assertEquals("", UserInfoUtils.getDefaultUserInfo().getGesturePass());
    }
}
