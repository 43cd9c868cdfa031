/*
 * Keeps followed shops in category_follow.db. Each insert adds one row holding the shop id, name,
 * address, phone, image URL and web URL copied from a DetailModel. This helper creates its own
 * table in onCreate, and on a version change it drops the table and recreates it, which erases
 * every stored follow. insert does no duplicate check, so calling hasFollowed first is what keeps
 * a shop from being stored twice. deleteFollow removes every row for a shop id.
 */
package com.welnelio.esearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelio.esearch.model.DetailModel;

public class CategoryFollowDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "category_follow.db";
    public static final String TABLE_NAME = "category_follow";
    public static final String ID = "ID";
    public static final String SHOP_ID = "SHOP_ID";
    public static final String NAME = "NAME";
    public static final String ADDRESS = "ADDRESS";
    public static final String PHONE = "PHONE";
    public static final String IMG_URL = "IMG_URL";
    public static final String WEB_URL = "WEB_URL";

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table together
     * with its data.
     */
    public static final int DATABASE_VERSION = 2;

    public CategoryFollowDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        // The autoincrement ID is the row key. SHOP_ID holds the shop's own id, and it is the
        // column that lookups and deletes use.
        sb.append(ID + " INTEGER primary key autoincrement, ");
        sb.append(SHOP_ID + " text, ");
        sb.append(NAME + " text, ");
        sb.append(ADDRESS + " text, ");
        sb.append(IMG_URL + " text, ");
        sb.append(PHONE + " text, ");
        sb.append(WEB_URL + " text");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so any version change starts from an empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 新关注
     */
    public long insert(DetailModel model) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SHOP_ID, model.getId());
        values.put(NAME, model.getName());
        values.put(ADDRESS, model.getAddress());
        values.put(PHONE, model.getPhone());
        values.put(IMG_URL, model.getIconUrl());
        values.put(WEB_URL, model.getWebUrl());

        // Returns the new row's ID, or -1 when SQLite reports an error.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * 删除一个关注
     */
    public void deleteFollow(String shopID) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row with this SHOP_ID, so duplicates left by repeated inserts are removed
        // as well.
        db.delete(TABLE_NAME, SHOP_ID + " = ? ", new String[] { shopID });
    }

    /**
     * 查询全部关注
     */
    public Cursor selectAllFollow() {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        // Ordering by the autoincrement ID lists follows in the order they were inserted.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, ID);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    /**
     * 检查这个商户是否已经被关注
     */
    public boolean hasFollowed(String shopID) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, SHOP_ID + " = ?",
                new String[] { shopID }, null, null, null);

        boolean flag = false;
        // Any match, including a duplicate, counts as followed. The cursor is closed here because
        // it never leaves the method.
        if (cursor.getCount() > 0) {
            flag = true;
        }
        cursor.close();
        return flag;
    }
}
