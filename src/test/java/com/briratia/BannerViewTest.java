/*
 * Robolectric tests of BannerView against LibraryTestCase's server. Each test builds a banner for
 * a placement, hosts it in an activity, loads it, then waits on listener calls, the shown flag or
 * server requests. They cover the HTML dsp banner, the native banner with its cycling pages,
 * clicks, running without a listener, reloading, partial covering, and a click held behind the
 * lock screen.
 */
package com.briratia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.briratia.impl.AdManager;
import com.briratia.impl.activity.AdLandingActivity;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.view.AdChoicesView;
import com.briratia.impl.view.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest extends LibraryTestCase {
    /**
     * Used by the one-argument helper; its calls list records each test's callbacks in order.
     */
    private final RecordingListener listener = new RecordingListener();

    private BannerView banner(String placementId) {
        return banner(placementId, listener);
    }

    private BannerView banner(String placementId, IAdListener adListener) {
        BannerView banner = new BannerView(app);
        banner.setPlacementId(placementId);
        banner.setAdListener(adListener);
        return banner;
    }

    private static void tap(BannerView banner, String link) {
        // Simulates a tap on a link inside the HTML by calling the WebView client's override hook
        // directly.
        shadowOf(banner.webView).getWebViewClient().shouldOverrideUrlLoading(banner.webView, link);
    }

    @Test
    public void aDspBannerLoadsItsHtmlAndIsReportedOnFirstSight() {
        BannerView banner = banner("banner_dsp");
        hostInActivity(banner);
        banner.loadAd();
        // shown turns true only at first sight on screen, not at load, so the listener must report
        // loaded and then showed.
        await("the banner's first sight", () -> banner.shown);
        assertEquals(asList("loaded", "showed"), listener.calls);
        ViewGroup webContainer = (ViewGroup) banner.webView.getParent();
        // The AdChoices mark sits above the web view as the container's second child.
        assertTrue(webContainer.getChildAt(1) instanceof AdChoicesView);
        assertEquals("<p>Spring shoes sale</p>", shadowOf(banner.webView).getLastLoadDataWithBaseURL().data);
        // Waits for exactly one impression ping and for /dsp to have been requested twice, the
        // second request being the next config the label names.
        await("the impression and the next config", () -> server.requests("/ping/dsp/banner_dsp/imp").size() == 1
                && server.requests("/dsp").size() == 2);
    }

    @Test
    public void aClickOnTheDspBannerIsTrackedAndOpensItsLink() {
        install(CampaignUtils.marketPackage);
        BannerView banner = banner("banner_dsp");
        hostInActivity(banner);
        banner.loadAd();
        await("the banner", listener::finished);
        tap(banner, "https://landing.example.com/shoes");
        // The tapped link is started unchanged as the next activity's data.
        assertEquals("https://landing.example.com/shoes", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(asList("loaded", "clicked"), listener.calls);
        await("the click tracking", () -> server.requests("/ping/dsp/banner_dsp/click").size() == 1);
    }

    @Test
    public void withoutDspConfigANativeAdIsShownReportedAndItsPagesCycle() {
        BannerView banner = banner("banner_native");
        Activity activity = hostInActivity(banner);
        banner.loadAd();
        await("the native banner's first sight", () -> banner.shown);
        assertEquals(asList("loaded", "showed"), listener.calls);
        assertEquals("101", banner.ad.getCampId());
        await("the impression", () -> server.requests("/ping/imp/101").size() == 1);

        // Advancing the main looper by 2.3 s lets the first page turn finish, after which the
        // second page has slid to translation 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        View secondPage = findScrollFrame(banner).getChildAt(1);
        assertEquals(0f, secondPage.getTranslationY(), 0.01f);

        banner.performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        // A native click starts EtapActivity, which names AdLandingActivity as its delegate in an
        // extra.
        assertEquals(AdLandingActivity.class.getName(), landing.getStringExtra(EtapActivity.EXTRA_DELEGATE));
        assertEquals(asList("loaded", "showed", "clicked"), listener.calls);
    }

    @Test
    public void withoutAListenerANativeOrDspBannerIsStillShownAndReported() {
        // A null listener must not stop display or impression reporting, so only the shown flags
        // and pings are checked.
        BannerView banner = banner("banner_native", null);
        BannerView dsp = banner("banner_dsp", null);
        hostInActivity(banner);
        hostInActivity(dsp);
        banner.loadAd();
        dsp.loadAd();
        await("both banners' first sight", () -> banner.shown && dsp.shown);
        await("the impressions", () -> server.requests("/ping/imp/101").size() == 1
                && server.requests("/ping/dsp/banner_dsp/imp").size() == 1);
    }

    @Test
    public void aSecondLoadOnTheSameBannerLoadsAgain() {
        BannerView banner = banner("banner_native");
        hostInActivity(banner);
        banner.loadAd();
        await("the first ad", () -> banner.shown);
        banner.loadAd();
        // Counts loaded callbacks, since a second load on the same view must call back again.
        await("the second ad", () -> Collections.frequency(listener.calls, "loaded") == 2);
    }

    @Test
    public void aBannerCountsAsSeenOnlyWhenEnoughOfItIsUncovered() {
        BannerView banner = banner("banner_dsp");
        Activity activity = hostInActivity(banner);
        FrameLayout container = (FrameLayout) banner.getParent();
        View cover = new View(activity);
        cover.setBackgroundColor(0xFF000000);
        // A 320x30 cover hides enough of the banner that a second of idling still leaves it
        // unseen.
        container.addView(cover, new FrameLayout.LayoutParams(320, 30));
        banner.loadAd();
        await("the banner", listener::finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(banner.shown);

        // Shrinking the cover to 320x20 uncovers enough for the banner to count as seen.
        cover.setLayoutParams(new FrameLayout.LayoutParams(320, 20));
        await("the banner's first sight", () -> banner.shown);
    }

    @Test
    public void aClickOverTheLockScreenIsKeptUntilUnlock() {
        BannerView banner = banner("banner_dsp");
        Activity activity = hostInActivity(banner);
        // Restricted input mode makes the keyguard read as locked, and FLAG_SHOW_WHEN_LOCKED keeps
        // the activity above it.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        banner.loadAd();
        await("the banner", listener::finished);
        tap(banner, "https://landing.example.com/shoes");
        // Clears anything started so far, so the assertion below sees only what starts after
        // unlock.
        shadowOf(app).clearNextStartedActivities();

        // ACTION_USER_PRESENT is the broadcast the system sends on unlock; idling the main looper
        // delivers it and lets the held click open its link.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://landing.example.com/shoes", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Depth-first search for the first ScrollFrameLayout under the group; null when there is none.
     */
    private static ViewGroup findScrollFrame(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof com.briratia.impl.view.ScrollFrameLayout) {
                return (ViewGroup) child;
            }
            if (child instanceof ViewGroup) {
                ViewGroup found = findScrollFrame((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
