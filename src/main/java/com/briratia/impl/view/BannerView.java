/*
 * A LinearLayout banner that loads and shows one ad per placement through one of two paths. On the
 * DSP path BannerLoadListener puts a WebView inside it. On the native path the icon is loaded
 * first, then a white 320 by 50 dp row with icon, scrolling text pages and a button is built. Each
 * path sets adLoaded. A VisibilityTracker reports visible views, and the first callback while
 * adLoaded is true marks the banner shown, fires show callbacks and impressions, starts the page
 * animation and asks BannerLoader to load again.
 */
package com.briratia.impl.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import com.briratia.impl.model.AdTextHelper;
import com.briratia.impl.report3.ReportManager;
import com.briratia.impl.view.visibility.VisibilityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BannerView extends LinearLayout implements View.OnClickListener, VisibilityTracker.Callback {

    private static final String TAG = Constants.BANNER_TAG;

    /**
     * Kept in its own field because BannerLoadListener and the image callbacks read it directly.
     */
    public Context context;
    /**
     * Orientation read once in the constructor; value 2 is landscape, which makes buildLayout swap
     * screen width and height.
     */
    private int orientation;
    /**
     * Reports when this view becomes visible; destroyed after the first qualifying callback, so
     * onVisibleViews acts once.
     */
    public VisibilityTracker helper;
    /**
     * Set once the banner has been shown; later tracker callbacks then find no visible banner.
     */
    public boolean shown = false;

    public EtapBuild etapBuild;

    /**
     * Created by setPlacementId; null until then, which onClick and onVisibleViews check.
     */
    AdManager tracker;
    public String placementId;
    public IAdListener adListener;
    /**
     * Guards onAdRendered so this view reports it once.
     */
    private boolean reported = false;

    public boolean adLoaded;

    public Ad ad;
    /**
     * Image URLs the native ad needs before it counts as loaded; loadedCount is compared with its
     * size.
     */
    public List<String> iconUrls;
    public ImageView imageView;
    private ScrollFrameLayout scrollLayout;
    /**
     * Keeps the page animation from being started twice.
     */
    private boolean animationStarted;

    /********************DSPHandle*****************************/
    AdConfig dspAd;
    /**
     * Set by BannerLoadListener when the DSP WebView is ready; null on the native path.
     */
    public DspHelper.BannerWebView webView;

    /**
     * Handler on the creating thread's looper; message.arg1 picks the case, with 4096 carrying an
     * Ad and 4098 an AdError in message.obj.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.arg1) {
                case 4096: // 通过网络获取到Ad数据
                    ad = (Ad) message.obj;
                    // Counters are reset for the new ad, so its single icon URL must load once
                    // before the layout is built.
                    loadedCount = 0;
                    iconUrls = new ArrayList<String>();
                    iconUrls.add(ad.getIcon());
                    // This first icon fetch goes through loadListener only to confirm the icon
                    // loads; the layout is built in its onLoaded.
                    new ImageLoadTask(context, ad.getIcon(), loadListener).execute();
                    break;
                case 4098:
                    final AdError error = (AdError) message.obj;
                    if (adListener != null) {
                        adListener.onAdError(error);
                    }
                    break;
            }

            super.handleMessage(message);
        }
    };
    /**
     * Counts image results for the current ad and is compared with iconUrls.size().
     */
    int loadedCount;
    /**
     * Counts each successful image load and builds the layout only when the count equals the
     * number of URLs; with one icon URL, the first success makes loadedCount 1 equal to size 1.
     */
    private AdResultListener loadListener = new AdResultListener() {

        @Override
        public void onLoaded(String result) {
            loadedCount++;

            if (iconUrls == null || loadedCount != iconUrls.size()) {
                return;
            }

            // adLoaded gates onVisibleViews; it is set with or without a listener.
            adLoaded = true;
            // 增加判断，判断是否网络请求到了数据,才能填充数据
            if (null != adListener) {
                adListener.onAdLoadFinish(null);
            }

            // Creates imageView and scrollLayout, which stay null until this runs and are filled
            // below.
            buildLayout();

            if (ad == null) {
                return;
            }
            // A second icon load, this time straight into the ImageView.
            new ImageLoadTask(imageView, ad.getIcon()).execute();
            scrollLayout.setFirstPageTitle(ad.getName());
            scrollLayout.setFirstPageBody(ad.getDescription());
            // The second page repeats the description so the scroll animation has a page to bring
            // in after the first.
            scrollLayout.setSecondPageBody(ad.getDescription());
        }

        @Override
        public void onFailed() {
            // Cleared with or without a listener, the same rule as on success.
            adLoaded = false;
            // Each failed image load reports NO_OFFERS once; loadedCount is not reset.
            if (null != adListener) {
                adListener.onAdError(AdError.NO_OFFERS);
            }
        }
    };

    /**
     * The view tracks itself at once, so visibility callbacks can arrive before loadAd;
     * onVisibleViews ignores them until adLoaded is true.
     */
    public BannerView(Context context) {
        super(context);
        this.context = context;

        orientation = CampaignUtils.getOrientation(this.context);
        this.helper = new VisibilityTracker(context.getApplicationContext());
        this.helper.track(this);
        this.helper.callback = this;
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Also creates the AdManager used for viewed and rendered reports, so it must run before
     * loadAd.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        tracker = new AdManager(context);
    }

    /**
     * Loads an ad for the placement: the DSP config if the server has one, else a native ad.
     * Call setPlacementId first.
     */
    public void loadAd() {
        // EtapBuild is created here because BannerLoadListener.onReady passes it to the native
        // request.
        etapBuild = new EtapBuild.Builder(context, placementId, EtapAdType.NATIVE.getType(), adListener).build();
        // A new BannerLoadListener wraps this view, and its callbacks decide which path fills it.
        BannerLoader.load(context, placementId, new BannerLoadListener(this));
    }

    /**
     * Used on the native path by the whole banner and its button: records a view with the tracker,
     * then tells the listener.
     */
    @Override
    public void onClick(View v) {
        if (tracker != null)
            tracker.onAdViewed(this, ad);

        if (adListener != null)
            if (adListener instanceof IListAdListener)
                ((IListAdListener) adListener).onAdClicked(null);
            else
                adListener.onAdClicked();
    }

    @Override
    public final void onVisibleViews(Map<View, VisibilityTracker.TrackedAd> visibleViews) {
        try {
            boolean isVisible = false;

            // The banner counts as visible only when loaded, not yet shown, and some BannerView is
            // among the visible keys.
            if (adLoaded && !shown && visibleViews != null) {
                for (View key : visibleViews.keySet()) {

                    if (key instanceof BannerView) {
                        isVisible = true;
                        break;
                    }
                }
            }

            // Logged on every callback, whether visible or not.
            Log.i(TAG, Constants.BANNER_VISIBLE_LOG + isVisible);

            if (isVisible) {
                if (helper != null) {
                    // Tracking stops after the first show, so the steps below run once.
                    helper.destroy();
                }
                shown = true;

                if (webView != null) {
                    webView.loadInterstitialHtml();
                }

                if (null != adListener) {
                    if (adListener instanceof IListAdListener) {
                        ((IListAdListener) adListener).onAdShowed(null);
                    } else {
                        adListener.onAdShowed();
                    }
                }

                // The DSP impression is sent only when a config exists with a non-empty landing
                // impression URL.
                if (dspAd != null && !TextUtils.isEmpty(dspAd.landing.impressionUrl)) {
                    ReportManager.getInstance(context).send(dspAd.landing.impressionUrl);
                }

                if (!reported && tracker != null && ad != null) {
                    reported = true;
                    tracker.onAdRendered(ad);
                }

                // start page scrolling
                if (scrollLayout != null && !animationStarted) {
                    animationStarted = true;
                    ScrollFrameLayout scroll = scrollLayout;
                    if (scroll.firstPageAnimator == null) {
                        scroll.firstPageAnimator = ObjectAnimator.ofFloat(scroll.contentLayout, Constants.FIRST_PAGE_OUT_PROPERTY,
                                new float[]{0.0F, -scroll.getHeight()});
                    }
                    if (scroll.thirdPageAnimator == null) {
                        scroll.thirdPageAnimator = ObjectAnimator.ofFloat(scroll.contentLayout, Constants.FIRST_PAGE_IN_PROPERTY,
                                new float[]{scroll.getHeight(), 0.0F});
                    }
                    if (scroll.secondPageAnimator == null) {
                        scroll.secondPageAnimator = ObjectAnimator.ofFloat(scroll.secondPageBody, Constants.SECOND_PAGE_IN_PROPERTY,
                                new float[]{scroll.getHeight(), 0.0F});
                    }
                    if (scroll.fourthPageAnimator == null) {
                        scroll.fourthPageAnimator = ObjectAnimator.ofFloat(scroll.secondPageBody, Constants.SECOND_PAGE_OUT_PROPERTY,
                                new float[]{0.0F, -scroll.getHeight()});
                    }
                    scroll.firstPageAnimator.setDuration(400L);
                    scroll.thirdPageAnimator.setDuration(400L);
                    scroll.secondPageAnimator.setDuration(400L);
                    scroll.fourthPageAnimator.setDuration(400L);
                    scroll.firstPageAnimator.addListener(new SecondPageAnimatorListener(scroll));
                    scroll.secondPageAnimator.addListener(new FourthPageAnimatorListener(scroll));
                    scroll.fourthPageAnimator.addListener(new ThirdPageAnimatorListener(scroll));
                    scroll.thirdPageAnimator.addListener(new FirstPageAnimatorListener(scroll));
                    scroll.startDelayed(scroll.firstPageAnimator);
                }

                // Once shown, BannerLoader is asked to load again with the current config, which
                // is null on the native path.
                BannerLoader.load(context, dspAd, placementId);

            }
        } catch (Exception e) {
            // Any exception here is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Builds the native layout from loadListener.onLoaded: a 320 by 50 dp white row with a 50 dp
     * square icon, a weighted scroll area taking the free width, and a button.
     */
    private void buildLayout() {
        setOnClickListener(this);
        setBackgroundColor(Color.WHITE);
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CampaignUtils.dpToPx(context, 320.0F),
                CampaignUtils.dpToPx(context, 50.0F));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        addView(layout, params);

        // Index 0 is taken as width and 1 as height; in landscape they are swapped so sizes follow
        // the portrait dimensions.
        int screenWidth = CampaignUtils.getScreenSize(context)[0];
        int screenHeight = CampaignUtils.getScreenSize(context)[1];
        // landscape
        if (orientation == 2) {
            screenWidth = CampaignUtils.getScreenSize(context)[1];
            screenHeight = CampaignUtils.getScreenSize(context)[0];
        }

        RelativeLayout iconLayout = new RelativeLayout(context);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(context, 50.0F),
                CampaignUtils.dpToPx(context, 50.0F));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconLayout.addView(imageView, iconParams);
        // An AdChoices marker is added over the icon only when CampaignUtils flags the ad.
        if (CampaignUtils.isFlagged(ad)) {
            iconLayout.addView(new AdChoicesView(context.getApplicationContext()),
                    new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(context, 35.0F), CampaignUtils.dpToPx(context, 10.0F)));
        }
        layout.addView(iconLayout);

        scrollLayout = new ScrollFrameLayout(context.getApplicationContext());
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollParams.weight = 1.0F;
        layout.addView(scrollLayout, scrollParams);

        TextView button = new TextView(context);
        button.setBackgroundColor(Color.parseColor(Constants.BUTTON_BACKGROUND_COLOR));
        button.setText(AdTextHelper.getButtonText(ad));
        button.setGravity(Gravity.CENTER);
        // Text size in px from the screen height with integer division: 1920 / 41 gives 46 px.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 41);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setTextColor(Color.parseColor(Constants.BUTTON_TEXT_COLOR));
        LinearLayout buttonLayout = new LinearLayout(context);
        // Button width is screen width divided by 4.5: 1080 gives 240 px.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (screenWidth / 4.5),
                LinearLayout.LayoutParams.MATCH_PARENT);
        buttonLayout.addView(button, buttonParams);
        // The button area also sends clicks to onClick, like the whole banner.
        buttonLayout.setOnClickListener(this);
        // The same params object sizes the button inside buttonLayout and buttonLayout inside the
        // row.
        layout.addView(buttonLayout, buttonParams);
    }
/********************DSPHandle*****************************/
}
