/*
 * Tests the password login screen against a stub EMAP server and, for a full sign-in, a stub XMPP
 * server, with screens driven by DeviceHost. The full path goes from the login screen to
 * PinLoginActivity, where the gesture is skipped, then to LoadingDataActivity, which fills the
 * base database, and finally to MainActivity. tearDown stops the screens, disconnects the
 * messenger connection and stops the EMAP server.
 */
package cn.com.britevel.oa.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.utils.MangoU;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GeneralLoginActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer emap;

    @After
    public void tearDown() throws Exception {
        host.stop();
        // Disconnects the messenger after the screens stop, so a connection the sign-in opened
        // does not carry over into the next test.
        RooyeeUI.getInstance().getConnection().disconnect();
        emap.stop();
    }

    /** The login screen opens with the password field empty: no password is filled in for the user. */
    @Test
    public void loginScreenOpensWithNoPasswordFilledIn() throws Exception {
        // Each test starts its own EMAP server first, because tearDown always stops it.
        emap = EmapTestSupport.start();
        GeneralLoginActivity login = host.open(GeneralLoginActivity.class, null);
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }

    /** A seeded user signs in to OA and the messenger, skips the gesture, and the first download fills the base data. */
    @Test
    public void seededUserSignsInAndLoadsTheBaseData() throws Exception {
        // The messenger's stub server is only needed here, where the sign-in goes all the way
        // through.
        emap = EmapTestSupport.start();
        XmppTestSupport.start();
        // The permissions are granted before the click so that the login can go on without asking
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.USE_FINGERPRINT);

        GeneralLoginActivity login = host.open(GeneralLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("Passw0rd");
        login.findViewById(R.id.but_login).performClick();
        // A new user lands on the gesture screen, PinLoginActivity, first.
        Intent gesture = host.next(login);
        assertEquals(PinLoginActivity.class.getName(), gesture.getComponent().getClassName());
        // The gesture screen is opened with the login's own Intent, so it gets that Intent's
        // extras.
        PinLoginActivity pin = host.open(PinLoginActivity.class, gesture);
        final RyConnection connection = RooyeeUI.getInstance().getConnection();
        // The messenger login runs in the background, so the test waits for the connection before
        // checking its JID.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connection.isConnected();
            }
        });
        assertEquals("zhangsan@localhost", connection.getJid());

        DbManager base = DBManager.newInstance().getBaseDB();
        // Clearing both tables leaves the counts below to the download that LoadingDataActivity
        // does, not to rows from earlier steps.
        base.delete(Department.class);
        base.delete(Person.class);
        pin.findViewById(R.id.tv_gesture_notNeed_pass).performClick();
        Intent loading = host.next(pin);
        assertEquals(LoadingDataActivity.class.getName(), loading.getComponent().getClassName());

        // The loading screen runs its download and then starts MainActivity.
        Intent main = host.next(host.open(LoadingDataActivity.class, loading));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is told it comes from loading, and MangoU records that the data has been
        // set up.
        assertTrue(main.getBooleanExtra("isLoading", false));
        assertTrue(MangoU.getIsInitData());
        // the seed's departments and persons
        assertEquals(4, base.selector(Department.class).count());
        // The seed holds 4 departments and 6 persons, and with the tables cleared, every one of
        // these rows must come from the download.
        assertEquals(6, base.selector(Person.class).count());
    }
}
