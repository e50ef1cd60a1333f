package com.briratia.impl.info;

import android.content.Context;

import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.report3.ReportUploader;

/**
 * One event sent on the common channel as "key|url|mode".
 */
public final class EventReporter implements Runnable {
    static final String PREPARE_FAILED = "prepare_failed";
    private final Context context;
    private final String url;
    private final String key;
    private final int mode;

    public EventReporter(Context context, String url, String key, int mode) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public void run() {
        ReportUploader.upload(context, key, url, mode);
    }

    /**
     * Reports that preparing offers for the installed package caid failed.
     */
    public static void dispatch(Context context, String caid, int code) {
        ThreadPool.execute(new EventReporter(context, caid, PREPARE_FAILED, code));
    }
}
