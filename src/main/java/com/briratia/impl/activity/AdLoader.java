package com.briratia.impl.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.briratia.Ad;
import com.briratia.AdError;
import com.briratia.EtapActivity;
import com.briratia.EtapAdType;
import com.briratia.EtapBuild;
import com.briratia.device.AdListener;
import com.briratia.impl.AdManager;
import com.briratia.impl.dsp.AdConfig;
import com.briratia.impl.dsp.BannerLoader;
import com.briratia.impl.dsp.DspHelper;
import com.briratia.impl.model.ExtendedAd;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;

/**
 * Loads an interstitial for a placement and shows it. The placement's DSP config gives a web view
 * (display mode 1); without one, a native ad with a 1200x627 creative (mode 2). Results go to the
 * build's IAdListener.
 */
public final class AdLoader {
    public static final String KEY_AD = "com.briratia.extra.INTERSTITIAL_AD";
    public static final String KEY_TAG = "com.briratia.extra.TAG";
    public static final String KEY_DISPLAY_MODE = "com.briratia.extra.DISPLAY_MODE";
    public static final String KEY_TRACKING_TAG = "com.briratia.extra.TRACKING_TAG";

    private final EtapBuild build;
    private final Context context;
    private AdManager adManager;
    private int displayMode;
    private Ad ad;
    private String trackingTag;

    public AdLoader(EtapBuild build) {
        this.build = build;
        this.context = build.getContext();
    }

    public void load() {
        BannerLoader.load(context, build.mPlacementId, new BannerLoader.DspLoadCallback() {
            @Override
            public void onConfigLoaded(final AdConfig config) {
                DspHelper.loadBanner(context, config, build.mPlacementId, null, new DspHelper.LoadListener() {
                    @Override
                    public void onLoaded(WebView webView) {
                        AdViewCache.getInstance().viewCache.put(AdViewCache.KEY_WEB_VIEW, webView);
                        trackingTag = config.banner.clickTrackUrl;
                        loaded(1);
                    }
                });
            }

            @Override
            public void onReady() {
                loadNative();
            }

            @Override
            public void onError() {
                build.mAdListener.onAdError(AdError.NO_OFFERS);
            }
        });
    }

    private void loadNative() {
        adManager = new AdManager(context);
        adManager.listener = new AdListener() {
            @Override
            public void onAdsLoaded(List<Ad> ads) {
                for (Ad candidate : ads) {
                    List<String> creatives = ((ExtendedAd) candidate).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
                    if (creatives != null && !creatives.isEmpty()) {
                        ad = candidate;
                        loaded(2);
                        return;
                    }
                }
                build.mAdListener.onAdError(AdError.NO_MATERIAL);
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                onAdsLoaded(Collections.singletonList(loaded));
            }

            @Override
            public void onError(AdError error) {
                build.mAdListener.onAdError(error);
            }

            @Override
            public void onAdClicked(Ad clicked) {
                // AdDisplayActivity tells the build's listener of the click itself
            }
        };
        adManager.load(new EtapBuild.Builder(context, build.mPlacementId, EtapAdType.NATIVE.getType(), build.mAdListener)
                .setCreatives(Ad.AD_CREATIVE_SIZE_1200x627).setAdsNum(1).build());
    }

    private void loaded(int mode) {
        displayMode = mode;
        build.mAdListener.onAdLoadFinish(null);
    }

    /**
     * Starts the screen for what load found; does nothing before a load finished.
     */
    public void show() {
        if (displayMode == 0) {
            return;
        }
        AdViewCache cache = AdViewCache.getInstance();
        cache.buildRef = new SoftReference<EtapBuild>(build);
        cache.presenterRef = new SoftReference<AdManager>(adManager);
        Intent intent = EtapActivity.getIntent(context, AdDisplayActivity.class);
        intent.putExtra(KEY_DISPLAY_MODE, displayMode);
        intent.putExtra(KEY_TAG, build.mPlacementId);
        intent.putExtra(KEY_TRACKING_TAG, trackingTag);
        intent.putExtra(KEY_AD, ad);
        context.startActivity(intent);
    }
}
