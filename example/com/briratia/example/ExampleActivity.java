package com.briratia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratia.Ad;
import com.briratia.AdError;
import com.briratia.EtapAdType;
import com.briratia.EtapBuild;
import com.briratia.IAdListener;
import com.briratia.impl.AdManager;
import com.briratia.impl.activity.AdLoader;
import com.briratia.impl.view.BannerView;
import com.briratia.impl.view.RectangleBannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app's screen: a banner, a rectangle, two native ads it lays out itself, and an
 * interstitial shown once it is loaded. Every listener call is printed.
 */
public class ExampleActivity extends Activity {
    BannerView banner;
    RectangleBannerView rectangle;
    AdManager nativeAds;
    final List<TextView> nativeViews = new ArrayList<TextView>();
    AdLoader interstitial;

    /** Prints each call of an IAdListener under a name. */
    static class Printer implements IAdListener {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void onAdLoadFinish(List<Ad> ads) {
            System.out.println(name + ": onAdLoadFinish");
        }

        @Override
        public void onAdError(AdError error) {
            System.out.println(name + ": onAdError " + error);
        }

        @Override
        public void onAdClicked() {
            System.out.println(name + ": onAdClicked");
        }

        @Override
        public void onAdShowed() {
            System.out.println(name + ": onAdShowed");
        }

        @Override
        public void onAdClosed() {
            System.out.println(name + ": onAdClosed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        setContentView(page);

        banner = new BannerView(this);
        banner.setPlacementId("banner_dsp");
        banner.setAdListener(new Printer("banner"));
        page.addView(banner);
        banner.loadAd();

        rectangle = new RectangleBannerView(this);
        rectangle.setPlacementId("rect_native");
        rectangle.setAdListener(new Printer("rectangle"));
        page.addView(rectangle);
        rectangle.loadAd();

        nativeAds = new AdManager(this);
        nativeAds.load(new EtapBuild.Builder(this, "native_main", EtapAdType.NATIVE.getType(), new Printer("native") {
            @Override
            public void onAdLoadFinish(List<Ad> ads) {
                super.onAdLoadFinish(ads);
                for (final Ad ad : ads) {
                    System.out.println("native ad: " + ad.getName() + " - " + ad.getDescription());
                    TextView view = new TextView(ExampleActivity.this);
                    view.setText(ad.getName());
                    view.setOnClickListener(v -> nativeAds.onAdClicked(ad));
                    page.addView(view);
                    nativeViews.add(view);
                    nativeAds.onAdRendered(ad);
                }
            }
        }).setAdsNum(2).build());

        interstitial = new AdLoader(new EtapBuild.Builder(this, "inter_dsp", EtapAdType.NATIVE.getType(),
                new Printer("interstitial") {
                    @Override
                    public void onAdLoadFinish(List<Ad> ads) {
                        super.onAdLoadFinish(ads);
                        interstitial.show();
                    }
                }).build());
        interstitial.load();
    }
}
