package cn.com.britevel.oa.db.dbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.common.util.KeyValue;
import org.xutils.x;

import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

    @Before
    public void open() {
        // xUtils needs its application context before any DbManager is used, so this step comes
        // before DBManager is asked for a database.
        x.Ext.init(RuntimeEnvironment.getApplication());
        Utils.init(RuntimeEnvironment.getApplication());
        C.USER_NAME = "tester";
    }

    @After
    public void close() {
        // JUnit runs this after every test, including a failed one, so the next test starts with
        // the databases closed.
        DBManager.newInstance().close();
    }

    /**
     * Sets username to the same value as userid; the lookups below read only userid, orgid,
     * ordersign, pinyinInitial and lastupdatetime.
     */
    private static Person person(String userid, String orgid, String ordersign, String pinyin, String time) {
        Person p = new Person();
        p.setUserid(userid);
        p.setUsername(userid);
        p.setOrgid(orgid);
        p.setOrdersign(ordersign);
        p.setPinyinInitial(pinyin);
        p.setLastupdatetime(time);
        return p;
    }

    /** Sync asks for rows newer than the newest stored lastupdatetime; the org tree sorts persons by numeric ordersign. */
    @Test
    public void baseDataQueriesUsedBySyncAndOrgTree() throws Exception {
        // u1 and u2 share org 10 and u3 is in org 11, which lets the org query below leave u3 out.
        DbManager db = DBManager.newInstance().getBaseDB();
        db.saveOrUpdate(person("u1", "10", "2", "zs", "2018-01-02 00:00:00"));
        db.saveOrUpdate(person("u2", "10", "10", "ls", "2018-03-01 00:00:00"));
        db.saveOrUpdate(person("u3", "11", "9", "ww", "2018-02-01 00:00:00"));
        Department d = new Department();
        d.setOrgid("10");
        d.setOrgparentid("1");
        d.setOrgname("办公室");
        d.setLastupdatetime("2018-01-01 00:00:00");
        db.saveOrUpdate(d);

        // In xUtils, true means descending. The times are "yyyy-MM-dd HH:mm:ss" text, so comparing
        // them as strings matches date order: 03-01 (u2) is later than 02-01 (u3), which is later
        // than 01-02 (u1).
        assertEquals("u2", db.selector(Person.class).orderBy("lastupdatetime", true).findFirst().getUserid());
        assertEquals("办公室", db.selector(Department.class).where("orgparentid", "=", "1").findFirst().getOrgname());

        // Without the CAST, ordersign would sort as text, where "2" is greater than "10" and u1
        // would come first. As numbers, 10 is greater than 2 under DESC, so u2 comes first.
        // pinyinInitial only breaks ties.
        SqlInfo sql = new SqlInfo("SELECT * FROM person WHERE orgid=? ORDER BY CAST(ordersign AS float) DESC,pinyinInitial ASC");
        sql.addBindArg(new KeyValue("orgid", "10"));
        Cursor cursor = db.execQuery(sql);
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("userid")));
        }
        cursor.close();
        assertEquals(Arrays.asList("u2", "u1"), ids);

        // deleteById is passed the userid, so the check below only holds if userid is Person's key
        // column.
        db.deleteById(Person.class, "u2");
        assertNull(db.selector(Person.class).where("userid", "=", "u2").findFirst());
    }

    /**
     * The date is built from the id, so "1" gives 2018-03-01 08:00:00 and "2" gives 2018-03-02.
     * This only yields a valid date for one-digit ids.
     */
    private static Todo todo(String todounid, String status) {
        Todo t = new Todo();
        t.setTodounid(todounid);
        t.setBusinessunid("b" + todounid);
        t.setBusinesstype("A01");
        t.setStatus(status);
        t.setDate("2018-03-0" + todounid + " 08:00:00");
        return t;
    }

    /** Offline approval marks a todo "1" for upload; a resync keeps local todos whose todounid is still listed. */
    @Test
    public void userTodosForOfflineApprovalAndResync() throws Exception {
        DbManager db = DBManager.newInstance().getUserDB();
        db.saveOrUpdate(todo("1", "0"));
        db.saveOrUpdate(todo("2", "0"));
        Todo approved = db.selector(Todo.class).where("todounid", "=", "2").findFirst();
        approved.setApprovejson("{\"syscode\":\"0004\"}");
        approved.setStatus("1");
        // Only the two listed columns are written back; the other columns of the stored row keep
        // their values.
        db.update(approved, "approvejson", "status");

        Todo pending = db.selector(Todo.class).where("status", "=", "1").findFirst();
        assertEquals("2", pending.getTodounid());
        assertEquals("b2", pending.getBusinessunid());
        assertEquals(1, db.selector(Todo.class).where("status", "=", "0").orderBy("date", true).count());
        assertEquals("2", db.selector(Todo.class).orderBy("date", true).findFirst().getTodounid());

        List<Todo> local = db.selector(Todo.class).findAll();
        List<Todo> synced = Arrays.asList(todo("2", "0"), todo("3", "0"));
        assertTrue(local.contains(synced.get(0)));
        local.removeAll(synced);
        assertEquals(1, local.size());
        assertEquals("1", local.get(0).getTodounid());
    }
}
