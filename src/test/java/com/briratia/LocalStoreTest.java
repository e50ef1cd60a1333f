/*
 * Exercises the library's two local stores directly, with no network involved. It checks
 * CacheManager's last response, resource records looked up two ways, and timed values. ReportStore
 * rows are then read back through a separate read-only SQLite connection.
 */
package com.briratia;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briratia.impl.Constants;
import com.briratia.impl.model.AdResponse;
import com.briratia.impl.model.CachedRecord;
import com.briratia.impl.report.store.ReportDbHelper;
import com.briratia.impl.report.store.ReportStore;
import com.briratia.impl.storage.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest extends LibraryTestCase {

    @Test
    public void cacheAndReportStoreKeepWhatTheyAreGiven() {
        CacheManager cache = CacheManager.getInstance(app);
        cache.saveEntry(AdResponse.buildDefaultJson(), System.currentTimeMillis());
        // The default response is expected back as the last entry with status 500.
        assertEquals(500, cache.getLastEntry().status);

        cache.saveResource(new CachedRecord("101", System.currentTimeMillis(), "http://ads/click/101",
                "com.example.puzzle", "101", "com.example.puzzle", 5L, 1, "com.example.puzzle", 1));
        assertEquals("http://ads/click/101", cache.getResource("com.example.puzzle").url);
        // The lookup by url is given 101, not the full click URL, and still finds the record.
        assertEquals("com.example.puzzle", cache.getResourceByUrl("101").packageName);

        cache.saveTimed("strategy_p1", "{\"key\":\"k\"}", 42L);
        assertEquals("{\"key\":\"k\"}", cache.getTimed("strategy_p1").value);
        // A timed value keeps the time it was saved with, 42 here, not the current clock.
        assertEquals(42L, cache.getTimed("strategy_p1").time);

        ReportStore store = ReportStore.getInstance(app);
        store.save(row("u1", "impression"));
        // Both saves use uuid u1, and the query below expects one row holding click. A later save
        // for the same uuid therefore replaces the earlier row.
        store.save(row("u1", "click"));
        // The file is opened by path on its own read-only connection, so the check sees what the
        // store wrote to the database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(Constants.REPORT_DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(ReportDbHelper.TABLE_NAME, new String[] {ReportDbHelper.KEY_TYPE},
                ReportDbHelper.KEY_UUID + " = ?", new String[] {"u1"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("click", cursor.getString(0));
        cursor.close();
        db.close();
    }

    private static ContentValues row(String uuid, String type) {
        ContentValues values = new ContentValues();
        values.put(ReportDbHelper.KEY_UUID, uuid);
        values.put(ReportDbHelper.KEY_TYPE, type);
        return values;
    }
}
