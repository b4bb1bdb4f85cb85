/*
 * Tests fingerprint sign-in with Robolectric's fingerprint reader, a stub EMAP server and
 * DeviceKeyStore. All of these are set up before each test, and stop() removes them afterwards.
 * fingerprintChosen stores zhangsan as the default user with a finger flag: 0 for the login test,
 * where the app offers the fingerprint, and 1 for the unlock screen. DeviceHost opens the screens,
 * waits, and returns through next() the Intent a screen started.
 */
package cn.com.britevel.oa.module.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.DeviceKeyStore;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthenticationActivityTest {

    private final DeviceHost host = new DeviceHost();
    /**
     * Read when the test instance is built; JUnit builds one instance per test, so each test gets
     * that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer server;

    /**
     * Robolectric's shadow of the system FingerprintManager; changes made through it are what the
     * app's screens see.
     */
    private ShadowFingerprintManager reader() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** zhangsan has signed in on this device, which has a reader with a finger enrolled. */
    @Before
    public void deviceWithAReader() throws Exception {
        DeviceKeyStore.install();
        reader().setIsHardwareDetected(true);
        // One enrolled finger, alongside a detected reader, is the device state both screens are
        // tested against.
        reader().setDefaultFingerprints(1);
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(app, "zhangsan");
        MangoU.setUserId("zhangsan");
    }

    /**
     * Replaces the stored default user with a fresh bean that holds only the id and the finger
     * flag.
     */
    private static void fingerprintChosen(int flag) {
        UserInfoBean user = new UserInfoBean();
        user.setUserId("zhangsan");
        user.setFingerFlag(flag);
        UserInfoUtils.setDefaultUserInfo(user);
    }

    @Test
    public void loginOffersTheFingerprint() throws Exception {
        fingerprintChosen(0);
        // The permissions are granted before the click so the login path can read the phone state
        // and use the reader.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_FINGERPRINT);
        GeneralLoginActivity login = host.open(GeneralLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("Passw0rd");
        login.findViewById(R.id.but_login).performClick();
        // Waits until the latest dialog asks whether to use the system fingerprint; the sign-in
        // runs against the stub server before the dialog appears.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
                return offer != null && "是否使用系统指纹识别？".equals(String.valueOf(shadowOf(offer).getMessage()));
            }
        });
        // Accepting the offer should lead to LoadingDataActivity and leave the current user's
        // finger flag at 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoadingDataActivity.class.getName(), host.next(login).getComponent().getClassName());
        assertEquals(1, UserInfoUtils.getCurrentUserInfoBean().getFingerFlag());
    }

    @After
    public void stop() throws Exception {
        // Runs in the reverse order of setup: the key store is removed, the screens are stopped,
        // and then the server is stopped.
        DeviceKeyStore.remove();
        host.stop();
        server.stop();
    }

    @Test
    public void acceptedFingerprintLetsTheUserIn() throws Exception {
        fingerprintChosen(1);
        FingerprintAuthenticationActivity unlock = host.open(FingerprintAuthenticationActivity.class, null);
        // A successful read alone is enough to move the unlock screen on to LoadingDataActivity.
        reader().authenticationSucceeds();
        assertEquals(LoadingDataActivity.class.getName(), host.next(unlock).getComponent().getClassName());
    }

    @Test
    public void userMayTurnToThePasswordLogin() throws Exception {
        fingerprintChosen(1);
        FingerprintAuthenticationActivity unlock = host.open(FingerprintAuthenticationActivity.class, null);
        // This link asks for the Intent directly from the shadow activity, not through host.next.
        unlock.findViewById(R.id.tv_use_ldap_login).performClick();
        Intent login = shadowOf(unlock).getNextStartedActivity();
        assertEquals(GeneralLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("zhangsan", login.getStringExtra("LOGINUSERNAME"));
    }
}
