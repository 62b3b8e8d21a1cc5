/*
 * Stores text entries with a tag, tag color and type in one SQLite table, and maps rows to and
 * from StoredData objects. On first open the helper creates the table with one default entry, and
 * it migrates older schemas by adding columns. Every insert and update writes the color as a
 * six-digit hex string from TagColorData, and every read turns that string back into a
 * TagColorData, so both sides rely on that format. Insert, delete and update close the database
 * after use, while the two read methods close only their cursor.
 */
package com.jaltanex.apps.quickcopy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.jaltanex.apps.quickcopy.R;

import java.util.ArrayList;

public class StoredDataDbHandler extends SQLiteOpenHelper
{

    /**
     * Raising this makes Android call onUpgrade with the version already on disk as oldVersion.
     */
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "usersdb";
    private static final String TABLE_NAME = "text";
    private static final String KEY_ID = "id";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TAG = "tag";
    private static final String KEY_TAG_COLOR = "tagColor";
    private static final String KEY_PROPERTIES = "properties";
    private static final String KEY_TYPE = "type";

    public StoredDataDbHandler(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }
    /**
     * Set only by the one-argument constructor; addDefaultEntries reads string resources through
     * it when the table is created.
     */
    Context mContext;
    public StoredDataDbHandler(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The id column is filled by SQLite on insert, so the id held by a StoredData passed to
        // insertData is not written.
        String query = "CREATE TABLE "
                + TABLE_NAME + "(" + KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TEXT
                + " TEXT," + KEY_TAG+" TEXT," + KEY_TAG_COLOR+ " TEXT," + KEY_PROPERTIES+ " INTEGER DEFAULT 0," + KEY_TYPE+ " INTEGER DEFAULT 0" +")";

        db.execSQL(query);
        // Runs in the same open call as the CREATE, so the default row exists before any method
        // first reads the table.
        addDefaultEntries(db);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion < oldVersion) return;
        // Cases fall through: from version 1 or 2 the tag, tagColor and properties columns are
        // added, then the statement after the switch adds type; from 3 only type is added; any
        // other old version returns unchanged. For example, going from 2 to 4 adds all four
        // columns.
        switch (oldVersion) {
            case 2:
            case 1:
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_TAG + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_TAG_COLOR + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_PROPERTIES + " INTEGER DEFAULT 0");
                break;
            case 3:
                break;
            default:
                return;
        }
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_TYPE + " INTEGER DEFAULT 0");
    }

    // method to insert data
    public void insertData(StoredData storedData)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_TEXT, storedData.getText());
        cv.put(KEY_TAG, storedData.getTag());
        // The color is stored as #RRGGBB without alpha, so getTagColorData must return a non-null
        // object here.
        cv.put(KEY_TAG_COLOR, storedData.getTagColorData().getHexString());
        cv.put(KEY_TYPE, storedData.getType());
        db.insert(TABLE_NAME, null, cv);
        db.close();
    }


    public ArrayList<StoredData> GetAllStoredData()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<StoredData> storedDataList =new ArrayList<StoredData>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext())
        {
            // Columns are looked up by name, so the read does not depend on the column order in
            // the table.
            int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            String text = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
            String tag = cursor.getString(cursor.getColumnIndex(KEY_TAG));
            String tagColorData = cursor.getString(cursor.getColumnIndex(KEY_TAG_COLOR));
            int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));

            // Rows written before the tagColor column existed hold NULL there, and TagColorData
            // turns null into red.
            TagColorData tagColor = new TagColorData(tagColorData);
            storedDataList.add(new StoredData(id, text, tag, tagColor, type));
        }
        cursor.close();

        return storedDataList;
    }


    /**
     * Returns null when no row has this id; id is the primary key, so at most one row matches and
     * the loop assigns the result at most once.
     */
    public StoredData GetStoredData(int Id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        StoredData storedData = null;

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID + "=" + String.valueOf(Id), null);

        while (cursor.moveToNext())
        {
            int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            String text = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
            String tag = cursor.getString(cursor.getColumnIndex(KEY_TAG));
            String tagColorData = cursor.getString(cursor.getColumnIndex(KEY_TAG_COLOR));
            int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));

            TagColorData tagColor = new TagColorData(tagColorData);
            storedData = new StoredData(id, text, tag, tagColor, type);
        }
        cursor.close();

        return storedData;
    }


    public void DeleteStoredData(int Id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no row deletes nothing and raises no error.
        db.delete(TABLE_NAME, KEY_ID + " = ?", new String[]{ String.valueOf(Id)});
        db.close();
    }


    /**
     * Returns the number of rows changed: 1 when the id exists, otherwise 0; text, tag, tag color
     * and type are all rewritten together.
     */
    public int UpdateStoredData(StoredData storedData)
    {
        int updatedRows=0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_TEXT, storedData.getText());
        cv.put(KEY_TAG, storedData.getTag());
        cv.put(KEY_TAG_COLOR, storedData.getTagColorData().getHexString());
        cv.put(KEY_TYPE, storedData.getType());
        updatedRows = db.update(TABLE_NAME, cv, KEY_ID + " = ?", new String[]{ String.valueOf(storedData.getId())});
        db.close();
        return updatedRows;
    }

    private void addDefaultEntries(SQLiteDatabase db) {
        // The id 0 is never written, because the insert below omits KEY_ID and SQLite assigns the
        // real id.
        StoredData storedData = new StoredData(0, mContext.getString(R.string.DEFAULT_ENTRY_TEXT), mContext.getString(R.string.DEFAULT_ENTRY_TAG), new TagColorData(Color.RED), 0);

        ContentValues cv = new ContentValues();
        cv.put(KEY_TEXT, storedData.getText());
        cv.put(KEY_TAG, storedData.getTag());
        cv.put(KEY_TAG_COLOR, storedData.getTagColorData().getHexString());
        cv.put(KEY_TYPE, storedData.getType());
        // Uses the db handed to onCreate, since calling getWritableDatabase while the helper is
        // still creating the database fails.
        db.insert(TABLE_NAME, null, cv);
    }
}
