/*
 * Reads city and district rows from the SQLite database area.db. onCreate and onUpgrade do
 * nothing, so no table is created or migrated here, and the queries rely on the city and district
 * tables already being in the file. Each query opens the readable database, wraps a single query
 * call in a transaction that is marked successful and ended at once, and returns the open Cursor,
 * which the caller must close. Districts link to cities through PARENT_REGION, which holds the
 * parent city's REGION_CODE.
 */
package com.welnelio.esearch.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AreaDBHelper extends SQLiteOpenHelper {
    public static final String              DATABASE_NAME           = "area.db";
    public static final int                 DATABASE_VERSION        = 1;
    public static final String              CITY_TABLE_NAME         = "city";
    public static final String              DISTRICT_TABLE_NAME     = "district";
    public static final String              REGION_CODE             = "REGION_CODE";
    public static final String              NAME                    = "NAME";
    public static final String              FIRST_PY                = "FIRST_PY";
    public static final String              LIMIT_ONE               = "1";
    public static final String              PARENT_REGION           = "PARENT_REGION";
    public static final String              HOT                     = "HOT";

    /**
     * A city row is returned by selectHotCity only when its HOT column equals this string.
     */
    public static final String              HOT_TAG                 = "1";

    private SQLiteDatabase                  mDefaultWritableDatabase = null;

    public AreaDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns mDefaultWritableDatabase when it is non-null; otherwise it opens the database
     * through SQLiteOpenHelper.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db;
        if (mDefaultWritableDatabase != null) {
            db = mDefaultWritableDatabase;
        } else {
            db = super.getWritableDatabase();
        }
        return db;
    }

    public Cursor selectHotCity() {
        String cul[] = new String[] { REGION_CODE, NAME };
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String sel = HOT + "=?";
        String selctions[] = new String[] { HOT_TAG };
        // There is no ORDER BY, so hot cities come back in whatever order SQLite scans them.
        Cursor cursor = db.query(CITY_TABLE_NAME, cul, sel, selctions, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    public Cursor selectAllCity() {
        String cul[] = new String[] {  REGION_CODE, NAME, FIRST_PY };
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        // There is no selection, so every city row is returned, sorted by the FIRST_PY column.
        Cursor cursor = db.query(CITY_TABLE_NAME, cul, null, null, null, null, FIRST_PY);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    public Cursor selectCityByName(String cityName) {
        String cul[] = new String[] { REGION_CODE, NAME };
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String sel = NAME + " like?";
        // Wrapping the name in % makes this a substring match: "州" matches any name containing it.
        // A % or _ inside cityName also acts as a wildcard, and a null cityName becomes the
        // pattern "%null%".
        String selctions[] = new String[] { "%" + cityName + "%" };
        // LIMIT_ONE caps the result at one row. There is no ORDER BY, so when several names match,
        // which row comes back is not fixed.
        Cursor cursor = db.query(CITY_TABLE_NAME, cul, sel, selctions, null, null, null, LIMIT_ONE);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    public Cursor selectDistrictOfCity(String cityCode) {
        String cul[] = new String[] { REGION_CODE, NAME, PARENT_REGION };
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        // cityCode is compared with PARENT_REGION, so it takes a city's REGION_CODE, such as one
        // read from selectAllCity or selectCityByName.
        String sel = PARENT_REGION + " =?";
        String selctions[] = new String[] { cityCode };
        // Rows are sorted by FIRST_PY even though that column is not in the projection; SQLite
        // allows sorting on columns that are not selected.
        Cursor cursor = db.query(DISTRICT_TABLE_NAME, cul, sel, selctions, null, null, FIRST_PY);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }
}
