/*
 * Throttles config refreshes across placement checks. runAll holds configState's lock while it
 * refreshes the config and starts a report flush, so callers arriving together wait, then see the
 * new time and skip. The timed-row cleanup runs on every call, outside the lock.
 */
package com.briratia.impl.sync;

import android.content.Context;

import com.briratia.impl.config2.ConfigManager;
import com.briratia.impl.model.RequestState;
import com.briratia.impl.report.store.ReportStore;
import com.briratia.impl.storage.CacheManager;

/**
 * Housekeeping before each placement check: when it is due, refreshes the remote config and starts
 * the upload of old report rows, so that loads started together upload each row once; drops timed
 * rows older than a day.
 */
public final class SyncManager {
    /** A config read is kept for an hour; a failed read is retried after a minute. */
    private static final long CONFIG_TTL_MS = 60 * 60 * 1000L;
    private static final long RETRY_MS = 60 * 1000L;
    private static SyncManager instance;
    private final Context context;
    private final RequestState configState = new RequestState();

    private SyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Blocks while the config is read, so call it off the main thread.
     */
    public void runAll() {
        synchronized (configState) {
            long now = System.currentTimeMillis();
            // After a success the next refresh is due an hour later, after a failure a minute
            // later. A failed read at time t lets a call refresh again only after t + 60,000 ms.
            long wait = configState.success ? CONFIG_TTL_MS : RETRY_MS;
            // count 0 makes the very first call refresh, whatever time holds.
            if (configState.count == 0 || now - configState.time > wait) {
                configState.count++;
                configState.success = ConfigManager.getInstance(context).refresh();
                configState.time = now;
                // The flush starts inside the lock, so loads that arrive together start one upload
                // of the old rows, not one each.
                ReportStore.getInstance(context).flush(null);
            }
        }
        CacheManager.getInstance(context).removeOldTimed();
    }
}
