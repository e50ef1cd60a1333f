/*
 * Covers what follows a click. A native ad is loaded and clicked, and the started EtapActivity
 * first shows a redirect screen, then opens the store page and finishes. Separately, a pending
 * click set on InternalBroadcastReceiver is replayed by an ACTION_USER_PRESENT broadcast only
 * while it is under five minutes old.
 */
package com.briratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.briratia.impl.AdManager;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.model.Strategy;
import com.briratia.impl.storage.CacheManager;
import com.briratia.impl.view.InternalBroadcastReceiver;
import com.briratia.impl.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LandingTest extends LibraryTestCase {

    @Test
    public void aClickShowsTheRedirectingScreenThenOpensTheStorePage() {
        // Installing the market package lets the opened intent be aimed at that package.
        install(CampaignUtils.marketPackage);
        RecordingListener listener = new RecordingListener();
        AdManager manager = new AdManager(app);
        manager.load(new EtapBuild.Builder(app, "native_main", EtapAdType.NATIVE.getType(), listener).build());
        await("the ad", listener::finished);

        manager.onAdClicked(listener.ads.get(0));
        EtapActivity screen = Robolectric.buildActivity(EtapActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The redirect screen's first child is a TitleView, shown while the store link is
        // resolved.
        assertTrue(content.getChildAt(0) instanceof TitleView);

        // peek leaves the intent in the queue, so the following getNextStartedActivity still
        // returns it.
        await("the store page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.example.puzzle", opened.getDataString());
        assertEquals(CampaignUtils.marketPackage, opened.getPackage());
        assertTrue(screen.isFinishing());
        // Two /click/101 requests are expected for the single click.
        assertEquals(2, server.requests("/click/101").size());
        // The click also leaves a CacheManager record keyed by the target package.
        assertNotNull(CacheManager.getInstance(app).getResource("com.example.puzzle"));
    }

    @Test
    public void aPendingClickIsReplayedOnUnlockWithinFiveMinutesOnly() throws Exception {
        new AdManager(app);
        InternalBroadcastReceiver.setPendingAd(new Strategy("", "com.example.chess", "https://landing.example.com/chess", 0L, 0));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Within the window, the pending ad's landing URL itself is opened.
        assertEquals("https://landing.example.com/chess", shadowOf(app).getNextStartedActivity().getDataString());

        InternalBroadcastReceiver.setPendingAd(new Strategy("", "com.example.chess", "https://landing.example.com/chess", 0L, 0));
        // Backdating pendingTime by 300001 ms puts it one millisecond past five minutes (300000
        // ms), so this unlock must start nothing.
        setStatic(InternalBroadcastReceiver.class, "pendingTime", System.currentTimeMillis() - 300001L);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
