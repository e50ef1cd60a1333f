/*
 * Resolves an ad click to its final link off the main thread. resolve hands the work to
 * ThreadPool, and resolveNow looks the strategy up in CacheManager's entry table. On a miss,
 * clickLink picks the link to follow and follow walks its redirects one at a time. A found target
 * is saved with a one-hour expiry and then written into strategy.key. The same Strategy object is
 * changed in place and handed to the callback on the main looper, so callers should read it only
 * there.
 */
package com.briratia.impl.info;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.model.CachedRecord;
import com.briratia.impl.model.Strategy;
import com.briratia.impl.storage.CacheManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a click link through its redirects to where it leads (a store link, or the last page),
 * and keeps what it learned in CacheManager's entry table for an hour.
 */
public final class UrlResolver {
    /**
     * One hour in milliseconds, 60 * 60 * 1000 = 3,600,000, added to the save time to give the
     * entry's expiry.
     */
    private static final long CACHE_TTL_MS = 60 * 60 * 1000L;
    /**
     * Caps the redirect chain: after ten 3xx hops follow returns the last Location it reached
     * without requesting it, even if that would redirect again.
     */
    private static final int MAX_HOPS = 10;

    public interface ResultCallback {
        void onTaskComplete(Strategy strategy);
    }

    private UrlResolver() {
    }

    /**
     * Resolves in the background and calls back on the main thread with the same strategy: key is
     * then the link to open, or empty with level 1 when nothing could be resolved. The link
     * followed is strategy.path when it is a web link, else the recorded click of campaign
     * strategy.key. refresh skips the cached answer.
     */
    public static void resolve(final Context context, final Strategy strategy, final ResultCallback callback,
            final boolean refresh) {
        // The application context is kept because the work runs after this call returns and may
        // outlive an Activity passed in.
        final Context appContext = context.getApplicationContext();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                resolveNow(appContext, strategy, refresh);
                // The callback always runs, even when nothing resolved; a failure shows only as an
                // empty key with level 1.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTaskComplete(strategy);
                    }
                });
            }
        });
    }

    private static void resolveNow(Context context, Strategy strategy, boolean refresh) {
        CacheManager cache = CacheManager.getInstance(context);
        // Expired entries are purged on every resolve, before the lookup, so getItem never returns
        // a stale target.
        cache.removeExpired();
        // The cache key is the campaign id in strategy.key, or the path when the key is empty.
        // With neither there is no lookup and no save, but the link is still followed.
        String lookup = TextUtils.isEmpty(strategy.key) ? strategy.path : strategy.key;
        // refresh forces a miss, yet a fresh result still overwrites the cached entry below.
        Strategy cached = refresh || TextUtils.isEmpty(lookup) ? null : cache.getItem(lookup);
        String target = cached == null ? null : cached.target;
        if (TextUtils.isEmpty(target)) {
            String link = clickLink(cache, strategy);
            // A null link (no web path and no recorded click) makes follow return null without any
            // request.
            target = follow(link, CampaignUtils.getUserAgent(context));
            if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(lookup)) {
                cache.saveItem(lookup, strategy.packageName, target, link, System.currentTimeMillis() + CACHE_TTL_MS);
            }
        }
        // An empty key with level 1 marks the click as unresolved, so the campaign id that was in
        // key is never passed on as a link.
        if (TextUtils.isEmpty(target)) {
            strategy.key = "";
            strategy.level = 1;
        } else {
            strategy.key = target;
        }
    }

    private static String clickLink(CacheManager cache, Strategy strategy) {
        // A path that is already an http or https link wins over the recorded click.
        if (isWebLink(strategy.path)) {
            return strategy.path;
        }
        // Otherwise the recorded click for the campaign id in key supplies the link; null when
        // there is no key or no record.
        CachedRecord click = TextUtils.isEmpty(strategy.key) ? null : cache.getResourceByUrl(strategy.key);
        return click == null ? null : click.url;
    }

    private static boolean isWebLink(String link) {
        return link != null && (link.startsWith(Constants.HTTP_PREFIX) || link.startsWith(Constants.HTTPS_PREFIX));
    }

    /**
     * Null when the link is empty or a request fails.
     */
    private static String follow(String link, String userAgent) {
        String current = link;
        try {
            // The loop also stops once a Location has a non-web scheme, such as a store link, and
            // returns that link without requesting it.
            for (int hop = 0; hop < MAX_HOPS && isWebLink(current); hop++) {
                HttpURLConnection conn = HttpClient.open(current);
                try {
                    // Redirects are read by hand so each hop's Location can be seen, and a non-web
                    // target is returned instead of fetched.
                    conn.setInstanceFollowRedirects(false);
                    if (!TextUtils.isEmpty(userAgent)) {
                        conn.setRequestProperty("User-Agent", userAgent);
                    }
                    int code = conn.getResponseCode();
                    String location = conn.getHeaderField("Location");
                    // Any non-3xx code, or a 3xx without Location, ends the walk at the current
                    // link. For example, a 200 page is its own target, and a 404 also returns that
                    // link rather than null.
                    if (code / 100 != 3 || TextUtils.isEmpty(location)) {
                        return current;
                    }
                    current = Uri.parse(location).getScheme() != null ? location
                            : new URL(new URL(current), location).toString();
                } finally {
                    conn.disconnect();
                }
            }
            return current;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void cleanCache(Context context) {
        CacheManager.getInstance(context).clearItems();
    }

    /**
     * False when either argument is null or empty, so an empty text never matches.
     */
    public static boolean containsText(String link, String text) {
        return !TextUtils.isEmpty(link) && !TextUtils.isEmpty(text) && link.contains(text);
    }

    /**
     * The store id a link carries in its "id" parameter, or "" when it has none.
     */
    public static String extractUrl(String link) {
        try {
            // A null link or one Uri cannot query throws, and a missing id is null; all of these
            // give an empty string.
            String id = Uri.parse(link).getQueryParameter("id");
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
