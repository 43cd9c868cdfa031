/*
 * Stores favourite search results in favour.db: insert and update copy selected fields out of a
 * ResultItem by their Chinese key names, select returns rows newest first by time, and delete and
 * deleteAll remove rows. deleteAll, update and delete close the database when done, while insert
 * and both selects leave it open, and the selects return cursors the caller must close.
 */
package com.welnelio.esearch.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welnelio.esearch.model.ResultItem;

public class FavourDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "favour.db";
    private static final int DATABASE_VERSION = 1;
    private static final String FAVOUR_TABLE_NAME = "favour";
    public static final String ID = "_id";

    /**
     * The time column is declared long, which gives it numeric affinity in SQLite, so numeric time
     * strings sort as numbers in the desc queries.
     */
    public static final String SERIAL_NUMBER = "serialnumber";
    public static final String NAME = "name";
    public static final String CALL = "call";
    public static final String ADDRESS = "address";
    public static final String NAME_CARD = "namecard";
    public static final String TIME = "time";
    public static final String CITY_NAME = "cityname";

    /**
     * Positions follow the CREATE TABLE order, where address precedes call, so they differ from
     * the order the name constants are declared in.
     */
    public static final int ID_INDEX = 0;
    public static final int SERIAL_NUMBER_INDEX = 1;
    public static final int NAME_INDEX = 2;
    public static final int ADDRESS_INDEX = 3;
    public static final int CALL_INDEX = 4;
    public static final int NAME_CARD_INDEX = 5;
    public static final int TIME_INDEX = 6;
    public static final int CITY_NAME_INDEX = 7;

    private static String TAG = FavourDBHelper.class.getSimpleName();

    public FavourDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "FavourDBHelper onCreate");
        String CREATE_FAVOUR_TABLE = "CREATE TABLE " + FAVOUR_TABLE_NAME + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + SERIAL_NUMBER + " TEXT," + NAME + " TEXT,"
                + ADDRESS + " TEXT," + CALL + " TEXT," + NAME_CARD + " TEXT," + TIME + " long,"
                + CITY_NAME + " TEXT );";
        db.execSQL(CREATE_FAVOUR_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + FAVOUR_TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /*
     * 删除数据库内的所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(FAVOUR_TABLE_NAME, null, null);
        db.close();
    }

    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A null projection returns all eight columns, so the INDEX constants apply; TIME desc
        // puts the newest favourite first.
        Cursor cursor = db.query(FAVOUR_TABLE_NAME, null, null, null, null, null, TIME + " desc");
        return cursor;
    }

    /**
     * 
     * @param fields
     *            选择条件的字段名
     * @param values
     *            选择条件的字段值
     */
    public Cursor select(String[] fields, String[] values) {
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuffer sb = new StringBuffer();
        // Joins every field but the last with " and ", then appends the last, e.g. {NAME,
        // CITY_NAME} gives "name=? and cityname=?"; values needs one entry per field in the same
        // order, and fields must not be empty.
        for (int i = 0; i < fields.length - 1; i++) {
            sb.append(fields[i] + "=? and ");
        }
        sb.append(fields[fields.length - 1] + "=?");

        Cursor cursor = db.query(FAVOUR_TABLE_NAME, null, sb.toString(), values, null, null,
                TIME + " desc");
        return cursor;
    }

    public long insert(ResultItem item, String time, String city_name) {
        ContentValues cv = new ContentValues();
        // Fields absent from the item are stored as "", since getValue never returns null.
        cv.put(NAME, item.getValue("公司名称"));
        cv.put(CALL, item.getValue("首查电话"));
        cv.put(ADDRESS, item.getValue("地址"));
        cv.put(SERIAL_NUMBER, item.getValue("产品序列号"));
        cv.put(NAME_CARD, item.getValue("QYMP"));
        cv.put(TIME, time);
        cv.put(CITY_NAME, city_name);
        SQLiteDatabase db = this.getReadableDatabase();
        long result = db.insert(FAVOUR_TABLE_NAME, null, cv);
        return result;
    }

    public long update(ResultItem item, String time, String city_name) {
        // The product serial number is the match key: every row with that serial is overwritten,
        // and the number of rows changed is returned, 0 if none matched.
        String key = item.getValue("产品序列号");
        ContentValues cv = new ContentValues();
        cv.put(NAME, item.getValue("公司名称"));
        cv.put(CALL, item.getValue("首查电话"));
        cv.put(ADDRESS, item.getValue("地址"));
        cv.put(SERIAL_NUMBER, key);
        cv.put(NAME_CARD, item.getValue("QYMP"));
        cv.put(TIME, time);
        cv.put(CITY_NAME, city_name);
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.update(FAVOUR_TABLE_NAME, cv, SERIAL_NUMBER + "=?",
                new String[] { key });
        db.close();
        return result;
    }

    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = ID + " = ?";
        // Matches on the _id primary key, so at most one row is removed.
        String[] wherevalues = { Integer.toString(id) };
        db.delete(FAVOUR_TABLE_NAME, where, wherevalues);
        db.close();
    }

}
