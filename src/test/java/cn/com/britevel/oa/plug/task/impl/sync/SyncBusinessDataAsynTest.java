/*
 * Checks that a business data sync removes a locally stored attachment that the server no longer
 * lists for its business record. Before each test, a local EMAP server starts and zhangsan signs
 * in. The test seeds one Affix row for the leave request, runs SyncBusinessDataAsyn, and reads
 * back every Affix with that businessunid. Afterwards the device host and the server are stopped.
 */
package cn.com.britevel.oa.plug.task.impl.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.utils.MangoU;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SyncBusinessDataAsynTest {

    /**
     * Business unid of the leave request, and also the prefix of the seeded attachment's fileunid.
     */
    private static final String LEAVE = "0A2BC2DC634404C4488257EB0034A634";
    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer server;

    @Before
    public void signIn() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(app, "zhangsan");
        MangoU.setUserId("zhangsan");
    }

    @After
    public void stop() throws Exception {
        host.stop();
        server.stop();
    }

    /** The leave request's only attachment on the server is 请假说明.txt; one stored from an earlier sync is gone there. */
    @Test
    public void attachmentNoLongerOnTheServerIsRemoved() throws Exception {
        DbManager db = DBManager.newInstance().getUserDB();
        // The seeded row matches what an earlier sync would have left: same businessunid and
        // database as the leave request, but a file name the server does not list.
        Affix old = new Affix();
        old.setFileid("1000");
        old.setFileunid(LEAVE + "1000");
        old.setMd5("0123456789abcdef0123456789abcdef");
        old.setDbname("oa/qj.nsf");
        old.setServername("oa01/crc");
        old.setBusinessunid(LEAVE);
        old.setFilename("旧说明.txt");
        old.setAttflag("1");
        db.saveOrUpdate(old);

        // The query below runs right after execute() with no waiting, so the assertions rely on
        // the sync having finished by the time it returns.
        new SyncBusinessDataAsyn(app).execute();

        List<Affix> affixes = db.selector(Affix.class).where("businessunid", "=", LEAVE).findAll();
        // One row, not two, shows that the old record was deleted and the server's single
        // attachment stored, rather than added beside it.
        assertEquals(1, affixes.size());
        assertEquals("请假说明.txt", affixes.get(0).getFilename());
    }
}
