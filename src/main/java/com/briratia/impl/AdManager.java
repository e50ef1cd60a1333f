package com.briratia.impl;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.briratia.Ad;
import com.briratia.AdError;
import com.briratia.EtapBuild;
import com.briratia.device.AdListener;
import com.briratia.device.DeviceInfo;
import com.briratia.impl.activity.AdLandingActivity;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.config2.AppConfig;
import com.briratia.impl.config2.ConfigManager;
import com.briratia.impl.info.AdDisplayer;
import com.briratia.impl.info.PlacementChecker;
import com.briratia.impl.model.AdResponse;
import com.briratia.impl.model.CachedRecord;
import com.briratia.impl.model.ExtendedAd;
import com.briratia.impl.report.store.ReportDbHelper;
import com.briratia.impl.report.store.ReportStore;
import com.briratia.impl.report3.ReportManager;
import com.briratia.impl.storage.CacheManager;
import com.briratia.impl.view.InternalBroadcastReceiver;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * Loads native ads for a placement and reports what happens to them: the impression, and the
 * click, which opens the landing screen.
 */
public final class AdManager {
    static final String EVENT_IMPRESSION = "impression";
    static final String EVENT_CLICK = "click";
    private static Context receiverContext;
    /** Offer requests waiting for the one in flight; null while none is. Used on the main thread. */
    private static Queue<Runnable> waitingRequests;

    /** Gets the ads instead of the build's IAdListener when set. */
    public AdListener listener;
    /** The remote config as it was when this manager was made. */
    public final AppConfig config;
    private final Context context;
    private EtapBuild build;

    public AdManager(Context context) {
        this.context = context.getApplicationContext();
        config = ConfigManager.getInstance(this.context).getConfig();
        registerUnlockReceiver(this.context);
    }

    /**
     * The application, whoever asks.
     */
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }

    /**
     * A banner click that happened over the lock screen is replayed on unlock, so the receiver
     * listens for as long as the application runs.
     */
    private static synchronized void registerUnlockReceiver(Context appContext) {
        if (receiverContext != appContext) {
            receiverContext = appContext;
            appContext.registerReceiver(new InternalBroadcastReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
    }

    /**
     * Checks the placement, then requests offers; the ads, or the error, go to listener, else to
     * the build's IAdListener.
     */
    public void load(final EtapBuild build) {
        this.build = build;
        new PlacementChecker(context, build.mPlacementId, build.mAdType, new PlacementChecker.Callback() {
            @Override
            public void onReady() {
                requestOffers(false, build.mPlacementId);
            }

            @Override
            public void onError(int status) {
                deliverError(AdError.fromStatus(status));
            }
        }).execute();
    }

    /**
     * Requests new offers for uuid (a placement, or an installed package). skipExternal keeps
     * only offers triggered by uuid whose campaign has no recorded click. The requests run one
     * after another, so each sends its own build's creative size and gets its own reply.
     */
    public void requestOffers(final boolean skipExternal, final String uuid) {
        final String creatives = build == null || build.mCreatives == null ? "" : build.mCreatives;
        final AdDisplayer displayer = new AdDisplayer(context, new AdDisplayer.Callback() {
            @Override
            public void onResult(AdResponse response, boolean result) {
                startNextRequest();
                deliver(response, skipExternal, uuid);
            }
        });
        displayer.placement = uuid;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                PrefsStore.setCreatives(context, creatives);
                displayer.execute();
            }
        };
        if (waitingRequests != null) {
            waitingRequests.add(request);
        } else {
            waitingRequests = new ArrayDeque<Runnable>();
            request.run();
        }
    }

    private static void startNextRequest() {
        Runnable next = waitingRequests == null ? null : waitingRequests.poll();
        if (next == null) {
            waitingRequests = null;
        } else {
            next.run();
        }
    }

    private void deliver(AdResponse response, boolean skipExternal, String uuid) {
        if (listener == null && (build == null || build.mAdListener == null)) {
            return;
        }
        List<Ad> ads = response == null ? null : CampaignUtils.buildAdList(skipExternal, context, response.items,
                build == null ? 1 : build.mAdsNum, uuid, build == null ? null : build.mPlacementId,
                response.campaignConfig, DeviceInfo.getCountryCode(context),
                CampaignUtils.getCampaignStatus(context, uuid), true);
        if (ads == null || ads.isEmpty()) {
            deliverError(AdError.NO_OFFERS);
        } else if (listener != null) {
            listener.onAdsLoaded(ads);
        } else {
            build.mAdListener.onAdLoadFinish(ads);
        }
    }

    private void deliverError(AdError error) {
        if (listener != null) {
            listener.onError(error);
        } else if (build != null && build.mAdListener != null) {
            build.mAdListener.onAdError(error);
        }
    }

    /**
     * The ad was seen: sends its impression link and records the event.
     */
    public void onAdRendered(Ad ad) {
        ExtendedAd extendedAd = (ExtendedAd) ad;
        if (!TextUtils.isEmpty(extendedAd.callback)) {
            ReportManager.getInstance(context).send(extendedAd.callback);
        }
        record(extendedAd, EVENT_IMPRESSION);
    }

    public void onAdClicked(Ad ad) {
        click(context, ad);
    }

    /**
     * A click on a view showing the ad; the landing screen starts from the view's context.
     */
    public void onAdViewed(View view, Ad ad) {
        click(view.getContext(), ad);
    }

    /**
     * Records the click, for the install attribution and the reports, and opens the landing
     * screen.
     */
    private void click(Context from, Ad ad) {
        ExtendedAd extendedAd = (ExtendedAd) ad;
        CacheManager.getInstance(context).saveResource(new CachedRecord(extendedAd.getCampId(),
                System.currentTimeMillis(), extendedAd.landingUrl, extendedAd.getPackageName(), extendedAd.getCampId(),
                extendedAd.getPackageName(), extendedAd.fileSize, extendedAd.appType, extendedAd.getPackageName(), 1));
        record(extendedAd, EVENT_CLICK);
        if (listener != null) {
            listener.onAdClicked(ad);
        }
        AdLandingActivity.launch(from, ad);
    }

    private void record(ExtendedAd ad, String event) {
        ContentValues values = new ContentValues();
        values.put(ReportDbHelper.KEY_UUID, ad.getCampId());
        values.put(ReportDbHelper.KEY_TYPE, event);
        values.put(ReportDbHelper.KEY_PACKAGE_NAME, ad.getPackageName());
        values.put(ReportDbHelper.KEY_TIME, System.currentTimeMillis());
        ReportStore.getInstance(context).save(values);
    }
}
