/*
 * Shows one ad full-screen inside the host activity it wraps, in a mode read from the intent or,
 * after a recreation, from saved state. Mode 1 takes a prepared banner web view and shows its
 * HTML, mode 2 builds a native card with cover, icon, title, description and call-to-action
 * button, and any other mode finishes at once. Clicks and closes reach the listener of the build
 * held by AdViewCache, and clicks also reach the ad manager or the tracking URL. The impression is
 * reported at most once per ad because its flag is kept in saved state. A static field hands the
 * web view from an instance being recreated to the next one, so it is not destroyed in between.
 */
package com.briratia.impl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratia.Ad;
import com.briratia.IListAdListener;
import com.briratia.impl.AdManager;
import com.briratia.impl.BaseActivity;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.dsp.AdConfig;
import com.briratia.impl.dsp.BannerLoader;
import com.briratia.impl.dsp.DspHelper;
import com.briratia.impl.image.ImageLoadTask;
import com.briratia.impl.model.ExtendedAd;
import com.briratia.impl.report3.ReportManager;
import com.briratia.impl.ad2.AdType;
import com.briratia.impl.view.AdChoicesView;
import com.briratia.impl.view.AdCloseView;
import com.briratia.impl.view.RoundImageView;
import com.briratia.impl.view.ShimmerFrameLayout;

public class AdDisplayActivity extends BaseActivity implements View.OnClickListener {

  /**
   * The wrapped activity, used as the Context for every view built here and for reports.
   */
  private Context context;
  private Ad ad;
  private AdManager presenter;
  private String adTag;
  /**
   * Set when the impression is reported; saved and restored so a recreated screen does not report
   * it twice.
   */
  private boolean impressionSent = false;
  /**
   * Read as 1 for the html interstitial or 2 for the native card; -1 when the intent lacks the
   * extra, which ends in finish.
   */
  private int displayMode;
  /**
   * Sent as a URL through ReportManager on a web view click, only when non-empty.
   */
  private String trackingTag;
  private ImageView coverImage;
  private TextView titleText, descriptionText;
  private Button ctaButton;
  private ShimmerFrameLayout shimmerLayout;
  private View rootView;
  private RoundImageView iconView;
  private AdCloseView closeButton;
  private DspHelper.BannerWebView webView;
  /**
   * Static so the web view outlives a recreation; it holds the view between onSaveInstanceState
   * and the next loadInterstitial or onResume, which clear it.
   */
  private static DspHelper.BannerWebView sCachedWebView;
  /**
   * True from onSaveInstanceState until onResume; while it is set, onDestroy leaves webView alone
   * because the static now holds it.
   */
  private boolean restored;

