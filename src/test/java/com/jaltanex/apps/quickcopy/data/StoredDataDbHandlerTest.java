/*
 * Builds the snippet database by hand in older layouts, then opens it through StoredDataDbHandler
 * so its upgrade path runs, and checks that each old row survives with defaults filled in. The
 * version-1 table has only id and text; the version-3 table adds tag, tagColor stored as text, and
 * properties.
 */
package com.jaltanex.apps.quickcopy.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoredDataDbHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes a database of an older version with one row, as that version left it. */
    private void createOldDatabase(int version, String createTable, String insertRow) {
        // Deleting first makes openOrCreateDatabase start from nothing, so only the table and row
        // below exist.
        context.deleteDatabase("usersdb");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("usersdb"), null);
        db.execSQL(createTable);
        db.execSQL(insertRow);
        // setVersion stores SQLite's user_version, the number that open helpers compare with their
        // own to choose an upgrade.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradesVersionsOneAndThreeKeepingTheirRows() {
        createOldDatabase(1, "CREATE TABLE text(id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT)",
                "INSERT INTO text(text) VALUES('from version 1')");
        StoredDataDbHandler handler = new StoredDataDbHandler(context);
        ArrayList<StoredData> rows = handler.GetAllStoredData();
        assertEquals(1, rows.size());
        assertEquals("from version 1", rows.get(0).getText());
        // A version-1 row comes back with red as its tag colour and type 0.
        assertEquals(Color.RED, rows.get(0).getTagColorData().getTagColor());
        assertEquals(0, rows.get(0).getType());
        handler.close();

        createOldDatabase(3, "CREATE TABLE text(id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT,"
                        + " tag TEXT, tagColor TEXT, properties INTEGER DEFAULT 0)",
                "INSERT INTO text(text, tag, tagColor) VALUES('from version 3', 'old', '#0000FF')");
        handler = new StoredDataDbHandler(context);
        rows = handler.GetAllStoredData();
        assertEquals(1, rows.size());
        assertEquals("old", rows.get(0).getTag());
        // The stored colour string "#0000FF" reads back as Color.BLUE.
        assertEquals(Color.BLUE, rows.get(0).getTagColorData().getTagColor());
        assertEquals(0, rows.get(0).getType());
        // The new type column takes writes
        StoredData row = rows.get(0);
        row.setType(1);
        // One row is reported updated, and reading it again shows type 1 stored.
        assertEquals(1, handler.UpdateStoredData(row));
        assertEquals(1, handler.GetStoredData(row.getId()).getType());
    }
}
