/*
 * Reads a brand catalogue from brand.db and writes back only one thing, a brand's is_followed
 * flag. Categories form a chain: selectFirstCategory lists top categories by sort,
 * selectSecondCategory takes a first_id and lists its subcategories, selectBrand takes a category
 * id and lists brands, and selectBrandNum takes an id and lists rows of the number table whose
 * parent_id matches it. onCreate and onUpgrade create no tables, so every table must already exist
 * in the file. Each select returns an open Cursor that the caller must close.
 */
package com.welnelio.esearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrandDBHelper extends SQLiteOpenHelper {
    /**
     * Several constants share the same text. BRAND_NAME, FIRST_NAME, SECOND_NAME and NUMBER__NAME
     * are all "name". BRAND_FIRST_NUMBER, NUMBER_TABLE_NAME and NUMBER_NUMBER are all "number".
     * They differ only in the table they are used with.
     */
    public static final String BRAND_TABLE_NAME     = "brand";
    public static final String BRAND_ID             = "id";
    public static final String BRAND_NAME           = "name";
    public static final String BRAND_WEB            = "web";
    public static final String BRAND_CATEGORY_ID    = "category_id";
    public static final String BRAND_LOGO           = "logo";
    public static final String BRAND_FIRST_NUMBER   = "number";
    public static final String BRAND_FIRST_TEL      = "num_name";
    public static final String BRAND_SORT           = "sort";
    public static final String BRAND_IS_FOLLOW      = "is_followed";

    public static final String FIRST_TABLE_NAME     = "first_category";
    public static final String FIRST_ID             = "first_id";
    public static final String FIRST_NAME           = "name";
    public static final String FIRST_SORT           = "sort";
    public static final String FIRST_IMG            = "img";

    public static final String SECOND_TABLE_NAME    = "second_category";
    public static final String SECOND_FIRST_ID      = "first_id";
    public static final String SECOND_SECOND_ID     = "second_id";
    public static final String SECOND_NAME          = "name";
    public static final String SECOND_SORT          = "sort";
    public static final String SECOND_TITL_ON       = "title_on";

    public static final String NUMBER_TABLE_NAME    = "number";
    public static final String NUMBER_NUMBER        = "number";
    public static final String NUMBER_ID            = "id";
    public static final String NUMBER__NAME         = "name";
    public static final String NUMBER_PARENT_ID     = "parent_id";


    public static final String DATABASE_NAME = "brand.db";
    public static final int DATABASE_VERSION = 1;

    private SQLiteDatabase mDefaultWritableDatabase = null;

    public BrandDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses mDefaultWritableDatabase when it is non-null; otherwise it opens the database through
     * SQLiteOpenHelper. setFollowBrand writes through this method.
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

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 设置品牌关注
     * @param id 品牌ID
     * @param follow 关注：1、不关注：0
     */
    public void setFollowBrand(String id, String follow) {
        // Only is_followed changes. Every row whose id equals the argument is updated, and an id
        // that matches nothing updates no row and raises no error.
        ContentValues value = new ContentValues();
        value.put(BRAND_IS_FOLLOW, follow);
        SQLiteDatabase db = getWritableDatabase();
        String sel = BRAND_ID + " =?";
        String selctions[] = new String[] { id };
        // The update runs outside any explicit transaction, so SQLite commits it on its own.
        db.update(BRAND_TABLE_NAME, value, sel, selctions);
    }

    public Cursor selectFollowBrand() {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String sel = BRAND_IS_FOLLOW + " =?";
        // This must equal the follow value that setFollowBrand wrote; any other value, including
        // "0", counts as not followed.
        String selctions[] = new String[] { "1" };
        // A null projection returns every column of the brand table.
        Cursor cursor = db.query(BRAND_TABLE_NAME, null, sel, selctions, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    public Cursor selectFirstCategory() {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String cul[] = new String[] { FIRST_ID, FIRST_NAME, FIRST_IMG };
        // Returns three columns, ordered by the stored sort values.
        Cursor cursor = db.query(FIRST_TABLE_NAME, cul, null, null, null, null, FIRST_SORT);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    public Cursor selectSecondCategory(String id) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String cul[] = new String[] { SECOND_SECOND_ID, SECOND_NAME, SECOND_TITL_ON };
        // id is matched against first_id, so it takes a FIRST_ID value read from
        // selectFirstCategory.
        String sel = SECOND_FIRST_ID + " =?";
        String selctions[] = new String[] { id };
        Cursor cursor = db.query(SECOND_TABLE_NAME, cul, sel, selctions, null, null, SECOND_SORT);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    public Cursor selectBrand(String id) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String sel = BRAND_CATEGORY_ID + " =?";
        String selctions[] = new String[] { id };
        // Unlike the category queries, this one has no ORDER BY, so brands come back in scan order
        // even though the brand table has a sort column.
        Cursor cursor = db.query(BRAND_TABLE_NAME, null, sel, selctions, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }

    public Cursor selectBrandNum(String id) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        String sel = NUMBER_PARENT_ID + " =?";
        String selctions[] = new String[] { id };
        // Returns all columns of the number rows whose parent_id equals id.
        Cursor cursor = db.query(NUMBER_TABLE_NAME, null, sel, selctions, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return cursor;
    }
}
