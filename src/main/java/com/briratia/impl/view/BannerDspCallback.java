/*
 * Receives the result of BannerLoader.load for one RectangleBannerView and turns it into banner
 * content. onConfigLoaded stores the DSP config on the banner and has DspHelper build a WebView.
 * It wires a click listener that reports the click, opens the link and notifies the ad listener,
 * and a load listener that places the WebView in a white 300x250 dp box and marks the banner
 * loaded. onError reports NO_OFFERS, and onReady falls back to a native-ad request that uses the
 * banner's handler. The callback holds only the banner and reads and writes the banner's fields
 * directly.
 */
package com.briratia.impl.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briratia.AdError;
import com.briratia.IListAdListener;
import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.AdFormat;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.dsp.AdConfig;
import com.briratia.impl.dsp.BannerLoader;
import com.briratia.impl.dsp.DspHelper;
import com.briratia.impl.model.Strategy;
import com.briratia.impl.report3.ReportManager;

public final class BannerDspCallback implements BannerLoader.DspLoadCallback {

    /**
     * The banner this callback fills; the listeners below read and write its dspAd, webView,
     * loaded and adListener fields.
     */
    final RectangleBannerView banner;
    public BannerDspCallback(RectangleBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onConfigLoaded(final AdConfig config) {
        // obtain webview
        banner.dspAd = config;
        DspHelper.loadBanner(banner.context, config, banner.placementId, new DspHelper.ClickListener() {

            // adConfig is the config passed to this call, while the action-type check below reads
            // banner.dspAd, which a later onConfigLoaded on the same banner replaces.
            private AdConfig adConfig = config;
            private BannerDspCallback owner = BannerDspCallback.this;

            @Override
            public void onClick(String url) {
                if (!TextUtils.isEmpty(adConfig.banner.clickTrackUrl)) {
                    ReportManager.getInstance(owner.banner.context).send(adConfig.banner.clickTrackUrl);
                }
                // When actionType is 5 and a package name is set, the WebView's URL is replaced;
                // for a package named p the link becomes MARKET_URL_PREFIX + "p".
                if (owner.banner.dspAd.banner.actionType == 5 && !TextUtils.isEmpty(owner.banner.dspAd.banner.packageName)) {
                    url = Constants.MARKET_URL_PREFIX + owner.banner.dspAd.banner.packageName;
                }
                CampaignUtils.openMarketUrl(owner.banner.context, url, true);
                // A banner with no parent fails the cast or getContext call here; the Throwable is
                // printed, and the listener is still notified below.
                try {
                    if (DeviceInfo.isOverlayed(DeviceInfo.getWindowFlags(((ViewGroup) owner.banner.getParent()).getContext()))) {
                        Strategy strategy = new Strategy("", adConfig.banner.packageName, url, 0L, 0);
                        InternalBroadcastReceiver.setPendingAd(strategy);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (null != owner.banner.adListener) {

                    // An IListAdListener receives onAdClicked(null); any other listener gets the
                    // no-argument onAdClicked.
                    if (owner.banner.adListener instanceof IListAdListener) {
                        ((IListAdListener) owner.banner.adListener).onAdClicked(null);
                    } else {
                        owner.banner.adListener.onAdClicked();
                    }
                }
            }
        }, new DspHelper.LoadListener() {

            private BannerDspCallback owner = BannerDspCallback.this;
            @Override
            public void onLoaded(WebView webView) {
                // The cast requires DspHelper to hand back a BannerWebView; the banner keeps it so
                // onVisibleViews can call loadInterstitialHtml on it.
                owner.banner.webView = (DspHelper.BannerWebView) webView;

                final RectangleBannerView main = owner.banner;

                main.setOrientation(LinearLayout.VERTICAL);

                RelativeLayout rv = new RelativeLayout(main.context);
                rv.setBackgroundColor(Color.WHITE);
                // The container is fixed at 300x250 dp converted to pixels; the WebView fills it
                // and is centred.
                main.addView(rv, new LinearLayout.LayoutParams(
                        CampaignUtils.dpToPx(main.context, 300),
                        CampaignUtils.dpToPx(main.context, 250)));
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rv.addView(webView, webViewParams);

                 /*
                  *  Optional: Add 'AdChoice' icon.
                  *  Indicator :
                  *    dspAd.banner.adChoices , if 1 then show.
                  * */
                 if(main.dspAd.banner.adChoices == 1) {
                  AdChoicesView aocv = new AdChoicesView(main.context.getApplicationContext());
                  // Added after the WebView with no layout rules, so the 35x10 dp icon is drawn
                  // over the WebView's top-left corner.
                  rv.addView(aocv, new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(main.context, 35), CampaignUtils.dpToPx(main.context, 10)));
                 }

                main.webView.loadBannerHtml();

                // onVisibleViews ignores the banner until loaded is true, so the show event cannot
                // fire before this point.
                main.loaded = true;
                if (null != main.adListener) {
                    main.adListener.onAdLoadFinish(null);
                }
            }
        });
    }

    @Override
    public final void onError() {

        if (null != banner.adListener) {

            // A failed DSP load is reported as NO_OFFERS, and no native request is started from
            // here.
            banner.adListener.onAdError(AdError.NO_OFFERS);

        }
    }

    @Override
    public final void onReady() {
        // Native fallback: requestMode 1 and the banner's handler are set before load, and
        // buildConfig comes from loadAd, so it must be called after loadAd. The handler expects
        // arg1 4096 with an Ad or 4098 with an AdError.
        NativeAdHandler handler = new NativeAdHandler();
        handler.requestMode = 1;
        handler.handler = banner.handler;
        handler.load(AdFormat.RECTANGLE_BANNER, banner.adTracker, banner.buildConfig);
    }
}
