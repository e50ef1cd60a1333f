/*
 * Drives interstitials from load to close. load builds an AdLoader for a placement and requires
 * exactly one loaded callback, and show makes the loader start its screen and builds that started
 * EtapActivity through Robolectric. card then digs the ad card out of the activity's content. The
 * tests inspect the card's children, press close or back, or let the web view handle a link, and
 * compare the shared listener's calls with the server's request log. inter_dsp renders a web view
 * with close and AdChoices views, while inter_native renders text views.
 */
package com.briratia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratia.impl.activity.AdLandingActivity;
import com.briratia.impl.activity.AdLoader;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.dsp.DspHelper;
import com.briratia.impl.view.AdChoicesView;
import com.briratia.impl.view.AdCloseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends LibraryTestCase {
    /**
     * One listener per test is shared by load and every show, so calls pile up across repeated
     * shows of one loader.
     */
    private final RecordingListener listener = new RecordingListener();

    private AdLoader load(String placementId) {
        AdLoader loader = new AdLoader(new EtapBuild.Builder(app, placementId, EtapAdType.NATIVE.getType(), listener).build());
        loader.load();
        await("the interstitial", listener::finished);
        // Checking the full list here means any error or extra callback during loading fails the
        // test at once.
        assertEquals(asList("loaded"), listener.calls);
        return loader;
    }

    private ActivityController<EtapActivity> show(AdLoader loader) {
        loader.show();
        // getNextStartedActivity removes the intent from the application's queue, so each show
        // takes exactly one started intent, and setup runs create, start and resume.
        return Robolectric.buildActivity(EtapActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static ViewGroup card(EtapActivity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The card is the first child of the first child of the content frame. The tests index
        // into it: web view 0, close 1 and AdChoices 2, or title 2 and description 3 for native.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aDspInterstitialShowsItsPageInTheCardAndCloses() {
        EtapActivity screen = show(load("inter_dsp")).get();
        ViewGroup card = card(screen);
        DspHelper.BannerWebView webView = (DspHelper.BannerWebView) card.getChildAt(0);
        assertTrue(card.getChildAt(1) instanceof AdCloseView);
        assertTrue(card.getChildAt(2) instanceof AdChoicesView);
        assertEquals("<a href=\"https://landing.example.com/travel\">Travel deals, full screen</a>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // Two /dsp requests are expected: the load's, and the next config fetched after the
        // impression.
        await("the impression and the next config", () -> server.requests("/ping/dsp/inter_dsp/imp").size() == 1
                && server.requests("/dsp").size() == 2);

        // Child 1 is the close view, and clicking it finishes the screen and adds closed without a
        // click.
        card.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(asList("loaded", "closed"), listener.calls);
    }

    @Test
    public void aNativeInterstitialShowsTheAdAndReportsItsImpressionBackAndClick() {
        AdLoader loader = load("inter_native");
        EtapActivity screen = show(loader).get();
        ViewGroup card = card(screen);
        assertEquals("Puzzle Quest", ((TextView) card.getChildAt(2)).getText().toString());
        assertEquals("Match three gems and climb the tower.", ((TextView) card.getChildAt(3)).getText().toString());
        await("the impression", () -> server.requests("/ping/imp/101").size() == 1);
        // Back ends the screen the same way the close view does and records closed.
        screen.onBackPressed();
        assertEquals(asList("loaded", "closed"), listener.calls);

        // The same loader is shown again. A tap on the root content view counts as a click,
        // finishes the screen and starts EtapActivity again with AdLandingActivity as its
        // delegate.
        EtapActivity again = show(loader).get();
        ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(again.isFinishing());
        assertEquals(asList("loaded", "closed", "clicked"), listener.calls);
        assertEquals(AdLandingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(EtapActivity.EXTRA_DELEGATE));
    }

    @Test
    public void aDspInterstitialShownAgainWithoutItsWebViewClosesAtOnce() {
        AdLoader loader = load("inter_dsp");
        ActivityController<EtapActivity> first = show(loader);
        card(first.get()).getChildAt(1).performClick();
        // Closing and destroying the first screen leaves the loader with no web view. The second
        // show therefore finishes at once and records a second closed.
        first.pause().stop().destroy();

        EtapActivity again = show(loader).get();
        assertTrue(again.isFinishing());
        assertEquals(asList("loaded", "closed", "closed"), listener.calls);
    }

    @Test
    public void aScreenBackFromTheBackgroundDestroysItsWebViewWhenClosed() {
        ActivityController<EtapActivity> controller = show(load("inter_dsp"));
        DspHelper.BannerWebView webView = (DspHelper.BannerWebView) card(controller.get()).getChildAt(0);
        // The screen goes through the background and saves its state but is not recreated. Its web
        // view must still be destroyed once it is closed and destroyed.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        card(controller.get()).getChildAt(1).performClick();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void aRecreatedScreenKeepsItsWebViewAndItsClickOpensTheStore() {
        // With the market package installed, the landing link is expected to resolve to a market
        // URL.
        install(CampaignUtils.marketPackage);
        ActivityController<EtapActivity> controller = show(load("inter_dsp"));
        View webView = card(controller.get()).getChildAt(0);
        // recreate builds a new activity instance, and assertSame then proves the card reuses the
        // very same web view object.
        controller.recreate();
        EtapActivity screen = controller.get();
        DspHelper.BannerWebView kept = (DspHelper.BannerWebView) card(screen).getChildAt(0);
        assertSame(webView, kept);

        // Calling the client's override directly acts like a tap on the link inside the page.
        shadowOf(kept).getWebViewClient().shouldOverrideUrlLoading(kept, "https://landing.example.com/travel");
        assertEquals("market://details?id=com.example.travel", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
        assertEquals(asList("loaded", "clicked"), listener.calls);
        await("the click tracking and the impression", () -> server.requests("/ping/dsp/inter_dsp/click").size() == 1
                && !server.requests("/ping/dsp/inter_dsp/imp").isEmpty());
        // Exactly one impression is expected, even though the screen was created twice.
        assertEquals(1, server.requests("/ping/dsp/inter_dsp/imp").size());
    }
}
