/*
 * Manages the city.db SQLite file with one city table: onCreate builds it, onUpgrade drops and
 * rebuilds it, insert stores a City and select queries by one column. Cursors returned by select
 * remain open for the caller to close.
 */
package com.welnelio.esearch.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welnelio.esearch.model.City;

public class CityDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "city.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CITY_TABLE_NAME = "city";

    public static final String CITY_NAME = "city_name";
    public static final String ID = "_id";
    public static final String CITY_CODE = "city_code";
    public static final String PARENT_CODE = "parent_code";
    public static final String CITY_TYPE = "city_type";
    public static final String ENGLISH_NAME = "english_name";

    /**
     * Positions match the CREATE TABLE column order, which holds for cursors that fetch all
     * columns, as select does with a null projection.
     */
    public static final int ID_INDEX = 0;
    public static final int CITY_NAME_INDEX = 1;
    public static final int CITY_CODE_INDEX = 2;
    public static final int PARENT_CODE_INDEX = 3;
    public static final int CITY_TYPE_INDEX = 4;
    public static final int ENGLISH_NAME_INDEX = 5;

    private static String TAG = CityDBHelper.class.getSimpleName();

    public CityDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "CityDBHelper onCreate");
        String CREATE_CITY_TABLE = "CREATE TABLE " + CITY_TABLE_NAME + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + CITY_NAME + " TEXT," + CITY_CODE + " TEXT,"
                + PARENT_CODE + " TEXT," + CITY_TYPE + " TEXT," + ENGLISH_NAME + " TEXT);";
        db.execSQL(CREATE_CITY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate discards every stored city whenever DATABASE_VERSION is raised.
        String sql = "drop table if exists " + CITY_TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * 
     * @param selection
     *            选择条件的字段名
     * @param content
     *            选择条件的字段值
     */
    public Cursor select(String selection, String content) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] args = { content };
        // Only the value is bound as an argument; selection is pasted into the SQL, so it should
        // be a column constant, e.g. select(CITY_CODE, code) queries "city_code=?".
        Cursor cursor = db.query(CITY_TABLE_NAME, null, selection + "=?", args, null, null, null);
        return cursor;
    }

    public long insert(City city) {
        ContentValues cv = new ContentValues();
        cv.put(CITY_NAME, city.getCityName());
        cv.put(CITY_CODE, city.getCityCode());
        // The City's province code is stored in the parent_code column.
        cv.put(PARENT_CODE, city.getProvinceCode());
        cv.put(CITY_TYPE, city.getType());
        cv.put(ENGLISH_NAME, city.getEnglishName());
        // Returns the new row id, or -1 when SQLite rejects the insert.
        long row = this.getReadableDatabase().insert(CITY_TABLE_NAME, null, cv);
        return row;
    }

}
