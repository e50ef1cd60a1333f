/*
 * Opens the cache database named by Constants.CACHE_DB_NAME at schema version 1 and creates the
 * resource, entry and meta tables when the database is first created. onUpgrade does nothing, so
 * raising DATABASE_VERSION leaves existing tables as they are.
 */
package com.briratia.impl.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briratia.impl.Constants;

public final class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = Constants.CACHE_DB_NAME;
    private static final int DATABASE_VERSION = 1;

    public DbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL(ResourceTable.CREATE_TABLE);
        db.execSQL(EntryTable.CREATE_TABLE);
        db.execSQL(MetaTable.CREATE_TABLE);
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
    }
}
