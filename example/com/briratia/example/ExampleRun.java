package com.briratia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briratia.EtapActivity;
import com.briratia.stubs.AdIdServiceStandIn;
import com.briratia.stubs.AdServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the example host app under Robolectric against the ad server stand-in on 127.0.0.1:8391,
 * playing the user (looking, tapping) and the system (starting activities), and prints what the
 * user meets. Started by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStandIn server = AdServerStandIn.start(8391);
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                    new ComponentName("com.google.android.gms", "AdIdService"), new AdIdServiceStandIn("example-ad-id", false));
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(store);

            ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            host.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
            await(() -> host.banner.shown && host.rectangle.shown && host.nativeViews.size() == 2
                    && shadowOf(app).peekNextStartedActivity() != null);

            EtapActivity interstitial = Robolectric.buildActivity(EtapActivity.class, shadowOf(app).getNextStartedActivity())
                    .setup().get();
            System.out.println("user taps the interstitial's link");
            ViewGroup content = interstitial.findViewById(android.R.id.content);
            WebView card = (WebView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
            shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "https://landing.example.com/travel");
            opened(app);

            System.out.println("user taps the banner's link");
            shadowOf(host.banner.webView).getWebViewClient().shouldOverrideUrlLoading(host.banner.webView,
                    "https://landing.example.com/shoes");
            opened(app);

            System.out.println("user taps the native ad " + host.nativeViews.get(0).getText());
            host.nativeViews.get(0).performClick();
            EtapActivity landing = Robolectric.buildActivity(EtapActivity.class, shadowOf(app).getNextStartedActivity())
                    .setup().get();
            await(() -> shadowOf(landing).peekNextStartedActivity() != null);
            opened(app);
        } finally {
            server.stop();
        }
    }

    private static void opened(Application from) {
        System.out.println("opened: " + shadowOf(from).getNextStartedActivity().getDataString());
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the example did not get there in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
