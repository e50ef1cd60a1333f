/*
 * An immutable record of one click; UrlResolver reads it for the link to follow, and its age is
 * checked against the remote config's record lifetime.
 */
package com.briratia.impl.model;

import android.content.Context;

import com.briratia.impl.config2.ConfigManager;

/**
 * A recorded click: id is the campaign id, title the package name, url the link the install
 * attribution sends, description the campaign id and extra the tracking id sent with it.
 */
public final class CachedRecord {
    public final String id;
    public final long timestamp;
    public final String url;
    public final String title;
    public final String description;
    public final String packageName;
    public final long size;
    public final int type;
    public final String extra;
    public final int count;

    public CachedRecord(String id, long timestamp, String url, String title, String description,
            String packageName, long size, int type, String extra, int count) {
        this.id = id;
        this.timestamp = timestamp;
        this.url = url;
        this.title = title;
        this.description = description;
        this.packageName = packageName;
        this.size = size;
        this.type = type;
        this.extra = extra;
        this.count = count;
    }

    /**
     * True once the config's record lifetime has passed since the click.
     */
    public boolean isExpired(Context context) {
        // The config value is in seconds, hence * 1000L, and the long factor keeps the product in
        // long arithmetic. For example, 86,400 s gives 86,400,000 ms, so a click from 25 hours ago
        // is expired.
        long ttl = ConfigManager.getInstance(context).getConfig().recordTtlSec * 1000L;
        return System.currentTimeMillis() - timestamp > ttl;
    }
}
