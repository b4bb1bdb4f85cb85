/*
 * Reads a bundled regional database through CityDBManager and turns rows into CityItem lists at
 * three levels: provinces, the cities of one province, and the districts of one city. Each method
 * opens its own manager on the same database name and raw resource, runs one query, and copies an
 * id column and a name column from each row into a CityItem. It then closes the cursor and the
 * database. Callers chain the levels by passing a returned item's id to the next method down, and
 * no state is shared between calls besides the two constants.
 */
package com.lannonix.unicorn.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;
import java.util.List;

public class CityDBDao {

    /**
     * The name and the raw resource are passed together to every CityDBManager, so all three
     * lookups read the same file.
     */
    private final static String DB_NAME = "china";
    private final static int DB_RES = R.raw.china;

    /**
     * Returns every province row as a CityItem holding ProvinceID and ProvinceName. The list is
     * empty when the database cannot be opened. If the query or a read throws, the exception is
     * printed and not rethrown, so the list holds only the rows read before the failure.
     */
    public static List<CityItem> getProvinces(Context context) {
        List<CityItem> rList = new ArrayList<CityItem>();
        String packageName = context.getPackageName();
        CityDBManager dbManager = new CityDBManager(context, DB_NAME, packageName, DB_RES);
        SQLiteDatabase db = dbManager.openDatabase();
        // A null database means opening failed; the method then skips both the query and
        // closeDatabase and returns the empty list.
        if (db != null) {
            String sql = "SELECT * FROM province";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                // With no rows, moveToFirst leaves the cursor after the last position, so the loop
                // body never runs and an empty list comes back.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex("ProvinceID"));
                    String name = cursor.getString(cursor.getColumnIndex("ProvinceName"));
                    CityItem myListItem = new CityItem();
                    myListItem.setName(name);
                    myListItem.setId(id);
                    rList.add(myListItem);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally frees the cursor even when a row read throws; closeDatabase
                // then runs after the catch has swallowed any error.
                if (cursor != null)
                    cursor.close();
            }
            dbManager.closeDatabase();
        }

        return rList;
    }

    /**
     * Same flow as getProvinces, but on the city table, with pid bound through the ? placeholder.
     * pid is normally a ProvinceID taken from getProvinces, and an unknown id yields an empty
     * list.
     */
    public static List<CityItem> getCitys(String pid, Context context) {
        List<CityItem> rList = new ArrayList<CityItem>();
        String packageName = context.getPackageName();
        CityDBManager dbManager = new CityDBManager(context, DB_NAME, packageName, DB_RES);
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            String sql = "SELECT * FROM city WHERE ProvinceID=?";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{pid});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex("CityID"));
                    String name = cursor.getString(cursor.getColumnIndex("CityName"));
                    CityItem myListItem = new CityItem();
                    myListItem.setName(name);
                    myListItem.setId(id);
                    rList.add(myListItem);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            dbManager.closeDatabase();
        }

        return rList;
    }

    /**
     * Third level: district rows whose CityID equals cid, for example the id of an item returned
     * by getCitys, mapped from DistrictID and DistrictName.
     */
    public static List<CityItem> getCountrys(String cid, Context context) {
        List<CityItem> rList = new ArrayList<CityItem>();
        String apppackage = context.getPackageName();
        CityDBManager dbManager = new CityDBManager(context, DB_NAME, apppackage, DB_RES);
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            String sql = "SELECT * FROM district WHERE CityID=?";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{cid});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex("DistrictID"));
                    String name = cursor.getString(cursor.getColumnIndex("DistrictName"));
                    CityItem myListItem = new CityItem();
                    myListItem.setName(name);
                    myListItem.setId(id);
                    rList.add(myListItem);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            dbManager.closeDatabase();
        }

        return rList;
    }

}
