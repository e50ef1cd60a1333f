/*
 * Queues report rows in the local SQLite table and uploads them in batches. save updates the row
 * that has the same uuid, or inserts a new row stamped with a random id, a timestamp and config
 * values. flush hands the upload to a background thread, which calls uploadRecords again and again
 * until it reports that there is nothing more to send. Each batch is turned into lines joined by
 * carriage returns, then URL-encoded, passed through XorCipher, gzipped and posted to the upload
 * channel. The rows that were sent are then deleted by uuid. A single instance is shared through
 * getInstance.
 */
package com.briratia.impl.report.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.config2.AppConfig;
import com.briratia.impl.config2.ConfigManager;
import com.briratia.impl.info.HttpClient;
import com.briratia.impl.report.crypto.XorCipher;
import com.briratia.impl.report3.ReportHeader;
import com.briratia.impl.device.ThreadPool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReportStore {

	private static final String TAG = Constants.REPORT_STORE_TAG;
	
	private static ReportStore instance = null;
	
	private ReportDbHelper dbHelper;
	private Context appContext;

	/**
	 * With a null context both fields stay null, yet the object is still stored as the shared
	 * instance by getInstance.
	 */
	private ReportStore(Context context) {
		if (context == null) return;
		this.appContext = context.getApplicationContext();
		this.dbHelper = new ReportDbHelper(context);
	}

	/**
	 * Only the first caller's context is used to build the instance; contexts passed in later
	 * calls are ignored.
	 */
	public static ReportStore getInstance(Context context) {
		if (instance == null) {
			synchronized (ReportStore.class) {
				if (instance == null) {
					instance = new ReportStore(context);
				}
			}
		}
		return instance;
	}
	
	public final void save(final ContentValues cv) {
		try {
			// The same sampling rule with argument 3 is checked again before posting, so a row can
			// be stored now and still not be sent later.
			if (!ConfigManager.getInstance(appContext).getConfig().sampleRule.isSampled(3)) return;
			if (cv == null) return;
			String uuid = cv.getAsString(ReportDbHelper.KEY_UUID);
			// The uuid is the key for both the existence check and the update, so rows without a
			// uuid are dropped.
			if (TextUtils.isEmpty(uuid)) return;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(ReportDbHelper.TABLE_NAME, new String[] { Constants.STORE_UUID_PROJECTION },
					Constants.STORE_UUID_SELECTION, new String[] { uuid }, null, null, null);
	
			if (cursor != null && cursor.moveToNext()) { // already exists, just update
				cursor.close();
				// Only the insert branch adds the random id, the timestamp and the config columns.
				// An update changes just the columns in cv and leaves the stored ones as they
				// were.
				update(cv, Constants.STORE_UPDATE_SELECTION, new String[] { uuid });
			} else {
				if (cursor != null) {
					cursor.close();
				}
				db = dbHelper.getReadableDatabase();
				
				/* inject fixed value by code here. */
				cv.put(Constants.STORE_RANDOM_ID_COLUMN, UUID.randomUUID().toString());
				// The timestamp is the current time in milliseconds, taken when the row is first
				// inserted.
				cv.put(Constants.STORE_TIMESTAMP_COLUMN, System.currentTimeMillis());
				AppConfig appConfig = ConfigManager.getInstance(appContext).getConfig();
				// These puts replace any values the caller placed under the same keys. The reader
				// also uses "21" as the schema version when the stored value is empty.
				cv.put(ReportDbHelper.KEY_SCHEMA_VERSION, 21);
				cv.put(ReportDbHelper.KEY_SDK_LEVEL, appConfig.major);
				cv.put(ReportDbHelper.KEY_SCREEN_WIDTH, appConfig.minor);
				
				db.insert(ReportDbHelper.TABLE_NAME, null, cv);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void update(final ContentValues cv, final String selection, final String[] keyArgs) {
		try {
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.update(ReportDbHelper.TABLE_NAME, cv, selection, keyArgs);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The loop runs on a pool thread until uploadRecords returns true. Most failure paths return
	 * true, so an error ends the loop instead of retrying it.
	 */
	public final void flush(final String uuid) {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean isFinished = false;
				do {
					isFinished = uploadRecords(uuid);
				} while (!isFinished);
			}
		});
	}
	
	// returns true when no further batch needs to be uploaded
	private boolean uploadRecords(final String uuid) {
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			// If a uuid is given, only rows matching it are selected. Otherwise the query takes
			// rows against a cutoff one hour ago, limited to STORE_QUERY_LIMIT rows. For example,
			// at now = 10,000,000 ms the cutoff passed in is 6,400,000.
			if (!TextUtils.isEmpty(uuid)) {
				cursor = db.query(ReportDbHelper.TABLE_NAME, null, Constants.STORE_FLUSH_SELECTION,
						new String[] { uuid }, null, null, null);
			} else {
				cursor = db.query(ReportDbHelper.TABLE_NAME, null, Constants.STORE_EXPIRED_SELECTION,
						new String[] { String.valueOf(System.currentTimeMillis() - 3600000) }, null, null, null, Constants.STORE_QUERY_LIMIT);
			}
			
			// An empty or null cursor skips the whole block and reaches the final return true,
			// which ends the flush loop.
			if (cursor != null && cursor.getCount() > 0) {
				final StringBuilder sb = new StringBuilder();
				List<String> list = new ArrayList<String>();
				while (cursor.moveToNext()) {
					final ReportRecord rec = new ReportRecord();

					// Every column is read by name. Empty values become "" so toString never
					// writes "null", except that language, osName and schemaVersion fall back to
					// their defaults.
					String value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_TAG));
					rec.tag = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_UUID));
					rec.uuid = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_TYPE));
					rec.type = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_TIME));
					rec.time = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_CODE));
					rec.code = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_SOURCE_NAME));
					rec.source = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_DEVICE_NAME));
					rec.device = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_MODEL));
					rec.model = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_LANGUAGE));
					rec.language = TextUtils.isEmpty(value) ? Constants.RECORD_DEFAULT_LANGUAGE : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_NETWORK));
					rec.network = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_CARRIER_NAME));
					rec.carrier = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_LOCATION));
					rec.location = TextUtils.isEmpty(value) ? "" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_OS_NAME));
					rec.osName = TextUtils.isEmpty(value) ? Constants.RECORD_DEFAULT_OS_NAME : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_OS_VERSION));
					rec.osVersion = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_APP_VERSION));
					rec.appVersion = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_PACKAGE_NAME));
					rec.packageName = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_SDK_VERSION));
					rec.sdkVersion = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_SCHEMA_VERSION));
					rec.schemaVersion = TextUtils.isEmpty(value) ? "21" : value;

					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_SDK_LEVEL));
					rec.sdkLevel = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_SCREEN_WIDTH));
					rec.screenWidth = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_SCREEN_HEIGHT));
					rec.screenHeight = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_DENSITY));
					rec.density = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_MEMORY));
					rec.memory = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_STORAGE));
					rec.storage = TextUtils.isEmpty(value) ? "" : value;
					
					value = cursor.getString(cursor.getColumnIndex(ReportDbHelper.KEY_EXTRA));
					// An extra equal to RECORD_IGNORED_EXTRA is blanked as well, so it is never
					// sent.
					rec.extra = TextUtils.isEmpty(value) || Constants.RECORD_IGNORED_EXTRA.equals(value) ? "" : value;
					
					String line = rec.toString();
					// Each row gets its own tag-3 prefix and a freshly built header, so each line
					// carries the time at which it was built.
					final StringBuffer buf = new StringBuffer();
					ReportHeader.appendTag(buf, 3);
					ReportHeader.appendHeader(appContext, buf);
					buf.append(line);
					sb.append(buf.toString()).append('\r');
					// The uuids are collected so that exactly the rows read in this batch can be
					// deleted after the post.
					list.add(rec.uuid);
				}
				cursor.close();
				
				if (!TextUtils.isEmpty(sb.toString())) {
					// Removes the '\r' after the last line, so the lines are separated but the
					// text does not end with one.
					sb.deleteCharAt(sb.length() - 1);
				}
				
				// When offline, returning true ends the flush loop and leaves the rows in the
				// table for a later flush.
				if (!DeviceInfo.isNetworkConnected(appContext)) return true;
				
				try {
					String content = sb.toString();
					if (!TextUtils.isEmpty(content)) {
						// If the sampling check fails, nothing is posted, but execution still goes
						// on to the delete loop, so the batch is removed.
						if (ConfigManager.getInstance(appContext).getConfig().sampleRule.isSampled(3)) {
							// The steps run in a fixed order: URL-encode the joined text, XOR and
							// hex-encode it, then gzip the hex bytes into the string that is
							// posted.
							String encryptBody = XorCipher.encrypt(
									URLEncoder.encode(content, Constants.STORE_URL_CHARSET), Constants.STORE_CIPHER_KEY);
							if (encryptBody != null) {
								encryptBody = CampaignUtils.gzipToString(encryptBody.getBytes());
							}
							HttpClient httpClient = new HttpClient();
							httpClient.postBody(ServerConfig.getInstance().getChannelUrl(ServerConfig.ChannelType.UPLOAD), encryptBody);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					// An exception while building or posting returns before the delete loop, so
					// the batch stays queued.
					return true;
				}

				// Goes false if any delete removes no row. A batch of 50 rows where every delete
				// succeeds, with no uuid given, returns false, and flush runs another batch.
				boolean allValid = true;
				for (int i = 0; i < list.size(); i++) {
					if (db.delete(ReportDbHelper.TABLE_NAME, Constants.STORE_DELETE_SELECTION, new String[] { list.get(i) }) <= 0) {
						allValid = false;
					}
				}
				
				// keep flushing batches only while every uploaded row was deleted and no single uuid was requested
				return TextUtils.isEmpty(sb.toString()) || !allValid || !TextUtils.isEmpty(uuid);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return true;
		} finally {
			// Closes the cursor if an exception happened before the close inside the loop block.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return true;
	}
}
