/*
 * Stores SDK data in one SQLite database through DbHelper, with text columns XOR-encoded by
 * encodeField and decoded by decodeField using Constants.CACHE_CIPHER_KEY. MetaTable holds one
 * last-response row under KEY_LAST plus named timed records, EntryTable holds per-host Strategy
 * rows, and ResourceTable holds CachedRecord rows. Each save first queries for an existing row by
 * its encoded key and then updates or inserts, so lookups rely on the same plaintext always
 * encoding to the same stored text. Writers are synchronized on the singleton while readers are
 * not, and most operations print exceptions instead of throwing, returning null or 0.
 */
package com.briratia.impl.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briratia.impl.Constants;
import com.briratia.impl.model.AdResponse;
import com.briratia.impl.model.CachedRecord;
import com.briratia.impl.model.Record;
import com.briratia.impl.model.Strategy;
import com.briratia.impl.report.crypto.XorCipher;

import java.util.HashMap;
import java.util.Map;

/**
 * A singleton pattern interface for data storage of SDK.
 */
public class CacheManager {
    /**
     * Application context taken from the first caller's context; it backs dbHelper for as long as
     * the singleton lives.
     */
    public Context appContext;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile CacheManager instance;

    private DbHelper dbHelper;

    private CacheManager(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new DbHelper(appContext);
    }

    /**
     * CacheManager entry point
     * @return an instance of CacheManager
     */
    public static CacheManager getInstance(final Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument. The second null check inside the lock stops two threads that both
        // saw null from each building an instance.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }

        return instance;
    }

