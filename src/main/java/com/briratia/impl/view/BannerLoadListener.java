/*
 * Receives the result of a banner load for one BannerView and decides what fills it.
 * onConfigLoaded stores the DSP config on the banner and asks DspHelper to build it. onReady falls
 * back to a native small-banner request that hands results to the banner's handler. onError
 * reports no offers. The click and load listeners built here read and write the banner's
 * package-visible fields (dspAd, webView, adLoaded, adListener), so the banner's context,
 * placement, tracker and etapBuild must be set before a load starts.
 */
package com.briratia.impl.view;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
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

import java.util.Map;

public final class BannerLoadListener implements BannerLoader.DspLoadCallback {

	/**
	 * The banner every callback acts on; all state lives on it, not in this listener.
	 */
	final BannerView banner;

	public BannerLoadListener(BannerView banner) {
		this.banner = banner;
	}

	@Override
	public final void onReady() {
		// The banner's handler is handed over so the native result can reach BannerView, whose
		// handler reads Ad and AdError messages.
		NativeAdHandler loader = new NativeAdHandler();
		loader.requestMode = 0;
		loader.handler = banner.handler;
		loader.load(AdFormat.SMALL_BANNER, banner.tracker, banner.etapBuild);
	}

	@Override
	public final void onConfigLoaded(AdConfig ad) {
		// Stored before the load starts because the click listener, load listener and
		// onVisibleViews all read banner.dspAd later.
		banner.dspAd = ad;

		DspHelper.loadBanner(banner.context, ad, banner.placementId, adListener(ad), loadListener());
	}

	/**
	 * Builds the click handler for a DSP banner; clk is the click target reported by DspHelper and
	 * may be replaced by a package URL.
	 */
	DspHelper.ClickListener adListener(final AdConfig ad) {
		final AdConfig adConfig = ad;
		return new DspHelper.ClickListener() {

			@Override
			public void onClick(String clk) {
				// The click tracking URL is sent first, whether or not opening the target later
				// succeeds.
				if (!TextUtils.isEmpty(adConfig.banner.clickTrackUrl)) {
					ReportManager.getInstance(banner.context).send(adConfig.banner.clickTrackUrl);
				}

				String clkUrl = clk;
				// Action type 5 with a package name opens a target built from the package-URL
				// prefix instead of clk; any other type, or an empty package name, keeps clk as
				// is.
				if (banner.dspAd.banner.actionType == 5 && !TextUtils.isEmpty(banner.dspAd.banner.packageName)) {
					clkUrl = Constants.PACKAGE_URL_PREFIX + banner.dspAd.banner.packageName;
				}

				try {
					CampaignUtils.openMarketUrl(banner.context, clkUrl, true);

					// After opening, the window flags of the parent's context are checked; in an
					// overlaid window the target is stored so InternalBroadcastReceiver can open
					// it once the user unlocks.
					ViewParent parent = banner.getParent();
					ViewGroup vp = (ViewGroup) parent;
					Map<String, String> flags = DeviceInfo.getWindowFlags(vp.getContext());
					boolean overlay = DeviceInfo.isOverlayed(flags);
					if (overlay) {
						Strategy pendingAd = new Strategy("", adConfig.banner.packageName, clkUrl, 0L, 0);

						InternalBroadcastReceiver.setPendingAd(pendingAd);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				if (null != banner.adListener) {
					// List listeners get the variant taking an argument, passed null; other
					// listeners get the no-argument call.
					if (banner.adListener instanceof IListAdListener) {
						((IListAdListener) banner.adListener).onAdClicked(null);
					} else {
						banner.adListener.onAdClicked();
					}
				}
			}

		};
	}

	/**
	 * Builds the listener that places the rendered WebView inside the banner once DspHelper has
	 * loaded it.
	 */
	DspHelper.LoadListener loadListener() {
		return new DspHelper.LoadListener() {

			@Override
			public void onLoaded(WebView view) {
				// The field is read later by onVisibleViews, which loads its interstitial HTML
				// when the banner is shown.
				banner.webView = (DspHelper.BannerWebView) view;

				banner.setOrientation(LinearLayout.VERTICAL);
				// Create a Relative Layout container for WebView
				// In order to center WebView into this Layout
				RelativeLayout rlContainer = new RelativeLayout(banner.context);

				// In order to changed WebView size
				LinearLayout.LayoutParams wvLayoutParams = new LinearLayout.LayoutParams(CampaignUtils.dpToPx(banner.context, 320.0F),
						CampaignUtils.dpToPx(banner.context, 50.0F));
				// The container is fixed at 320 by 50 dp and the WebView fills it, centered.
				banner.addView(rlContainer, wvLayoutParams);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				rlContainer.addView(view, params);
				// An AdChoices marker of 35 by 10 dp is laid over the container only when the
				// config's adChoices flag is 1.
				if (banner.dspAd.banner.adChoices == 1) {
					// add ad choice
					final AdChoicesView adChoicesView = new AdChoicesView(banner.context.getApplicationContext());
					final RelativeLayout.LayoutParams adChoicesParams = new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(banner.context, 35.0F),
							CampaignUtils.dpToPx(banner.context, 10.0F));
					rlContainer.addView(adChoicesView, adChoicesParams);
				}

				// adLoaded is set with or without a listener, so the impression fires either way.
				banner.webView.loadBannerHtml();

				banner.adLoaded = true;
				if (null != banner.adListener) {
					// The finish callback gets null because no Ad object exists on the DSP path.
					banner.adListener.onAdLoadFinish(null);
				}
			}

		};
	}

	@Override
	public final void onError() {
		// Any DSP load failure is reported as NO_OFFERS; no banner state is reset.
		if (null != banner.adListener) {
			banner.adListener.onAdError(AdError.NO_OFFERS);
		}
	}

}
