/*
 * Base class for the per-version migrators that DBManager loads by name; it gives each subclass a
 * table-existence check and a way to upload database errors.
 */
package cn.com.britevel.oa.db.dbManager.DBMigratorHelper;

import android.database.Cursor;

import cn.com.britevel.oa.utils.MangoU;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public abstract class AbstractMigratorHelper {
    public static final String TAG = "AbstractMigratorHelper";

    /**
     * Receives the database being upgraded and performs one version step.
     */
    public abstract void onUpgrade(DbManager db);

    protected final boolean isTableExist(DbManager db, String tableName) {
        int c = 0;
        boolean exist = false;
        // Doubles every single quote so the name stays inside the SQL literal; for example O'x
        // becomes O''x. A null name is matched as the text null.
        String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE TYPE ='table' AND NAME ='" + String.valueOf(tableName).replace("'", "''") + "';";
        try {
            Cursor cur = db.execQuery(sql);
            try {
                if (cur.moveToNext()) {
                    c = cur.getInt(0);
                    if (c > 0) {
                        exist = true;
                    }
                }
            } finally {
                cur.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return exist;
    }

    protected final void uploadDbError(Exception e) {
        MangoU.uploadExceptionInfo(e, "DBError");
    }
}