    public final AdResponse getLastEntry() {
        Cursor cursor = null;
        AdResponse response = null;
        // queryEntry returns null for an empty key or on failure, and hasRows treats null as no
        // rows, so response stays null.
        cursor = queryEntry(MetaTable.KEY_LAST);
        try {
            if (hasRows(cursor)) {
                cursor.moveToFirst();
                // The value column holds encoded JSON; once decoded, an empty value yields null
                // rather than an AdResponse.
                String json = decodeField(cursor
                        .getString(cursor.getColumnIndex(MetaTable.COLUMN_VALUE)));
                long time = cursor.getLong(cursor.getColumnIndex(MetaTable.COLUMN_TIME));
                if (!TextUtils.isEmpty(json)){
                    response = new AdResponse(json, time);
                }
            }
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public final synchronized void saveEntry(final String json, final long time) {
        // An empty JSON string is ignored, so it never overwrites the stored last entry;
        // clearLastEntry is the way to remove it.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // The empty name marks this as the last-entry row, which getTimed never returns because it
        // also matches on name.
        saveRecord(MetaTable.KEY_LAST, json, time, "");
    }

    public final synchronized void clearLastEntry() {
        deleteEntry(MetaTable.KEY_LAST);
    }

    /**
     * Upserts one MetaTable row keyed by the encoded key: the probe query picks update or insert,
     * so a key saved twice keeps one row. saveEntry and saveTimed share this key space, so a timed
     * key equal to MetaTable.KEY_LAST would overwrite the last entry.
     */
    private void saveRecord(final String key, final String value, final long time,
            final String name) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            ContentValues cv = new ContentValues();

            cv.put(MetaTable.COLUMN_KEY, encodeField(key));
            cv.put(MetaTable.COLUMN_VALUE, encodeField(value));
            cv.put(MetaTable.COLUMN_TIME, time);
            // The name is stored unencoded, unlike key and value, because getTimed and
            // removeOldTimed match it against the plain Constants.TIMED_RECORD_NAME.
            cv.put(MetaTable.COLUMN_NAME, name);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(MetaTable.TABLE_NAME,
                    new String[] { MetaTable.COLUMN_VALUE },
                    buildSelection(Constants.SQL_EQUALS, MetaTable.COLUMN_KEY),
                    new String[] { encodeField(key) }, null, null, null);
            if (hasRows(cursor)) {
                db.update(MetaTable.TABLE_NAME, cv,
                        buildSelection(Constants.SQL_EQUALS, MetaTable.COLUMN_KEY),
                        new String[] { encodeField(key) });
            } else {
                // insert's second argument is SQLite's null-column hack, used only for an empty
                // ContentValues, and cv always holds four values here.
                db.insert(MetaTable.TABLE_NAME, MetaTable.COLUMN_VALUE, cv);
            }

            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an open cursor over value and time for the key, which the caller must close; null
     * when the key is empty or the query throws.
     */
    private Cursor queryEntry(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = dbHelper
                    .getReadableDatabase()
                    .query(MetaTable.TABLE_NAME,
                            new String[] { MetaTable.COLUMN_VALUE, MetaTable.COLUMN_TIME },
                            buildSelection(Constants.SQL_EQUALS, MetaTable.COLUMN_KEY),
                            new String[] { encodeField(key) }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Deletes every MetaTable row with the key, whatever its name, and returns the number removed;
     * 0 for an empty key or on failure.
     */
    private int deleteEntry(final String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        try {
            return dbHelper
                    .getReadableDatabase()
                    .delete(MetaTable.TABLE_NAME,
                            buildSelection(Constants.SQL_EQUALS, MetaTable.COLUMN_KEY),
                            new String[] { encodeField(key) });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Upserts an EntryTable row identified by the pair of encoded host in COLUMN_KEY and encoded
     * path in COLUMN_HOST, so one host with two paths gets two rows. Columns are filled as host to
     * COLUMN_KEY, originalHost to COLUMN_NAME, ip to COLUMN_PATH and path to COLUMN_HOST.
     */
    public final synchronized void saveItem(final String host, final String originalHost,
            final String ip, final String path, final long maxAge) {
        try {
            ContentValues cv = new ContentValues();

            cv.put(EntryTable.COLUMN_KEY, encodeField(host));
            cv.put(EntryTable.COLUMN_NAME, encodeField(originalHost));
            cv.put(EntryTable.COLUMN_PATH, encodeField(ip));
            cv.put(EntryTable.COLUMN_HOST, encodeField(path));
            // removeExpired compares this column with System.currentTimeMillis(), so the stored
            // value is treated as an absolute expiry instant in milliseconds.
            cv.put(EntryTable.COLUMN_TIME, maxAge);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(EntryTable.TABLE_NAME,
                    new String[] { EntryTable.COLUMN_KEY },
                    buildSelection(Constants.SQL_EQUALS, EntryTable.COLUMN_KEY, EntryTable.COLUMN_HOST),
                    new String[] { encodeField(host), encodeField(path) },
                    null, null, null);

            if (hasRows(cursor)) {
                db.update(EntryTable.TABLE_NAME, cv,
                        buildSelection(Constants.SQL_EQUALS, EntryTable.COLUMN_KEY, EntryTable.COLUMN_HOST),
                        new String[] { encodeField(host), encodeField(path) });
            } else {
                db.insert(EntryTable.TABLE_NAME, EntryTable.COLUMN_KEY, cv);
            }

            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The comparison against the current time comes from Constants.SQL_BEFORE.
     */
    public final synchronized void removeExpired() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // One column in the selection means one bound argument: the current time as a decimal
            // string.
            db.delete(EntryTable.TABLE_NAME,
                    buildSelection(Constants.SQL_BEFORE, EntryTable.COLUMN_TIME),
                    new String[] { String.valueOf(System.currentTimeMillis()) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every EntryTable row into a map keyed by decoded host; when several rows share a host
     * with different paths, a later row replaces an earlier one and only one Strategy per host is
     * kept. This method has no try/catch, so a database error reaches the caller.
     */
    public final Map<String, Strategy> loadAllItems() {
        Map<String, Strategy> caches = new HashMap<String, Strategy>();
        Cursor cursor = dbHelper
                .getReadableDatabase()
                .query(EntryTable.TABLE_NAME,
                        new String[] { EntryTable.COLUMN_KEY, EntryTable.COLUMN_NAME,
                                EntryTable.COLUMN_PATH, EntryTable.COLUMN_HOST,
                                EntryTable.COLUMN_TIME }, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position in the projection order: key, name, path, host,
                // time.
                caches.put(
                        decodeField(cursor.getString(0)),
                        new Strategy(decodeField(cursor.getString(0)), decodeField(cursor
                                .getString(1)), decodeField(cursor.getString(2)),
                                decodeField(cursor.getString(3)), cursor.getLong(4)));
            }
        }

        closeCursor(cursor);
        return caches;
    }

    /**
     * Matches on host alone, so when several paths are stored for a host the first row the cursor
     * returns is used; null when none match or on error.
     */
    public final Strategy getItem(final String host) {
        Strategy cache = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(EntryTable.TABLE_NAME, new String[] { EntryTable.COLUMN_KEY,
                    EntryTable.COLUMN_NAME, EntryTable.COLUMN_PATH, EntryTable.COLUMN_HOST,
                    EntryTable.COLUMN_TIME },
                    buildSelection(Constants.SQL_EQUALS, EntryTable.COLUMN_KEY),
                    new String[] { encodeField(host) }, null, null, null);
            if (hasRows(cursor)) {
                cursor.moveToFirst();
                cache = new Strategy(decodeField(cursor.getString(0)),
                        decodeField(cursor.getString(1)), decodeField(cursor.getString(2)),
                        decodeField(cursor.getString(3)), cursor.getLong(4));
            }

            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cache;
    }

    public final synchronized void clearItems() {
        try {
            // A null where clause deletes every row in the table.
            dbHelper.getReadableDatabase().delete(EntryTable.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by COLUMN_URL, which saveResource fills from resource.title, whereas
     * getResourceByUrl matches COLUMN_KEY, filled from resource.id. Returns the first matching row
     * or null.
     */
    public final CachedRecord getResource(final String url) {
        CachedRecord cache = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(ResourceTable.TABLE_NAME, new String[] {
                            ResourceTable.COLUMN_KEY, ResourceTable.COLUMN_TIME,
                            ResourceTable.COLUMN_TYPE, ResourceTable.COLUMN_URL,
                            ResourceTable.COLUMN_ETAG, ResourceTable.COLUMN_MIME,
                            ResourceTable.COLUMN_SIZE, ResourceTable.COLUMN_FLAGS,
                            ResourceTable.COLUMN_EXTRA, ResourceTable.COLUMN_VERSION
                    },
                    buildSelection(Constants.SQL_EQUALS, ResourceTable.COLUMN_URL),
                    new String[] { encodeField(url) }, null, null, null);
            if (hasRows(cursor)) {
                cursor.moveToFirst();
                // Positions follow the projection order; positions 1, 6, 7 and 9 are numeric and
                // read raw, the rest are decoded.
                cache = new CachedRecord(decodeField(cursor.getString(0)), cursor.getLong(1),
                        decodeField(cursor.getString(2)), decodeField(cursor.getString(3)),
                        decodeField(cursor.getString(4)), decodeField(cursor.getString(5)),
                        cursor.getLong(6), cursor.getInt(7), decodeField(cursor.getString(8)),
                        cursor.getInt(9));
            }

            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cache;
    }

    /**
     * Same projection and row mapping as getResource, but the encoded argument is matched against
     * COLUMN_KEY.
     */
    public final CachedRecord getResourceByUrl(final String url) {
        CachedRecord cache = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(ResourceTable.TABLE_NAME, new String[] {
                            ResourceTable.COLUMN_KEY, ResourceTable.COLUMN_TIME,
                            ResourceTable.COLUMN_TYPE, ResourceTable.COLUMN_URL,
                            ResourceTable.COLUMN_ETAG, ResourceTable.COLUMN_MIME,
                            ResourceTable.COLUMN_SIZE, ResourceTable.COLUMN_FLAGS,
                            ResourceTable.COLUMN_EXTRA, ResourceTable.COLUMN_VERSION
                    },
                    buildSelection(Constants.SQL_EQUALS, ResourceTable.COLUMN_KEY),
                    new String[] { encodeField(url) }, null, null, null);
            if (hasRows(cursor)) {
                cursor.moveToFirst();
                cache = new CachedRecord(decodeField(cursor.getString(0)), cursor.getLong(1),
                        decodeField(cursor.getString(2)), decodeField(cursor.getString(3)),
                        decodeField(cursor.getString(4)), decodeField(cursor.getString(5)),
                        cursor.getLong(6), cursor.getInt(7), decodeField(cursor.getString(8)),
                        cursor.getInt(9));
            }
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cache;
    }

    public final synchronized void saveResource(final CachedRecord resource) {
        // Both the id used as row key and the title stored in COLUMN_URL must be non-empty, or
        // nothing is saved.
        if (TextUtils.isEmpty(resource.id) || TextUtils.isEmpty(resource.title)) {
            return;
        }

        try {
            ContentValues cv = new ContentValues();

            // The order of fields put here (id, timestamp, url, title, description, packageName,
            // size, type, extra, count) is the order the readers pass columns 0 to 9 to the
            // CachedRecord constructor, so both must change together.
            cv.put(ResourceTable.COLUMN_KEY, encodeField(resource.id));
            cv.put(ResourceTable.COLUMN_TIME, resource.timestamp);
            cv.put(ResourceTable.COLUMN_TYPE, encodeField(resource.url));
            cv.put(ResourceTable.COLUMN_URL, encodeField(resource.title));
            cv.put(ResourceTable.COLUMN_ETAG, encodeField(resource.description));
            cv.put(ResourceTable.COLUMN_MIME, encodeField(resource.packageName));
            cv.put(ResourceTable.COLUMN_SIZE, resource.size);
            cv.put(ResourceTable.COLUMN_FLAGS, resource.type);
            cv.put(ResourceTable.COLUMN_EXTRA, encodeField(resource.extra));
            cv.put(ResourceTable.COLUMN_VERSION, resource.count);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(ResourceTable.TABLE_NAME, new String[] {
                            ResourceTable.COLUMN_KEY, ResourceTable.COLUMN_FLAGS,
                            ResourceTable.COLUMN_EXTRA, ResourceTable.COLUMN_VERSION
                    },
                    buildSelection(Constants.SQL_EQUALS, ResourceTable.COLUMN_KEY),
                    new String[] { encodeField(resource.id) }, null, null, null);
            // An existing id has every column of its row replaced; otherwise a new row is added.
            if (hasRows(cursor)) {
                db.update(ResourceTable.TABLE_NAME, cv,
                        buildSelection(Constants.SQL_EQUALS, ResourceTable.COLUMN_KEY),
                        new String[] { encodeField(resource.id), });
            } else {
                db.insert(ResourceTable.TABLE_NAME, ResourceTable.COLUMN_KEY, cv);
            }

            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void clearResources() {
        try {
            dbHelper.getReadableDatabase().delete(ResourceTable.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the row with Constants.TIMED_RECORD_NAME in the name column, which separates it from the
     * last-entry row whose name is empty.
     */
    public final synchronized void saveTimed(final String key, final String value,
            final long timestamp) {
        saveRecord(key, value, timestamp, Constants.TIMED_RECORD_NAME);
    }

    /**
     * Removes every row with this key, including the last-entry row when key equals
     * MetaTable.KEY_LAST, and returns the count.
     */
    public final synchronized int removeEntry(String key) {
        return deleteEntry(key);
    }

    /**
     * Matches both the encoded key and the plain TIMED_RECORD_NAME, so the last-entry row is never
     * returned; null when absent or on error.
     */
    public final Record getTimed(final String key) {
        Record cache = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(
                    MetaTable.TABLE_NAME,
                    new String[] { MetaTable.COLUMN_KEY, MetaTable.COLUMN_VALUE,
                            MetaTable.COLUMN_TIME },
                    buildSelection(Constants.SQL_EQUALS, MetaTable.COLUMN_KEY, MetaTable.COLUMN_NAME),
                    new String[] { encodeField(key), Constants.TIMED_RECORD_NAME },
                    null, null, null);

            if (hasRows(cursor)) {
                cursor.moveToFirst();
                cache = new Record(decodeField(cursor.getString(0)),
                        decodeField(cursor.getString(1)), cursor.getLong(2));
            }

            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cache;
    }

    public final synchronized void removeOldTimed() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The cutoff is one day before now: 60*60*24*1000 = 86,400,000 ms, so at now =
            // 100,000,000 the bound is 13,600,000. Only rows named TIMED_RECORD_NAME are affected,
            // leaving the last entry in place.
            db.delete(MetaTable.TABLE_NAME,
                    new StringBuilder(MetaTable.COLUMN_TIME).append(Constants.SQL_BEFORE_AND)
                            .append(MetaTable.COLUMN_NAME).append(Constants.SQL_EQUALS_LAST)
                            .toString(),
                            new String[] {
                                String.valueOf(System.currentTimeMillis() - 60 * 60 * 24 * 1000L),
                                Constants.TIMED_RECORD_NAME
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends column + condition + Constants.SQL_AND for each column, then cuts the last 4
     * characters, so SQL_AND must be exactly 4 characters long. With no columns it returns an
     * empty string.
     */
    private static String buildSelection(final String condition, final String... columns) {
        StringBuilder sb = new StringBuilder();

        if (columns.length > 0) {
            for (String column : columns) {
                // Callers bind one selection argument per column in this same order, for example
                // saveItem's host then path.
                sb.append(column).append(condition).append(Constants.SQL_AND);
            }
            // Drop the trailing separator after the last column
            sb.delete(sb.length() - 4, sb.length());
        }

        return sb.toString();
    }

    private static boolean hasRows(final Cursor cursor) {
        // Null-safe, so a skipped or failed query reads as empty.
        return cursor != null && cursor.getCount() > 0;
    }

    private static void closeCursor(final Cursor cursor) {
        // Close errors are printed, not thrown, so cleanup never replaces the caller's result.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty values pass through unchanged, so empty columns read back as they were stored.
     */
    private static String decodeField(String input) {
        return TextUtils.isEmpty(input) ? input : XorCipher.decrypt(input, Constants.CACHE_CIPHER_KEY);
    }

    private static String encodeField(String input) {
        // Empty input is stored as it is. Lookups compare encoded strings, so this must give the
        // same output for the same input on each call.
        return TextUtils.isEmpty(input) ? input : XorCipher.encrypt(input, Constants.CACHE_CIPHER_KEY);
    }
}
