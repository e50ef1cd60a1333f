/*
 * Fetches an ad reply in the background and keeps it in one static AdResponse shared by every
 * instance and the static helpers. fetch runs under a shared lock. It reuses a live cached reply
 * when no placement is set. Otherwise it sends a signed request, substitutes a default reply when
 * the response is empty, writes report rows for a placement, saves and dispatches the reply, and
 * then clears caches. onResult passes the cached reply and a from-cache flag to the callback.
 * display reads the cached reply off-thread, tracks per-uuid show times, writes a report row and
 * requests offers.
 */
package com.briratia.impl.info;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.briratia.impl.AdManager;
import com.briratia.impl.Constants;
import com.briratia.impl.ads.AdDispatcher;
import com.briratia.impl.cache.BackgroundTask;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.DeviceChecker;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.cache.RequestParams;
import com.briratia.impl.storage.CacheManager;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.model.AdResponse;
import com.briratia.impl.model.task.AsyncTask;
import com.briratia.impl.model.task.TaskCallback;
import com.briratia.impl.report.store.ReportDbHelper;
import com.briratia.impl.report.store.ReportStore;

import java.util.Map;
import java.util.WeakHashMap;

public final class AdDisplayer extends BackgroundTask {
    /**
     * The field is static final, so every fetch in the process, including prepare on the caller's
     * thread, holds this one monitor and runs one at a time.
     */
    private static final String lock = Constants.AD_DISPLAYER_LOCK;
    /**
     * fetch replaces this value and getCached lazily reloads it from CacheManager. clearCache sets
     * it to null without taking the lock.
     */
    private static AdResponse cachedResponse;
    private Context context;
    private Callback callback;
    /**
     * When this is null or empty, fetch may reuse a live cache and writes no report rows. When it
     * is set, every fetch makes a request.
     */
    public String placement;
    /**
     * Maps a uuid to the time display marked it shown with status 1. Because this is a
     * WeakHashMap, an entry can vanish once its key string is no longer strongly referenced
     * elsewhere.
     */
    static Map<String, Long> shownAt = new WeakHashMap<>();

    public interface Callback {
        void onResult(AdResponse response, boolean result);
    }

    public AdDisplayer(Context ctx, Callback cb) {
        context = ctx;
        this.callback = cb;
    }

    @Override
    protected final Object doInBackground() {
        return fetch();
    }

    /**
     * Returns true when the cached response is still valid, false after a new request.
     */
    private Boolean fetch() {
        synchronized (lock) {
            if (cachedResponse != null && !cachedResponse.isExpired() && TextUtils.isEmpty(placement)) {
                return true;
            }

            RequestParams rp = new RequestParams(ServerConfig.ReportType.NATIVE_NEW, context);
            rp.creatives = PrefsStore.getCreatives(context);
            rp.placementId = placement;

            // This row stores the placement and the request time before the network call. The row
            // after parsing adds the response code and the reply's own timestamp.
            if (!TextUtils.isEmpty(placement)) {
                ContentValues values = new ContentValues();
                values.put(ReportDbHelper.KEY_UUID, placement);
                values.put(ReportDbHelper.KEY_TIME, System.currentTimeMillis());
                ReportStore.getInstance(context).save(values);
            }

            String url = rp.getUrl();
            Map<String, String> params = rp.getSignedParams();
            String response = new HttpClient().get(url, params, null);
            long currentTime = System.currentTimeMillis();
            // An empty reply becomes the default JSON with status 500 and a ttl of 900000 ms. The
            // cache therefore still holds a parsed reply, and that reply expires 15 minutes after
            // currentTime.
            if (TextUtils.isEmpty(response)) {
                response = AdResponse.buildDefaultJson();
            }

            // currentTime is taken after the response arrives and becomes the base that isExpired
            // measures from.
            cachedResponse = new AdResponse(response, currentTime);

            if (!TextUtils.isEmpty(placement)) {
                ContentValues values = new ContentValues();
                values.put(ReportDbHelper.KEY_UUID, placement);
                values.put(ReportDbHelper.KEY_TIME, System.currentTimeMillis());
                values.put(ReportDbHelper.KEY_CODE, Constants.RESPONSE_REPORT_CODE);
                values.put(ReportDbHelper.KEY_EXTRA, cachedResponse.timestamp);
                ReportStore.getInstance(context).save(values);
            }

            // The reply is saved so that getCached can reload it whenever the static field is
            // null.
            CacheManager.getInstance(context).saveEntry(response, currentTime);
            AdDispatcher.launchAd(context, cachedResponse, true, placement);
            UrlResolver.cleanCache(context);
            CacheManager.getInstance(context).clearResources();

            // false means a request was made, even when the default reply was used.
            return false;
        }
    }

    @Override
    protected final void onResult(Object res) {
        // The cast matches fetch's Boolean. Exceptions thrown by the callback are printed and stop
        // here.
        Boolean fromCache = (Boolean) res;
        try {
            if (callback != null) {
                callback.onResult(cachedResponse, fromCache);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static AdResponse getCached(Context context) {
        if (cachedResponse == null) {
            // Returns null if the field is empty and CacheManager has no last entry.
            cachedResponse = CacheManager.getInstance(context).getLastEntry();
        }

        return cachedResponse;
    }

    /**
     * Fetches on the calling thread, reusing a live cached reply, and returns the reply.
     */
    public static AdResponse prepare(Context context) {
        // The callback is null, so only fetch's side effects matter. The return value is whatever
        // fetch left in the static cache.
        new AdDisplayer(context, null).fetch();
        return cachedResponse;
    }

    public static void clearCache() {
        cachedResponse = null;
    }

    public static void display(Context context, String uuid, int status) {
        if (!DeviceChecker.getInstance().isAllowed(context)) {
            return;
        }

        AsyncTask task = new AsyncTask(new TaskCallback() {
            @Override
            public final void onComplete(Object response) {
                AdManager adManager;
                Long shownTime;
                ContentValues values;
                AdResponse adResponse = (AdResponse) response;
                // The code continues when there is no cached reply or maxShows is anything but 1.
                // When maxShows is exactly 1, nothing is recorded.
                if (adResponse == null || adResponse.maxShows != 1) {
                    shownTime = shownAt.get(uuid);
                    // For a uuid "u", a first call with status 1 stores the time, writes a type-3
                    // row and requests offers. A second status-1 call finds the time and does
                    // nothing. A status-0 call then removes the entry, so the next call runs
                    // again. A status-0 call with no entry reports but stores nothing.
                    if (shownTime == null) {
                        if (status == 1) {
                            shownAt.put(uuid, System.currentTimeMillis());
                        }

                        values = new ContentValues();
                        values.put(ReportDbHelper.KEY_UUID, uuid);
                        values.put(ReportDbHelper.KEY_TYPE, 3);
                        ReportStore.getInstance(context).save(values);
                        adManager = new AdManager(context);
                        // An empty uuid still gets its report row but requests no offers.
                        if (!TextUtils.isEmpty(uuid)) {
                            if (CampaignUtils.isEnabled(adManager.config, uuid)) {
                                adManager.requestOffers(true, uuid);
                            } else {
                                adManager.requestOffers(false, uuid);
                            }
                        }
                    } else if (status == 0) {
                        shownAt.remove(uuid);
                    }
                }
            }
        }) {
            @Override
            public final Object compute() {
                // This runs in the background. onComplete receives the possibly null cached reply.
                return getCached(context);
            }
        };
        task.execute();
    }
}
