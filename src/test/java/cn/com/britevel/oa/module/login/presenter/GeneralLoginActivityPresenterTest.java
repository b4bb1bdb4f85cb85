/*
 * Tests the login presenter on its own against a local EMAP server. An anonymous view stands in
 * for the screen and records what the presenter tells it in the list shown. Each test calls
 * doLogin and then waits on answered, which becomes true once anything has been recorded. It then
 * checks the outcome: the name kept in C.USER_NAME, the token stored through MangoU, and the
 * current user's info. tearDown calls onDestory on the presenter before stopping the server.
 */
package cn.com.britevel.oa.module.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.com.britevel.oa.base.TestBaseApplication;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class GeneralLoginActivityPresenterTest {

    private EmapServer server;
    private Activity activity;
    private GeneralLoginActivityPresenter presenter;
    /** What the login screen was told, in order; "busy" entries for the progress dialog left out. */
    private final List<String> shown = new ArrayList<>();
    /**
     * Shared by both tests. It only detects the first entry, so a test that needs a second entry
     * waits on the list's size instead.
     */
    private final Callable<Boolean> answered = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return !shown.isEmpty();
        }
    };

    @Before
    public void setUp() throws Exception {
        server = EmapTestSupport.start();
        // a normal permission: the system grants it at install
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        // A plain Activity only serves as the Context that the view hands to the presenter.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = new GeneralLoginActivityPresenter(new GeneralLoginActivityContract.GeneralLoginView() {
            public void setPresenter(GeneralLoginActivityContract.GeneralLoginPresenter p) {
            }

            public Context getContext() {
                return activity;
            }

            public void showLoginDialog(boolean isShow) {
            }

            public void showLoginErrorDialog(String title, String msg) {
                // Recorded as "title:msg". This is the form the refusal assertions compare
                // against.
                shown.add(title + ":" + msg);
            }

            public void enterLoadingOrMainActivity() {
                // Only these navigation calls and the dialog calls are recorded. showLoginDialog
                // and setPresenter leave no entry.
                shown.add("main");
            }

            public void enterGestureLoginActivity() {
                shown.add("gesture");
            }

            public void showDialog(String title, String msg, boolean cancelabled, String okText, View.OnClickListener ok,
                                   boolean showCancel, String cancelText, View.OnClickListener cancel) {
                // Recorded as "msg:okText", so a test can check both the message and the button
                // that the dialog offers.
                shown.add(msg + ":" + okText);
            }

            public void showFingerprintChooseDialog() {
                shown.add("fingerprint");
            }
        });
    }

    @After
    public void tearDown() {
        // The presenter is released before the server it talks to goes away.
        presenter.onDestory();
        server.stop();
    }

    @Test
    public void signsInAndKeepsTheIssuedToken() throws Exception {
        presenter.doLogin("sunqi", "Passw0rd");
        EmapTestSupport.await(answered);
        // A successful login leads first to the gesture login, not straight to the main screen.
        assertEquals("gesture", shown.get(0));
        assertEquals("sunqi", C.USER_NAME);
        // The server checks that the token the app stored was issued to this user.
        assertTrue(EmapServer.isValidToken("sunqi", MangoU.getUserTokenString(activity)));
        assertEquals(4, UserInfoUtils.getCurrentUserInfoBean().getAccountType());
    }

    @Test
    public void refusesUnknownUsersAndUsersWithoutPhone() throws Exception {
        presenter.doLogin("nobody", "Passw0rd");
        EmapTestSupport.await(answered);
        // The second login starts only after the first one has answered. This keeps the order of
        // the two entries fixed.
        presenter.doLogin("zhouba", "Passw0rd");
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.size() == 2;
            }
        });
        assertEquals("登录失败:用户名或密码不正确", shown.get(0));
        assertEquals("未找到此手机号码:补充手机号码", shown.get(1));
        // Neither refused login leaves a token behind.
        assertEquals("", MangoU.getUserTokenString(activity));
    }
}
