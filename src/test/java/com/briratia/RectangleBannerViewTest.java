/*
 * Tests RectangleBannerView. The rectangle helper builds one for a placement, hosts it in a
 * visible activity and starts the load. The tests wait on its shown flag, then check the
 * listener's calls, the view tree and the server's log. rect_dsp shows a web view whose link click
 * opens the store, rect_native shows a native ad with its creative, and rect_plain has no creative
 * and yields NO_MATERIAL. Loads without a listener, a repeated load, and a load running beside
 * another placement are covered too.
 */
package com.briratia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratia.impl.AdManager;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.model.ExtendedAd;
import com.briratia.impl.view.RectangleBannerView;
import com.briratia.impl.view.ShimmerFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RectangleBannerViewTest extends LibraryTestCase {
    /**
     * The default listener; the two-argument rectangle also accepts null for listener-less loads.
     */
    private final RecordingListener listener = new RecordingListener();

    private RectangleBannerView rectangle(String placementId) {
        return rectangle(placementId, listener);
    }

    private RectangleBannerView rectangle(String placementId, IAdListener adListener) {
        RectangleBannerView rectangle = new RectangleBannerView(app);
        rectangle.setPlacementId(placementId);
        rectangle.setAdListener(adListener);
        // The view is attached and visible before loadAd, so it can report its first sight as soon
        // as content arrives.
        hostInActivity(rectangle);
        rectangle.loadAd();
        return rectangle;
    }

    @Test
    public void aDspRectangleIsShownReportedAndItsClickOpensTheStore() {
        install(CampaignUtils.marketPackage);
        RectangleBannerView rectangle = rectangle("rect_dsp");
        await("the rectangle's first sight", () -> rectangle.shown);
        assertEquals(asList("loaded", "showed"), listener.calls);
        // The web view's parent holds nothing but the web view.
        assertEquals(1, ((ViewGroup) rectangle.webView.getParent()).getChildCount());
        // Two /dsp requests are expected: the load's, and the next config fetched after the
        // impression.
        await("the impression and the next config", () -> server.requests("/ping/dsp/rect_dsp/imp").size() == 1
                && server.requests("/dsp").size() == 2);

        shadowOf(rectangle.webView).getWebViewClient().shouldOverrideUrlLoading(rectangle.webView,
                "https://landing.example.com/chess");
        // With the market package installed, the landing link is expected to open as a market URL
        // for the chess package.
        assertEquals("market://details?id=com.example.chess", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(asList("loaded", "showed", "clicked"), listener.calls);
        await("the click tracking", () -> server.requests("/ping/dsp/rect_dsp/click").size() == 1);
    }

    @Test
    public void withoutDspConfigANativeAdWithItsCreativeIsShownAndReported() {
        RectangleBannerView rectangle = rectangle("rect_native");
        await("the rectangle's first sight", () -> rectangle.shown);
        assertEquals(asList("loaded", "showed"), listener.calls);
        assertTrue(texts(rectangle).containsAll(asList("Puzzle Quest", "Match three gems and climb the tower.", "Play")));
        // Requests are counted by prefix, and two images of campaign 101 are expected to be
        // fetched.
        assertEquals(2, server.requests("/img/101_").size());
        await("the impression", () -> server.requests("/ping/imp/101").size() == 1);
        // The looper is advanced 600 ms more before the shimmer's children are counted, and by
        // then two are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShimmerFrameLayout shimmer = (ShimmerFrameLayout) rectangle.getChildAt(0);
        assertEquals(2, shimmer.getChildCount());
    }

    @Test
    public void withoutAListenerANativeOrDspRectangleIsStillShownAndReported() {
        RectangleBannerView rectangle = rectangle("rect_native", null);
        RectangleBannerView dsp = rectangle("rect_dsp", null);
        // Both rectangles load at once with no listener to record anything, so only the shown
        // flags and the server log can prove success.
        await("both rectangles' first sight", () -> rectangle.shown && dsp.shown);
        await("the impressions", () -> server.requests("/ping/imp/101").size() == 1
                && server.requests("/ping/dsp/rect_dsp/imp").size() == 1);
    }

    @Test
    public void aSecondLoadOnTheSameRectangleLoadsAgain() {
        RectangleBannerView rectangle = rectangle("rect_native");
        await("the first ad", () -> rectangle.shown);
        rectangle.loadAd();
        // Counting loaded entries ignores the showed entries that the first load also recorded.
        await("the second ad", () -> Collections.frequency(listener.calls, "loaded") == 2);
    }

    @Test
    public void anOfferWithoutTheCreativeGivesNoMaterial() {
        rectangle("rect_plain");
        await("the error", listener::finished);
        assertEquals(asList("error " + AdError.NO_MATERIAL), listener.calls);
    }

    @Test
    public void aRectangleLoadStartedBesideAnotherNativeLoadKeepsItsCreativeSize() {
        RecordingListener banner = new RecordingListener();
        // rect_native asks for the 1200x627 creative while banner_native asks for none, and the
        // two loads run side by side.
        new AdManager(app).load(new EtapBuild.Builder(app, "rect_native", EtapAdType.NATIVE.getType(), listener)
                .setCreatives(Ad.AD_CREATIVE_SIZE_1200x627).build());
        new AdManager(app).load(new EtapBuild.Builder(app, "banner_native", EtapAdType.NATIVE.getType(), banner).build());
        await("both loads", () -> listener.finished() && banner.finished());
        List<String> offers = server.requests("/offers?");
        assertEquals(2, offers.size());
        for (String offer : offers) {
            // Both sides are booleans, so a request carries creatives=1200x627 exactly when it is
            // for rect_native and the settings never cross between the loads.
            assertEquals(offer, offer.contains("placement=rect_native"), offer.contains("creatives=1200x627"));
        }
        assertEquals(asList("loaded"), listener.calls);
        assertTrue(((ExtendedAd) listener.ads.get(0)).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627) != null);
    }

    private static List<String> texts(View view) {
        // Gathers the text of every TextView beneath the view, depth first in child order; views
        // of other kinds add nothing.
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
