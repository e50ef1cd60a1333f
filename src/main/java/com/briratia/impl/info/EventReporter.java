/*
 * Sends one event through ReportUploader as a Runnable, so the upload runs on the library's thread
 * pool rather than on the caller's thread. dispatch is the shortcut for the prepare-failed event,
 * and it passes the numeric code as the mode.
 */
package com.briratia.impl.info;

import android.content.Context;

import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.report3.ReportUploader;

/**
 * One event sent on the common channel as "key|package|mode".
 */
public final class EventReporter implements Runnable {
    /**
     * The key dispatch uses for every event it sends.
     */
    static final String PREPARE_FAILED = "prepare_failed";
    private final Context context;
    private final String packageName;
    private final String key;
    private final int mode;

    public EventReporter(Context context, String packageName, String key, int mode) {
        // Keeps only the application context, because the task may outlive the caller's component.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public void run() {
        ReportUploader.upload(context, key, packageName, mode);
    }

    /**
     * Reports that preparing offers for the installed packageName failed.
     */
    public static void dispatch(Context context, String packageName, int code) {
        // This returns at once; the upload happens later on a pool thread, and the caller learns
        // nothing of its outcome.
        ThreadPool.execute(new EventReporter(context, packageName, PREPARE_FAILED, code));
    }
}
