/*
 * Checks the gesture-password switch on the account-and-security screen using only the stored
 * default user, with no server. A user whose gesture flag is in use is stored before the screen
 * opens, so the switch starts checked. The first tap turns the switch off and stores
 * GESTURE_FLAG_NO_NEED. The second tap starts PinLoginActivity, and the test does not expect the
 * switch to turn back on directly.
 */
package cn.com.britevel.oa.module.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.login.PinLoginActivity;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.UserInfoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSecurityActivityTest {

    private final DeviceHost host = new DeviceHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** With a gesture set, the switch shows on; turning it off is stored, turning it on asks for a new gesture. */
    @Test
    public void gestureSwitchTurnsOffAndAsksForANewGesture() throws Exception {
        C.USER_NAME = "zhangsan";
        UserInfoBean user = new UserInfoBean();
        user.setUserId("zhangsan");
        // The flag must be stored before the activity opens, since the switch's initial checked
        // state is asserted right after opening.
        user.setGestureFlag(UserInfoBean.GESTURE_FLAG_USE);
        UserInfoUtils.setDefaultUserInfo(user);
        AccountAndSecurityActivity security = host.open(AccountAndSecurityActivity.class, null);
        CompoundButton gesture = (CompoundButton) security.findViewById(R.id.secure_login_view_gesture_password);
        assertTrue(gesture.isChecked());

        security.findViewById(R.id.secure_login_rl_gesture_password).performClick();
        assertFalse(gesture.isChecked());
        assertEquals(UserInfoBean.GESTURE_FLAG_NO_NEED, UserInfoUtils.getCurrentUserInfoBean().getGestureFlag());

        // This second tap is made on the now-unchecked switch. It must start the PIN screen, and
        // the switch state after it is not asserted.
        security.findViewById(R.id.secure_login_rl_gesture_password).performClick();
        Intent pin = host.next(security);
        assertEquals(PinLoginActivity.class.getName(), pin.getComponent().getClassName());
        // The intent must carry GESTURE_TYPE 4 and ask the PIN screen to finish itself when it
        // ends.
        assertEquals(4, pin.getIntExtra("GESTURE_TYPE", 0));
        assertTrue(pin.getBooleanExtra("JUST_FINISH_WHEN_END", false));
    }
}