  protected AdDisplayActivity(Activity activity) {
    super(activity);
    this.context = activity;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    try {

      // After a recreation the bundle wins over the intent, so the impression flag and the ad
      // carry over instead of starting fresh.
      if (savedInstanceState != null) {
        impressionSent = savedInstanceState.getBoolean(Constants.STATE_IMPRESSION_SENT);
        adTag = savedInstanceState.getString(Constants.STATE_AD_TAG);
        ad = savedInstanceState.getParcelable(Constants.STATE_AD);
        displayMode = savedInstanceState.getInt(AdLoader.KEY_DISPLAY_MODE);
        trackingTag = savedInstanceState.getString(AdLoader.KEY_TRACKING_TAG);
      } else {
        ad =
            activity.getIntent().getParcelableExtra(
                AdLoader.KEY_AD);
        adTag =
            activity.getIntent().getStringExtra(AdLoader.KEY_TAG);
        displayMode =
            activity.getIntent().getIntExtra(AdLoader.KEY_DISPLAY_MODE, -1);
        trackingTag =
            activity.getIntent().getStringExtra(AdLoader.KEY_TRACKING_TAG);
      }

      // Portrait is locked before either layout is built, so both use the fixed 320x480 dp card.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      // 1: html interstitial, 2: native image
      if (displayMode == 1) {
        loadInterstitial();
        return;
      }
      if (displayMode == 2) {
        onCreateNative();
        return;
      }
      // Reached for -1 or any other unknown mode.
      activity.finish();
    }
    catch (Throwable e) {
      // Any failure during setup, including those thrown inside loadInterstitial or
      // onCreateNative, closes the screen. The listener is told only if the build is still
      // reachable: getBuild reads a soft reference and may return null.
      e.printStackTrace();
      activity.finish();
      if (AdViewCache.getInstance().getBuild() != null) AdViewCache.getInstance().getBuild().mAdListener.onAdClosed();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Back in front after a state save without a recreation: this instance keeps its web view,
    // so onDestroy tears it down and the static no longer holds it.
    restored = false;
    sCachedWebView = null;
    if (null != shimmerLayout) {
      // Delayed 600 ms so the layout has a measured width; the strip is a sixth of it, e.g. 300
      // px wide gives 50 px.
      shimmerLayout.postDelayed(new Runnable() {
        @Override
        public final void run() {
          shimmerLayout.setStripWidth(shimmerLayout.getWidth() / 6);
          shimmerLayout.setSlantPercent(40);
          shimmerLayout.startShimmer();
        }
      }, 600L);
    }
  }

  /**
   * Shared by the call-to-action button and the root container, and only registered in
   * onCreateNative, so presenter is set by the time it runs. It finishes first, then picks the
   * listener overload: IListAdListener gets onAdClicked(null), any other listener the no-argument
   * form. Last, the presenter records the click.
   */
  public void onClick(View v) {
    activity.finish();
    if (AdViewCache.getInstance().getBuild() != null) {
      if (AdViewCache.getInstance().getBuild().mAdListener instanceof IListAdListener) {
        ((IListAdListener) AdViewCache.getInstance().getBuild().mAdListener).onAdClicked(null);
      }
      else {
        AdViewCache.getInstance().getBuild().mAdListener.onAdClicked();
      }
    }
    presenter.onAdClicked(ad);
  }

  @Override
  public final void onAdDismissed() {
    // Only notifies the listener; nothing here finishes the activity or touches the web view.
    if (AdViewCache.getInstance().getBuild() != null) AdViewCache.getInstance().getBuild().mAdListener.onAdClosed();
  }

  /**
   * Builds a white 320x480 dp card centred on an almost opaque black backdrop. It holds a 168 dp
   * cover with an optional AdChoices badge and a 28 dp close view at the top end, then a 62 dp
   * round icon, the title, a five-line description and a 46 dp shimmering button. It then fills
   * these from the ad and reports the impression.
   */
  protected void onCreateNative() {
    if (ad == null) {
      activity.finish();
      return;
    }
    AdViewCache cache = AdViewCache.getInstance();
    // The presenter comes from the cache's soft reference. If that is cleared or was never set, a
    // new AdManager is made, so clicks and impressions still have a receiver.
    presenter = cache.presenterRef != null ? cache.presenterRef.get() : null;
    if (presenter == null) presenter = new AdManager(context);

    FrameLayout container = new FrameLayout(context);
    container.setBackgroundColor(0xEA000000);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setBackgroundColor(Color.WHITE);
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(CampaignUtils.dpToPx(context, 320.0F), CampaignUtils.dpToPx(context, 480.0F));
    containerParams.gravity = Gravity.CENTER;
    container.addView(linearLayout, containerParams);

    FrameLayout coverImageLayout = new FrameLayout(context);
    linearLayout.addView(coverImageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CampaignUtils.dpToPx(context, 168.0F)));
    coverImage = new ImageView(context);
    coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
    FrameLayout.LayoutParams coverLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    coverImageLayout.addView(coverImage, coverLp);
    // The badge is added only when CampaignUtils.isFlagged(ad) holds.
    if (CampaignUtils.isFlagged(ad)) {
      coverImageLayout.addView(new AdChoicesView(context.getApplicationContext()),
              new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(context, 35.0F), CampaignUtils.dpToPx(context, 10.0F)));
    }
    closeButton = new AdCloseView(context);
    // Closing reports onAdClosed only; the presenter hears nothing, unlike a click.
    closeButton.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View v) {
          activity.finish();
          if (AdViewCache.getInstance().getBuild() != null) AdViewCache.getInstance().getBuild().mAdListener.onAdClosed();
        }
      });
    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(CampaignUtils.dpToPx(context, 28.0F), CampaignUtils.dpToPx(context, 28.0F));
    flp.gravity = Gravity.TOP | Gravity.END;
    coverImageLayout.addView(closeButton, flp);

    iconView = new RoundImageView(context);
    LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(CampaignUtils.dpToPx(context, 62.0F), CampaignUtils.dpToPx(context, 62.0F));
    iconLp.topMargin = CampaignUtils.dpToPx(context, 24.0F);
    iconLp.gravity = Gravity.CENTER_HORIZONTAL;
    linearLayout.addView(iconView, iconLp);

    titleText = new TextView(context);
    titleText.setTextSize(15.0F);
    titleText.setTextColor(Color.BLACK);
    titleText.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    titleLp.gravity = Gravity.CENTER_HORIZONTAL;
    titleLp.topMargin = CampaignUtils.dpToPx(context, 12.0F);
    titleLp.leftMargin = CampaignUtils.dpToPx(context, 48.0F);
    titleLp.rightMargin = CampaignUtils.dpToPx(context, 48.0F);
    linearLayout.addView(titleText, titleLp);

    descriptionText = new TextView(context);
    descriptionText.setTextSize(13.0F);
    descriptionText.setTextColor(0xFF707070);
    // Fixes the height at five lines; longer text is cut at the end with an ellipsis.
    descriptionText.setLines(5);
    descriptionText.setGravity(Gravity.CENTER);
    descriptionText.setEllipsize(TextUtils.TruncateAt.END);
    LinearLayout.LayoutParams descriptionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    descriptionLp.leftMargin = CampaignUtils.dpToPx(context, 44.0F);
    descriptionLp.rightMargin = CampaignUtils.dpToPx(context, 44.0F);
    descriptionLp.gravity = Gravity.CENTER_HORIZONTAL;
    descriptionLp.topMargin = CampaignUtils.dpToPx(context, 8.0F);
    linearLayout.addView(descriptionText, descriptionLp);

    FrameLayout btnLayout = new FrameLayout(context);
    // This layout takes the rest of the card's height, and the shimmer inside sits at its bottom
    // with a 30 dp margin, so the button stays near the card's lower edge whatever the text
    // length.
    linearLayout.addView(btnLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    shimmerLayout = new ShimmerFrameLayout(context);
    FrameLayout.LayoutParams shimmerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CampaignUtils.dpToPx(context, 46.0F));
    shimmerParams.gravity = Gravity.BOTTOM;
    shimmerParams.bottomMargin = CampaignUtils.dpToPx(context, 30.0F);
    shimmerParams.leftMargin = CampaignUtils.dpToPx(context, 46.0F);
    shimmerParams.rightMargin = CampaignUtils.dpToPx(context, 46.0F);
    btnLayout.addView(shimmerLayout, shimmerParams);

    ctaButton = new Button(context);
    ctaButton.setTextColor(Color.WHITE);
    ctaButton.setGravity(Gravity.CENTER);
    ctaButton.setTextSize(16.0F);
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setCornerRadius(CampaignUtils.dpToPx(context, 4.0F));
    drawable.setColor(Color.parseColor(Constants.INTERSTITIAL_BUTTON_COLOR));
    ctaButton.setBackgroundDrawable(drawable);
    FrameLayout.LayoutParams ctaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // The button sits inside the shimmer layout so the shimmer started in onResume sweeps over it.
    shimmerLayout.addView(ctaButton, ctaParams);

    rootView = container;

    // Needs an ExtendedAd with at least one 1200x627 creative. A wrong type or an empty list
    // throws, and onCreate's catch then finishes and sends onAdClosed.
    ExtendedAd eAd = (ExtendedAd) ad;
    String coverUrl = eAd.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627).get(0);
    int coverAdType = AdType.INTERSTITIALAD.code;
    new ImageLoadTask(coverImage, coverUrl).execute();
    String iconUrl = eAd.getIcon();
    int iconAdType = AdType.INTERSTITIALAD.code;
    new ImageLoadTask(iconView, iconUrl).execute();
    titleText.setText(ad.getName());
    descriptionText.setText(ad.getDescription());
    ctaButton.setText(ad.getAdCallToAction());

    ctaButton.setOnClickListener(this);

    // Only the first render calls onAdRendered; a recreated instance gets the flag back from the
    // bundle and skips it.
    if (!impressionSent) {
      impressionSent = true;
      presenter.onAdRendered(ad);
    }

    // The container listens too, so a tap on the backdrop, or on parts of the card that take no
    // clicks themselves, counts as an ad click.
    rootView.setOnClickListener(this);
    activity.setContentView(rootView);

  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // These keys must match the ones onCreate reads back, or a recreated screen loses its ad and
    // mode.
    outState.putBoolean(Constants.STATE_IMPRESSION_SENT, impressionSent);
    outState.putString(Constants.STATE_AD_TAG, adTag);
    outState.putParcelable(Constants.STATE_AD, ad);
    outState.putInt(AdLoader.KEY_DISPLAY_MODE, displayMode);
    outState.putString(AdLoader.KEY_TRACKING_TAG, trackingTag);

    // keep the web view alive across the recreation
    sCachedWebView = webView;
    // Tells onDestroy not to destroy the web view now held in sCachedWebView; onResume clears it
    // if this instance comes back instead.
    restored = true;
  }

  /**
   * Takes the web view from the static handoff first, otherwise from the view cache. It detaches
   * the view from any old parent, since a view can have only one parent and addView would throw
   * otherwise. It then wraps the view in a 320x480 dp frame with a close view, an optional
   * AdChoices badge and a click handler, reports the impression, shows the frame and loads the
   * HTML.
   */
  private void loadInterstitial() {
    try {
      if (sCachedWebView != null) {
        webView = sCachedWebView;
        sCachedWebView = null;
      }
      else {
        // The view under KEY_WEB_VIEW moves to KEY_CACHED_VIEW, so a later load does not pick it
        // up again. The cache still refers to it until onDestroy removes that entry.
        webView = (DspHelper.BannerWebView) AdViewCache.getInstance().viewCache.get(AdViewCache.KEY_WEB_VIEW);
        AdViewCache cache = AdViewCache.getInstance();
        View oldView = cache.viewCache.get(AdViewCache.KEY_WEB_VIEW);
        if (oldView != null) {
          cache.viewCache.put(AdViewCache.KEY_CACHED_VIEW, oldView);
          cache.viewCache.remove(AdViewCache.KEY_WEB_VIEW);
        }
      }

      // If neither source held a view, webView is null here and the call throws; the catch below
      // then closes the screen.
      ViewParent parent = webView.getParent();

      if (parent != null) {
        ((ViewGroup) parent).removeView(webView);
      }
      RelativeLayout adLayout = new RelativeLayout(context);
      RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(context, 320.0F), CampaignUtils.dpToPx(context, 480.0F));
      adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

      FrameLayout topLayout = new FrameLayout(context);
      adLayout.setBackgroundColor(Color.parseColor(Constants.INTERSTITIAL_BACKGROUND_COLOR));
      // On a click, the listener hears first, then the tracking tag is sent, then a store page or
      // the link opens, and last the screen finishes.
      webView.setOnWebViewClickListener(new DspHelper.ClickListener() {
        @Override
        public final void onClick(String url) {
          if (AdViewCache.getInstance().getBuild() != null) {
            if (AdViewCache.getInstance().getBuild().mAdListener instanceof IListAdListener) {
              ((IListAdListener) AdViewCache.getInstance().getBuild().mAdListener).onAdClicked(null);
            }
            else {
              AdViewCache.getInstance().getBuild().mAdListener.onAdClicked();
            }
          }
          if (!TextUtils.isEmpty(trackingTag)) {
            ReportManager.getInstance(context).send(trackingTag);
          }

          AdConfig adConfig = webView.adConfig;

          // action type 5 opens the store page instead of the link
          if (adConfig != null && adConfig.banner.actionType == 5 && !TextUtils.isEmpty(adConfig.banner.packageName)) {
            // For example, a banner with action type 5 and a package name opens the market prefix
            // followed by that package, and the clicked url is ignored.
            CampaignUtils.openMarketUrl(context, Constants.MARKET_URI_PREFIX + adConfig.banner.packageName, true);
          } else {
            // Also used when adConfig is null or packageName is empty.
            CampaignUtils.openLink(context, url);
          }

          // Finished after the store page or link is opened.
          activity.finish();
        }
      });
      FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(CampaignUtils.dpToPx(context, 25.0F), CampaignUtils.dpToPx(context, 25.0F));
      closeButton = new AdCloseView(context);
      flp.gravity = Gravity.TOP | Gravity.RIGHT;
      closeButton.setLayoutParams(flp);
      closeButton.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View v) {
          activity.finish();
          if (AdViewCache.getInstance().getBuild() != null) AdViewCache.getInstance().getBuild().mAdListener.onAdClosed();
        }
      });
      // The web view goes in first so the close view, added after, draws above it at the top
      // right.
      topLayout.addView(webView);
      topLayout.addView(closeButton, flp);

      // The badge appears only when the banner's adChoices value is 1.
      if (webView.adConfig != null && webView.adConfig.banner.adChoices == 1) {
        topLayout.addView(new AdChoicesView(context.getApplicationContext()),
                          new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(context, 35.0F), CampaignUtils.dpToPx(context, 10.0F)));
      }

      // report the impression once
      if (!TextUtils.isEmpty(webView.adConfig.landing.impressionUrl) && !this.impressionSent) {
        // The flag is set with the send; onSaveInstanceState saves it, so a recreated instance
        // reusing this web view skips the report.
        this.impressionSent = true;
        ReportManager.getInstance(context).send(webView.adConfig.landing.impressionUrl);
      }
      adLayout.addView(topLayout, adLayoutParams);
      activity.setContentView(adLayout);
      webView.loadInterstitialHtml();
      BannerLoader.show(context, webView.adConfig, this.adTag);
    }
    catch (Exception e) {
      // Covers failures anywhere above, such as a null web view or a null adConfig.
      e.printStackTrace();
      // As in onCreate: the screen closes and the listener is told.
      activity.finish();
      if (AdViewCache.getInstance().getBuild() != null) AdViewCache.getInstance().getBuild().mAdListener.onAdClosed();
    }
  }

  @Override
  public final void onDestroy() {

    try {
      // When restored is true, the web view is in sCachedWebView for the next instance, so it is
      // left intact.
      if (!restored && webView != null) {
        ViewParent parent = webView.getParent();

        if (parent != null) {
          ((ViewGroup) parent).removeView(webView);
        }

        // Its children are cleared and the view destroyed only after it is detached from the
        // frame, then the field is nulled.
        webView.removeAllViews();
        webView.destroy();
        webView = null;

        // Drops the cache entry loadInterstitial made, so the cache no longer holds a destroyed
        // view.
        AdViewCache.getInstance().viewCache.remove(AdViewCache.KEY_CACHED_VIEW);
      }
    }
    catch (Throwable e) {
      // Teardown errors are only printed, so onDestroy never throws.
      e.printStackTrace();
    }
  }

}
