/*
 * Checks what happens once the package of a clicked native ad gets installed. A click on a loaded
 * ad is followed by a package-added broadcast sent straight to EtapBroadcastReceiver. The tests
 * then wait in the server's request log for the attribution call to /click/101 and for a second
 * offers request made for the installed package. Each test calls loadAd first so the library has
 * its remote config. It then calls installed, which runs the receiver before any waiting starts.
 */
package com.briratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.briratia.impl.AdManager;
import com.briratia.impl.config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallAttributionTest extends LibraryTestCase {

    /** The host loads native ads, so the library has its remote config; returns the first ad. */
    private Ad loadAd() {
        RecordingListener listener = new RecordingListener();
        new AdManager(app).load(new EtapBuild.Builder(app, "native_main", EtapAdType.NATIVE.getType(), listener).build());
        await("the load", listener::finished);
        // Returns null when the listener got an error instead of ads, so a failed load reaches
        // onAdClicked as a null ad rather than failing here.
        return listener.ads == null ? null : listener.ads.get(0);
    }

    private void installed(String packageName) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Naming the component delivers the intent directly to EtapBroadcastReceiver.
        added.setComponent(new ComponentName(app, EtapBroadcastReceiver.class));
        app.sendBroadcast(added);
        // The broadcast is queued on the main looper, and idling runs the receiver before the
        // caller begins to wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theInstallOfAClickedPackageSendsTheAttributionAndAsksForNextOffers() {
        new AdManager(app).onAdClicked(loadAd());
        installed("com.example.puzzle");
        // Two offers requests are expected: one from loadAd and one caused by the install.
        await("the attribution and the next offers", () -> server.requests("/click/101?").size() == 1
                && server.requests("/offers").size() == 2);
        String attribution = server.requests("/click/101?").get(0);
        assertTrue(attribution, attribution.contains("campId=101") && attribution.contains("trackId=com.example.puzzle"));
        assertTrue(server.requests("/offers").get(1).contains("placement=com.example.puzzle"));
        // The next offer is expected as exactly one COMMON-channel upload ending with the store
        // link, the package and 1.
        await("the next offer resolved ahead", () -> server.uploads(ServerConfig.ChannelType.COMMON).size() == 1);
        String event = server.uploads(ServerConfig.ChannelType.COMMON).get(0);
        assertTrue(event, event.endsWith("|market://details?id=com.example.runner|com.example.runner|1"));
    }

    @Test
    public void aSecondInstallWithinADaySendsNothing() {
        new AdManager(app).onAdClicked(loadAd());
        installed("com.example.puzzle");
        await("the attribution and the next offers", () -> server.requests("/click/101?").size() == 1
                && server.requests("/offers").size() == 2);
        installed("com.example.puzzle");
        // There is no condition to await for "nothing", so a second of looper and background time
        // passes before the counts are checked to still be one and two.
        pause(1000);
        assertEquals(1, server.requests("/click/101?").size());
        assertEquals(2, server.requests("/offers").size());
    }

    @Test
    public void aFailedBackgroundPreparationIsReportedAsAnEvent() {
        // With this app key the install is expected to produce a prepare_failed event for the
        // package with a trailing 0, rather than an attribution.
        setAppKey("prepare-key");
        loadAd();
        installed("com.example.game");
        await("the event", () -> !server.uploads(ServerConfig.ChannelType.COMMON).isEmpty());
        List<String> events = server.uploads(ServerConfig.ChannelType.COMMON);
        assertTrue(events.get(0), events.get(0).endsWith("|prepare_failed|com.example.game|0"));
    }
}
