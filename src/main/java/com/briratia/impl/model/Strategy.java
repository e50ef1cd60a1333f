/*
 * A mutable click plan that UrlResolver rewrites in place; the second constructor also uses it as
 * a row of CacheManager's entry table.
 */
package com.briratia.impl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a click leads. key is the link to open (a campaign id until UrlResolver resolves it),
 * packageName the package, path the link to open when key is empty, and level 1 sends an
 * unresolved click to the store page of the package.
 */
public final class Strategy {
    public String key;
    public String packageName;
    public String path;
    public long size;
    public int level;
    /** A cached resolution: the link it led to, and when that stops being valid (ms). */
    public String target;
    public long expires;

    public Strategy(String key, String packageName, String path, long size, int level) {
        this.key = key;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
        this.level = level;
    }

    /**
     * A row of the entry table, UrlResolver's cache: the lookup key, the package, the resolved
     * link, the link that was followed and the expiry.
     */
    public Strategy(String key, String packageName, String target, String path, long expires) {
        // Cache rows keep the followed link in path, with size and level 0; target and expires
        // hold the resolution.
        this(key, packageName, path, 0L, 0);
        this.target = target;
        this.expires = expires;
    }

    public String toJson() {
        try {
            // The JSON stores packageName under "url" and leaves out target and expires, so this
            // text never carries a cached resolution.
            return new JSONObject().put("key", key).put("url", packageName).put("path", path)
                    .put("size", size).put("level", level).toString();
        } catch (JSONException e) {
            // With fixed non-null keys and only string, long and int values, put has nothing to
            // reject here, so a JSONException is treated as impossible.
            throw new IllegalStateException(e);
        }
    }
}
