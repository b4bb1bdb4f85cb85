/*
 * Builds xUtils database configs for a shared base database and a per-user database, and hands out
 * one process-wide DBManager that opens each database on first request and closes it on demand.
 * newInstance builds a fresh instance whenever none exists or no user name is set. Each close
 * method clears the shared instance, so the next newInstance call builds new configs, for example
 * for another user. Both configs turn on write-ahead logging when the database opens. On a version
 * upgrade they load one migrator class by name for each version step.
 */
package cn.com.britevel.oa.db.dbManager;

import android.text.TextUtils;

import cn.com.britevel.oa.db.dbManager.DBMigratorHelper.AbstractMigratorHelper;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;

import java.io.IOException;

import org.xutils.DbManager;
import org.xutils.x;

public class DBManager {
    private static final String TAG = "DBManager";
    /**
     * Shared instance returned by newInstance; each close method sets it back to null, so the next
     * call rebuilds it.
     */
    private static DBManager dbManager;
    private DbManager baseDB;
    private DbManager userDB;
    private final String db_suffix = "_mango.db";
    private String baseDBName = "basedata" + db_suffix;
    /**
     * Initial value only; the constructor recomputes the name from C.USER_NAME before building
     * userDBDaoConfig.
     */
    private String userDBName = C.USER_NAME + db_suffix;
    private final int baseDBVersion = 1;
    /**
     * Versions handed to xUtils; raising one makes onUpgrade run once for every step from the
     * stored version up to this value.
     */
    private final int userDBVersion = 2;
    private DbManager.DaoConfig baseDBDaoConfig;
    private DbManager.DaoConfig userDBDaoConfig;

    private DBManager() {
        // Returns before building either config when there is neither a logged-in name nor a
        // default user with an id. Both configs then stay null, so getBaseDB and getUserDB return
        // null.
        if (TextUtils.isEmpty(C.USER_NAME)) {
            UserInfoBean userInfoBean = UserInfoUtils.getDefaultUserInfo();
            //既没有登录用户也没有默认用户时不创建数据库配置
            if (userInfoBean == null || TextUtils.isEmpty(userInfoBean.getUserId())) {
                return;
            }
        }
        this.userDBName = C.USER_NAME + db_suffix;
        Utils.L.d(TAG, "初始化DBManager：" + userDBName);
        if (baseDBDaoConfig == null) {
            baseDBDaoConfig = new DbManager.DaoConfig()
                    .setDbName(baseDBName)
                    .setDbVersion(baseDBVersion)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager dbManager) {
                            //开启WAL
                            dbManager.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            Utils.L.d(TAG, "baseDB-oldVersion:" + oldVersion + ";newVersion:" + newVersion);
                            // Runs one migrator per step in order: stored version 1 and new
                            // version 3 load the helpers suffixed 1 and then 2, each applied to
                            // the same db.
                            for (int i = oldVersion; i < newVersion; i++) {
                                try {
                                    // The class name ends with the step number i. If the class is
                                    // missing or is not an AbstractMigratorHelper, the loop
                                    // breaks, so all later steps are skipped too.
                                    AbstractMigratorHelper helper = (AbstractMigratorHelper) Class.forName("cn.com.crp.oa.base.db.dbManager.DBMigratorHelper.DBMigrationHelper" + i).newInstance();
                                    if (helper != null) {
                                        helper.onUpgrade(db);
                                    }
                                } catch (ClassNotFoundException | ClassCastException | IllegalAccessException | InstantiationException e) {
                                    Utils.L.e("DBManager", "无法进行数据库转移，从版本 : " + i + " 到版本 " + (i + 1));
                                    break;
                                }
                            }
                        }
                    });
        }
        if (userDBDaoConfig == null) {
            userDBDaoConfig = new DbManager.DaoConfig()
                    .setDbName(userDBName)
                    .setDbVersion(userDBVersion)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager dbManager) {
                            //开启WAL
                            dbManager.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            Utils.L.d(TAG, "userDB-oldVersion:" + oldVersion + ";newVersion:" + newVersion);
                            for (int i = oldVersion; i < newVersion; i++) {
                                try {
                                    // Same loop as the base database but with the
                                    // UserDBMigrationHelper prefix, and a failure is also uploaded
                                    // before stopping. With userDBVersion 2, a database stored at
                                    // version 1 loads only the helper suffixed 1.
                                    AbstractMigratorHelper helper = (AbstractMigratorHelper) Class.forName("cn.com.crp.oa.base.db.dbManager.DBMigratorHelper.UserDBMigrationHelper" + i).newInstance();
                                    if (helper != null) {
                                        helper.onUpgrade(db);
                                    }
                                } catch (ClassNotFoundException | ClassCastException | IllegalAccessException | InstantiationException e) {
                                    Utils.L.e("DBManager", "无法进行数据库转移，从版本 : " + i + " 到版本 " + (i + 1));
                                    e.printStackTrace();
                                    MangoU.uploadExceptionInfo(e, "DBError");
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Returns the shared instance, building a new one when none exists or C.USER_NAME is empty, so
     * every call made without a user name yields a fresh DBManager.
     */
    public static DBManager newInstance() {
        synchronized (DBManager.class) {
            if (dbManager == null || TextUtils.isEmpty(C.USER_NAME)) {
                //不存在用户时重新创建
                synchronized (DBManager.class) {
                    dbManager = new DBManager();
                }
            }
        }
        return dbManager;
    }

    /**
     * Opens the base database on the first call and caches it; returns null if the constructor
     * skipped config creation or closeBaseDB cleared the config.
     */
    public DbManager getBaseDB() {
        if (baseDB == null && baseDBDaoConfig != null) {
            baseDB = x.getDb(baseDBDaoConfig);
        }
        return baseDB;
    }

    /**
     * Opens and caches the user database the same way, and returns null once closeUserDB has
     * cleared the config on this instance.
     */
    public DbManager getUserDB() {
        Utils.L.d(TAG, "获取用户数据库连接：" + userDBName);
        if (userDB == null && userDBDaoConfig != null) {
            userDB = x.getDb(userDBDaoConfig);
        }
        return userDB;
    }

    /**
     * Even if close throws, drops the connection, its config and the shared instance, so callers
     * must fetch a new DBManager from newInstance instead of reusing this one. Does nothing if the
     * database was never opened.
     */
    public void closeUserDB() {
        if (userDB != null) {
            try {
                userDB.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                userDB = null;
                userDBDaoConfig = null;
                dbManager = null;
            }
        }
    }

    /**
     * Same teardown for the base database; after it, getBaseDB on this instance returns null.
     */
    public void closeBaseDB() {
        if (baseDB != null) {
            try {
                baseDB.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                baseDB = null;
                baseDBDaoConfig = null;
                dbManager = null;
            }
        }
    }

    /**
     * Closes both databases. The last reset covers the case where neither was open, since the
     * close methods then leave the shared instance set.
     */
    public void close() {
        closeUserDB();
        closeBaseDB();
        dbManager = null;
    }
}
