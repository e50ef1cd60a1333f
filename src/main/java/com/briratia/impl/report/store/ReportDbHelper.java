/*
 * Owns the SQLite database that queues report rows until ReportStore uploads them. The CREATE
 * TABLE statement is built once, when the class loads, by interleaving Constants fragments with
 * the column-name fields. onCreate runs that statement for a new database, and onUpgrade adds the
 * columns that were introduced after schema versions 1 and 2. ReportStore reads and writes rows
 * through the public column-name fields declared here.
 */
package com.briratia.impl.report.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briratia.impl.Constants;

public final class ReportDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = Constants.REPORT_DB_NAME;

	public static final String TABLE_NAME = Constants.REPORT_TABLE_NAME;
	/**
	 * Unlike the other column names this one is package-private, so only ReportStore and other
	 * classes in this package can read it.
	 */
	static final String KEY_TAG = Constants.REPORT_KEY_TAG;
	public static final String KEY_UUID = Constants.REPORT_KEY_UUID;
	public static final String KEY_TYPE = Constants.REPORT_KEY_TYPE;
	public static final String KEY_TIME = Constants.REPORT_KEY_TIME;
	public static final String KEY_CODE = Constants.REPORT_KEY_CODE;
	public static final String KEY_SOURCE_NAME = Constants.REPORT_KEY_SOURCE_NAME; 
	public static final String KEY_DEVICE_NAME = Constants.REPORT_KEY_DEVICE_NAME;
	public static final String KEY_MODEL = Constants.REPORT_KEY_MODEL;
	public static final String KEY_LANGUAGE = Constants.REPORT_KEY_LANGUAGE;
	public static final String KEY_NETWORK = Constants.REPORT_KEY_NETWORK;
	public static final String KEY_CARRIER_NAME = Constants.REPORT_KEY_CARRIER_NAME;
	public static final String KEY_LOCATION = Constants.REPORT_KEY_LOCATION;
	public static final String KEY_OS_NAME = Constants.REPORT_KEY_OS_NAME;
	public static final String KEY_OS_VERSION = Constants.REPORT_KEY_OS_VERSION;
	public static final String KEY_APP_VERSION = Constants.REPORT_KEY_APP_VERSION;
	public static final String KEY_PACKAGE_NAME = Constants.REPORT_KEY_PACKAGE_NAME;
	public static final String KEY_SDK_VERSION = Constants.REPORT_KEY_SDK_VERSION;
	public static final String KEY_SCHEMA_VERSION = Constants.REPORT_KEY_SCHEMA_VERSION;
	public static final String KEY_SDK_LEVEL = Constants.REPORT_KEY_SDK_LEVEL;
	public static final String KEY_SCREEN_WIDTH = Constants.REPORT_KEY_SCREEN_WIDTH;
	public static final String KEY_SCREEN_HEIGHT = Constants.REPORT_KEY_SCREEN_HEIGHT;
	public static final String KEY_DENSITY = Constants.REPORT_KEY_DENSITY;
	public static final String KEY_MEMORY = Constants.REPORT_KEY_MEMORY;
	public static final String KEY_STORAGE = Constants.REPORT_KEY_STORAGE;
	public static final String KEY_EXTRA = Constants.REPORT_KEY_EXTRA;
	/**
	 * This column definition is used twice: once inside TABLE_CREATE for new databases and once in
	 * the version-2 upgrade, so both paths end with the same column.
	 */
	private static String TABLE_CREATE_0 = Constants.REPORT_TABLE_CREATE_0;

	public static final String COLUMN_ID = Constants.REPORT_COLUMN_ID;

	/**
	 * A column added to this string reaches only new installs; existing databases also need a
	 * matching ALTER step in onUpgrade and a higher version number in the constructor.
	 */
	private static final String TABLE_CREATE = Constants.REPORT_CREATE_HEAD + TABLE_NAME +Constants.REPORT_CREATE_BEFORE_TAG + KEY_TAG +Constants.REPORT_CREATE_BEFORE_TIME+ KEY_TIME +Constants.REPORT_CREATE_BEFORE_UUID+ KEY_UUID 
		+ Constants.REPORT_CREATE_BEFORE_TYPE+ KEY_TYPE +Constants.REPORT_CREATE_BEFORE_CODE+ KEY_CODE +Constants.REPORT_CREATE_BEFORE_NETWORK+ KEY_NETWORK
		+ Constants.REPORT_CREATE_BEFORE_CARRIER_NAME+ KEY_CARRIER_NAME +Constants.REPORT_CREATE_BEFORE_SOURCE_NAME+ KEY_SOURCE_NAME +Constants.REPORT_CREATE_BEFORE_DEVICE_NAME + KEY_DEVICE_NAME +Constants.REPORT_CREATE_BEFORE_LANGUAGE + KEY_LANGUAGE
		+ Constants.REPORT_CREATE_BEFORE_MODEL + KEY_MODEL + Constants.REPORT_CREATE_BEFORE_APP_VERSION + KEY_APP_VERSION +Constants.REPORT_CREATE_BEFORE_LOCATION + KEY_LOCATION
		+ Constants.REPORT_CREATE_BEFORE_OS_VERSION + KEY_OS_VERSION + Constants.REPORT_CREATE_BEFORE_SDK_VERSION + KEY_SDK_VERSION + Constants.REPORT_CREATE_BEFORE_OS_NAME+ KEY_OS_NAME 
		+ Constants.REPORT_CREATE_BEFORE_PACKAGE_NAME + KEY_PACKAGE_NAME + Constants.REPORT_CREATE_BEFORE_SCHEMA_VERSION + KEY_SCHEMA_VERSION + Constants.REPORT_CREATE_BEFORE_SDK_LEVEL + KEY_SDK_LEVEL 
		+ Constants.REPORT_CREATE_BEFORE_SCREEN_WIDTH + KEY_SCREEN_WIDTH + Constants.REPORT_CREATE_BEFORE_SCREEN_HEIGHT + KEY_SCREEN_HEIGHT + Constants.REPORT_CREATE_BEFORE_DENSITY+ KEY_DENSITY 
		+ Constants.REPORT_CREATE_BEFORE_MEMORY + KEY_MEMORY + Constants.REPORT_CREATE_BEFORE_STORAGE + KEY_STORAGE + Constants.REPORT_CREATE_BEFORE_EXTRA+ KEY_EXTRA 
		+ Constants.REPORT_CREATE_BEFORE_TABLE_CREATE_0 + TABLE_CREATE_0 + Constants.REPORT_CREATE_BEFORE_COLUMN_ID + COLUMN_ID + Constants.REPORT_CREATE_TAIL;

	ReportDbHelper(final Context context) {
		// Version 3 is the current schema. When the stored version is lower, SQLiteOpenHelper
		// calls onUpgrade with the stored value the next time the database is opened.
		super(context, DATABASE_NAME, null, 3);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// Runs only when no database exists yet, and it creates the full version-3 table at once,
		// so onUpgrade is never called for a new install.
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		// each version falls through to the later upgrades
		switch (oldVersion) {
		// No case has a break. A database stored at version 1 runs all four statements: memory,
		// storage, extra and the TABLE_CREATE_0 column. A version-2 database runs only the last
		// two.
		case 1:
			db.execSQL(Constants.REPORT_UPGRADE_MEMORY_HEAD + TABLE_NAME + Constants.REPORT_UPGRADE_MEMORY_MIDDLE + KEY_MEMORY + Constants.REPORT_UPGRADE_MEMORY_TAIL);
			db.execSQL(Constants.REPORT_UPGRADE_STORAGE_HEAD + TABLE_NAME + Constants.REPORT_UPGRADE_STORAGE_MIDDLE + KEY_STORAGE + Constants.REPORT_UPGRADE_STORAGE_TAIL);
		case 2:
			db.execSQL(Constants.REPORT_UPGRADE_EXTRA_HEAD + TABLE_NAME + Constants.REPORT_UPGRADE_EXTRA_MIDDLE + KEY_EXTRA + Constants.REPORT_UPGRADE_EXTRA_TAIL);
			db.execSQL(Constants.REPORT_UPGRADE_TABLE_CREATE_0_HEAD + TABLE_NAME + Constants.REPORT_UPGRADE_TABLE_CREATE_0_MIDDLE + TABLE_CREATE_0 + Constants.REPORT_UPGRADE_TABLE_CREATE_0_TAIL);
		}
	}
}
