/*
 * Drives the launch screen under Robolectric against a local EMAP server that is started for each
 * test. It checks three paths: a denied permission stops entry with a dialog; a first run goes
 * through the function guide, back to the welcome screen and on to login; and an installed version
 * older than the server's forces an update whose download ends in an error with a retry. setUp
 * grants the five permissions the screen uses and writes the installed version name as 1.0.9, and
 * a test overrides one of these only when it needs to. Activities are built directly or through
 * DeviceHost, and the intents they start are read from their shadows.
 */
package cn.com.britevel.oa.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mine.setting.FunctionIntroduceActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Started in setUp and stopped in stop, so each test talks to a fresh server.
     */
    private EmapServer server;

    @Before
    public void setUp() throws Exception {
        server = EmapTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granting these before any activity exists lets the permission check pass.
        // refusesEntryWhenAPermissionIsDenied revokes one of them again afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
        // Sets the version name straight in the shadow package info. The update test lowers it to
        // 1.0.8 so that the server's version is the newer one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls with peekNextStartedActivity, which leaves the intent queued, until the activity has
     * started something. It then takes that intent with getNextStartedActivity, which removes it
     * from the queue.
     */
    private static Intent next(final Activity activity) throws Exception {
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void refusesEntryWhenAPermissionIsDenied() throws Exception {
        // Revoked after setUp's grants, so the camera is the only missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        DeviceHost host = new DeviceHost();
        WelcomeActivity welcome = host.open(WelcomeActivity.class, null);
        // Answers the welcome screen's permission request through the host with false.
        host.answerPermissions(welcome, false);
        // Runs main-looper tasks due within the next two seconds, so that delayed work has posted
        // its dialog before the dialog is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("权限不完整，无法进入应用！", ((TextView) dialog.findViewById(R.id.dialog_alter_msg_tv)).getText().toString());
        // No next activity, so neither the guide nor the login was opened.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_alter_cancel_btn).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstRunShowsTheGuideAndThenTheLogin() throws Exception {
        // setup() takes the activity through create, start and resume. The app name shows at once,
        // but the guide is started later, which is why next() polls for it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("移动办公", ((TextView) welcome.findViewById(R.id.welcome_app_name_tv)).getText().toString());

        Intent guide = next(welcome);
        assertEquals(FunctionIntroduceActivity.class.getName(), guide.getComponent().getClassName());
        // The guide receives the extra param1, which names the screen that opened it.
        assertEquals("welcomeactivity", guide.getStringExtra("param1"));

        FunctionIntroduceActivity intro = Robolectric.buildActivity(FunctionIntroduceActivity.class, guide).setup().get();
        intro.findViewById(R.id.function_introduce_enter_tv).performClick();
        // The guide's enter button starts the welcome screen again rather than the login.
        Intent back = shadowOf(intro).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());

        // A second welcome built from the guide's intent goes on to the login instead of showing
        // the guide again.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, back).setup().get();
        assertEquals(GeneralLoginActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void newerVersionOnTheServerForcesTheUpdateBeforeTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 1.0.8 is below the server's version, so the update path is taken.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.8";
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The update dialog appears only after the server has answered, so the test polls for it.
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本，请下载更新。", shadowOf(update).getMessage().toString());
        // Not cancelable, so the user can't skip the update and go on to the login.
        assertFalse(shadowOf(update).isCancelable());

        // The positive button starts the download. The download is asynchronous, so the error
        // dialog is awaited by its message.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载出错了".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        // the stand-in's package is no APK signed as this app, so it is refused and may be fetched again
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("重试", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown, because the latest dialog is now
        // the error dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = shown instanceof ProgressDialog ? (ProgressDialog) shown : progress;
        }
        // The progress equals the UTF-8 byte length of the package body the server sends. This
        // shows the whole body was received before the package was refused.
        assertEquals("移动办公 1.0.9 的安装包（替身，未签名）".getBytes("UTF-8").length, progress.getProgress());
        assertEquals(progress.getMax(), progress.getProgress());
        // No activity is started while the update is still outstanding, so the login stays
        // unreachable.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
