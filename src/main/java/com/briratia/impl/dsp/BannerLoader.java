/*
 * Loads DSP configs for placements. The first load method hands a config to a callback on the main
 * thread, using a prefetched one if present and otherwise fetching on the thread pool. The second
 * load method, which show also calls, fetches the next config in the background and stores it in
 * nextConfigs for the first method to take. Each prefetched config is removed when taken, so it is
 * handed out at most once.
 */
package com.briratia.impl.dsp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.info.DeviceInfoCollector;
import com.briratia.impl.info.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets DSP configs from the ad server, and after a config was shown fetches the placement's next
 * one ahead of time.
 */
public final class BannerLoader {
    /**
     * One pending config per placement id; the map is guarded by synchronizing on itself, because
     * worker threads write to it and callers on other threads read from it.
     */
    private static final Map<String, AdConfig> nextConfigs = new HashMap<String, AdConfig>();

    /**
     * Results of a config load, on the main thread.
     */
    public interface DspLoadCallback {
        void onConfigLoaded(AdConfig config);

        /** The server has no config for the placement: fall back to a native ad. */
        void onReady();

        /** The request failed. */
        void onError();
    }

    private BannerLoader() {
    }

    /**
     * Hands the placement's config to the callback: the one fetched ahead if there is one, else a
     * new one from the server.
     */
    public static void load(final Context context, final String placementId, final DspLoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final AdConfig ready;
        synchronized (nextConfigs) {
            // remove both reads and clears the entry, so two loads never receive the same
            // prefetched config.
            ready = nextConfigs.remove(placementId);
        }
        if (ready != null) {
            // The callback is posted even when a config is ready, so it always runs on the main
            // thread and never inside this call.
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConfigLoaded(ready);
                }
            });
            return;
        }
        // If a prefetch for the placement is still running, nothing is found above, and this load
        // fetches its own config.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final String reply = fetch(context, placementId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply means a failed request or a non-2xx code, so the error
                        // callback is used.
                        if (reply == null) {
                            callback.onError();
                            return;
                        }
                        AdConfig config = AdConfig.parse(reply);
                        if (config == null) {
                            // A reply that is "" or has no banner HTML reaches here, and the
                            // callback is told to fall back.
                            callback.onReady();
                        } else {
                            callback.onConfigLoaded(config);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called once an ad of the placement was seen (shown is its config, null for a native ad):
     * fetches the next config, which the next load then takes without waiting.
     */
    public static void load(final Context context, final AdConfig shown, final String placementId) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A failed or empty fetch parses to null.
                AdConfig next = AdConfig.parse(fetch(context, placementId));
                synchronized (nextConfigs) {
                    if (next == null) {
                        // Removing the entry on a failed fetch means an older prefetched config is
                        // not served after a newer fetch failed.
                        nextConfigs.remove(placementId);
                    } else {
                        nextConfigs.put(placementId, next);
                    }
                }
            }
        });
    }

    /**
     * An interstitial of placement tag was shown.
     */
    public static void show(Context context, AdConfig config, String tag) {
        // Delegates to the prefetch, so showing an interstitial queues the next config for the
        // same tag.
        load(context, config, tag);
    }

    /**
     * The reply's body ("" when the server has no config), or null when the request failed.
     */
    private static String fetch(Context context, String placementId) {
        // Unlike RequestParams, this sends the device parameters unsigned, with the placement
        // added only when it is not empty.
        return new HttpClient().get(ServerConfig.getInstance().getReportUrl(ServerConfig.ReportType.DSP_CONFIG),
                new DeviceInfoCollector(context, placementId).buildParams(), CampaignUtils.getUserAgent(context));
    }
}
