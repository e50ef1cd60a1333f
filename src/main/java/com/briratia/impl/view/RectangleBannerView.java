/*
 * Shows a 300x250 dp banner, either as a DSP WebView ad or as a native ad built from an Ad's icon,
 * 1200x627 creative, name, description and call-to-action. loadAd builds the EtapBuild config and
 * starts BannerLoader with a BannerDspCallback. On the native path, results reach handler, which
 * starts two image downloads; resultListener counts the downloads and builds the layout when both
 * are done. The VisibilityTracker made in the constructor calls onVisibleViews, which fires the
 * show event once for a loaded, visible banner, reports impressions, starts the shimmer and calls
 * BannerLoader.load again. setPlacementId must come before loadAd because it sets placementId and
 * creates adTracker.
 */
package com.briratia.impl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratia.Ad;
import com.briratia.AdError;
import com.briratia.EtapAdType;
import com.briratia.EtapBuild;
import com.briratia.IAdListener;
import com.briratia.IListAdListener;
import com.briratia.impl.AdManager;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.dsp.AdConfig;
import com.briratia.impl.dsp.BannerLoader;
import com.briratia.impl.dsp.DspHelper;
import com.briratia.impl.image.ImageLoadTask;
import com.briratia.impl.info.AdResultListener;
import com.briratia.impl.model.ExtendedAd;
import com.briratia.impl.report3.ReportManager;
import com.briratia.impl.ad2.AdType;
import com.briratia.impl.view.visibility.VisibilityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RectangleBannerView extends LinearLayout implements View.OnClickListener,
        VisibilityTracker.Callback {
    /**
     * Set by BannerDspCallback.onConfigLoaded; onVisibleViews checks it for null before sending
     * the DSP impression URL.
     */
    AdConfig dspAd;

    /**
     * Successful image loads for the current ad; reset to 0 when new ad data arrives and compared
     * with imageUrls.size().
     */
    int loadedCount;
    /**
     * Holds the icon URL plus the first 1200x627 creative URL, so two successful loads are needed
     * before the layout is built.
     */
    public List<String> imageUrls;
    public Context context;
    public IAdListener adListener;
    public AdManager adTracker;
    public VisibilityTracker bannerManager;
    private TextView titleView;
    private TextView descriptionView;
    private TextView ctaView;
    public ImageView adImage;
    private RoundImageView iconImage;
    private ShimmerFrameLayout shimmerLayout;
    public String placementId;
    private Ad ad;
    /**
     * Set when the show event fires; onVisibleViews checks it so the event fires at most once.
     */
    public boolean shown;
    /**
     * True after the DSP WebView or both native images have loaded; onVisibleViews does nothing
     * until then.
     */
    public boolean loaded;
    /**
     * Keeps adTracker.onAdRendered to one call per view.
     */
    private boolean impressionReported = false;
    public DspHelper.BannerWebView webView;

    public EtapBuild buildConfig;

    /**
     * Only the onLoaded call that brings loadedCount up to imageUrls.size() builds the native
     * layout, so with two URLs the second success does all the work.
     */
    private AdResultListener resultListener = new AdResultListener() {
        @Override
        public void onLoaded(String url) {
            loadedCount++;
            if (null != imageUrls && loadedCount == imageUrls.size()) {
                // loaded is set and onAdLoadFinish fires before the views exist; they are built
                // later in this same call.
                loaded = true;
                if (null != adListener) {
                    adListener.onAdLoadFinish(null);
                }

                // Both the whole banner and the CTA button send clicks to onClick, so clicks are
                // handled only once this native layout exists.
                setOnClickListener(RectangleBannerView.this);
                setOrientation(VERTICAL);

                int banner_w = CampaignUtils.dpToPx(context, 300);
                int banner_h = CampaignUtils.dpToPx(context, 250);

                // The shimmer frame is the 300x250 dp root of the native layout; onVisibleViews
                // starts its effect once the banner is shown.
                shimmerLayout = new ShimmerFrameLayout(context);
                LayoutParams layoutParams = new LayoutParams(banner_w, banner_h);
                addView(shimmerLayout, layoutParams);

                LinearLayout ll = new LinearLayout(context);
                ll.setBackgroundColor(Color.WHITE);
                ll.setOrientation(LinearLayout.VERTICAL);
                FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                shimmerLayout.addView(ll, parentParams);

                RelativeLayout main = new RelativeLayout(context);

                // The image area is the banner height divided by 1.7 and truncated; if dpToPx
                // gives 500 px for 250 dp, then 500 / 1.7 = 294.1 becomes 294 px.
                main.setLayoutParams(new LayoutParams(banner_w, (int)(banner_h / 1.7)));

                adImage = new ImageView(context);
                adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                main.addView(adImage, imageParams);
                // Added after the image with no rules, so the AdChoices icon sits over the image's
                // top-left corner.
                if (CampaignUtils.isFlagged(ad)) {
                    AdChoicesView aocv = new AdChoicesView(context.getApplicationContext());
                    main.addView(aocv, new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(context, 35), CampaignUtils.dpToPx(context, 10)));
                }

                ll.addView(main);

                LinearLayout bll = new LinearLayout(context);
                bll.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(bll, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                iconImage = new RoundImageView(context);
                iconImage.setRadius(CampaignUtils.dpToPx(context, 4));
                iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                        CampaignUtils.dpToPx(context, 34),
                        CampaignUtils.dpToPx(context, 34));
                iconParams.setMargins(CampaignUtils.dpToPx(context, 10),
                        CampaignUtils.dpToPx(context, 12),
                        CampaignUtils.dpToPx(context, 8),
                        CampaignUtils.dpToPx(context, 8));

                bll.addView(iconImage, iconParams);

                titleView = new TextView(context);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setTextSize(15);
                titleView.setLines(1);
                titleView.setTextColor(Color.parseColor(Constants.TITLE_COLOR));
                // Zero width with weight 1 gives the title whatever width the icon and CTA button
                // leave in the row.
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                titleParams.weight = 1;
                titleParams.setMargins(0, CampaignUtils.dpToPx(context, 12),
                        CampaignUtils.dpToPx(context, 2),
                        CampaignUtils.dpToPx(context, 8));
                bll.addView(titleView, titleParams);

                ctaView = new TextView(context);
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadius(CampaignUtils.dpToPx(context, 3));
                gd.setColor(Color.parseColor(Constants.CTA_COLOR));
                ctaView.setBackgroundDrawable(gd);
                ctaView.setGravity(Gravity.CENTER);
                ctaView.setTextColor(Color.WHITE);
                ctaView.setPadding(CampaignUtils.dpToPx(context, 5), 0, CampaignUtils.dpToPx(context, 5), 0);
                // The button is as wide as its text plus the 5 dp side padding.
                LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CampaignUtils.dpToPx(context, 24));
                ctaParams.setMargins(0, CampaignUtils.dpToPx(context, 12),
                        CampaignUtils.dpToPx(context, 10),
                        CampaignUtils.dpToPx(context, 8));
                ctaParams.gravity = Gravity.CENTER_VERTICAL;
                bll.addView(ctaView, ctaParams);
                ctaView.setOnClickListener(RectangleBannerView.this);

                descriptionView = new TextView(context);
                descriptionView.setTypeface(Typeface.SANS_SERIF);
                descriptionView.setTextSize(13);
                descriptionView.setTextColor(Color.parseColor(Constants.DESCRIPTION_COLOR));
                descriptionView.setMaxLines(2);
                descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                descriptionParams.leftMargin = CampaignUtils.dpToPx(context, 10);
                descriptionParams.rightMargin = CampaignUtils.dpToPx(context, 10);
                ll.addView(descriptionView, descriptionParams);

                // The cast requires the Ad to be an ExtendedAd, as handleMessage already does when
                // it reads the creatives.
                ExtendedAd eAd = (ExtendedAd) ad;
                int iconType = AdType.INTERSTITIALAD.code;
                // Fresh ImageLoadTasks fill the views from the same URLs that resultListener has
                // just counted.
                new ImageLoadTask(iconImage, ad.getIcon()).execute();
                int imageType = AdType.INTERSTITIALAD.code;
                // handleMessage starts the counted downloads only when this creative list is
                // non-empty, so get(0) has an element here.
                new ImageLoadTask(adImage, eAd.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627).get(0)).execute();
                titleView.setText(ad.getName());
                descriptionView.setText(ad.getDescription());
                ctaView.setText(ad.getAdCallToAction());
            }
        }

        @Override
        public void onFailed() {
            // After one failure loadedCount can no longer reach the URL count, so the layout is
            // not built even if the other image succeeds.
            loaded = false;
            if (null != adListener) {
                adListener.onAdError(AdError.NO_OFFERS);
            }
        }
    };

    /**
     * Tracking starts at construction, so onVisibleViews can be called before any ad exists; the
     * loaded flag holds it back.
     */
    public RectangleBannerView(Context context) {
        super(context);
        this.context = context;
        bannerManager = new VisibilityTracker(context.getApplicationContext());
        bannerManager.track(this);
        bannerManager.callback = this;
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Registered only by the native layout, so ad is the native Ad when this runs; adTracker gets
     * the view and ad before the listener is notified.
     */
    @Override
    public void onClick(View v) {
        if (null != adTracker) {
            adTracker.onAdViewed(this, ad);
        }
        if (null != adListener) {
            if (adListener instanceof IListAdListener) {
                ((IListAdListener) adListener).onAdClicked(null);
            } else {
                adListener.onAdClicked();
            }
        }
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        // Each call creates a new AdManager, which onClick and onVisibleViews then use.
        this.adTracker = new AdManager(context);
    }

    /**
     * Loads an ad for the placement: the DSP config if the server has one, else a native ad with
     * a 1200x627 creative. Call setPlacementId first.
     */
    public void loadAd() {
        // adListener is passed into the build here, so setAdListener should be called before
        // loadAd; buildConfig is kept for BannerDspCallback.onReady.
        buildConfig = new EtapBuild.Builder(context, placementId, EtapAdType.NATIVE.getType(), adListener).build();
        BannerLoader.load(context, placementId, new BannerDspCallback(this));
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the view; arg1 values other than 4096 and 4098 are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.arg1) {
                // ad data received
                case 4096: {
                    ad = (Ad) msg.obj;
                    // Resets the count and URL list for the new ad; the icon is always listed, and
                    // the creative is listed only when one exists.
                    loadedCount = 0;
                    List<String> urls = new ArrayList<>();
                    imageUrls = urls;
                    urls.add(ad.getIcon());
                    List<String> images = ((ExtendedAd) ad).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
                    // With no 1200x627 creative, no download starts and NO_MATERIAL is reported,
                    // so the banner never becomes loaded.
                    if (null != images && !images.isEmpty()) {
                        urls.add(images.get(0));
                        // Initiate loading
                        int imageType = AdType.INTERSTITIALAD.code;
                        // Both downloads report to resultListener; neither result can build the
                        // layout alone.
                        new ImageLoadTask(context, images.get(0),
                                resultListener).execute();
                        int iconType = AdType.INTERSTITIALAD.code;
                        new ImageLoadTask(context, ad.getIcon(),
                                resultListener).execute();
                    } else {
                        if (null != adListener) {
                            adListener.onAdError(AdError.NO_MATERIAL);
                        }
                    }
                    break;
                }
                // ad request failed
                case 4098: {
                    AdError error = (AdError) msg.obj;
                    if (null != adListener) {
                        adListener.onAdError(error);
                    }
                    break;
                }

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The show path needs loaded true, shown false, a non-null map and a RectangleBannerView among
     * the visible views.
     */
    @Override
    public void onVisibleViews(Map<View, VisibilityTracker.TrackedAd> views) {
        try {
            boolean isShow = false;
            if (!loaded || shown || views == null) {
                isShow = false;
            } else {
                for (View v : views.keySet()) {
                    if (v instanceof RectangleBannerView) {
                        isShow = true;
                        break;
                    }
                }
            }

            if (isShow) {
                // stop visibility tracking once shown
                if (bannerManager != null) {
                    // Tracking stops and shown is set before any listener runs, so a later
                    // callback exits at the shown check.
                    bannerManager.destroy();
                }
                shown = true;
                // On the DSP path, the WebView switches to its interstitial HTML once the banner
                // is on screen.
                if (webView != null)
                    webView.loadInterstitialHtml();

                if (null != adListener) {

                    if (adListener instanceof IListAdListener) {
                        ((IListAdListener) adListener).onAdShowed(null);
                    } else {
                        adListener.onAdShowed();
                    }
                }

                // Report
                if (null != dspAd && !TextUtils.isEmpty(dspAd.landing.impressionUrl)) {
                    // dspAd is set only by BannerDspCallback.onConfigLoaded, so only WebView ads
                    // send this landing impression URL.
                    ReportManager.getInstance(context).send(dspAd.landing.impressionUrl);
                }

                //  Report impression
                if (!impressionReported && null != adTracker && null != ad) {
                    // The native impression needs both adTracker and ad; on the DSP path ad stays
                    // null and this is skipped.
                    impressionReported = true;
                    adTracker.onAdRendered(ad);
                }

                // start the shimmer effect
                if (null != shimmerLayout) {
                    // getHeight() is 0 until layout has run. The 500 ms delay gives layout time,
                    // so the strip is 40% of a real height, e.g. 750 px * 4 / 10 = 300 px.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shimmerLayout.setStripWidth(shimmerLayout.getHeight() * 4 / 10);
                            shimmerLayout.setSlantPercent(77);
                            shimmerLayout.startShimmer();
                        }
                    }, 500);
                }
                // Runs last with dspAd and placementId as they stand; dspAd is null when the ad
                // came from the native path.
                BannerLoader.load(context, dspAd, placementId);
            }

        } catch (Exception e) {
            // An exception is printed and swallowed, and the steps after it are skipped; because
            // shown may already be true, they are not retried.
            e.printStackTrace();
        }
    }
}
