/*
 * Stores score records for items and phone numbers in score.db. insert adds a row stamped with the
 * current time, with a number stripped of dashes and spaces. setStar, setStarAndComment and
 * setAppDial update a row by its ID. A STAR of "0" is what splits selectNOScore from
 * selectHasScore, and both list the newest TIME first. A version change drops and recreates the
 * table, discarding every record. Returned cursors belong to the caller, who must close them.
 */
package com.welnelio.esearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welnelio.esearch.model.ScoreModel;

import java.util.Calendar;

public class ScoreDBHelper extends SQLiteOpenHelper {
    public static final String              DATABASE_NAME           = "score.db";
    public static final String              TABLE_NAME              = "score";
    public static final String              ID                      = "ID";
    public static final String              ITEM_ID                 = "ITEM_ID";
    public static final String              ITEM_TYPE               = "ITEM_TYPE";
    public static final String              NAME                    = "NAME";
    public static final String              STAR                    = "STAR";
    public static final String              IMG                     = "IMG";
    public static final String              TIME                    = "TIME";
    public static final String              NUMBER                  = "NUMBER";
    public static final String              APP_DIAL_TAG            = "APP_DIAL_TAG";
    public static final String              COMMENT                 = "COMMENT";

    public static final int                 DATABASE_VERSION        = 1;
    
    public ScoreDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        // Every column except ID is declared text, so TIME holds millisecond counts as strings and
        // STAR is compared with the string "0" rather than the number 0.
        sb.append(ID + " INTEGER primary key autoincrement, ");
        sb.append(ITEM_ID + " text, ");
        sb.append(ITEM_TYPE + " text, ");
        sb.append(NAME + " text, ");
        sb.append(STAR + " text, ");
        sb.append(IMG + " text, ");
        sb.append(TIME + " text, ");
        sb.append(NUMBER + " text, ");
        sb.append(APP_DIAL_TAG + " text, ");
        sb.append(COMMENT + " text");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped instead of migrated, so every stored record is lost on a version
        // change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 删除一条记录
     */
    public void deleteItem(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // id is matched against the autoincrement ID column, not against ITEM_ID.
        db.delete(TABLE_NAME, ID + " = ? ", new String[] { id });
    }

    /**
     * 查询全部
     */
    public Cursor selectAll() {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        // TIME is text, but current millisecond strings all have 13 digits, so text order equals
        // time order: "1700000000000" sorts after "1699999999999".
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, TIME + " desc");
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    /**
     * 查询没打分的
     */
    public Cursor selectNOScore() {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String sel = STAR + " =?";
        String selctions[] = new String[] { "0" };
        // A row whose STAR is NULL matches neither this query nor selectHasScore, because
        // comparing NULL with "0" is never true.
        Cursor cursor = db.query(TABLE_NAME, null, sel, selctions, null, null, TIME + " desc");
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    /**
     * 查询打分的
     */
    public Cursor selectHasScore() {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        // Any STAR other than "0" counts as scored, including an empty string.
        String sel = STAR + " !=?";
        String selctions[] = new String[] { "0" };
        Cursor cursor = db.query(TABLE_NAME, null, sel, selctions, null, null, TIME + " desc");
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }
    
    /**
     * 查询这个号码是否有评分
     */
    public Cursor selectByNumber(String number) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        // Pass the number without dashes or spaces, because insert stores it that way. For
        // example, "010-1234 5678" is kept as "01012345678", and only that form matches here.
        String sel = NUMBER + " =?";
        String selctions[] = new String[] { number };
        // The "1" limit returns at most one matching row, in no fixed order.
        Cursor cursor = db.query(TABLE_NAME, null, sel, selctions, null, null, null, "1");
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    /**
     * 查询最后插入的一条
     */
    public Cursor selectLastOne() {
        SQLiteDatabase db = getReadableDatabase();
        // Autoincrement IDs only grow, so the highest ID is the row inserted last. Unlike the
        // other queries, this one is not wrapped in a transaction.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, ID + " desc", "1");
        return cursor;
    }

    /**
     * 判断这个号码是否记录过
     */
    public boolean hasModel(String number) {
        SQLiteDatabase db = getReadableDatabase();
        String sel = NUMBER + " =?";
        String selctions[] = new String[] { number };
        Cursor cursor = db.query(TABLE_NAME, null, sel, selctions, null, null, null);       
        // A null cursor is treated as having a record. Otherwise the result is true when at least
        // one row has a NUMBER exactly equal to the argument.
        boolean has = cursor == null || cursor.getCount() != 0;
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    /**
     * 新增一条记录
     */
    public void insert(ScoreModel model) {
        System.out.println("ScoreDBHelper =====  insert");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ITEM_ID, model.getItemID());
        values.put(ITEM_TYPE, model.getItemType());
        values.put(NAME, model.getName());
        // Strips every "-" and every space, so one number written in different ways is stored in
        // one form. A null number throws here.
        values.put(NUMBER, model.getNumber().replace("-", "").replace(" ", ""));
        values.put(STAR, model.getStar());
        values.put(IMG, model.getImg());
        // TIME is set to now at insert. ID and APP_DIAL_TAG are not set, so APP_DIAL_TAG stays
        // NULL until setAppDial writes it.
        values.put(TIME, "" + Calendar.getInstance().getTimeInMillis());
        values.put(COMMENT, model.getComment());
        db.insert(TABLE_NAME, null, values);
    }

    public void setAppDial(String id, String tag) {
        ContentValues value = new ContentValues();
        // Only APP_DIAL_TAG changes. TIME is left alone, so the record keeps its place in the
        // time-sorted lists.
        value.put(APP_DIAL_TAG, tag);

        SQLiteDatabase db = getWritableDatabase();
        String sel = ID + " =?";
        String selctions[] = new String[] { id };
        db.update(TABLE_NAME, value, sel, selctions);
    }

    public void setStar(String id, String star) {
        ContentValues value = new ContentValues();
        value.put(STAR, star);
        // TIME is refreshed, so a record that was just scored moves to the top of selectAll and
        // selectHasScore.
        value.put(TIME, "" + Calendar.getInstance().getTimeInMillis());

        SQLiteDatabase db = getWritableDatabase();
        String sel = ID + " =?";
        String selctions[] = new String[] { id };
        db.update(TABLE_NAME, value, sel, selctions);
    }

    public void setStarAndComment(String id, String star, String comment) {
        ContentValues value = new ContentValues();
        value.put(STAR, star);
        // An empty or null comment leaves the stored COMMENT unchanged instead of clearing it.
        if (!TextUtils.isEmpty(comment)) {
            value.put(COMMENT, comment);
        }
        value.put(TIME, "" + Calendar.getInstance().getTimeInMillis());

        SQLiteDatabase db = getWritableDatabase();
        String sel = ID + " =?";
        String selctions[] = new String[] { id };
        db.update(TABLE_NAME, value, sel, selctions);
    }
}
