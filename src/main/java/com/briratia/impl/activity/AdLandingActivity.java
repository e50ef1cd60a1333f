/*
 * Shows a dimmed screen with a TitleView while UrlResolver works out where an ad leads, then
 * closes and opens the result through CampaignUtils.openStrategy. launch starts it through
 * EtapActivity with the ad as an extra, and onCreate needs that extra and finishes without it.
 */
package com.briratia.impl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.briratia.Ad;
import com.briratia.EtapActivity;
import com.briratia.impl.BaseActivity;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.info.UrlResolver;
import com.briratia.impl.model.ExtendedAd;
import com.briratia.impl.model.Strategy;
import com.briratia.impl.view.TitleView;

public class AdLandingActivity extends BaseActivity implements UrlResolver.ResultCallback {

  /**
   * The one key that both launch and onCreate use for the ad.
   */
  private static final String EXTRA_AD = Constants.LANDING_EXTRA_AD;

  private Ad ad;

  public AdLandingActivity(Activity activity) {
    super(activity);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    try {
      ad = activity.getIntent().getParcelableExtra(EXTRA_AD);

      if (ad == null) {
        activity.finish();
        return;
      }

      // A non-ExtendedAd throws here and the catch below finishes the screen.
      final ExtendedAd eAd = (ExtendedAd) ad;

      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      TitleView titleView = new TitleView(activity);
      RelativeLayout layout = new RelativeLayout(activity);
      layout.addView(titleView, params);
      ColorDrawable background = new ColorDrawable(Color.BLACK);
      // An alpha of 160 out of 255 makes the black backdrop about 63% opaque.
      background.setAlpha(160);
      layout.setBackgroundDrawable(background);
      activity.setContentView(layout);

      // Built from the ad's campaign fields; the resolver hands a Strategy back to onTaskComplete.
      Strategy strategy =
          new Strategy(eAd.getCampId(), eAd.getPackageName(), eAd.category,
              eAd.fileSize, eAd.position);
      UrlResolver.resolve(activity, strategy, this, false);

    }
    catch (Throwable e) {
      e.printStackTrace();
      activity.finish();
    }

  }

  @Override
  public final void onTaskComplete(Strategy strategy) {
    // Finishes before opening the result, so the dim screen does not stay behind it.
    activity.finish();
    CampaignUtils.openStrategy(activity, strategy);
  }

  public static void launch(final Context context, final Ad ad) {

    // A null context or ad returns quietly; nothing starts.
    if (context == null || ad == null) {
      return;
    }

    try {
      // Start failures are printed only, so callers never see an exception.
      Intent intent = EtapActivity.getIntent(context, AdLandingActivity.class);

      intent.putExtra(EXTRA_AD, ad);
      context.startActivity(intent);
    }
    catch (Throwable e) {
      e.printStackTrace();
    }

  }

}
