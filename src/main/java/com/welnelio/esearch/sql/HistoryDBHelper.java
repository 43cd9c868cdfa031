/*
 * Keeps search history per city in history.db, newest first. insert avoids duplicates by checking
 * the city's existing rows for the same content and refreshing that row's time instead of adding a
 * new one; select returns all rows ordered by time, and delete and deleteAll remove rows without
 * closing the database.
 */
package com.welnelio.esearch.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String HISTORY_TABLE_NAME = "history";

    /**
     * Column names stay private, so callers read cursors through the public INDEX positions, which
     * match the CREATE TABLE order.
     */
    private static final String ID = "_id";
    private static final String CITY = "city";
    private static final String CONTENT = "content";
    private static final String TIME = "time";

    public static final int ID_INDEX = 0;
    public static final int CITY_INDEX = 1;
    public static final int CONTENT_INDEX = 2;
    public static final int TIME_INDEX = 3;

    private static String TAG = HistoryDBHelper.class.getSimpleName();

    public HistoryDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "HistoryDBHelper onCreate");
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + HISTORY_TABLE_NAME + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + CITY + " TEXT," + CONTENT + " TEXT,"
                + TIME + " long);";
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + HISTORY_TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /*
     * 删除数据库内的所有数据
     */
    public void deleteAll() {
        this.getWritableDatabase().delete(HISTORY_TABLE_NAME, null, null);
    }

    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .query(HISTORY_TABLE_NAME, null, null, null, null, null, TIME + " desc");
        return cursor;
    }

    public long insert(String cityname, String content, String time) {
        ContentValues cv = new ContentValues();
        cv.put(CITY, cityname);
        cv.put(CONTENT, content);
        cv.put(TIME, time);
        SQLiteDatabase db = this.getReadableDatabase();
        String[] cityArgs = { cityname };
        // Only rows of the same city are scanned, so identical content under another city still
        // gets its own row.
        Cursor c = db.query(HISTORY_TABLE_NAME, new String[] { ID, CONTENT }, CITY + "=?",
                cityArgs, null, null, null);
        long result = 0;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // 如果该城市下已经存在相同的历史记录，便更新该记录的时间，否则插入新的记录
            if (content.equals(c.getString(1))) {
                int id = c.getInt(0);
                // Closed here because the method returns from inside the loop.
                c.close();
                // On a match the return is the updated row count, 1, not a row id; re-searching
                // "pizza" in one city returns 1, whereas a new term returns its new _id.
                result = db.update(HISTORY_TABLE_NAME, cv, ID + "=" + id, null);
                return result;
            }
        }
        c.close();
        result = db.insert(HISTORY_TABLE_NAME, null, cv);
        return result;
    }

    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = ID + " = ?";
        String[] wherevalues = { Integer.toString(id) };
        db.delete(HISTORY_TABLE_NAME, where, wherevalues);
    }

}
